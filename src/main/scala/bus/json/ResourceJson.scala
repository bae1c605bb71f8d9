/*
 * Converts a Resource into Play JSON, turning each property value into JSON according to the
 * PropType declared for it in the resource type's property definitions. toJsValue runs the
 * resourceWriters instance on the resource, and toJson pretty-prints that result. The writer emits
 * a fixed set of top-level fields. Both the current and the previous property maps go through the
 * same per-property conversion. The self-type means the trait can only be mixed into a Resource.
 */
package bus.json

import bus.models._
import play.api.libs.json._

trait ResourceJson { this: Resource =>

  def toJsValue: JsValue = {
    // The writer is passed explicitly, so no implicit lookup is involved.
    Json.toJson(this)(resourceWriters)
  }

  def toJson: String = {
    Json.prettyPrint(this.toJsValue)
  }

  /**
   * writes reads only its resource argument and never the enclosing instance, so this writer
   * serializes whichever Resource it is given.
   */
  implicit val resourceWriters = new Writes[Resource] {

    def writes(resource: Resource): JsObject = {

      def propertyValue(name: String, value: Any): JsValue = {

        // A key missing from propertyDefs throws and aborts the whole serialization; it is not
        // skipped.
        val prop = resource.resourceTypeRun.propertyDefs.find(_.name == name) match {
          case Some(prop) => prop
          case None => throw new NoSuchElementException(s" property $name not defined for resourceType")
        }

        prop.dataType match {

          case PropType.STRING | PropType.TEXT => JsString(value.asInstanceOf[String])

          // Only some branches map null to JsNull. The other branches cast the value directly and
          // expect it to be present.
          case PropType.NUMBER => {
            value match {
              case null => JsNull
              case v => JsNumber(value.asInstanceOf[BigDecimal])
            }
          }

          case PropType.TIME | PropType.DATE => {
            value match {
              case null => JsNull
              // Times and dates are emitted as plain numbers, so a Long 1000 becomes JSON 1000
              // rather than a formatted string.
              case v => JsNumber(value.asInstanceOf[Long])
            }
          }

          case PropType.TIME_POINT | PropType.ENUM | PropType.PRIORITY_ENUM => JsString(value.asInstanceOf[String])

          case PropType.BOOLEAN => {
            value match {
              case null => JsNull
              // Booleans become JSON strings, so true is written as "true", not as a JSON boolean.
              case v => JsString(value.toString)
            }
          }

          case PropType.CATEGORIES => {
            value match {
              case null => JsNull
              case v => {
                val cats = value.asInstanceOf[List[String]]
                JsArray(cats.map(JsString))
              }
            }
          }

          case PropType.ARRAY_OF_STRINGS | PropType.ARRAY_OF_USERS => {
            val lstValues = value.asInstanceOf[Seq[String]]
            JsArray(lstValues.map(JsString))
          }

          case PropType.PROJECT_NAME => JsString(value.asInstanceOf[String])

          case PropType.LINKS => {
            JsArray(value match {
              // Type erasure means this pattern only checks that the value is a Seq; elements are
              // treated as Link when their fields are read.
              case links: Seq[Link] => {
                links.map { link =>
                  Json.obj(
                    "normLinkId" -> link.normLinkId,
                    "toResourceId" -> link.toResourceId,
                    "role" -> link.role,
                    "identifier" -> link.identifier,
                    "trState" -> link.trState
                  )
                }
              }
              // A value that is not a Seq, including null, yields an empty array instead of
              // JsNull.
              case _ => Seq()
            })
          }

          case PropType.COMMENTS => {
            JsArray(value match {
              case comments: List[Comment] => {
                comments.map { comment =>
                  Json.obj(
                    "title" -> comment.title,
                    "text" -> comment.text,
                    "contentType" -> comment.contentType,
                    "identifier" -> comment.identifier,
                    "parentIdentifier" -> comment.parentIdentifier
                  )
                }
              }
              case _ => Seq()
            })
          }

          case PropType.ATTACHMENTS => {
            JsArray(value match {
              // Here too only the Seq shape is checked at runtime; anything else gives an empty
              // array.
              case attachments: Seq[Attachment] => {
                attachments.asInstanceOf[List[Attachment]].map { attachment =>
                  Json.obj(
                    "identifier" -> attachment.identifier,
                    "fileName" -> attachment.fileName,
                    "title" -> attachment.title,
                    "author" -> attachment.author,
                    "data" -> attachment.data,
                    "normAttachmentId" -> attachment.normAttachmentId
                  )
                }
              }
              case _ => Nil
            })
          }

          case PropType.LINK_ROLE => JsString(value.asInstanceOf[String])
        }
      }

      // Keys of previous pass through propertyValue like current properties, so they must also be
      // defined property names.
      JsObject(Seq(
        "resourceTypeName" -> JsString(resource.resourceTypeRun.name),
        "normResourceId" -> JsString(resource.normResourceId),
        "properties" -> JsObject(resource.properties.map { case (propName, propValue) =>
          (propName, propertyValue(propName, propValue))
        }.toSeq),
        "origProjectUri" -> JsString(resource.changeOrigResourceTypeRun.endpoint.endpointUri),
        "origResourceTypeName" -> JsString(resource.changeOrigResourceTypeRun.name),
        "outOfScope" -> JsBoolean(resource.outOfScope),
        "endPointState" -> JsString(resource.endPointState),
        "previous" -> JsObject(resource.previous.map { case (propName, propValue) =>
          (propName, propertyValue(propName, propValue))
        }.toSeq),
        "ownHyperlink" -> JsString(resource.ownHyperlink),
        "otherHyperlinks" -> JsArray(resource.otherHyperlinks.map(JsString)),
        "processingState" -> JsString(resource.processingState)
      ))
    }
  }

}
