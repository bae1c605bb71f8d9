/*
 * Checks the behaviour that EndpointRefinedAPI builds on top of a connector's tracker hooks, using
 * MapTracker as an in-memory tracker. The store map feeds every query and load, and the written
 * list records each writeWi call, so the test can see which properties reached the tracker after
 * the direction filters of the property refs were applied. The single test builds a Bug type whose
 * refs map id both ways, subject outbound only and description inbound only, then reads, loads and
 * writes a work item through the refined API.
 */
package bus.api

import bus.Fixture
import bus.models.{Endpoint, PropertyDef, PropertyRef, Resource, ResourceType}
import bus.run.ResourceTypeR
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

/**
 * A connector whose tracker keeps work items as maps in memory.
 */
class MapTracker extends EndpointRefinedAPI {
  /**
   * A work item is a plain map from tracker property name to value, so copying between work items
   * and resources is map filtering.
   */
  type TrackerWi = Map[String, Any]
  var store = Map[String, TrackerWi]()
  /**
   * Each writeWi call appends its new and old work item in call order, which lets the test inspect
   * exactly what the refined API handed to the tracker.
   */
  var written = List[(TrackerWi, Option[TrackerWi])]()

  def setEndpoint(endpoint: Endpoint): Unit = ()
  def wiUri(wi: TrackerWi): String = s"wi:${wi("id")}"
  def toResource(wi: TrackerWi)(implicit resourceTypeR: ResourceTypeR, propertyDefs: Seq[PropertyDef]): Resource =
    // Keeps only keys named by the given property defs; with the outbound defs id and subject, a
    // stored description is dropped.
    Resource(resourceTypeR, properties = wi.filter(p => propertyDefs.exists(_.name == p._1)))
  def toWi(resource: Resource)(implicit propertyDefs: Seq[PropertyDef]): TrackerWi =
    resource.properties.filter(p => propertyDefs.exists(_.name == p._1))
  def queryWi(query: String, incrementFrom: Long, alreadyLoaded: Map[String, TrackerWi])(implicit resourceTypeR: ResourceTypeR): List[TrackerWi] =
    store.values.toList
  def loadWi(identifier: String)(implicit resourceTypeR: ResourceTypeR, propertyDefs: Seq[PropertyDef]): Option[TrackerWi] = store.get(identifier)
  /**
   * Returns the written item plus a revision entry, standing in for what a tracker reports back;
   * updateResourceByWi then merges it into the result.
   */
  def writeWi(wi: TrackerWi, oldWi: Option[TrackerWi]): TrackerWi = {
    written :+= (wi -> oldWi)
    wi + ("revision" -> 2)
  }
  /**
   * Work-item entries override the resource's own properties, so keys coming back from the
   * tracker, such as revision, win.
   */
  def updateResourceByWi(resource: Resource, wi: TrackerWi): Resource = resource.copy(properties = resource.properties ++ wi)
  def readOwnHyperlink(resource: Resource): String = null
  def writeOtherHyperlinks(resource: Resource): Unit = ()
  def txStart(): Unit = ()
  def txCommit(): Unit = ()
  def txRollback(): Unit = ()
  def checkEndpointConnection(): Boolean = true
  def checkProject(projectName: String): Boolean = true
  def resourceTypeHeaders: Seq[ResourceType] = Nil
  def resourceTypeDetail(resourceTypeName: String): Seq[PropertyDef] = Nil
}

class EndpointRefinedAPITest {

  @Test def connectorBase(): Unit = {
    // Trace of the refs: id maps both ways, subject has inBound = false so it appears only for
    // OUT, and description has outBound = false so it appears only for IN.
    val rt = Fixture.bug(Seq(PropertyRef("key", "id"), PropertyRef("title", "subject", inBound = false),
      PropertyRef("body", "description", outBound = false)))
    val tracker = new MapTracker
    tracker.store = Map("B-1" -> Map("id" -> "B-1", "subject" -> "Crash", "description" -> "On start"))

    // Queries use the outbound defs, so description is missing although the stored item carries
    // it.
    assertEquals(List(Map("id" -> "B-1", "subject" -> "Crash")), tracker.queryResources(rt).map(_.properties))
    assertEquals(List(Map("id" -> "B-1", "subject" -> "Crash")), tracker.queryOutOfScopeResources(rt).map(_.properties))
    assertEquals(Some(Map("id" -> "B-1", "subject" -> "Crash")), tracker.loadResource(rt, "B-1", "OUT").map(_.properties))
    // The IN direction switches to the inbound defs: id and description, without subject.
    assertEquals(Some(Map("id" -> "B-1", "description" -> "On start")), tracker.loadResource(rt, "B-1", "IN").map(_.properties))
    assertEquals(None, tracker.loadResource(rt, "B-2", "IN"))
    // The direction string is matched exactly; lowercase "in" is rejected with
    // IllegalArgumentException rather than treated as IN.
    assertThrows(classOf[IllegalArgumentException], () => tracker.loadResource(rt, "B-1", "in"))

    val old = Fixture.resource(rt, "id" -> "B-1", "subject" -> "Crash", "description" -> "On start")
    val update = Fixture.resource(rt, "id" -> "B-1", "subject" -> "Hang", "description" -> "Always")
    val result = tracker.writeResource(update, Some(old))
    // Writes are filtered by the inbound defs on both sides, so subject is dropped from the new
    // and the old work item alike.
    assertEquals(List(Map("id" -> "B-1", "description" -> "Always") -> Some(Map("id" -> "B-1", "description" -> "On start"))), tracker.written)
    assertEquals(update.properties + ("revision" -> 2), result.properties)
    // writeAfterResourceCreationOrUpdate returns the very instance it was given.
    assertSame(update, tracker.writeAfterResourceCreationOrUpdate(update, Some(old), Map("n-1" -> "B-1")))
  }
}
