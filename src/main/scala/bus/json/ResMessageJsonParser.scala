/*
 * Builds a ResMessage from a JSON string. The resource type comes from the caller rather than the
 * JSON, and each resource entry is handed to ResourceJsonParser.
 */
package bus.json

import bus.models.{NormToEnd, ResMessage}
import bus.run.ResourceTypeR
import play.api.libs.json._

object ResMessageJsonParser {
  def parse(resourceTypeRun: ResourceTypeR, json: String): ResMessage = {

    implicit val normToEndReads: Reads[NormToEnd] = new Reads[NormToEnd] {
      def reads(js: JsValue) = {
        val normToEnd = NormToEnd(
          (js \ "normResourceId").as[String],
          (js \ "identifier").as[String]
        )
        JsSuccess(normToEnd)
      }
    }
    val resMessageReads: Reads[ResMessage] = new Reads[ResMessage] {
      def reads(js: JsValue) = {
        JsSuccess(ResMessage(
          resourceTypeRun,
          (js \ "resources").asOpt[List[JsValue]] match {
            case Some(list) => list.map(ResourceJsonParser.parseJsValue(resourceTypeRun, _))
            case None => List()
          },
          (js \ "syncPhase").asOpt[String].getOrElse(ResMessage.ORIGINAL),
          (js \ "normToEndList").asOpt[List[JsValue]] match {
            // Each entry needs string normResourceId and identifier; otherwise as[String] throws a
            // JsResultException.
            case Some(list) => list.map(js2 =>
              NormToEnd(
                (js2 \ "normResourceId").as[String],
                (js2 \ "identifier").as[String]
              )
            )
            case None => List()
          }
        ))
      }
    }
    // Malformed JSON makes Json.parse throw, and nothing here catches it.
    Json.parse(json).as[ResMessage](resMessageReads)
  }
}
