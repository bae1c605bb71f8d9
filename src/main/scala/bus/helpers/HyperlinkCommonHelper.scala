/*
 * Declares abstract operations to read a resource's own hyperlink and write its other hyperlinks.
 */
package bus.helpers

import bus.models.Resource

trait HyperlinkCommonHelper {

  def readOwnHyperlink(resource: Resource): String

  def writeOtherHyperlinks(resource: Resource)
}
