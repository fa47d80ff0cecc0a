/*
 * Loaded data tagged with an integer data type, and an empty load-event type.
 */
package source

class LoadData(@JvmField val dataType: Int)

class LoadEventInfo
