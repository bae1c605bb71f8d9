/*
 * Registry of ResourceTypeRs keyed by uri(), held in a var whose immutable map is replaced on each
 * change.
 */
package bus.run

trait ResourceTypeRMap {

  // ResourceTypeRs keyed by their uri
  private var resourceTypeRMap : Map[String, ResourceTypeR] = Map()

  def lookupResourceTypeRByUri(resourceTypeUri: String): Option[ResourceTypeR] = resourceTypeRMap.get(resourceTypeUri)

  def lookupResourceTypeR(url: String, projectName: String, name: String): Option[ResourceTypeR] =
    // Linear scan over every entry; with several matches, map iteration order decides.
    resourceTypeRMap.values.find(r => r.endpoint.url == url && r.projectName == projectName && r.name == name)

  def addResourceTypeR(resourceTypeR: ResourceTypeR): Unit = {
    // A ResourceTypeR whose uri already exists replaces the earlier entry.
    resourceTypeRMap =  resourceTypeRMap + (resourceTypeR.uri -> resourceTypeR)
  }

  def resourceTypeRsList: List[ResourceTypeR] = resourceTypeRMap.values.toList

  def clearResourceTypeRMap(): Unit = {
    resourceTypeRMap = resourceTypeRMap.empty
  }
}
