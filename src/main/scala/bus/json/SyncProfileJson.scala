/*
 * Converts SyncProfile values, a name plus lists of PropertyDef and ResourceTypeRef, to and from
 * JSON by reusing the PropertyDefJson and ResourceTypeRefJson formats for the nested lists.
 */
package bus.json

import bus.models.{PropertyDef, ResourceTypeRef, SyncProfile}
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

object SyncProfileJson {
  type T = SyncProfile

  implicit val propertyDefWrites = PropertyDefJson.writes
  implicit val resourceTypeRefWrites = ResourceTypeRefJson.writers
  implicit val writes: OWrites[T] = (
    (JsPath \ "name").write[String] and
      (JsPath \ "propertyDefs").write[Seq[PropertyDef]] and
      (JsPath \ "resourceTypeRefs").write[Seq[ResourceTypeRef]]
    )(unlift(SyncProfile.unapply))

  implicit val propertyDefReads = PropertyDefJson.reads
  implicit val resourceTypeRefReads = ResourceTypeRefJson.reads
  /**
   * A missing propertyDefs or resourceTypeRefs key fails the read, while an empty JSON array gives
   * an empty Seq.
   */
  implicit val reads: Reads[T] = (
    (JsPath \ "name").read[String] and
      (JsPath \ "propertyDefs").read[Seq[PropertyDef]] and
      (JsPath \ "resourceTypeRefs").read[Seq[ResourceTypeRef]]
    )(SyncProfile.apply _)
}
