/*
 * Wraps a tagged RetrofitError with an optional MagentoError and classifies it: the HTTP checks
 * read the error's Kind and response status code, the network check reads Kind.NETWORK, and the
 * out-of-stock check compares the MagentoError code.
 */
package ee.syrenor.base.dto;

import android.text.TextUtils;

public class ErrorResponse extends BaseRequestResponse {
    private static final long serialVersionUID = -3959757086162771600L;
	private static final String HTTP_OUT_OF_STOCK = "700";
    /**
     * A private field that hides the tag field inherited from BaseResp; getTag, isFor and setTag
     * use this one.
     */
    private String tag;
    private MagentoError magentoError;

    public ErrorResponse(String tag, RetrofitError error) {
        super(error);
        this.tag = tag;
    }

    public ErrorResponse(String tag, RetrofitError error, MagentoError magentoError) {
        super(error);
        this.tag = tag;
        this.magentoError = magentoError;
    }

    public MagentoError getMagentoError() {
        return magentoError;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public boolean isFor(String tag) {
        // Reads the field directly; TextUtils.equals makes a null tag match a null argument.
        return TextUtils.equals(tag, this.tag);
    }

    /**
     * Needs Kind.HTTP and a non-null response: an HTTP 401 response gives true, while a NETWORK
     * error gives false.
     */
    public boolean isHTTP401Error() {
        return isHTTPError()
                && getError().getResponse() != null
                && getError().getResponse().code() == 401;
    }

    public boolean isHTTP404Error() {
        return isHTTPError()
                && getError().getResponse() != null
                && getError().getResponse().code() == 404;
    }

    public boolean isHTTPError() {
        return getError() != null
                && getError().getKind() == RetrofitError.Kind.HTTP;
    }

    public boolean isNetworkError() {
        return getError() != null
                && getError().getKind() == RetrofitError.Kind.NETWORK;
    }

    /***
     * Check if this error response is out stock error
     */
    public boolean isOutStockError() {
        // Both errors must be present, so a MagentoError without a RetrofitError gives false.
        if ((getError() != null) && (getMagentoError() != null)) {
            return HTTP_OUT_OF_STOCK.equals(getMagentoError().getCode());
        }
        return false;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "ErrorResponse{" +
                "tag='" + tag + '\'' +
                "error='" + getError() + '\'' +
                '}';
    }
}
