package ee.quavodex.request;

import b.b.d.z.a_2;

import ee.quavodex.dto.remoteconfiglocation.RemoteConfigLocationGroup;

import java.util.ArrayList;

/**
 * The subclass captures the generic list type so Gson can keep the element type at runtime.
 */
public final class LocationGroupListType extends a_2<ArrayList<RemoteConfigLocationGroup>> {

    LocationGroupListType() {
    }

}
