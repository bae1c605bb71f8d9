/*
 * Records new comments on a resource's comment-typed properties. For each such property, new
 * plain-text comments are escaped to HTML when HTML mode is on. Both the old and new lists are
 * then stripped of identifiers and given the current content type. Comments found in the new list
 * but not the old are passed to createComment with the resource identifier and property name.
 */
package bus.helpers

import bus.models.{Comment, PropType, Resource}

trait CommentCommonHelper {

  val useHtmlForComments: Boolean

  def createComment(identifier: String, propertyName: String, comment: Comment)

  /**
   * "&" is replaced first so entities made by later steps are not escaped again: "<" becomes
   * "&lt;", not "&amp;lt;". Null passes through as null.
   */
  def toHtml(text: String) =
    if (text == null) null
    else text
      .replace("&", "&amp;")
      .replace("<", "&lt;")
      .replace(">", "&gt;")
      .replace("\"", "&quot;")
      .replace("'", "&#39;")
      .replaceAll("\r","").replaceAll("\n","<br>")

  def contentType = if (useHtmlForComments) "text/html" else "text/plain"

  def updateComments(newResource: Resource, oldResourceOpt: Option[Resource]): Resource = {

    val commentPropertyDefs =
      newResource.resourceTypeRun.propertyDefs.filter(_.dataType == PropType.COMMENTS)

    for (propertyDef <- commentPropertyDefs) {
      // With no old resource, or with the property absent, the old list is empty, so every new
      // comment is created.
      val oldComments = oldResourceOpt.map(_.properties.getOrElse(propertyDef.name, Nil).asInstanceOf[Seq[Comment]]).getOrElse(Nil)
      val newComments = newResource.properties.getOrElse(propertyDef.name, Nil).asInstanceOf[Seq[Comment]]

      val newCommentsEnhanced = newComments.map(comment =>
        if (useHtmlForComments && comment.contentType == "text/plain")
          comment.copy(text = toHtml(comment.text))
        else
          comment
      )

      // identifiers are cleared so that only title, text and content type are compared
      val oldCommentsForDiff = oldComments.map(_.copy(identifier = null, parentIdentifier = null, contentType = contentType))
      val newCommentsForDiff = newCommentsEnhanced.map(_.copy(identifier = null, parentIdentifier = null, contentType = contentType))

      // diff keeps duplicates: new [A, A, B] against old [A] yields [A, B].
      val commentsToAdd = newCommentsForDiff.diff(oldCommentsForDiff)
      for (newComment <- commentsToAdd) {
        createComment(newResource.identifier, propertyDef.name, newComment)
      }
    }

    // The resource is returned unchanged, since comments are recorded only through createComment.
    newResource
  }

}
