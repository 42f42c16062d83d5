/*
 * A country region whose id and name, as NamedEntity, are regionId and regionName. For
 * TextFilterable it exposes countryId instead of the name, so text filtering matches regions by
 * their country. All values are set once in the constructor and have no setters.
 */
package ee.syrenor.network.api.magento.dto;

import app.model.apollo.NamedEntity;
import app.model.apollo.TextFilterable;

/** Magento country region */
public class MagentoAddressRegion extends NamedEntity implements TextFilterable {

    public static final String ID_HARJUMAA = "340";
    private static final long serialVersionUID = -1906490640014056091L;

    private String regionId;
    private String countryId;
    private String regionCode;
    private String regionName;

    /**
     * Takes the arguments in the order id, country, code, name. All four are Strings, so passing
     * them in the wrong order still compiles.
     */
    public MagentoAddressRegion(String regionId, String countryId, String regionCode, String regionName) {
        this.regionId = regionId;
        this.countryId = countryId;
        this.regionCode = regionCode;
        this.regionName = regionName;
    }

    public String getCountryId() {
        return countryId;
    }

    /**
     * getId and getRegionId return the same field, and so do getName and getRegionName.
     */
    @Override
    public String getId() {
        return regionId;
    }

    @Override
    public String getName() {
        return regionName;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    /**
     * Returns the country id rather than the region name, so a filter on a country value keeps
     * every region of that country.
     */
    @Override
    public String getValueForTextFilter() {
        return countryId;
    }

    @Override
    public String toString() {
        // regionId is printed without quotes, unlike the other three fields.
        return "AddressRegion{" +
                "regionId=" + regionId +
                ", countryId='" + countryId + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", regionName='" + regionName + '\'' +
                '}';
    }

}
