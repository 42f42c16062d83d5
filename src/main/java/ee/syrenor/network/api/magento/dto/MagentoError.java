/*
 * Holds an error code and message, both Strings. isError treats any non-empty code as an error.
 * The three constants give code values callers can compare against.
 */
package ee.syrenor.network.api.magento.dto;

import android.text.TextUtils;

import ee.syrenor.base.dto.BaseObject;

/** Magento 2 error. */
public class MagentoError extends BaseObject {

    /**
     * Kept as Strings so they compare with code by equals, not numerically.
     */
    public static final String CODE_PASSWORD = "1";
    public static final String CODE_EMAIL = "100";
    public static final String CODE_ID_CODE = "101";
    private static final long serialVersionUID = -173308523090030802L;
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A response with a null or empty code counts as no error, even when message is set.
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
