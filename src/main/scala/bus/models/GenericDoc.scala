/*
 * A mixin that requires each implementing type to expose an optional string id.
 */
package bus.models

trait GenericDoc {
  val id: Option[String]
}
