/*
 * Shows a minimal connector against a singleton bus: it registers an endpoint run and a Bug type,
 * maps the tracker's priority values through an expression, then serialises a message to JSON and
 * passes it to the run's receiveMessage, which parses it back and prints the properties.
 * Registration has to happen before the ResourceTypeR is used, because the running type finds its
 * resource type and property defs on the bus.
 */
package bus.example

import bus.json.ResMessageJsonParser
import bus.models._
import bus.run.{Bus, EndpointRun, ResourceTypeR}

/**
 * A connector's side of the bus in a few lines: its Bus object, one endpoint run, one resource
 * type, and a message written to JSON and read back.
 */
object ExampleBus extends Bus

class ExampleRun(endpoint: Endpoint) extends EndpointRun(ExampleBus, endpoint) {
  /**
   * Observing reports an empty ORIGINAL message, so this run never supplies resources of its own.
   */
  def observeResourceType(resourceTypeRun: ResourceTypeR, allResources: Boolean): ResMessage = ResMessage(resourceTypeRun, Nil, ResMessage.ORIGINAL)
  def receiveMessage(resourceTypeRun: ResourceTypeR, correlationId: String, message: String): Unit =
    println(s"received $correlationId: " + ResMessageJsonParser.parse(resourceTypeRun, message).resources.map(_.properties))
  def checkEndpointConnection: Boolean = true
  /**
   * Accepts only the project name the endpoint was configured with.
   */
  def checkProject(projectName: String): Boolean = projectName == endpoint.projectName
  /**
   * Lists the resource types already registered on ExampleBus for this endpoint.
   */
  def resourceTypeHeaders: Seq[ResourceType] = endpoint.lookupResourceTypes(ExampleBus)
  def resourceTypeDetail(resourceTypeName: String): Seq[PropertyDef] = Nil
}

object Example {
  def main(args: Array[String]): Unit = {
    val endpoint = Endpoint("redmine", "r7", "Redmine", "Apollo", "http://tracker.local/rm", "user", "secret")
    val run = ExampleBus.addEndpointRun(new ExampleRun(endpoint))

    ExampleBus.addResourceType(ResourceType.atEndpoint(endpoint, "Bug",
      Seq(PropertyDef("id", identifier = true), PropertyDef("subject"), PropertyDef("priority", PropType.PRIORITY_ENUM))))
    // Each line of the expression is one case: "Urgent" becomes "critical" and the second line
    // passes any other value through unchanged, so the println below shows critical.
    val priority = PropertyRef("severity", "priority", toNormExpr = "\"Urgent\" => \"critical\"\np => p")
    val bug = new ResourceTypeR(run, ResourceTypeRef(endpoint.endpointUri, "Bug", true, false, true,
      propertyRefs = Seq(PropertyRef("key", "id"), PropertyRef("title", "subject"), priority)))
    ExampleBus.addResourceTypeR(bug)

    val resource = Resource(bug, properties = Map("id" -> "B-7", "subject" -> "Crash on start", "priority" -> "Urgent"),
      changeOrigResourceTypeRun = bug)
    println(s"priority Urgent maps to ${priority.toNormFce("Urgent")}")

    // The message is built in the ORIGINAL phase and serialised with its resources' properties.
    val json = ResMessage(bug, Seq(resource), ResMessage.ORIGINAL).toJson()
    println(s"message JSON:\n$json")
    // Feeds the JSON straight back into the run, which parses it against the same running type and
    // prints id, subject and priority.
    run.receiveMessage(bug, "c-1", json)
    // Prints the derived channel names, of the form bus.redmine.r7.Apollo.Bug.out and .in.
    println(s"channels: ${bug.outBoundChannel()} and ${bug.inBoundChannel()}")
  }
}
