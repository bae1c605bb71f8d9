/*
 * Round-trips configuration, resource types, resources and messages through their Play JSON
 * readers and writers. The helper withOrigin builds a Bug type with one property for every
 * PropType plus a second running type at another endpoint on the same bus, so parsing can resolve
 * a resource's origin back to a registered running type. The tests also pin the defaults applied
 * when fields are absent and the failures for unknown properties or origins.
 */
package bus.json

import bus.Fixture
import bus.models._
import bus.run.ResourceTypeR
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsResultException, Json}

class JsonTest {

  @Test def configurationJson(): Unit = {
    val status = PropertyDef("status", PropType.ENUM, canWrite = true, label = "State",
      enumValueDefs = Seq(EnumValueDef("1", "New"), EnumValueDef("2", "Done")))
    // Every field of the ref and of its property ref is set away from its default, so the round
    // trip checks each one.
    val ref = ResourceTypeRef("redmine:r7:Apollo", "Bug", true, false, true, "0 * * * * ?", false, "", true, "status=open", true,
      Seq(PropertyRef("state", "status", "x => x", "", false, true, 2, Seq(EnumPair(Seq("open"), Seq("1", "3"))), true)))
    val profile = SyncProfile("main", Seq(status), Seq(ref))
    assertEquals(profile, Json.toJson(profile)(SyncProfileJson.writes).as(SyncProfileJson.reads))
    assertEquals(status, PropertyDefJson.parse(PropertyDefJson.toJson(status)))

    val bug = ResourceType(Some("rt1"), "http://tracker.local/rm", "Apollo", "Bug", Seq(status), "Bugs")
    assertEquals(bug, ResourceTypeJson.parse(ResourceTypeJson.toPrettyJson(bug)))
    val unnamed = bug.copy(id = None)
    // An absent id is left out of the JSON entirely rather than written as null.
    assertFalse(ResourceTypeJson.toJson(unnamed).contains("\"id\""))
    assertEquals(unnamed, ResourceTypeJson.parseJsValue(ResourceTypeJson.toJsValue(unnamed)))

    // A property def without its required fields fails with JsResultException; a resource type
    // without them fails with a RuntimeException.
    assertThrows(classOf[JsResultException], () => PropertyDefJson.parse("""{"name":"status"}"""))
    assertThrows(classOf[RuntimeException], () => ResourceTypeJson.parseJsValue(Json.obj("url" -> "u")))
  }

  /**
   * One property per PropType, named after the lowercased type constant, plus an identifier and
   * the links, comments and attachments collections.
   */
  val allTypes = Seq(PropertyDef("id", identifier = true)) ++ Seq(PropType.TEXT, PropType.NUMBER, PropType.TIME, PropType.DATE,
    PropType.TIME_POINT, PropType.ENUM, PropType.PRIORITY_ENUM, PropType.BOOLEAN, PropType.CATEGORIES, PropType.ARRAY_OF_STRINGS,
    PropType.ARRAY_OF_USERS, PropType.PROJECT_NAME, PropType.LINK_ROLE).map(t => PropertyDef(t.toLowerCase, t)) ++
    Seq(PropertyDef("links", PropType.LINKS), PropertyDef("comments", PropType.COMMENTS), PropertyDef("attachments", PropType.ATTACHMENTS))

  /** A running type with every PropType on the fixture's bus, plus a second running type of another endpoint as origin. */
  def withOrigin(): (ResourceTypeR, ResourceTypeR) = {
    // Each property is mapped to itself so every type passes through the running type's defs.
    val rt = Fixture.bug(allTypes.map(p => PropertyRef(p.name, p.name)), allTypes)
    val jira = Fixture.endpoint.copy(endpointType = "jira", endpointId = "j1")
    val origin = new ResourceTypeR(rt.bus.addEndpointRun(new Fixture.IdleEndpointRun(rt.bus, jira)),
      ResourceTypeRef(jira.endpointUri, "Story", true, false, true))
    rt.bus.addResourceTypeR(origin)
    (rt, origin)
  }

