package bus

import bus.models._
import bus.run.{Bus, EndpointRun, ResourceTypeR}

/**
 * The caller's part that the tests share: an endpoint run and a bus with one resource type.
 */
object Fixture {

  class IdleEndpointRun(bus: Bus, endpoint: Endpoint) extends EndpointRun(bus, endpoint) {
    def observeResourceType(resourceTypeRun: ResourceTypeR, allResources: Boolean): ResMessage = ???
    def receiveMessage(resourceTypeRun: ResourceTypeR, correlationId: String, message: String): Unit = ???
    def checkEndpointConnection: Boolean = true
    def checkProject(projectName: String): Boolean = true
    def resourceTypeHeaders: Seq[ResourceType] = Nil
    def resourceTypeDetail(resourceTypeName: String): Seq[PropertyDef] = Nil
  }

  val endpoint = Endpoint("redmine", "r7", "Redmine", "Apollo", "http://tracker.local/rm", "user", "secret")

  val propertyDefs = Seq(
    PropertyDef("id", identifier = true),
    PropertyDef("subject"),
    PropertyDef("description", PropType.TEXT),
    PropertyDef("links", PropType.LINKS),
    PropertyDef("comments", PropType.COMMENTS),
    PropertyDef("attachments", PropType.ATTACHMENTS),
    PropertyDef("estimate", PropType.NUMBER, computed = true)
  )

  /**
   * A new bus with the endpoint run, the "Bug" type and its running type registered; every defined
   * property is mapped both ways unless refs are given.
   */
  def bug(refs: Seq[PropertyRef] = propertyDefs.map(p => PropertyRef(p.name, p.name)),
          defs: Seq[PropertyDef] = propertyDefs): ResourceTypeR = {
    val bus = new Bus {}
    val run = bus.addEndpointRun(new IdleEndpointRun(bus, endpoint))
    bus.addResourceType(ResourceType.atEndpoint(endpoint, "Bug", defs))
    val resourceTypeR = new ResourceTypeR(run, ResourceTypeRef(endpoint.endpointUri, "Bug", true, false, true, propertyRefs = refs))
    bus.addResourceTypeR(resourceTypeR)
    resourceTypeR
  }

  def resource(rt: ResourceTypeR, properties: (String, Any)*): Resource =
    Resource(rt, properties = properties.toMap, changeOrigResourceTypeRun = rt)
}
