/*
 * Play JSON codecs for PropertyRef, a nine-field record whose enumPairs list is encoded with
 * EnumPairJson; this object offers only implicits, with no string helpers.
 */
package bus.json

import play.api.libs.functional.syntax._
import bus.models._
import play.api.libs.json._

object PropertyRefJson {
  type T = PropertyRef

  implicit val enumPairWrites: OWrites[EnumPair] = EnumPairJson.writes
  
  /**
   * Combinator order mirrors PropertyRef's constructor, because unapply yields fields and apply
   * takes them by position; reordering keys here swaps same-typed values without a compile error.
   */
  implicit val writers = (
    (__ \ "normPropertyName").write[String] and
    (__ \ "propertyName").write[String] and
    (__ \ "toNormExpr").write[String] and
    (__ \ "toEndExpr").write[String] and
    (__ \ "inBound").write[Boolean] and
    (__ \ "outBound").write[Boolean] and
    (__ \ "priority").write[Int] and
    (__ \ "enumPairs").write[Seq[EnumPair]] and
    (__ \ "hiddenForUi").write[Boolean]
  )(unlift(PropertyRef.unapply))

  /**
   * Declared before reads so that it is already initialised when reads captures it.
   */
  implicit val enumPairReads: Reads[EnumPair] = EnumPairJson.reads

  implicit val reads: Reads[PropertyRef] = (
    (__ \ "normPropertyName").read[String] and
    (__ \ "propertyName").read[String] and
    (__ \ "toNormExpr").read[String] and
    (__ \ "toEndExpr").read[String] and
    (__ \ "inBound").read[Boolean] and
    (__ \ "outBound").read[Boolean] and
    (__ \ "priority").read[Int] and
    (__ \ "enumPairs").read[Seq[EnumPair]] and
    (__ \ "hiddenForUi").read[Boolean]
  )(PropertyRef.apply _)
}
