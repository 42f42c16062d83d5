/*
 * Stored address that adds its ID and timestamps to the editable fields of CustomerAddressBase. It
 * overrides the two default-flag setters and toString to cover the added fields.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

public class CustomerAddress extends CustomerAddressBase {
	private static final long	serialVersionUID	= 4847278589640558759L;
	/**
	 * Gson fills these from the snake_case keys named in each annotation.
	 */
	@SerializedName("customer_address_id")
	private String customerAddressId;
	@SerializedName("created_at")
	private String createdAt;
	@SerializedName("updated_at")
	private String updatedAt;

	public String getCreatedAt() {
		return createdAt;
	}

	public String getCustomerAddressId() {
		return customerAddressId;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public void setCustomerAddressId(String customerAddressId) {
		this.customerAddressId = customerAddressId;
	}

	/**
	 * Unboxes into the base's primitive boolean, so a null argument throws NullPointerException.
	 */
	@Override
	public void setIsDefaultBilling(Boolean isDefaultBilling) {
		this.isDefaultBilling = isDefaultBilling;
	}

	@Override
	public void setIsDefaultShipping(Boolean isDefaultShipping) {
		this.isDefaultShipping = isDefaultShipping;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	@Override
	public String toString() {
		return "CustomerAddress{" +
			"customerAddressId='" + customerAddressId + '\'' +
			", createdAt='" + createdAt + '\'' +
			", updatedAt='" + updatedAt + '\'' +
			", city='" + city + '\'' +
			", countryId='" + countryId + '\'' +
			", firstname='" + firstname + '\'' +
			", lastname='" + lastname + '\'' +
			", postcode='" + postcode + '\'' +
			", region='" + region + '\'' +
			", regionId='" + regionId + '\'' +
			", street='" + street + '\'' +
			", telephone='" + telephone + '\'' +
			", isDefaultBilling=" + isDefaultBilling +
			", isDefaultShipping=" + isDefaultShipping +
			'}';
	}
}
