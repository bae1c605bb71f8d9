/*
 * String constants naming the data types a property can declare, with a list grouping the
 * enum-style types and two lowercase key names.
 */
package bus.models

object PropType {
  val STRING = "String"
  val TEXT = "Text"

  val NUMBER = "Number"

  val TIME = "Time"
  val DATE = "Date"

  val ENUM = "Enum"
  val PRIORITY_ENUM = "PriorityEnum"

  val ARRAY_OF_STRINGS = "ArrayOfStrings" //non-enum array
  val CATEGORIES = "Categories" //enum array
  val ARRAY_OF_USERS = "ArrayOfUsers"

  val TIME_POINT = "TimePoint"

  val PROJECT_NAME = "ProjectName"

  val BOOLEAN = "Boolean"

  val LINKS = "Links"
  val LINK_ROLE = "LinkRole"

  val COMMENTS = "Comments"

  val ATTACHMENTS = "Attachments"

  /**
   * Groups the types whose values come from a fixed set, including the array-based categories
   * type.
   */
  val ENUMS_LIKE = List(ENUM, PRIORITY_ENUM, CATEGORIES)

  /**
   * Lowercase camel-case keys, unlike the capitalised type names above.
   */
  val TFS_PROJECT_NAME = "projectName"
  val TFS_LINKS = "links"
}
