/*
 * Holds a private registry of ResourceType values keyed by their resourceTypeUri; lookups return
 * Option, so unknown keys give None rather than throwing.
 */
package bus.run

import bus.models.ResourceType

trait ResourceTypeMap {
  private var resourceTypeMap: Map[String, ResourceType] = Map()

  def lookupResourceTypeByUri(resourceTypeUri: String): Option[ResourceType] =
    resourceTypeMap.get(resourceTypeUri)

  def lookupResourceType(url: String, projectName: String, name: String): Option[ResourceType] =
    resourceTypeMap.get(ResourceType.resourceTypeUri(url, projectName, name))

  def addResourceType(resourceType: ResourceType) =
    // Adding a type whose URI is already present overwrites the earlier entry.
    resourceTypeMap += (resourceType.resourceTypeUri -> resourceType)

  def resourceTypesList = resourceTypeMap.values.toList

  def clearResourceTypeMap(): Unit = {
    resourceTypeMap = resourceTypeMap.empty
  }
}
