/*
 * Maps all twelve ResourceTypeRef fields to and from JSON with Play JSON combinators. The writers
 * and reads builders each list the keys in the case class's constructor order, which
 * unlift(unapply) and apply rely on, and nested propertyRefs go through PropertyRefJson.
 */
package bus.json

import bus.models.{PropertyRef, ResourceTypeRef}
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

object ResourceTypeRefJson {
  type T = ResourceTypeRef

  /**
   * Declared ahead of writers so it is already initialized when the builder resolves
   * Writes[Seq[PropertyRef]].
   */
  implicit val propertyRefWrites = PropertyRefJson.writers
  /**
   * Named writers rather than writes, and SyncProfileJson refers to it by that name.
   */
  implicit val writers: OWrites[T] = (
    (JsPath \ "endpointUri").write[String] and
      (JsPath \ "resourceTypeName").write[String] and
      (JsPath \ "processOriginalResources").write[Boolean] and
      (JsPath \ "syncHyperlinks").write[Boolean] and
      (JsPath \ "mainResourceType").write[Boolean] and
      (JsPath \ "cronExpression").write[String] and
      (JsPath \ "doStart").write[Boolean] and
      (JsPath \ "cronExpressionCompleteQuery").write[String] and
      (JsPath \ "doStartCompleteQuery").write[Boolean] and
      (JsPath \ "outQuery").write[String] and
      (JsPath \ "scopeQuery").write[Boolean] and
      (JsPath \ "propertyRefs").write[Seq[PropertyRef]]
    )(unlift(ResourceTypeRef.unapply))

  implicit val propertyRefReads = PropertyRefJson.reads
  /**
   * Every key is required, the Booleans included, so a missing or mistyped one yields a JsError
   * rather than a default value.
   */
  implicit val reads: Reads[T] = (
    (JsPath \ "endpointUri").read[String] and
      (JsPath \ "resourceTypeName").read[String] and
      (JsPath \ "processOriginalResources").read[Boolean] and
      (JsPath \ "syncHyperlinks").read[Boolean] and
      (JsPath \ "mainResourceType").read[Boolean] and
      (JsPath \ "cronExpression").read[String] and
      (JsPath \ "doStart").read[Boolean] and
      (JsPath \ "cronExpressionCompleteQuery").read[String] and
      (JsPath \ "doStartCompleteQuery").read[Boolean] and
      (JsPath \ "outQuery").read[String] and
      (JsPath \ "scopeQuery").read[Boolean] and
      (JsPath \ "propertyRefs").read[Seq[PropertyRef]]
    )(ResourceTypeRef.apply _)
}
