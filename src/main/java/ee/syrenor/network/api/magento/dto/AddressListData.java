/*
 * Address-list response; getAddresses unwraps success.message and returns null when no success
 * block was parsed.
 */
package ee.syrenor.network.api.magento.dto;

import java.util.ArrayList;

public class AddressListData extends BaseMagentoResp {
	private static final long	serialVersionUID	= -1411483083558657246L;

	private AddressListDataSuccess success;

	public ArrayList<CustomerAddress> getAddresses() {
		return success == null ? null : success.message;
	}

	/**
	 * Nested holder for the success payload: a code string and the address list.
	 */
	public static class AddressListDataSuccess {
		public String code;
		public ArrayList<CustomerAddress> message;
	}
}
