/*
 * Builds bus channel names by joining an endpoint's type, id and project name with a resource type
 * name.
 */
package bus.messaging

import bus.models.Endpoint

trait ChannelName {
  val endpoint: Endpoint
  val resourceTypeName: String

  def resourceTypeUri(): String =
    s"${endpoint.endpointType}.${endpoint.endpointId}.${endpoint.projectName}.$resourceTypeName"

  def channelName(direction: String): String = {
    // Only "in" or "out" pass; "out" yields "bus.<resourceTypeUri>.out".
    assert(direction == "in" || direction == "out")

    s"bus.${resourceTypeUri()}.$direction"
  }

  def outBoundChannel(): String = channelName("out")

  def inBoundChannel(): String = channelName("in")
}
