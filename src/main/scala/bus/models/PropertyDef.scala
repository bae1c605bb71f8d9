/*
 * Describes one property with its name, data type (a PropType string, defaulting to STRING),
 * access flags, label and enum values, and derives a display label from the name when none is set.
 */
package bus.models

case class PropertyDef(
                        name: String,
                        dataType: String = PropType.STRING,
                        identifier: Boolean = false,
                        normalize: Boolean = true,
                        computed: Boolean = false,
                        canWrite: Boolean = false,
                        canRead: Boolean = false,
                        label: String = "",
                        enumValueDefs: Seq[EnumValueDef] = Seq()
                      ) {

  def labelCalculated: String = if (label.isEmpty) {
    var acc = List[Char]()
    // Splits a camel-case name into words, so "dueDate" becomes "Due Date".
    for (c <- name) {
      if (acc.isEmpty) {
        acc :+= c.toUpper
      } else {
        // Characters after the first that are neither lower- nor upper-case, such as digits or
        // underscores, are dropped.
        if (c.isLower) acc :+= c
        if (c.isUpper) acc = acc :+ ' ' :+ c
      }
    }
    new String(acc.toArray)
  } else {
    label
  }
}
