/*
 * Customer-info response; getCustomer unwraps success.message and returns null when no success
 * block was parsed, while errors are read through BaseMagentoResp.
 */
package ee.syrenor.network.api.magento.dto;

public class CustomerInfoData extends BaseMagentoResp {
	private static final long	serialVersionUID	= 4715242508348796440L;
	private CustomerInfoDataSuccess success;

	public CustomerMagento getCustomer() {
		return success == null ? null : success.message;
	}

	public static class CustomerInfoDataSuccess {
		public String code;
		public CustomerMagento message;
	}
}
