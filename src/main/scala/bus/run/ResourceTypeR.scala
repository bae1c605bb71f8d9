/*
 * Binds a resource type reference to a running endpoint, supplying the endpoint and resource type
 * name that ChannelName needs. It resolves the reference's property refs against the resource type
 * definition held by the bus. Lookups that find nothing throw NoSuchElementException rather than
 * returning an Option.
 */
package bus.run

import bus.messaging.ChannelName
import bus.models._

class ResourceTypeR (val endpointRun: EndpointRun, val resourceTypeRef: ResourceTypeRef) extends ChannelName {

  override lazy val endpoint = endpointRun.endpoint
  override lazy val resourceTypeName: String = resourceTypeRef.resourceTypeName
  lazy val endpointId = endpoint.endpointId
  lazy val projectName = endpoint.projectName
  lazy val name = resourceTypeRef.resourceTypeName

  /**
   * Set of property names whose refs satisfy the predicate, so duplicate names collapse.
   */
  def rightPropertyNames(fi: PropertyRef => Boolean) = resourceTypeRef.propertyRefs.filter(fi).map(_.propertyName).toSet
  lazy val outBoundPropNames: Set[String] = rightPropertyNames(_.outBound)
  lazy val inBoundPropNames: Set[String] = rightPropertyNames(_.inBound)

  implicit lazy val bus = endpointRun.bus
  def resourceType : ResourceType =
    bus.lookupResourceTypeByUri(resourceTypeRef.resourceTypeUri) match {
      case None => throw new NoSuchElementException(s"resourceType: ${resourceTypeRef.resourceTypeUri} not found in busInstance")
      case Some(rt) => rt
    }

  /**
   * Keeps propertyRefs order; resourceType is looked up on the bus again for each ref, and the
   * first definition with a matching name is used.
   */
  def propertyDefs : Seq[PropertyDef] = resourceTypeRef.propertyRefs.map({ propRef =>
    resourceType.propertyDefs.find(_.name == propRef.propertyName) match {
      case None => throw new NoSuchElementException(s"propertyDef ${propRef.propertyName} not found")
      case Some(propDef) => propDef
    }
  })

  /**
   * A property both inbound and outbound appears in both lists.
   */
  def outPropertyDefs: Seq[PropertyDef] = propertyDefs.filter(p => outBoundPropNames.contains(p.name))
  def inPropertyDefs: Seq[PropertyDef] = propertyDefs.filter(p => inBoundPropNames.contains(p.name))
  def propertyRef(propName: String): PropertyRef =  {
    resourceTypeRef.propertyRefs.find(_.propertyName == propName) match {
      case None => throw new NoSuchElementException(s"propertyRef $propName not found in field mapping")
      case Some(propRef) => propRef
    }
  }

  def propertyRefByNorm(normPropName: String): PropertyRef =  {
    resourceTypeRef.propertyRefs.find(_.normPropertyName == normPropName) match {
      case None => throw new NoSuchElementException(s"norm propertyRef $normPropName not found in field mapping")
      case Some(propRef) => propRef
    }
  }

  /**
   * For example, endpointUri "ep" and name "Orders" give "ep:Orders", the key ResourceTypeRMap
   * stores it under.
   */
  def uri(): String = s"${endpointRun.endpoint.endpointUri}:${name}"
}
