/*
 * Pairs an enum's stored value string with its display label, unvalidated.
 */
package bus.models

case class EnumValueDef(value: String, label: String)
