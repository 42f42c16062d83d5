package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseObject;

/** Apollo Cinema/Store location: name, address, opening text and coordinates (as text) */
public class BusinessLocation extends BaseObject {

    private static final long serialVersionUID = -2874925001436658193L;

    private String id;
    private String name;
    private String openDesc;
    private String address;
    private String latitude;
    private String longitude;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOpenDesc() {
        return openDesc;
    }

    public void setOpenDesc(String openDesc) {
        this.openDesc = openDesc;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "BusinessLocation{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", openDesc='" + openDesc + '\'' +
                ", address='" + address + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                '}';
    }
}
