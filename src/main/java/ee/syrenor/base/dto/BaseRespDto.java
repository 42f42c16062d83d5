package ee.syrenor.base.dto;

import android.text.TextUtils;

/**
 * Carries its own tag and error instead of extending BaseResp, so it sits beside that hierarchy
 * rather than in it.
 */
public class BaseRespDto extends BaseObject {
	private static final long serialVersionUID = -538078663791213625L;
	protected String tag;
	protected boolean isFromCache;
	/**
	 * Set only by the constructors; the single-argument form leaves it null, so isError() returns
	 * false.
	 */
	protected final RetrofitError error;

	public BaseRespDto(String tag) {
		this.error = null;
		this.tag = tag;
	}

	public BaseRespDto(String tag, RetrofitError error) {
		this.tag = tag;
		this.error = error;
	}


	public RetrofitError getError() {
		return error;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * Returns true if the response denotes an error, false otherwise.
	 */
	public boolean isError() {
		return error != null;
	}

	/**
	 * Returns true if this response matches the provided tag, false otherwise.
	 *
	 * @param tag the tag to match
	 */
	public boolean isFor(String tag) {
		// Null-safe comparison: a null argument matches only when this response's tag is also
		// null.
		return TextUtils.equals(tag, getTag());
	}

	/**
	 * Returns true if this response is from cache, false otherwise.
	 */
	public boolean isFromCache() {
		return isFromCache;
	}

	@Override
	public String toString() {
		return "BaseRespDto{" +
				"error=" + error +
				", isFromCache=" + isFromCache +
				", tag='" + tag + '\'' +
				'}';
	}
}
