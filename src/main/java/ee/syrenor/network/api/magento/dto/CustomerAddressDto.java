/*
 * Lets callers set the address on the create and update request types alike.
 */
package ee.syrenor.network.api.magento.dto;

public interface CustomerAddressDto {
	void setCustomerAddress(CustomerAddressBase customerAddressBase);
}
