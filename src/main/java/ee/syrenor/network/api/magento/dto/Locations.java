/*
 * Wraps a location response whose success part holds a code and a list of named groups, each with
 * its own list of BusinessLocation. getCinemas and getStores look up the groups named "cinemas"
 * and "stores" through LocationSuccess.getLocationsFor. Both return null when success is unset,
 * when the message list is missing or empty, or when no group name matches.
 */
package ee.syrenor.network.api.magento.dto;

import android.text.TextUtils;

import app.util2.Strings;

import java.io.Serializable;
import java.util.ArrayList;

/** Apollo Cinema/Store locations */
public class Locations {

    /**
     * Stays null until setLocationSuccess is called; both getters check for this before
     * delegating.
     */
    private LocationSuccess success;

    public ArrayList<BusinessLocation> getCinemas() {
        return success != null ? success.getLocationsFor(LocationData.LOCATION_NAME_CINEMAS) : null;
    }

    public ArrayList<BusinessLocation> getStores() {
        return success != null ? success.getLocationsFor(LocationData.LOCATION_NAME_STORES) : null;
    }

    public void setLocationSuccess(LocationSuccess success) {
        this.success = success;
    }

    @Override
    public String toString() {
        // Calls getCinemas and getStores again, so each group lookup runs once more whenever this
        // string is built.
        return "Cinemas: " + Strings.sizeOrZero(getCinemas()) + ", stores: " + Strings.sizeOrZero(getStores());
    }

    /**
     * One named group in the response. name is the key getLocationsFor matches against, and
     * location is the list returned for it.
     */
    public static class LocationData implements Serializable {

        private static final long serialVersionUID = -7474472939958651477L;

        /**
         * These names are the values passed to getLocationsFor by Locations.getCinemas and
         * Locations.getStores.
         */
        public static final String LOCATION_NAME_CINEMAS = "cinemas";
        public static final String LOCATION_NAME_STORES = "stores";

        private ArrayList<BusinessLocation> location;
        private String name;

        public void setLocation(ArrayList<BusinessLocation> location) {
            this.location = location;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * Holds the response code and the list of named location groups. code is set but not read by
     * any shown code.
     */
    public static class LocationSuccess implements Serializable {

        private static final long serialVersionUID = 6714130775324766518L;

        public static final String CODE_SUCCESS = "200";

        private String code;
        private ArrayList<LocationData> message;

        public ArrayList<BusinessLocation> getLocationsFor(String locationName) {
            // An empty name, or a null or empty message list, skips the scan and returns null.
            if (!TextUtils.isEmpty(locationName) && message != null && message.size() != 0) {
                for (LocationData current : message) {
                    // Returns the list of the first group accepted by Strings.equalsIgnoreCase,
                    // without copying it, so changes to the result change this object. Later
                    // groups with the same name are never reached.
                    if (Strings.equalsIgnoreCase(current.name, locationName)) return current.location;
                }
            }
            return null;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setLocationDataMessage(ArrayList<LocationData> message) {
            this.message = message;
        }

    }

}
