/*
 * Turns a resource sent as JSON into a Resource object, using a resource type's property
 * definitions to decide how each property value is read. parse takes the raw text and hands the
 * parsed tree to parseJsValue, which builds a Reads for Resource around the given resourceTypeR.
 * That Reads has its own readers for links, attachments and comments, and reads the properties and
 * previous maps through a shared readProp helper. Missing required fields, unknown property names
 * and unhandled data types end in thrown exceptions, not in a JsError.
 */
package bus.json

import bus.models.{ResourceProcessingState, Attachment, Comment, Link, PropType, Resource}
import bus.run.ResourceTypeR
import play.api.libs.json._

/**
 * json parser for resource in wire format
 */
object ResourceJsonParser {

  /**
   * Unwraps an Option, giving the held value or null for None, so that absent property values are
   * stored as null in the maps.
   */
  def matching(option: Option[Any]) = {
    option match {
      case Some(v) => v
      case None => null
    }
  }

  /**
   * The Reads is built on each call because it captures resourceTypeR, whose property definitions
   * drive readProp.
   */
  def parseJsValue(resourceTypeR: ResourceTypeR, js: JsValue): Resource = {

    val resourceReads = new Reads[Resource] {

      // role and trState are read with as, so if either is missing or has the wrong type an
      // exception is thrown out of reads instead of a JsError being returned.
      implicit val linkReads = new Reads[Link] {
        def reads(js: JsValue): JsResult[Link] = {
          val link = new Link(
            normLinkId = (js \ "normLinkId").asOpt[String].orNull,
            toResourceId = (js \ "toResourceId").asOpt[String].orNull,
            role = (js \ "role").as[String],
            identifier = (js \ "identifier").asOpt[String].orNull,
            trState = (js \ "trState").as[Boolean]
          )
          JsSuccess(link)
        }
      }

      implicit val attachmentReads = new Reads[Attachment] {
        def reads(js: JsValue): JsResult[Attachment] = {
          val attachment = new Attachment(
            identifier = (js \ "identifier").asOpt[String].orNull,
            fileName = (js \ "fileName").asOpt[String].orNull,
            title = (js \ "title").asOpt[String].orNull,
            author = (js \ "author").asOpt[String].orNull,
            data = (js \ "data").asOpt[String].orNull,
            normAttachmentId = (js \ "normAttachmentId").asOpt[String].orNull
          )
          JsSuccess(attachment)
        }
      }

      // contentType falls back to "text/plain" when it is absent; every other field falls back to
      // null.
      implicit val commentReads = new Reads[Comment] {
        override def reads(json: JsValue): JsResult[Comment] = {
          val comment = new Comment(
            title = (json \ "title").asOpt[String].orNull,
            text = (json \ "text").asOpt[String].orNull,
            contentType = (json \ "contentType").asOpt[String].getOrElse("text/plain"),
            identifier = (json \ "identifier").asOpt[String].orNull,
            parentIdentifier = (json \ "parentIdentifier").asOpt[String].orNull
          )
          JsSuccess(comment)
        }
      }

      def reads(js: JsValue): JsResult[Resource] = {

        // Finds the definition by exact name and reads the value by its dataType. For example, a
        // NUMBER property "estimate" with value 3.5 gives BigDecimal(3.5), and a missing value
        // gives null. An undefined name throws NoSuchElementException, and a data type not listed
        // here throws RuntimeException.
        def readProp(name: String, jsProp: JsObject): Any =  {

          resourceTypeR.propertyDefs.find(p => p.name == name) match {
            case Some(prop) => {
              prop.dataType match {
                case PropType.STRING              => matching((jsProp \ prop.name).asOpt[String])
                case PropType.TEXT                => matching((jsProp \ prop.name).asOpt[String])
                case PropType.NUMBER              => matching((jsProp \ prop.name).asOpt[BigDecimal])
                case PropType.TIME                => matching((jsProp \ prop.name).asOpt[Long])
                case PropType.DATE                => matching((jsProp \ prop.name).asOpt[Long])
                case PropType.TIME_POINT          => matching((jsProp \ prop.name).asOpt[String])
                case PropType.ENUM                => matching((jsProp \ prop.name).asOpt[String])
                case PropType.PRIORITY_ENUM       => matching((jsProp \ prop.name).asOpt[String])
                case PropType.BOOLEAN             => matching((jsProp \ prop.name).asOpt[String])
                case PropType.CATEGORIES          => matching((jsProp \ prop.name).asOpt[Seq[String]])
                case PropType.ARRAY_OF_STRINGS    => matching((jsProp \ prop.name).asOpt[Seq[String]])
                case PropType.ARRAY_OF_USERS      => matching((jsProp \ prop.name).asOpt[Seq[String]])
                case PropType.PROJECT_NAME        => matching((jsProp \ prop.name).asOpt[String])
                // Links are always taken from the "links" key of the object, whatever the
                // property's own name is, and default to an empty list.
                case PropType.LINKS               => (jsProp \ "links").asOpt[List[Link]].getOrElse(List())
                case PropType.LINK_ROLE           => matching((jsProp \ prop.name).asOpt[String])
                case PropType.COMMENTS            =>
                  (jsProp \ prop.name).asOpt[List[Comment]].getOrElse(List[Comment]())
                // Like links, attachments come from the fixed "attachments" key rather than
                // prop.name.
                case PropType.ATTACHMENTS         => (jsProp \ "attachments").asOpt[List[Attachment]].getOrElse(List[Attachment]())
                case _ => throw new RuntimeException("DataType " + prop.dataType + " was not matched for " + prop.name + " ")
              }
            }
            case None => throw new NoSuchElementException("property " + name + " not defined for resourceType")
          }
        }

        val normResourceId = (js \ "normResourceId").asOpt[String].orNull

        // Every key in "properties" must be defined on resourceTypeR, or readProp throws. If the
        // object is absent, the map is empty.
        val properties: Map[String, Any] = (js \ "properties").asOpt[JsObject].map{
          jsObj  => {
            jsObj.keys.map{ name => {
              val value = readProp(name, jsObj)
              name -> value
            }}.toMap
          }
        }.getOrElse(Map[String, Any]())

        val origProjectUri = (js \ "origProjectUri").as[String]
        val origRTName = (js \ "origResourceTypeName").as[String]
        // The lookup key joins the project URI and the type name with a colon, so "proj1" and
        // "Bug" give "proj1:Bug". If nothing is found, a NoSuchElementException is thrown.
        val foundResourceTypeR = resourceTypeR.bus.lookupResourceTypeRByUri(origProjectUri+":"+origRTName).getOrElse(throw new NoSuchElementException("lookupResourceTypeRByUri not found "+origProjectUri+":"+origRTName))

        val outOfScope = (js \ "outOfScope").asOpt[Boolean].getOrElse(false)
        val endPointState = (js \ "endPointState").asOpt[String].getOrElse(Resource.READY)


        // Previous values are read with the same resourceTypeR definitions, so the same rules
        // apply as for "properties".
        val previous: Map[String, Any] = (js \ "previous").asOpt[JsObject].map{
          jsObj  => {
            jsObj.keys.map{ name => {
              val value = readProp(name, jsObj)
              name -> value
            }}.toMap
          }
        }.getOrElse(Map[String, Any]())
        val ownHyperlink = (js \ "ownHyperlink").asOpt[String].orNull
        // Each element must be a JSON string, because as[String] throws on any other kind of
        // value.
        val otherHyperlinks: List[String] = (js \ "otherHyperlinks").asOpt[List[JsValue]].map(list => {
          list.map(jsValue => jsValue.as[String])
        }).getOrElse(List())

        val processingState = (js \ "processingState").asOpt[String].getOrElse(ResourceProcessingState.PREPARED)
        val resource = new Resource(resourceTypeRun = resourceTypeR,
          properties = properties,
          normResourceId = normResourceId,
          changeOrigResourceTypeRun = foundResourceTypeR,
          outOfScope = outOfScope,
          previous = previous,
          endPointState = endPointState,
          ownHyperlink = ownHyperlink,
          otherHyperlinks = otherHyperlinks,
          processingState = processingState
        )
        JsSuccess(resource)

      }
    }

    // The reads above only ever return JsSuccess, so failures reach the caller as exceptions
    // thrown from the inner as calls.
    js.as[Resource](resourceReads)
  }

  def parse(resourceTypeRun: ResourceTypeR, json: String): Resource = {
    // Json.parse throws on malformed text before any resource reading starts.
    val jsValue = Json.parse(json)
    parseJsValue(resourceTypeRun, jsValue)
  }
}
