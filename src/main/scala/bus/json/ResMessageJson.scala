/*
 * Turns a ResMessage into pretty-printed JSON with play-json. The self-type lets this only be
 * mixed into ResMessage, so toJson serializes the message itself through the writer below.
 */
package bus.json

import bus.models.ResMessage
import bus.run.ResourceTypeR
import play.api.libs.json._

trait ResMessageJson {
  self: ResMessage =>
  val resourceTypeR: ResourceTypeR

  /**
   * Only the resource type's name is written, so whoever reads it back must supply the full
   * ResourceTypeR separately.
   */
  implicit val resMessageWriters: OWrites[ResMessage] = new OWrites[ResMessage] {
    override def writes(resMessage: ResMessage): JsObject =
      JsObject(Seq(
        "resourceTypeName" -> JsString(resMessage.resourceTypeR.name),
        "resources" -> JsArray(resMessage.resources.map(_.toJsValue)),
        "syncPhase" -> JsString(resMessage.syncPhase),
        "normToEndList" -> JsArray(
          resMessage.normToEndList.map(r =>
            JsObject(Seq(
              "normResourceId" -> JsString(r.normResourceId),
              "identifier" -> JsString(r.identifier)
            ))
          )
        )
      ))
  }

  def toJson(): String = {
    Json.prettyPrint(Json.toJson(this))
  }
}
