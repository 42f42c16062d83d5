/*
 * Holds one location's id, name, address, latitude and longitude as strings, plus a
 * string-to-string hours map; every field is nullable.
 */
package ee.quavodex.dto.remoteconfiglocation

data class RemoteConfigLocation(val id: String?,
                                val name: String?,
                                val hours: HashMap<String, String>?,
                                val address: String?,
                                val latitude: String?,
                                val longitude: String?)
