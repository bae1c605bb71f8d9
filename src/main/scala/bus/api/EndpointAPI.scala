/*
 * Declares the operations the bus needs from an endpoint: querying and loading resources from a
 * source, writing them to a target inside a transaction, and checking the connection, the project
 * and the resource type metadata.
 */
package bus.api

import bus.models.{Endpoint, PropertyDef, Resource, ResourceType}
import bus.run.ResourceTypeR

/**
  * Defines bus endpoint API trait. Allows to access endpoints of different type.
  */
trait EndpointAPI {

  def setEndpoint(endpoint: Endpoint)

  // read-only part (for src endpoint)
  def queryResources(resourceTypeR : ResourceTypeR, query : String = "", incrementFrom : Long = 0) : Seq[Resource]

  /**
   * Unlike queryResources, incrementFrom has no default here; the refined implementation ignores
   * the last two arguments and queries everything from incrementFrom.
   */
  def queryOutOfScopeResources(resourceTypeRun: ResourceTypeR, incrementFrom : Long, alreadyLoaded : Map[String, Resource] = Map(),
                       restrictToIdentifiers : Seq[String] = Seq()
                      ): List[Resource]

  /**
   * In the refined implementation, direction must be "OUT" or "IN"; it picks the property
   * definitions used to convert the result.
   */
  def loadResource(resourceTypeR : ResourceTypeR, identifier : String, direction : String) : Option[Resource]

  // read-write part (for trg endpoint)
  def writeResource(newResource : Resource, oldResourceOpt : Option[Resource]) : Resource

  def writeAfterResourceCreationOrUpdate(newResource : Resource, oldResourceOpt : Option[Resource],
                                 identifiersNormToEndMap : Map[String, String] = Map[String, String]()) : Resource

  def txStart()
  def txCommit()
  def txRollback()

  def checkEndpointConnection() : Boolean

  def checkProject(projectName : String) : Boolean

  def resourceTypeHeaders: Seq[ResourceType]

  def resourceTypeDetail(resourceTypeName: String) : Seq[PropertyDef]

}
