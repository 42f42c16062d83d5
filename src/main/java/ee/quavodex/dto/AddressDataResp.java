/*
 * Wraps AddressData in a BaseResp so it can travel back to listeners with the tag of the request
 * that loaded it.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseResp;

/**
 * The address reference data (countries and regions), tagged with the request that loaded it.
 */
public class AddressDataResp extends BaseResp {

    private static final long serialVersionUID = 8301765442785307130L;
    private final AddressData addressData;

    public AddressDataResp(AddressData addressData, String tag) {
        this.addressData = addressData;
        // tag is the field inherited from BaseResp, and getTag returns it unchanged.
        this.tag = tag;
    }

    public AddressData getAddressData() {
        return addressData;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "AddressDataResp{" +
                "addressData=" + addressData +
                '}';
    }
}
