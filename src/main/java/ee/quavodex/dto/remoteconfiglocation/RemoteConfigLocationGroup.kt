/*
 * Names one group and holds its locations; the name may be null but the list may not.
 */
package ee.quavodex.dto.remoteconfiglocation

data class RemoteConfigLocationGroup(val name: String?, val location: ArrayList<RemoteConfigLocation>)
