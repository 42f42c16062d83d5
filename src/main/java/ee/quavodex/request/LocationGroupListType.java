/*
 * Holds the generic list-of-location-groups type so that Gson can turn a JSON array into that
 * list.
 */
package ee.quavodex.request;

import com.google.gson.reflect.TypeToken;

import ee.quavodex.dto.remoteconfiglocation.RemoteConfigLocationGroup;

import java.util.ArrayList;

public final class LocationGroupListType extends TypeToken<ArrayList<RemoteConfigLocationGroup>> {

    LocationGroupListType() {
    }

}
