/*
 * Holds two string sequences side by side, with no check that their lengths match.
 */
package bus.models

case class EnumPair(normList: Seq[String], endList: Seq[String])
