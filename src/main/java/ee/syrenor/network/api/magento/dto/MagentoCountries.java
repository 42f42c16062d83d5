/*
 * Nests a result code and a CountriesMessage, which holds a map of countries and a list of
 * MagentoAddressRegion. All three classes are filled only through their constructors and expose
 * plain getters, which return the stored map and list themselves rather than copies.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/** Countries and their {@link MagentoAddressRegion}s. */
public class MagentoCountries extends BaseObject {

    private CountriesSuccess success;

    /**
     * A null success is stored as is, and getSuccess then returns null.
     */
    public MagentoCountries(CountriesSuccess success) {
        this.success = success;
    }

    public CountriesSuccess getSuccess() {
        return success;
    }

    /** Message data with countries and region lists */
    public static class CountriesMessage implements Serializable {

        /**
         * Both the key and the value are Strings. Each region in regions carries its own
         * countryId.
         */
        private HashMap<String, String> countries;
        private ArrayList<MagentoAddressRegion> regions;

        public CountriesMessage(HashMap<String, String> countries, ArrayList<MagentoAddressRegion> regions) {
            this.countries = countries;
            this.regions = regions;
        }

        public HashMap<String, String> getCountries() {
            return countries;
        }

        public ArrayList<MagentoAddressRegion> getRegions() {
            return regions;
        }

    }

    /** Result class */
    public static class CountriesSuccess implements Serializable {

        /**
         * The code is kept as a String and not interpreted by this class.
         */
        private String code;
        private CountriesMessage message;

        public CountriesSuccess(String code, CountriesMessage message) {
            this.code = code;
            this.message = message;
        }

        public String getCode() {
            return code;
        }

        public CountriesMessage getMessage() {
            return message;
        }

    }

}
