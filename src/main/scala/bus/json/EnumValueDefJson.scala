/*
 * Play JSON codecs mapping EnumValueDef to and from an object with string fields value and label;
 * both are required when reading.
 */
package bus.json

import bus.models.EnumValueDef
import play.api.libs.functional.syntax._
import play.api.libs.json._

object EnumValueDefJson {
  type T = EnumValueDef

  implicit val writes = (
    (__ \ "value").write[String] and
    (__ \ "label").write[String]
  )(unlift(EnumValueDef.unapply))

  implicit val reads: Reads[EnumValueDef] = (
    (__ \ "value").read[String] and
    (__ \ "label").read[String]
  )(EnumValueDef.apply _)

}
