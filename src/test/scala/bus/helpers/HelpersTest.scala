/*
 * Exercises the attachment, comment and link helper traits through small connectors that record
 * every call the helpers make to their abstract tracker methods. Each connector keeps its calls in
 * lists in call order, so a test can check both what a helper classified as added, updated or
 * deleted and what it wrote afterwards. All resources come from the Bug type built by the shared
 * fixture.
 */
package bus.helpers

import bus.Fixture
import bus.models.{Attachment, Comment, Link, Resource}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class HelpersTest {
  /**
   * JUnit Jupiter creates a new test instance per method by default, so each test gets its own bus
   * and type.
   */
  val rt = Fixture.bug()

  class AttachmentConnector extends AttachmentCommonHelper {
    var handedOn = List[(String, Seq[Attachment], Iterable[Attachment], Iterable[Attachment])]()
    var writes = List[(Resource, Option[Resource])]()
    def updateAttachments(identifier: String, added: Seq[Attachment], updated: Iterable[Attachment],
                          deleted: Iterable[Attachment], existing: Iterable[Attachment]): Map[String, String] = {
      handedOn :+= ((identifier, added, updated, deleted))
      added.map(a => a.fileName -> s"http://t/f?n=${a.fileName}&v=1").toMap
    }
    def writeResource(newResource: Resource, oldResourceOpt: Option[Resource]): Resource = {
      writes :+= (newResource -> oldResourceOpt)
      newResource
    }
  }

  @Test def attachmentUrls(): Unit = {
    val helper = new AttachmentConnector
    // Only the double-quoted src is rewritten; the single-quoted y.png stays as it is.
    assertEquals("<p><img alt=\"a\" src=\"X.PNG\" class=\"c\"></p><img src='y.png'>",
      helper.replaceImageSource("<p><img alt=\"a\" src=\"x.png\" class=\"c\"></p><img src='y.png'>", _.toUpperCase))
    // Replacement text containing $ signs and backslashes must come out literally, not be read as
    // regex group references.
    assertEquals("<img src=\"a$1\\b\" alt=\"$0\">", helper.replaceImageSource("<img src=\"a$1\\b\" alt=\"$0\">", identity))

    val shot = Attachment("a1", "shot.png", "Shot", embeddedUrl = "http://t/f?n=1&v=1")
    val stored = Fixture.resource(rt, "id" -> "B-1", "subject" -> "<img src=\"http://t/f?n=1&amp;v=1\">", "attachments" -> List(shot),
      "description" -> "<img src=\"http://t/f?n=1&amp;v=1\"><img src=\"http://elsewhere/x.png\">")
    // The description's image whose URL, after &amp; is unescaped, equals the attachment's
    // embeddedUrl becomes attachment:shot.png; the foreign image and the subject are left
    // untouched.
    val normalized = helper.normalizeAttachmentUrls(stored)
    assertEquals(stored.properties + ("description" -> "<img src=\"attachment:shot.png\"><img src=\"http://elsewhere/x.png\">"), normalized.properties)

    // Insertion escapes & as &amp; in the new URL, and the result keeps only id and description.
    val inserted = helper.insertAttachmentUrls(normalized, Map("shot.png" -> "http://t/f?n=2&v=2"))
    assertEquals(Map("id" -> "B-1", "description" -> "<img src=\"http://t/f?n=2&amp;v=2\"><img src=\"http://elsewhere/x.png\">"), inserted.properties)
  }

  @Test def attachmentUpdate(): Unit = {
    val helper = new AttachmentConnector
    def file(name: String, data: String, id: String = null) = Attachment(id, name, name, data = data, embeddedUrl = s"http://t/$name")
    // Trace: a is unchanged, b has new data so it counts as updated with the old identifier "2", d
    // is new so it counts as added, and c is missing so it counts as deleted.
    val current = Fixture.resource(rt, "id" -> "B-1", "attachments" -> List(file("a", "A", "1"), file("b", "B", "2"), file("c", "C", "3")))
    val update = Fixture.resource(rt, "id" -> "B-1", "attachments" -> List(file("a", "A"), file("b", "B2"), file("d", "D")),
      "description" -> "<img src=\"attachment:a\"><img src=\"attachment:d\">")

    assertSame(update, helper.updateAttachments(update, Some(current)))
    val (identifier, added, updated, deleted) = helper.handedOn.head
    // The updated attachment carries the identifier of the stored one it replaces.
    assertEquals(("B-1", Seq(file("d", "D")), List("2"), List("c")), (identifier, added, updated.map(_.identifier), deleted.map(_.fileName)))
    // a resolves to its existing embeddedUrl, d to the URL returned by updateAttachments, escaped
    // as &amp; inside HTML.
    assertEquals("<img src=\"http://t/a\"><img src=\"http://t/f?n=d&amp;v=1\">", helper.writes.head._1.properties("description"))
    assertEquals(Some(current), helper.writes.head._2)

    // Without an attachments property, nothing is passed to the tracker and d, which has no URL
    // yet, stays as attachment:d.
    helper.updateAttachments(update.copy(properties = update.properties - "attachments"), Some(current))
    assertEquals(1, helper.handedOn.size)
    assertEquals("<img src=\"http://t/a\"><img src=\"attachment:d\">", helper.writes.last._1.properties("description"))
  }

  /**
   * The flag decides whether new comments are converted to HTML before they are created.
   */
  class CommentConnector(val useHtmlForComments: Boolean) extends CommentCommonHelper {
    var created = List[(String, String, Comment)]()
    def createComment(identifier: String, propertyName: String, comment: Comment): Unit = created :+= ((identifier, propertyName, comment))
  }

  @Test def comments(): Unit = {
    val html = new CommentConnector(true)
    // Escapes the five HTML special characters and turns a CRLF into <br>; a null input stays
    // null.
    assertEquals("a&lt;b&gt; &amp; &quot;c&quot; &#39;d&#39;<br>e", html.toHtml("a<b> & \"c\" 'd'\r\ne"))
    assertNull(html.toHtml(null))

    // The stored comment matches the first update entry by content although only it has an
    // identifier, so only "x<y" is new.
    val old = Fixture.resource(rt, "id" -> "B-1", "comments" -> List(Comment("Re", "seen", identifier = "c1")))
    val update = Fixture.resource(rt, "id" -> "B-1", "comments" -> List(Comment("Re", "seen"), Comment("Re", "x<y")))
    assertSame(update, html.updateComments(update, Some(old)))
    // In HTML mode the new comment is created escaped and with the text/html type.
    assertEquals(List(("B-1", "comments", Comment("Re", "x&lt;y", "text/html"))), html.created)

    val plain = new CommentConnector(false)
    plain.updateComments(update, None)
    // With no old resource and HTML turned off, every comment is created exactly as given.
    assertEquals(List(Comment("Re", "seen"), Comment("Re", "x<y")), plain.created.map(_._3))
  }

  class LinkConnector extends LinkCommonHelper {
    var calls = List[(Iterable[Link], Iterable[Link])]()
    def updateLinksEndpoint(resource: Resource, added: Iterable[Link], removed: Iterable[Link]): Unit = calls :+= (added -> removed)
  }

  @Test def links(): Unit = {
    val helper = new LinkConnector
    // Trace: the n-2 parent resolves through the map to B-2 and matches the stored parent, n-9 and
    // the bare child resolve to no identifier and are left out, blocks B-5 is added, and relates
    // B-3 disappears.
    val current = Fixture.resource(rt, "id" -> "B-1", "links" -> List(Link(role = "parent", identifier = "B-2"), Link(role = "relates", identifier = "B-3")))
    val update = Fixture.resource(rt, "id" -> "B-1", "links" -> List(Link(toResourceId = "n-2", role = "parent", identifier = null),
      Link(toResourceId = "n-9", role = "child", identifier = null), Link(role = "blocks", identifier = "B-5"), Link(role = "child", identifier = null)))

    assertSame(update, helper.updateLinks(update, Some(current), Map("n-2" -> "B-2")))
    val (added, removed) = helper.calls.head
    // The added link is sent with trState false.
    assertEquals(List(Link(role = "blocks", identifier = "B-5", trState = false)), added.toList)
    assertEquals(List(false), added.map(_.trState).toList)
    assertEquals(List(Link(role = "relates", identifier = "B-3")), removed.toList)

    // Neither a resource without links nor an unchanged link list reaches updateLinksEndpoint, so
    // only the first call is recorded.
    helper.updateLinks(update.copy(properties = Map("id" -> "B-1")), Some(current), Map())
    helper.updateLinks(current, Some(current), Map())
    assertEquals(1, helper.calls.size)
  }
}
