package bus.api

import bus.models.{Endpoint, PropertyDef, Resource}
import bus.run.ResourceTypeR

// Refines endpoint types to Wi and provides conversions between tracker wi and resource
// Endpoints are set to endpointAPI by setEndpoint(endpoint) before the loading starts
trait EndpointRefinedAPI extends EndpointAPI {

  /**
   * Abstract type member: each tracker implementation fixes its own work item type, and the
   * conversions below bridge it to Resource.
   */
  type TrackerWi

  def setEndpoint(endpoint : Endpoint)

  def wiUri(wi : TrackerWi) : String

  /**
    * Makes bus Resource from WI.
    * @param wi tracker WI
    * @param resourceTypeR ResourceType in Run implementation
    * @param propertyDefs  list of propertyDefs where to look for PropertyDef and its label
    */
  def toResource(wi: TrackerWi)(implicit resourceTypeR: ResourceTypeR, propertyDefs: Seq[PropertyDef]): Resource

  /**
    * Makes WI from bus Resource.
    * @param resource bus resource
    * @param propertyDefs where to look for corresponding PropertyDef (for label and type)
    */
  def toWi(resource : Resource)(implicit propertyDefs: Seq[PropertyDef]) : TrackerWi

  def queryWi(query : String = "", incrementFrom : Long = 0,
              alreadyLoaded : Map[String, TrackerWi] = Map()
             )(implicit resourceTypeR : ResourceTypeR) : List[TrackerWi]

  def loadWi(identifier : String)(implicit resourceTypeR : ResourceTypeR, propertyDefs: Seq[PropertyDef]) : Option[TrackerWi]

  def writeWi(wi : TrackerWi, oldWi : Option[TrackerWi]) : TrackerWi

  def updateResourceByWi(resource:Resource, wi: TrackerWi) : Resource

  def readOwnHyperlink(resource : Resource) : String

  def writeOtherHyperlinks(resource: Resource)

  /**
   * Narrows the result to List; query results are always converted with the OUT property
   * definitions.
   */
  override def queryResources(resourceTypeR : ResourceTypeR, query : String = "", incrementFrom : Long = 0) : List[Resource] = {
    implicit val rt = resourceTypeR
    implicit val propertyDefs = resourceTypeR.outPropertyDefs
    queryWi(query, incrementFrom).map(wi => toResource(wi))
  }

  override def queryOutOfScopeResources(resourceTypeR: ResourceTypeR, incrementFrom : Long = 0,
                                        queryCache : Map[String, Resource] = Map(),
                                        restrictToIdentifiers : Seq[String] = Seq()
                               ) : List[Resource] = {
    implicit val rt = resourceTypeR
    implicit val propertyDefs = resourceTypeR.outPropertyDefs
    // TODO implement possibility to query only certain WIs
    queryWi("", incrementFrom).map(wi => toResource(wi))
  }

  override def loadResource(resourceTypeR : ResourceTypeR, identifier : String, direction : String) : Option[Resource] = {
    // Any other direction throws IllegalArgumentException before loadWi is reached.
    require(direction == "OUT" || direction == "IN", "direction must be OUT or IN")
    implicit val rt = resourceTypeR
    // These become the implicit definitions for toResource, so the same WI maps to different
    // properties depending on direction.
    implicit val propertyDefs = if(direction == "OUT") resourceTypeR.outPropertyDefs else resourceTypeR.inPropertyDefs
    loadWi(identifier).map(wi => toResource(wi))
  }

  override def writeResource(newResource : Resource, oldResourceOpt : Option[Resource]) : Resource = {
    // The new and the old resource are both converted with the new resource's IN definitions, so
    // both WIs are built against the same definitions.
    implicit val propertyDefs = newResource.resourceTypeRun.inPropertyDefs
    val writtenWi = writeWi(toWi(newResource), oldResourceOpt.map( resource => toWi(resource)))
    // Returns the resource updated from the WI that writeWi returned, not the input as it was
    // passed in.
    updateResourceByWi(newResource, writtenWi)
  }

  // does nothing
  override def writeAfterResourceCreationOrUpdate(newResource : Resource, oldResourceOpt : Option[Resource],
                                         identifiersNormToEndMap : Map[String, String] = Map[String, String]()) : Resource = {
    newResource
  }

}
