/*
 * Describes how one resource type on one endpoint takes part in syncing: flags, cron schedules, an
 * output query and its mapped properties. It also derives a combined key, and a resource type URI
 * that needs an implicit EndpointRunMap.
 */
package bus.models

import bus.run.EndpointRunMap

case class ResourceTypeRef(endpointUri: String,
                           resourceTypeName: String,
                           processOriginalResources: Boolean,
                           syncHyperlinks: Boolean,
                           mainResourceType: Boolean,
                           cronExpression: String = "",
                           doStart: Boolean = true,
                           cronExpressionCompleteQuery: String = "",
                           doStartCompleteQuery: Boolean = false,
                           outQuery: String = "",
                           scopeQuery: Boolean = false,
                           propertyRefs: Seq[PropertyRef] = Nil) {
  /**
   * Joins the endpoint URI and type name with a colon, e.g. "ep1" and "Task" give "ep1:Task".
   */
  lazy val endpointRtUri = endpointUri + ":" + resourceTypeName

  /**
   * Looks up the endpoint by endpointUri, then builds the URI from that endpoint's url and project
   * name.
   */
  def resourceTypeUri(implicit endpointRunMap: EndpointRunMap) = {
    val endpoint = endpointRunMap.getEndpoint(this.endpointUri)

    ResourceType.resourceTypeUri(endpoint.url, endpoint.projectName, this.resourceTypeName)
  }

  /**
   * False when propertyRefs is empty (the default) or when every ref is hidden for the UI.
   */
  lazy val explicitMappingExists = propertyRefs.exists(!_.hiddenForUi)
}
