/*
 * Holds the reference lists an address form needs and builds them from a Magento countries answer.
 * fromMagento walks from success to message, and any null step on the way gives an AddressData
 * with both lists null. A message without a country map gives null countries but still keeps its
 * regions.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseObject;
import ee.syrenor.network.api.magento.dto.MagentoAddressRegion;
import ee.syrenor.network.api.magento.dto.MagentoCountries;
import ee.syrenor.network.api.markus.dto.MarkusAddressCountry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The countries and regions an address form offers; either list may be null.
 */
public class AddressData extends BaseObject {

    private static final long serialVersionUID = -7361845260913380327L;
    private final ArrayList<MarkusAddressCountry> countries;
    private final ArrayList<MagentoAddressRegion> regions;

    public AddressData(ArrayList<MarkusAddressCountry> countries, ArrayList<MagentoAddressRegion> regions) {
        this.countries = countries;
        this.regions = regions;
    }

    /**
     * One country per entry of Magento's code-to-name map, and Magento's regions as they are.
     * Missing parts of the answer give null lists.
     */
    public static AddressData fromMagento(MagentoCountries data) {
        MagentoCountries.CountriesMessage message = data == null || data.getSuccess() == null ? null : data.getSuccess().getMessage();
        if (message == null) {
            return new AddressData(null, null);
        }
        ArrayList<MarkusAddressCountry> countries = null;
        HashMap<String, String> countryMap = message.getCountries();
        if (countryMap != null) {
            // An empty country map gives an empty, non-null list here, not null.
            countries = new ArrayList<>();
            // HashMap iteration order is not defined, so the countries come out in no set order; a
            // map of three entries gives three countries in whatever order the map yields them.
            for (Map.Entry<String, String> entry : countryMap.entrySet()) {
                countries.add(new MarkusAddressCountry(entry.getKey(), entry.getValue()));
            }
        }
        return new AddressData(countries, message.getRegions());
    }

    public ArrayList<MarkusAddressCountry> getCountries() {
        return countries;
    }

    public ArrayList<MagentoAddressRegion> getRegions() {
        return regions;
    }

    @Override
    public String toString() {
        return "AddressData{" +
                "countries=" + countries +
                ", regions=" + regions +
                '}';
    }
}
