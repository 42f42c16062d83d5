/*
 * Request body that wraps one address under the key "customer_address_create". It implements
 * CustomerAddressDto, so create and update requests can be filled through the same
 * setCustomerAddress call.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.BaseObject;

public class CustomerAddressCreate extends BaseObject implements CustomerAddressDto {
	private static final long	serialVersionUID	= -5854928307258762540L;

	@SerializedName("customer_address_create")
	private CustomerAddressBase customerAddressCreate;

	public CustomerAddressBase getCustomerAddressCreate() {
		return customerAddressCreate;
	}

	/**
	 * Stores the reference without copying, so later edits to that address object show in this
	 * request.
	 */
	@Override
	public void setCustomerAddress(CustomerAddressBase customerAddressCreate) {
		this.customerAddressCreate = customerAddressCreate;
	}

	@Override
	public String toString() {
		return "CustomerAddressCreate{" +
			"customerAddressCreate=" + customerAddressCreate +
			'}';
	}
}
