/*
 * Pins the model layer: endpoint identity and lookups, configuration queries, property labels and
 * value expressions, resource equality and diffing, message operations and the Base64 helper.
 * Lookups take the bus and the configuration as implicits, which is why the tests declare them
 * implicit before calling. Most assertions trace one small input through a model method so the
 * expected value follows directly from the rule being checked.
 */
package bus.models

import java.util.TimeZone

import bus.Fixture
import bus.Fixture.endpoint
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class ModelsTest {

  @Test def endpointIdentityAndLookups(): Unit = {
    assertEquals("redmine:r7:Apollo", endpoint.endpointUri)
    // An endpoint without a time zone falls back to the JVM's default zone.
    assertEquals(TimeZone.getDefault.getID, endpoint.timeZoneOrServerDefault)
    assertEquals("Europe/Prague", endpoint.copy(timeZone = "Europe/Prague").timeZoneOrServerDefault)

    implicit val bus = Fixture.bug().bus
    bus.addResourceType(ResourceType(None, endpoint.url, "Gemini", "Bug"))
    assertEquals(List("Bug"), endpoint.lookupResourceTypes.map(_.name))

    val ref = ResourceTypeRef(endpoint.endpointUri, "Bug", true, false, true)
    val other = ResourceTypeRef("jira:j1:Apollo", "Story", true, false, true)
    // Only refs whose endpointUri equals this endpoint's are returned; the jira ref is dropped.
    implicit val configuration = Configuration(None, "sync", syncProfiles = Seq(SyncProfile("p", Nil, Seq(ref, other))))
    assertEquals(Seq(ref), endpoint.lookupResourceTypeRefs)
  }

  @Test def configuration(): Unit = {
    implicit val bus = Fixture.bug().bus
    val jira = Endpoint("jira", "j1", "Jira", "Apollo", "http://jira.local", "u", "p")
    val unused = jira.copy(endpointId = "j2")
    val ref = ResourceTypeRef(endpoint.endpointUri, "Bug", true, false, true,
      propertyRefs = Seq(PropertyRef("title", "subject", hiddenForUi = true)))
    val profiles = Seq(SyncProfile("a", Nil, Seq(ref)), SyncProfile("b", Nil, Seq(ref, ref.copy(endpointUri = jira.endpointUri))))
    val config = Configuration(None, "sync", endpoints = Seq(endpoint, jira, unused), syncProfiles = profiles)

    // Endpoints referenced by any profile are kept once each, in configuration order, even though
    // ref appears in two profiles; j2 is referenced by none and is dropped.
    assertEquals(Seq(endpoint, jira), config.usedEndpoints)
    assertEquals("redmine:r7:Apollo:Bug", ref.endpointRtUri)
    assertEquals("http://tracker.local/rm:Apollo:Bug", ref.resourceTypeUri)
    // Resource type URIs are not deduplicated: two identical profiles give the same URI twice.
    assertEquals(Seq.fill(2)("http://tracker.local/rm:Apollo:Bug"), Configuration.usedResourceTypeUris(Seq(config.copy(syncProfiles = Seq(profiles.head, profiles.head)))))
    // A ref holding only the hidden title mapping does not count as an explicit mapping; adding
    // key to id does.
    assertFalse(ref.explicitMappingExists)
    assertTrue(ref.copy(propertyRefs = ref.propertyRefs :+ PropertyRef("key", "id")).explicitMappingExists)
  }

  @Test def propertyLabels(): Unit = {
    // A camelCase name is split into capitalised words unless a label is given.
    assertEquals("Due Date", PropertyDef("dueDate").labelCalculated)
    assertEquals("Deadline", PropertyDef("dueDate", label = "Deadline").labelCalculated)
  }

  @Test def propertyValueMapping(): Unit = {
    // Blank lines and leading spaces in the expression are ignored, and a blank toEndExpr behaves
    // as identity.
    val ref = PropertyRef("state", "status", toNormExpr = "\"New\" => \"open\"\n\n  other => other", toEndExpr = "  ")
    assertEquals("open", ref.toNormFce("New"))
    assertEquals("Closed", ref.toNormFce("Closed"))
    assertEquals("open", ref.toEndFce("open"))
  }

  @Test def resourceRules(): Unit = {
    val rt = Fixture.bug()
    val parent = Link(role = "parent", identifier = "B-1")
    val child = Link(toResourceId = "n-2", role = "child", identifier = null)
    val res = Fixture.resource(rt, "id" -> "B-7", "subject" -> "Crash", "links" -> List(parent, child), "estimate" -> BigDecimal(3))
    // The identifier property is the def marked identifier = true, and links come back in stored
    // order.
    assertEquals(("id", "B-7", List(parent, child)), (res.propertyIdentifier, res.identifier, res.links))
    assertEquals(Nil, Fixture.resource(rt).links)
    // A missing identifier value fails, as does a type that defines no identifier property.
    assertThrows(classOf[RuntimeException], () => Fixture.resource(rt, "subject" -> "Crash").identifier)
    assertThrows(classOf[RuntimeException], () => Fixture.resource(Fixture.bug(defs = Seq(PropertyDef("subject")), refs = Nil)).propertyIdentifier)

    // Link equality ignores normLinkId and trState but compares role and identifier.
    val renamedParent = Link(normLinkId = "x", role = "parent", identifier = "B-1", trState = false)
    assertEquals(parent, renamedParent)
    assertNotEquals(parent, parent.copy(role = "child"))
    // A link with a toResourceId equals one with the same target even when only one side has an
    // identifier, while two links with null identifiers and no target never compare equal.
    assertEquals(child, Link(toResourceId = "n-2", role = "child", identifier = "B-2"))
    assertNotEquals(Link(role = "r", identifier = null), Link(role = "r", identifier = null))
    // Removed lists links of the given list absent from the resource; added lists the resource's
    // links absent from the given list.
    assertEquals(List(Link(role = "blocks", identifier = "B-9")), res.diffLinksRemoved(List(renamedParent, Link(role = "blocks", identifier = "B-9"))))
    assertEquals(List(child), res.diffLinksAdded(List(renamedParent)))

    // compareResource returns true when the resources differ: a changed computed estimate and a
    // different link order do not count.
    val same = res.copy(properties = res.properties + ("estimate" -> BigDecimal(5)) - "attachments" + ("links" -> List(child, renamedParent)))
    assertFalse(res.compareResource(same))
    // A changed subject, or a removed subject, removed links or a changed link list does count as
    // a difference.
    assertTrue(res.compareResource(same.copy(properties = same.properties + ("subject" -> "Hang"))))
    assertTrue(res.compareResource(same.copy(properties = same.properties - "subject")))
    assertTrue(res.compareResource(same.copy(properties = same.properties - "links")))
    assertTrue(res.compareResource(same.copy(properties = same.properties + ("links" -> List(parent)))))

    val shot = Attachment("a1", "shot.png", "Screenshot", data = "AAAA")
    // Attachment equality ignores identifier, author and embeddedUrl but compares data and title.
    assertEquals(shot, shot.copy(identifier = "a2", author = "ann", embeddedUrl = "http://x"))
    assertNotEquals(shot, shot.copy(data = "BBBB"))
    assertNotEquals(shot, shot.copy(title = "Photo"))
  }

  @Test def messageOperations(): Unit = {
    val rt = Fixture.bug()
    val msg = ResMessage(rt, Seq(Fixture.resource(rt, "id" -> "1"), Fixture.resource(rt, "id" -> "2")), ResMessage.FEEDBACK, Seq(NormToEnd("n1", "1")))
    val mapped = msg.mapResources(r => r.copy(properties = r.properties + ("subject" -> "s")))
    // Mapping replaces resources only; the phase and normToEnd list carry over.
    assertEquals((ResMessage.FEEDBACK, msg.normToEndList, Seq("s", "s")), (mapped.syncPhase, mapped.normToEndList, mapped.resources.map(_.properties("subject"))))
    assertEquals(Seq("2"), msg.filterResources(_.identifier == "2").resources.map(_.identifier))
    var seen = List[String]()
    msg.foreachResource(r => seen :+= r.identifier)
    assertEquals(List("1", "2"), seen)
  }

  @Test def base64(): Unit = {
    val data = Array.tabulate[Byte](100)(_.toByte)
    val text = bus.utils.Base64.encode(data)
    // 100 bytes encode to more than one line, so the encoder wraps its output.
    assertTrue(text.contains("\n"))
    assertArrayEquals(data, bus.utils.Base64.decode(text))
    // Decoding accepts padded input.
    assertArrayEquals("hi".getBytes, bus.utils.Base64.decode("aGk="))
  }
}
