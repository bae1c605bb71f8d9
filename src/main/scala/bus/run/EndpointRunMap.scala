/*
 * Keeps a mutable registry of EndpointRun instances keyed by their endpoint URI; lookups throw
 * NoSuchElementException when a URI was never added.
 */
package bus.run

import bus.models.Endpoint

trait EndpointRunMap {
  var endpointRunMap:Map[String, EndpointRun] = Map()

  def addEndpointRun(endpointRun: EndpointRun) = {
    // A second run with the same endpointUri replaces the first; returning the run lets callers
    // register and use it in one expression.
    endpointRunMap += (endpointRun.endpoint.endpointUri -> endpointRun)
    endpointRun
  }

  def getEndpointRun(uri: String): EndpointRun =
    endpointRunMap.getOrElse(uri, throw new NoSuchElementException(s"endpoint not registered $uri"))

  def endpointRunList = endpointRunMap.values.toList

  def getEndpoint(endpointUri: String): Endpoint = getEndpointRun(endpointUri).endpoint

  def endpoints: List[Endpoint] = endpointRunList.map(_.endpoint)

  def resetEndpointRunMap() = {
    endpointRunMap = Map()
  }
}
