/*
 * Wraps the top-level list of location groups, which is non-nullable.
 */
package ee.quavodex.dto.remoteconfiglocation

data class RemoteConfigLocationGroupList(val groups: ArrayList<RemoteConfigLocationGroup>)
