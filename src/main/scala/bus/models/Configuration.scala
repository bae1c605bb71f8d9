/*
 * Holds a named configuration of endpoints and sync profiles, and finds which endpoints and
 * resource type URIs those profiles reference.
 */
package bus.models

import bus.run.EndpointRunMap

case class Configuration(id: Option[String],
                         name: String,
                         active: Boolean = false,
                         endpoints: Seq[Endpoint] = Nil,
                         syncProfiles: Seq[SyncProfile] = Nil)
  extends GenericDoc {

  def usedEndpoints: Seq[Endpoint] = {
    val uris = syncProfiles.flatMap(_.resourceTypeRefs).map(_.endpointUri)
    // Keeps the endpoints whose URI some profile's resource type reference names, in their own
    // order; a URI listed twice still keeps its endpoint once.
    endpoints.filter(uris contains _.endpointUri)
  }

}

object Configuration {

  def usedResourceTypeUris(cs: Seq[Configuration])(implicit bus: EndpointRunMap): Seq[String] =
    cs.flatMap(_.syncProfiles).flatMap(_.resourceTypeRefs).map(_.resourceTypeUri)

}
