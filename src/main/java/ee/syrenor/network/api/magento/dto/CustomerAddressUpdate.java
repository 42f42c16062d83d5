/*
 * Update request that names its target address under "address_id" and carries the new fields under
 * "customer_address_update". Both setCustomerAddress and setCustomerAddressUpdate write the same
 * field.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.BaseObject;

public class CustomerAddressUpdate extends BaseObject implements CustomerAddressDto {
	private static final long	serialVersionUID	= 4497965902666134427L;

	@SerializedName("address_id")
	private String addressId;
	@SerializedName("customer_address_update")
	private CustomerAddressBase customerAddressUpdate;

	/**
	 * Leaves addressId null; use the other constructor to name the address, since no setter
	 * exists.
	 */
	public CustomerAddressUpdate() {
	}

	/**
	 * The only place in code where addressId is assigned.
	 */
	public CustomerAddressUpdate(String addressId) {
		this.addressId = addressId;
	}

	public String getAddressId() {
		return addressId;
	}

	public CustomerAddressBase getCustomerAddressUpdate() {
		return customerAddressUpdate;
	}

	/**
	 * Has the same effect as setCustomerAddressUpdate; this version serves the interface.
	 */
	@Override
	public void setCustomerAddress(CustomerAddressBase customerAddressBase) {
		this.customerAddressUpdate = customerAddressBase;
	}

	public void setCustomerAddressUpdate(CustomerAddressBase customerAddressUpdate) {
		this.customerAddressUpdate = customerAddressUpdate;
	}

	@Override
	public String toString() {
		return "CustomerAddressUpdate{" +
			"addressId='" + addressId + '\'' +
			", customerAddressUpdate=" + customerAddressUpdate +
			'}';
	}
}
