/*
 * Base for Magento responses. It holds a parsed error object, a cache flag and a request tag, and
 * reports failure when an error object or the inherited authenticationError text is present.
 */
package ee.syrenor.network.api.magento.dto;

import android.text.TextUtils;

public abstract class BaseMagentoResp extends MagentoAuthenticationError {

	private static final long	serialVersionUID	= 2588609254013185268L;

	public MagentoError error;
	protected boolean isFromCache;
	protected String tag;

	public BaseMagentoResp() {
	}

	public BaseMagentoResp(String tag) {
		this.tag = tag;
	}

	public MagentoError getError() {
		return error;
	}

	/**
	 * TextUtils.equals counts two nulls as equal, so isFor(null) is true for an untagged response.
	 */
	public boolean isFor(String tag) {
		return TextUtils.equals(tag, this.tag);
	}

	/**
	 * Example: error null and authenticationError empty gives false; any non-null error gives
	 * true.
	 */
	public boolean isMagentoError() {
		return error != null || !TextUtils.isEmpty(authenticationError);
	}

	@Override
	public String toString() {
		return "BaseMagentoResp{" +
			"error=" + error +
			", authenticationError='" + authenticationError + '\'' +
			", authenticationErrorDescription='" + authenticationErrorDescription + '\'' +
			'}';
	}
}
