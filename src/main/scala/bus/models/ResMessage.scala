/*
 * Bundles a resource type, a resource list, a sync-phase string and optional norm-to-end id pairs;
 * helper methods return copies with the resources mapped or filtered.
 */
package bus.models

import bus.json.ResMessageJson
import bus.run.ResourceTypeR

case class ResMessage(resourceTypeR: ResourceTypeR,
                      resources: Seq[Resource],
                      syncPhase: String,
                      normToEndList: Seq[NormToEnd] = Nil
                      ) extends ResMessageJson {

  /**
   * Only the resources field changes in the copy; the other fields carry over unchanged.
   */
  def mapResources(f: Resource => Resource): ResMessage = copy(resources = resources.map(f))

  def foreachResource(f: Resource => Unit): Unit = resources.foreach(f)

  def filterResources(f: Resource => Boolean): ResMessage = copy(resources = resources.filter(f))
}

case class NormToEnd(normResourceId: String, identifier: String)

/**
 * Holds three string constants.
 */
object ResMessage {
  val ORIGINAL = "original"
  val FEEDBACK = "sent-back"
  val RESOLVE = "resolve"
}
