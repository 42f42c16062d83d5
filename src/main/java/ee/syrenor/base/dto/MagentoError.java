/*
 * Serializable holder of an error code and message with only getters, plus named code constants;
 * isError treats any non-empty code as an error.
 */
package ee.syrenor.base.dto;

import android.text.TextUtils;

import java.io.Serializable;

public class MagentoError implements Serializable {
	private static final long serialVersionUID = -173308523090030802L;
	public static final String CODE_EMAIL = "100";
    public static final String CODE_PASSWORD = "1";
    public static final String CODE_ID_CODE = "101";
	/**
	 * Same value that ErrorResponse compares against for its out-of-stock check.
	 */
	public static final String CODE_UNKNOWN_VOUCHER = "700";
	private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

	/**
	 * Null and empty codes both mean no error; any other string, even "0", counts as one.
	 */
	public boolean isError() {
		return !TextUtils.isEmpty(code);
	}

	@Override
    public String toString() {
        return "MagentoError{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
