/*
 * Declares the operations run against one endpoint; each instance keeps its Bus and Endpoint, and
 * subclasses supply every behaviour.
 */
package bus.run

import bus.models.{Endpoint, ResMessage, PropertyDef, ResourceType}

abstract class EndpointRun(val bus: Bus, val endpoint: Endpoint) {
  /**
   * allResources defaults to false, so callers may leave it out.
   */
  def observeResourceType(resourceTypeRun: ResourceTypeR, allResources: Boolean = false): ResMessage
  def receiveMessage(resourceTypeRun: ResourceTypeR, correlationId: String, message: String): Unit
  def checkEndpointConnection: Boolean
  def checkProject(projectName: String): Boolean
  def resourceTypeHeaders: Seq[ResourceType]
  def resourceTypeDetail(resourceTypeName: String): Seq[PropertyDef]
}
