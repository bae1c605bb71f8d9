package bus.helpers

import bus.models.{PropType, Attachment, Resource}
import play.api.Logger

import scala.collection.mutable.ListBuffer
import scala.util.matching.Regex

trait AttachmentCommonHelper {

  def updateAttachments(identifier: String, added: Seq[Attachment], updated: Iterable[Attachment],
                        deleted: Iterable[Attachment], existing: Iterable[Attachment]): Map[String, String]
  def writeResource(newResource: Resource, oldResourceOpt: Option[Resource]): Resource

  /**
   * Only double-quoted src attributes match, and (?s) lets a tag span lines; the named groups keep
   * the text before and after src intact.
   */
  val imgPattern = new Regex( """(?s)(<img[^>]*)src="([^"]*)"([^>]*)>""", "start", "src", "end")

  def replaceImageSource(text: String, replace: String => String): String = {
    imgPattern.replaceAllIn(text, m => {
      // quoteReplacement stops any "$" or "\" in the rebuilt tag from being read as a group
      // reference.
      Regex.quoteReplacement(m.group("start") + "src=\"" + replace(m.group("src")) + "\"" + m.group("end") + ">")
    })
  }

  def transformTextProperties(resource: Resource, urlConversion: String => String): Seq[(String, String)] = {
    // Only TEXT-typed definitions whose name is present in the properties are kept; a present
    // non-String value becomes (name, null).
    resource.resourceTypeRun.propertyDefs.filter(p => p.dataType == PropType.TEXT)
      .map(p => (p.name, resource.properties.get(p.name)))
      .flatMap(v => if (v._2.isDefined) Some((v._1, v._2.get)) else None)
      .map {
        case (name, text: String) => (name, replaceImageSource(text, urlConversion))
        case (name, _) => (name, null)
      }
  }

  def normalizeAttachmentUrls(resource: Resource): Resource = {
    val urlToName: Map[String, String] = resource.properties
      .get("attachments").fold(Map[String, String]())(any => any match {
      case attachments: List[_] =>
        attachments.flatMap { a => a match {
          case a: Attachment => Some(a.embeddedUrl -> a.fileName)
          case _ => None
        }}.toMap
      case _ => Map[String, String]()
    })
    resource.copy(properties = resource.properties ++
      transformTextProperties(resource, src => {
        // In HTML text "&" appears as "&amp;" while embeddedUrl is stored unescaped, so unescape
        // before lookup. A src with no matching attachment is kept as it was.
        val amendedSrc = src.replaceAll("&amp;", "&")
        // With embeddedUrl "a?x=1&y=2" and fileName "f.png", the src "a?x=1&amp;y=2" becomes
        // "attachment:f.png".
        urlToName.get(amendedSrc).fold(src)(n => s"attachment:$n")
      })
    )
  }

  def insertAttachmentUrls(update: Resource, fileNameUrlMap: Map[String, String]): Resource = {
    // replace attachment:filename urls with the correct ones
    val textProperties: Map[String,AnyRef] = transformTextProperties(update, src => {
      if (src.startsWith("attachment:")) {
        // 11 is the length of "attachment:", so the rest is the file name. A found URL gets its
        // "&" re-escaped as "&amp;" for HTML; an unknown name keeps the src unchanged.
        fileNameUrlMap.get(src.substring(11)).fold(src)(_.replaceAll("&", "&amp;"))
      } else src
    }).toMap

    // the written resource carries only the text properties and the identifier
    val allProperties = textProperties + (update.propertyIdentifier -> update.identifier)
    // copy replaces the whole property map, so properties that are not text are not carried into
    // the written resource.
    update.copy(properties = allProperties)
  }

  def updateRichText(update: Resource, current: Option[Resource], attachmentUrlMap: Map[String, String]): Resource = {
    writeResource(insertAttachmentUrls(update, attachmentUrlMap), current)
  }

  def updateAttachments(update: Resource, current: Option[Resource]): Resource = {
    // Unlike the lenient lookup in normalizeAttachmentUrls, malformed entries throw here; with
    // duplicate file names, toMap keeps the last one.
    def toAttachmentMap(resource: Resource): Map[String, Attachment] = {
      resource.properties.get("attachments").map {
        case attachments: List[_] => attachments.map {
          case a: Attachment => a.fileName -> a
          case v: AnyRef => throw new RuntimeException(s"Invalid attachment: $v")
        }.toMap
        case v: AnyRef => throw new RuntimeException(s"Invalid attachments: $v")
      }.fold(Map[String, Attachment]())(identity)
    }

    val doUpdate = update.properties.contains("attachments")
    if (doUpdate) {
      Logger.debug("Updating attachments...")
    }
    val attachments = toAttachmentMap(update)
    val existingAttachments = current.map(toAttachmentMap).getOrElse(Map())

    val added = ListBuffer[Attachment]()
    val updated = ListBuffer[Attachment]()
    attachments.foreach { case (name, attachment) =>
      Logger.debug(s"Checking attachment $name.")
      existingAttachments.get(name) match {
        case None =>
          Logger.debug("Attachment is new.")
          added += attachment
        case Some(existing) =>
          // An attachment counts as changed only when its data or title differs, and it takes the
          // stored identifier so the change targets the existing attachment.
          if (existing.data != attachment.data || existing.title != attachment.title) {
            Logger.debug("Attachment content or title modified.")
            updated += attachment.copy(identifier = existing.identifier)
          }
      }
    }
    // Existing attachments whose file name is absent from the update are deleted.
    val deleted = existingAttachments.values.filter(existing => !attachments.contains(existing.fileName))

    val existingAttachmentUrlMap = existingAttachments.map(entry => entry._1 -> entry._2.embeddedUrl)
    val attachmentUrlMap = if (!doUpdate) {
      // if attachments weren't updated, we're just using the existing ones
      existingAttachmentUrlMap
    } else {
      // URLs returned for a file name override the existing URL for that name.
      existingAttachmentUrlMap ++ updateAttachments(update.identifier,
          added, updated, deleted, existingAttachments.values)
    }
    updateRichText(update, current, attachmentUrlMap)

    // The incoming update is returned, not the resource produced by writeResource.
    update
  }
}
