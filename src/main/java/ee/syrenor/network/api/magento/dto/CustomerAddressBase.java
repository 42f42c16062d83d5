/*
 * Editable address fields, used both inside create and update requests and as the base of stored
 * addresses. SerializedName maps the snake_case JSON keys onto camel-case fields. The region can
 * be set as plain strings or from a MagentoAddressRegion, which fills the name and the ID
 * together.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.BaseObject;

public class CustomerAddressBase extends BaseObject {
	private static final long	serialVersionUID	= 4847278589640558759L;

	protected String city;
	@SerializedName("country_id")
	protected String countryId;
	protected String firstname;
	protected String lastname;
	protected String postcode;
	protected String region;
	@SerializedName("region_id")
	protected String regionId;
	protected String street;
	protected String telephone;
	/**
	 * Primitive, so a missing JSON key leaves it false rather than null.
	 */
	@SerializedName("is_default_billing")
	protected boolean isDefaultBilling;
	/**
	 * Also primitive, so it defaults to false when the key is absent.
	 */
	@SerializedName("is_default_shipping")
	protected boolean isDefaultShipping;

	public String getCity() {
		return city;
	}

	public String getCountryId() {
		return countryId;
	}

	public String getFirstname() {
		return firstname;
	}

	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public Boolean getIsDefaultBilling() {
		return isDefaultBilling;
	}

	public Boolean getIsDefaultShipping() {
		return isDefaultShipping;
	}

	public String getLastname() {
		return lastname;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getRegion() {
		return region;
	}

	public String getRegionId() {
		return regionId;
	}

	public String getStreet() {
		return street;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	/**
	 * Unboxes the argument into the primitive field; passing null throws NullPointerException.
	 */
	public void setIsDefaultBilling(Boolean isDefaultBilling) {
		this.isDefaultBilling = isDefaultBilling;
	}

	public void setIsDefaultShipping(Boolean isDefaultShipping) {
		this.isDefaultShipping = isDefaultShipping;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	/**
	 * A null region clears both region and regionId. Otherwise the ID and name come from the same
	 * region object, so the two fields always match.
	 */
	public void setRegion(MagentoAddressRegion region) {
		if (region == null) {
			this.region = null;
			this.regionId = null;
		}
		else {
			this.regionId = region.getRegionId();
			this.region = region.getName();
		}
	}

	/**
	 * Sets only the name and leaves regionId as it was; call setRegionId as well to keep the pair
	 * consistent.
	 */
	public void setRegion(String region) {
		this.region = region;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	@Override
	public String toString() {
		return "CustomerAddress{" +
			"city='" + city + '\'' +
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
