/*
 * Converts ResourceType values to and from JSON with Play JSON combinators, mapping six keys onto
 * ResourceType.apply and unapply in constructor order; nested propertyDefs use the PropertyDefJson
 * formats.
 */
package bus.json

import bus.models.{PropertyDef, ResourceType}
import play.api.libs.functional.syntax._
import play.api.libs.json.Reads._
import play.api.libs.json._

object ResourceTypeJson extends GenericJson {
  type T = ResourceType

  /**
   * Declared before writes because object vals initialize in order, so a later declaration would
   * still be null when writes resolves it.
   */
  implicit val propertyDefWrites = PropertyDefJson.writes
  implicit val writes: OWrites[ResourceType] = (
    (JsPath \ "id").writeNullable[String] and
      (JsPath \ "url").write[String] and
      (JsPath \ "projectName").write[String] and
      (JsPath \ "name").write[String] and
      (JsPath \ "propertyDefs").write[Seq[PropertyDef]] and
      (JsPath \ "label").write[String]
    ) (unlift(ResourceType.unapply))

  implicit val propertyDefReads = PropertyDefJson.reads
  implicit val reads: Reads[ResourceType] = (
    (JsPath \ "id").readNullable[String] and
      (JsPath \ "url").read[String] and
      (JsPath \ "projectName").read[String] and
      (JsPath \ "name").read[String] and
      (JsPath \ "propertyDefs").read[Seq[PropertyDef]] and
      (JsPath \ "label").read[String]
    ) (ResourceType.apply _)

  override def toJsValue(o: ResourceType): JsValue = {
    Json.toJson[ResourceType](o)
  }

  override def parse(text: String): ResourceType = {
    Json.parse(text).as[T]
  }

  /**
   * Unlike parse, which throws JsResultException with the failing paths, this drops the validation
   * errors and throws a plain RuntimeException.
   */
  def parseJsValue(js: JsValue): ResourceType = {
    Json.fromJson[T](js).asOpt match {
      case Some(c: ResourceType) => c
      case None => throw new RuntimeException("ResourceType Json was not parsed")
    }
  }

}
