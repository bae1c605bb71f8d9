/*
 * Reconciles each link-typed property present on an incoming resource against the same property on
 * the stored resource, handing any differences to an abstract endpoint. Incoming links are
 * type-checked, filtered to those that can be resolved, and rebuilt. Stored links are only
 * type-checked. The endpoint is called once per property that changed, and the input resource is
 * returned unchanged.
 */
package bus.helpers

import bus.models.{Link, PropType, Resource}
import play.api.Logger

trait LinkCommonHelper {

  def updateLinks(resource: Resource, currentResource: Option[Resource], normToEndMap: Map[String, String]): Resource = {
    def diffRemoved(existingLinks: Seq[Link], links: Seq[Link]) = {
      existingLinks.filterNot(existingLink => links.contains(existingLink))
    }

    def diffAdded(existingLinks: Seq[Link], links: Seq[Link]) = {
      links.filterNot(link => existingLinks.contains(link))
    }

    // An absent property or a non-list value yields an empty Seq, and non-Link list elements are
    // dropped, each with a warning.
    def safeCast(links: Option[Any]): Seq[Link] = {
      links.flatMap({
        case l: List[_] => Some(l.flatMap({
          case link: Link => Some(link)
          case m =>
            Logger.warn(s"Invalid link: $m")
            None
        }))
        case m =>
          Logger.warn(s"Invalid content for links attribute: $m")
          None
      }).getOrElse(Seq[Link]())
    }

    // A link with a null toResourceId keeps its identifier and gets trState false; otherwise its
    // identifier comes from normToEndMap and trState is true. A link with both fields null, or
    // with an unmapped toResourceId, is logged and dropped.
    def resolveLinks(links: Iterable[Link]): Iterable[Link] = {
      links.filter {
        case l =>
          (l.toResourceId, l.identifier) match {
            case (null, null) =>
              Logger.error("resolveLinks: Cannot resolve link. Both [identifier] and [toResource] are null.")
              false
            case (null, _) => true
            case (_, _) => normToEndMap.get(l.toResourceId) match {
              case None =>
                Logger.error(s"normToEndMap: Identifier not found for ${l.toResourceId}")
                false
              case Some(s) => true
            }
          }
      }.map {
        case l =>
          if(l.toResourceId == null) {
            Link (
              null, null, role = l.role, identifier = l.identifier, trState = false
            )
          } else {
            // This lookup cannot fail, because the filter above kept only keys present in the map.
            val identifier = normToEndMap(l.toResourceId)
            Link (
              null, null, role = l.role, identifier = identifier, trState = true
            )
          }
      }
    }

    // Figure out which links to remove and which to create and update
    resource.resourceTypeRun.propertyDefs.filter(_.dataType == PropType.LINKS)
      .filter(p => resource.properties.get(p.name).isDefined).foreach(propertyDefinition => {
      val links = resolveLinks(safeCast(
        resource.properties.get(propertyDefinition.name))).toSeq
      // With no current resource this is empty, so every incoming link counts as added.
      val existingLinks = safeCast(
        currentResource.flatMap(_.properties.get(propertyDefinition.name))
      )
      val added = diffAdded(existingLinks, links)
      val removed = diffRemoved(existingLinks, links)
      // The endpoint is skipped when a property's links are unchanged.
      if (added.nonEmpty || removed.nonEmpty) {
        updateLinksEndpoint(resource, added, removed)
      }
    })

    resource
  }

  def updateLinksEndpoint(resource: Resource, added: Iterable[Link], removed: Iterable[Link]): Unit
}
