/*
 * Creation response that counts as valid exactly when BaseMagentoResp reports no Magento error.
 * The success field plays no part in that check.
 */
package ee.syrenor.network.api.magento.dto;

public class CreationData extends BaseMagentoResp {
	private static final long	serialVersionUID	= -3448314552843099689L;

	private MagentoSuccess success;

	public boolean isValid() {
		return !isMagentoError();
	}

	public void setSuccess(MagentoSuccess success) {
		this.success = success;
	}

	@Override
	public String toString() {
		return "CreationData{" +
			"error=" + error +
			'}';
	}
}
