/*
 * Holds one remote endpoint's connection settings and builds a colon-joined key from its type, id
 * and project. It uses that key, or the url and project pair, to pick matching resource types and
 * sync-profile refs from implicitly supplied data.
 */
package bus.models

import java.util.TimeZone
import bus.run.ResourceTypeMap

case class Endpoint(
    endpointType: String,
    endpointId: String,
    endpointLabel: String,
    projectName: String,
    url: String,
    username: String,
    password: String,
    uiStyle: String = "ep-color-1",
    timeZone: String = ""
) {
  val endpointUri = Endpoint.endpointUri(endpointType, endpointId, projectName)

  def timeZoneOrServerDefault: String = {
    // An empty timeZone falls back to the JVM default zone id.
    if (timeZone == "") {
      TimeZone.getDefault.getID
    } else {
      timeZone
    }
  }

  def lookupResourceTypes(implicit rtMap: ResourceTypeMap): Seq[ResourceType] = {
    rtMap.resourceTypesList.filter {
      rt => rt.url == url && rt.projectName == projectName
    }
  }

  def lookupResourceTypeRefs(implicit configuration: Configuration): Seq[ResourceTypeRef] = {
    configuration.syncProfiles.flatMap {
      sp => sp.resourceTypeRefs.filter(_.endpointUri == endpointUri)
    }
  }
}

object Endpoint {
  /**
   * For example, type a, name b and project c give "a:b:c". Parts containing colons would make
   * keys ambiguous.
   */
  def endpointUri(endpointType: String, endpointName: String, projectName: String): String = {
    s"${endpointType}:${endpointName}:${projectName}"
  }
}
