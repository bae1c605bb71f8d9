/*
 * Play JSON codecs turning EnumPair into an object with string arrays normList and endList, and
 * reading it back; both keys are required.
 */
package bus.json

import play.api.libs.functional.syntax._
import bus.models._
import play.api.libs.json._

object EnumPairJson {
  type T = EnumPair
  
  implicit val writes = (
    (__ \ "normList").write[Seq[String]] and
    (__ \ "endList").write[Seq[String]]
  )(unlift(EnumPair.unapply))

  implicit val reads: Reads[EnumPair] = (
    (__ \ "normList").read[Seq[String]] and
    (__ \ "endList").read[Seq[String]]
  )(EnumPair.apply _)
}
