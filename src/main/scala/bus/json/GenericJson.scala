/*
 * Codec contract: implementers give toJsValue and parse, and both compact and indented string
 * output come from toJsValue.
 */
package bus.json

import play.api.libs.json.{Json, JsValue}

/**
 * Generic trait for all Json serialization
 */
trait GenericJson {

  type T

  def toJsValue(o: T): JsValue

  def parse(text: String): T

  def toJson(o: T): String = Json.stringify(toJsValue(o))

  def toPrettyJson(o: T): String = Json.prettyPrint(toJsValue(o))

}
