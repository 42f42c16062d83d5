/*
 * Holds the outcome of adding simple payments to a shopping cart: the server response, the updated
 * cart and the request tag kept by BaseResp. hasFailures and getErrorMessageForAll both read the
 * response and accept a null one; the latter joins the texts of the failed results with newlines.
 */
package ee.quavodex.dto;

import android.content.Context;
import android.text.TextUtils;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.markus.dto.AddShoppingCartPaymentResponse;
import ee.syrenor.network.api.markus.dto.AddShoppingCartPaymentResult;
import ee.syrenor.network.api.markus.dto.ShoppingCart;

/**
 * Result of adding simple payments (codes) to a cart: the server's per-payment results and the
 * cart after the change.
 */
public class AddShoppingCartSimplePaymentResp extends BaseResp {

    /**
     * Kept fixed so serialized instances stay compatible with the class.
     */
    private static final long serialVersionUID = 3356630741725040182L;
    private final AddShoppingCartPaymentResponse response;
    private final ShoppingCart shoppingCart;

    public AddShoppingCartSimplePaymentResp(AddShoppingCartPaymentResponse response, ShoppingCart shoppingCart, String tag) {
        this.response = response;
        this.shoppingCart = shoppingCart;
        // tag is inherited from BaseResp and set here so getTag can report which request produced
        // this result.
        this.tag = tag;
    }

    public AddShoppingCartPaymentResponse getResponse() {
        return response;
    }

    public ShoppingCart getShoppingCart() {
        return shoppingCart;
    }

    public boolean hasFailures() {
        // A null response reports no failures rather than an error.
        return response != null && response.hasFailures();
    }

    /**
     * The messages of every payment that was not added, one a line; the server's default text
     * stands in where a message is empty. Empty when nothing failed.
     */
    public String getErrorMessageForAll(Context context) {
        StringBuilder sb = new StringBuilder();
        if (response == null || response.getPaymentResults() == null) {
            return sb.toString();
        }
        for (AddShoppingCartPaymentResult result : response.getPaymentResults()) {
            if (result.isPaymentAdded()) {
                continue;
            }
            // A failed result with message "Code expired" contributes that text; one with an empty
            // message and default "Invalid" contributes "Invalid"; one with both empty is skipped
            // below, so no blank lines appear.
            String message = TextUtils.isEmpty(result.getMessageText()) ? result.getDefaultMessageText() : result.getMessageText();
            if (TextUtils.isEmpty(message)) {
                continue;
            }
            // Newline only between messages, so two failures give "A\nB" with no trailing break.
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(message);
        }
        return sb.toString();
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "AddShoppingCartSimplePaymentResp{" +
                "response=" + response +
                ", shoppingCart=" + shoppingCart +
                '}';
    }
}
