/*
 * Play JSON codecs for PropertyDef, plugged into GenericJson so callers can render or parse a
 * whole definition as text; nested enum values reuse EnumValueDefJson.
 */
package bus.json

import play.api.libs.functional.syntax._
import bus.models._
import play.api.libs.json._

object PropertyDefJson extends GenericJson {
  type T = PropertyDef

  /**
   * This local implicit lets write[Seq[EnumValueDef]] find an element writer; it must stay above
   * writes, because object vals initialise top-down.
   */
  implicit val enumValueDefWrites: OWrites[EnumValueDef] = EnumValueDefJson.writes
  
  implicit val writes = (
    (__ \ "name").write[String] and
    (__ \ "dataType").write[String] and
    (__ \ "identifier").write[Boolean] and
    (__ \ "normalize").write[Boolean] and
    (__ \ "computed").write[Boolean] and
    (__ \ "canWrite").write[Boolean] and
    (__ \ "canRead").write[Boolean] and
    (__ \ "label").write[String] and
    (__ \ "enumValueDefs").write[Seq[EnumValueDef]]
  )(unlift(PropertyDef.unapply))

  implicit val enumValueDefReads: Reads[EnumValueDef] = EnumValueDefJson.reads

  implicit val reads: Reads[PropertyDef] = (
    (__ \ "name").read[String] and
    (__ \ "dataType").read[String] and
    (__ \ "identifier").read[Boolean] and
    (__ \ "normalize").read[Boolean] and
    (__ \ "computed").read[Boolean] and
    (__ \ "canWrite").read[Boolean] and
    (__ \ "canRead").read[Boolean] and
    (__ \ "label").read[String] and
    (__ \ "enumValueDefs").read[Seq[EnumValueDef]]
  )(PropertyDef.apply _)

  override def toJsValue(o: T): JsValue = Json.toJson(o)(writes)

  /**
   * Malformed text makes Json.parse throw, and a missing or mistyped field makes as throw
   * JsResultException.
   */
  override def parse(text: String): T = Json.parse(text).as[T](reads)
}
