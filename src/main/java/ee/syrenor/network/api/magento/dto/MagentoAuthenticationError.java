/*
 * Holds the two strings of an authentication error response, mapped from the JSON keys
 * authentication_error and error_description by @SerializedName. There are no setters, so the
 * values only come in reflectively.
 */
package ee.syrenor.network.api.magento.dto;

import com.google.gson.annotations.SerializedName;

import ee.syrenor.base.dto.BaseObject;

/** Magento 2 customer authentication error. */
public class MagentoAuthenticationError extends BaseObject {

    private static final long serialVersionUID = -8511121105446409202L;
    @SerializedName("authentication_error")
    protected String authenticationError;
    /**
     * The Java name differs from the JSON key; deserialization depends on the annotation, not on
     * the field name.
     */
    @SerializedName("error_description")
    protected String authenticationErrorDescription;

    public String getAuthenticationError() {
        return authenticationError;
    }

    public String getAuthenticationErrorDescription() {
        return authenticationErrorDescription;
    }

    @Override
    public String toString() {
        // Labels the second field errorDescription, which matches neither its Java name nor its
        // JSON key.
        return "MagentoAuthenticationError{" +
                "authenticationError='" + authenticationError + '\'' +
                ", errorDescription='" + authenticationErrorDescription + '\'' +
                '}';
    }

}
