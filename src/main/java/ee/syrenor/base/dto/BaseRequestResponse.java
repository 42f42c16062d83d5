/*
 * Adds an optional, final RetrofitError to a BaseResp; a null error means success.
 */
package ee.syrenor.base.dto;

public abstract class BaseRequestResponse extends BaseResp {
	private static final long serialVersionUID = 7660791768341313085L;
	private final RetrofitError error;

	public BaseRequestResponse() {
		this.error = null;
	}

	public BaseRequestResponse(RetrofitError error) {
		this.error = error;
	}

	public RetrofitError getError() {
		return error;
	}

	/**
	 * False for the no-argument constructor or when null is passed in.
	 */
	public boolean isError() {
		return error != null;
	}

	@Override
	public String toString() {
		return "error{" +
				error +
				'}';
	}
}
