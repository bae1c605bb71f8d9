/*
 * Covers the Bus registries for resource types, endpoint runs and running resource types, and the
 * queries a ResourceTypeR answers from them. Each test builds its own bus, either directly or
 * through the fixture, so registrations never leak between tests. The clear and reset methods are
 * checked too, including what a running type does once its resource type is gone.
 */
package bus.run

import bus.Fixture
import bus.Fixture.{IdleEndpointRun, endpoint}
import bus.models._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class BusTest {

  @Test def resourceTypeRegistry(): Unit = {
    val bus = new Bus {}
    val bug = ResourceType.atEndpoint(endpoint, "Bug")
    // atEndpoint creates a type without id, taking url and project name from the endpoint.
    assertEquals((None, "http://tracker.local/rm", "Apollo"), (bug.id, bug.url, bug.projectName))
    bus.addResourceType(bug)
    assertEquals("http://tracker.local/rm:Apollo:Bug", bug.resourceTypeUri)
    assertEquals(Some(bug), bus.lookupResourceTypeByUri(bug.resourceTypeUri))
    assertEquals(Some(bug), bus.lookupResourceType("http://tracker.local/rm", "Apollo", "Bug"))
    assertEquals(None, bus.lookupResourceType("http://tracker.local/rm", "Apollo", "Task"))
    val listed = bus.resourceTypesList
    // The list taken before clearing still holds bug, so resourceTypesList returns a separate
    // value, not a view of the map.
    bus.clearResourceTypeMap()
    assertEquals((List(bug), Nil), (listed, bus.resourceTypesList))
  }

  @Test def endpointRunRegistry(): Unit = {
    val bus = new Bus {}
    val run = bus.addEndpointRun(new IdleEndpointRun(bus, endpoint))
    // Runs are keyed by the endpoint URI, and lookup returns the registered instance.
    assertSame(run, bus.getEndpointRun("redmine:r7:Apollo"))
    assertEquals(endpoint, bus.getEndpoint("redmine:r7:Apollo"))
    assertEquals((List(endpoint), List(run)), (bus.endpoints, bus.endpointRunList))
    // An unknown URI throws instead of returning None.
    assertThrows(classOf[NoSuchElementException], () => bus.getEndpointRun("jira:j1:Apollo"))
    bus.resetEndpointRunMap()
    assertEquals(Nil, bus.endpoints)
  }

  @Test def runningResourceTypeRegistry(): Unit = {
    val rt = Fixture.bug()
    val bus = rt.bus
    // A running type's URI is the endpoint URI followed by the type name.
    assertEquals("redmine:r7:Apollo:Bug", rt.uri())
    assertEquals(Some(rt), bus.lookupResourceTypeRByUri("redmine:r7:Apollo:Bug"))
    assertEquals(Some(rt), bus.lookupResourceTypeR("http://tracker.local/rm", "Apollo", "Bug"))
    assertEquals(None, bus.lookupResourceTypeR("http://tracker.local/rm", "Apollo", "Task"))
    assertEquals(List(rt), bus.resourceTypeRsList)
    bus.clearResourceTypeRMap()
    assertEquals(Nil, bus.resourceTypeRsList)
  }

  @Test def runningResourceType(): Unit = {
    val rt = Fixture.bug(Seq(
      PropertyRef("title", "subject", inBound = false),
      PropertyRef("key", "id", outBound = false)))
    assertEquals("Bug", rt.resourceType.name)
    // Defs follow the order of the refs, and the in and out lists keep only refs whose direction
    // flag is set.
    assertEquals(Seq("subject", "id"), rt.propertyDefs.map(_.name))
    assertEquals(Seq("subject"), rt.outPropertyDefs.map(_.name))
    assertEquals(Seq("id"), rt.inPropertyDefs.map(_.name))
    assertEquals("title", rt.propertyRef("subject").normPropertyName)
    assertEquals("id", rt.propertyRefByNorm("key").propertyName)
    // Lookups of unmapped names throw rather than return None.
    assertThrows(classOf[NoSuchElementException], () => rt.propertyRef("priority"))
    assertThrows(classOf[NoSuchElementException], () => rt.propertyRefByNorm("priority"))
  }

  @Test def runningResourceTypeFailsWithoutDefinitions(): Unit = {
    val unmapped = Fixture.bug(Seq(PropertyRef("prio", "priority")))
    // A ref to a property the type does not define makes propertyDefs fail, and once the type map
    // is cleared resourceType fails too.
    assertThrows(classOf[NoSuchElementException], () => unmapped.propertyDefs)
    unmapped.bus.clearResourceTypeMap()
    assertThrows(classOf[NoSuchElementException], () => unmapped.resourceType)
  }

  @Test def channelNames(): Unit = {
    val rt = Fixture.bug()
    // Channel names join bus, endpoint URI parts, type name and direction with dots; only in and
    // out are accepted, anything else fails an assertion.
    assertEquals("bus.redmine.r7.Apollo.Bug.in", rt.inBoundChannel())
    assertEquals("bus.redmine.r7.Apollo.Bug.out", rt.outBoundChannel())
    assertEquals("bus.redmine.r7.Apollo.Bug.out", rt.channelName("out"))
    assertThrows(classOf[AssertionError], () => rt.channelName("both"))
  }
}