  @Test def resourceWireJson(): Unit = {
    val (rt, origin) = withOrigin()
    val values = Map[String, Any]("id" -> "B-7", "text" -> "<p>Crash</p>", "number" -> BigDecimal("3.5"), "time" -> 1500L,
      "date" -> 86400000L, "timepoint" -> "2026-12-14T10:00", "enum" -> "New", "priorityenum" -> "High",
      "categories" -> List("ui", "db"), "arrayofstrings" -> List("a"), "arrayofusers" -> List("ann", "bob"),
      "projectname" -> "Apollo", "linkrole" -> "parent",
      "links" -> List(Link("l1", "n-2", "parent", "B-1", trState = false)),
      "comments" -> List(Comment("Re", "Seen", "text/html", "c1", "c0")),
      "attachments" -> List(Attachment("a1", "shot.png", "Screenshot", "ann", "AAAA", "na1")))
    // A resource with every field set, including an origin from the other endpoint and a
    // non-default processing state.
    val resource = Resource(rt, "n-7", values + ("boolean" -> true), origin, true, Map("enum" -> "Open"), Resource.CREATION,
      "http://tracker.local/rm/7", Seq("http://jira.local/J-1"), processingState = ResourceProcessingState.WORK_ITEM_CREATED)

    val parsed = ResourceJsonParser.parse(rt, resource.toJson)
    // Every value keeps its type through JSON except the boolean, which comes back as the string
    // "true".
    assertEquals(values + ("boolean" -> "true"), parsed.properties)
    assertEquals(resource.copy(properties = parsed.properties), parsed)
    // The origin is resolved through the bus lookup, giving back the very registered instance.
    assertSame(origin, parsed.changeOrigResourceTypeRun)

    val bare = ResourceJsonParser.parseJsValue(rt, Json.obj("origProjectUri" -> "jira:j1:Apollo", "origResourceTypeName" -> "Story"))
    // With only an origin given, the parser supplies defaults: no norm id, no properties, in
    // scope, READY and PREPARED.
    assertEquals((null, Map(), false, Resource.READY, ResourceProcessingState.PREPARED),
      (bare.normResourceId, bare.properties, bare.outOfScope, bare.endPointState, bare.processingState))

    // A null attachments value is written as an empty array.
    assertEquals(Json.arr(), (Fixture.resource(rt, "id" -> "B-8", "attachments" -> null).toJsValue \ "properties" \ "attachments").get)
    // A property that the type does not define, such as priority here, fails both on writing and
    // on parsing, and so does an origin type that is not registered.
    assertThrows(classOf[NoSuchElementException], () => Fixture.resource(rt, "priority" -> "High").toJson)
    val json = resource.toJsValue.as[play.api.libs.json.JsObject]
    assertThrows(classOf[NoSuchElementException], () => ResourceJsonParser.parseJsValue(rt, json + ("properties" -> Json.obj("priority" -> "High"))))
    assertThrows(classOf[NoSuchElementException], () => ResourceJsonParser.parseJsValue(rt, json + ("origResourceTypeName" -> Json.toJson("Task"))))
  }

  @Test def messageWireJson(): Unit = {
    val (rt, origin) = withOrigin()
    val resource = Fixture.resource(rt, "id" -> "B-7", "text" -> "Crash").copy(changeOrigResourceTypeRun = origin)
    val msg = ResMessage(rt, Seq(resource), ResMessage.RESOLVE, Seq(NormToEnd("n-7", "B-7")))
    val parsed = ResMessageJsonParser.parse(rt, msg.toJson())
    assertEquals(msg, parsed)
    // A message with only a type name parses to the ORIGINAL phase with no resources.
    assertEquals(ResMessage(rt, Nil, ResMessage.ORIGINAL), ResMessageJsonParser.parse(rt, """{"resourceTypeName":"Bug"}"""))
  }
}
