/*
 * Names a sync setup: its property definitions and the resource type references it covers.
 */
package bus.models

case class SyncProfile(name: String,
                       propertyDefs: Seq[PropertyDef],
                       resourceTypeRefs: Seq[ResourceTypeRef])
