/*
 * Models resources synced with an endpoint: a Resource keeps property values by name and uses its
 * ResourceTypeR metadata to find the identifier property and the output properties to compare.
 * compareResource checks plain output properties for equality and checks link lists through
 * diffLinksRemoved and diffLinksAdded. Link and Attachment override equality so that matching
 * ignores some fields, and their hash codes use only fields that equal objects share.
 */
package bus.models

import bus.json.ResourceJson
import bus.run.ResourceTypeR

case class Resource(resourceTypeRun:ResourceTypeR,
                    normResourceId:String = null,
                    properties:Map[String, Any],
                    changeOrigResourceTypeRun:ResourceTypeR = null,
                    outOfScope:Boolean = false,
                    previous:Map[String,Any] = Map[String,Any](),
                    endPointState:String = Resource.READY,
                    ownHyperlink:String = null,
                    otherHyperlinks:Seq[String] = Seq[String](),
                    updatedAtEndpoint:Long = 0,
                    processingState:String = ResourceProcessingState.PREPARED
                   )
  extends ResourceJson {

  /**
   * Reads the property named by propertyIdentifier and throws if the map lacks it.
   */
  def identifier:String = {
    val identifierVal = properties.get(propertyIdentifier)
    identifierVal match {
      case None => throw new RuntimeException(s"No field-IDENTIFIER $propertyIdentifier in the resource: " + properties)
      case _ => identifierVal.get.asInstanceOf[String]
    }
  }

  def propertyDefs:Seq[PropertyDef] = resourceTypeRun.propertyDefs

  def propertyIdentifier:String = {
    // Takes the first property definition flagged as identifier and throws if the type defines
    // none.
    val propDefOpt = resourceTypeRun.propertyDefs.find(_.identifier)
    propDefOpt match {
      case Some(propDef) => propDef.name
      case None => throw new RuntimeException("The identifier not defined or metadata not loaded for type " +
        resourceTypeRun.resourceTypeName)
    }
  }

  /**
   * Lazy, so the cast runs on first access only; a resource without a "links" property gets Nil.
   */
  lazy val links:List[Link] = properties.get("links") match {
    case None => Nil
    case Some(linksProperty) => linksProperty.asInstanceOf[List[Link]]
  }

  /**
    * Compares current resource with second to detect difference in the properties
    * @param second  The second resource to compare
    * @return
    *           true if properties or links differ
    *         false if properties and links are the same
    * */
  def compareResource(second:Resource):Boolean = {

    // Skips computed and LINKS-typed definitions. A property matches when both maps hold an equal
    // value or neither holds it. For example, "title" -> "a" here but absent in second makes
    // forall false, so existsPropDiff is true.
    val existsPropDiff = !resourceTypeRun.outPropertyDefs.filter(!_.computed).filter(propDef => propDef.dataType != PropType.LINKS)
      .forall(propDef => {
      val name = propDef.name
        second.properties.contains(name) && properties.contains(name) && properties(name) == second.properties(name) ||
         !second.properties.contains(name) && !properties.contains(name)
    })

    var changed = existsPropDiff
    // Links count only when "links" is an output property. If second has none, the resource counts
    // as changed.
    if (resourceTypeRun.outPropertyDefs.map(_.name).contains("links")) {
      // Links are compared separately from the other properties
      if (second.properties.contains("links")) {
        val prevLinks = second.properties("links").asInstanceOf[List[Link]]
        if (diffLinksRemoved(prevLinks).nonEmpty)
          changed = true
        if (diffLinksAdded(prevLinks).nonEmpty)
          changed = true
      } else
        changed = true
    }
    changed
  }

  /**
   * Returns old links with no equal link here; matching uses Link.equals, so normLinkId and
   * trState differences are ignored.
   */
  def diffLinksRemoved(oldLinks:List[Link]): List[Link] = {
    val links = properties("links").asInstanceOf[List[Link]]
    oldLinks.filterNot(oldLink => links.contains(oldLink))
  }

  /**
   * The reverse of diffLinksRemoved: links here with no equal entry among oldLinks.
   */
  def diffLinksAdded(oldLinks:List[Link]): List[Link] = {
    val links = properties("links").asInstanceOf[List[Link]]
    links.filterNot(link => oldLinks.contains(link))
  }
}

object Resource {
  /**
   * Values for endPointState; READY is the constructor default.
   */
  val CREATION = "creation"
  val READY = "ready"
  val FAILED = "failed"
}

object ResourceProcessingState {
  /**
   * Values for processingState; PREPARED is the constructor default.
   */
  val PREPARED = "prepared"
  val WORK_ITEM_CREATED = "wi_created"
}

case class Link(normLinkId:String = null,
                toResourceId:String = null,
                role:String,
                identifier:String,
                trState:Boolean = true
               ) {
  override def equals(arg:Any): Boolean = {
    if (arg == null || !arg.isInstanceOf[Link])
      return false
    val link = arg.asInstanceOf[Link]
    // Same role plus a matching non-null identifier or a matching non-null toResourceId. With role
    // "parent", both identifiers null and both toResourceId "7", the links are equal.
    link.role == role && (identifier != null && identifier == link.identifier || toResourceId != null && toResourceId == link.toResourceId)
  }

  /**
   * Hashes role alone, since equal links may match on identifier or on toResourceId.
   */
  override def hashCode(): Int = role.##
}

case class Attachment(identifier:String,
                      fileName:String,
                      title:String,
                      author:String = null,
                      data:String = null,
                      normAttachmentId:String = null,
                      contentType:String = "text/plain",
                      embeddedUrl:String = null
                     ) {
  override def equals(arg:Any): Boolean = {
    if (arg == null || !arg.isInstanceOf[Attachment])
      return false
    val attachment = arg.asInstanceOf[Attachment]

    // Only fileName, title and data decide equality; identifiers, author and content type are
    // ignored.
    attachment.fileName == fileName && attachment.title == title &&
      attachment.data == data
  }

  /**
   * Postfix hashCode applies to the whole concatenation, so equal attachments, which share a
   * title, hash alike.
   */
  override def hashCode(): Int = title + "-fileName" hashCode
}

case class Comment(title:String,
                   text:String,
                   contentType:String = "text/plain",
                   identifier:String = null,
                   parentIdentifier:String = null
                  )

case class DescriptionWithImg(text:String)
