/*
 * Runs a two-step payment change on a shopping cart through the MarkusApi and reports the outcome
 * to ApolloDataManager. A start method stores the controller, API, cart GUID and tag in fields,
 * then fires the first asynchronous call. That call's success callback runs fetchShoppingCart,
 * whose success stores the fresh cart and calls notifyPaymentAdded. startSimplePayment posts
 * payment items, while startPayment deletes a payment by id. Any failure stops the chain and goes
 * to reportError under the same request tag.
 */
package ee.quavodex.request;

import app.markus.api.MarkusApi;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.markus.dto.AddShoppingCartPaymentResponse;
import ee.syrenor.network.api.markus.dto.ShoppingCart;
import ee.syrenor.network.api.markus.dto.ShoppingCartAddPaymentItem;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.image.request.ApiCallback;
import ee.quavodex.image.request.CancelableApiCallback;

import app.logging.Logger;

import java.util.ArrayList;
import retrofit2.Response;
import okhttp3.ResponseBody;

/**
 * One instance holds the state of one chain; a start method writes the fields and the callbacks
 * read them later.
 */
public class AddPaymentRequest {

    private ApolloDataManager controller;
    private String shoppingCartGuid;
    private long paymentId;
    private MarkusApi api;
    private Logger log = Logger.forObject(this);
    private String requestTag;
    private ShoppingCart shoppingCart;
    private ArrayList<ShoppingCartAddPaymentItem> paymentItems;
    /**
     * Filled by the add-payments callback and passed on with the refreshed cart; it stays null on
     * the delete path.
     */
    private AddShoppingCartPaymentResponse paymentResponse;

    private void reportError(RetrofitError error) {
        controller.showError(new ErrorResponse(requestTag, error));
    }

    private void notifyPaymentAdded() {
        // The branch depends on whether payment items were supplied. startSimplePayment sets
        // paymentItems and startPayment leaves it unset, so on a fresh instance a delete ends in
        // notifyRemoveShoppingCart with paymentId.
        if (paymentItems != null) {
            controller.notifyAddShoppingCartPayment(paymentResponse, shoppingCart, requestTag);
        } else {
            controller.notifyRemoveShoppingCart(paymentId, shoppingCart, requestTag);
        }
    }

    private void addSimplePayment() {
        log.logInfo("requestAddSimplePayment");
        // The callback is built with requestTag and controller, making it the cancelable kind.
        // handleResponse stores the result before fetching the cart because notifyPaymentAdded
        // reads it afterwards.
        api.addPayments(shoppingCartGuid, paymentItems).enqueue(new CancelableApiCallback<AddShoppingCartPaymentResponse>(requestTag, controller) {
            @Override
            public void handleError(RetrofitError error) {
                log.logError("requestAddSimplePayment - onFailure");
                reportError(error);
            }

            @Override
            public void handleResponse(AddShoppingCartPaymentResponse result, Response response) {
                log.logInfo("requestAddSimplePayment - onSuccess");
                paymentResponse = result;
                fetchShoppingCart();
            }
        });
    }

    private void addPayment() {
        // Uses a plain ApiCallback rather than the cancelable one and ignores the response body;
        // only success matters before the cart is re-read.
        api.deleteShoppingCartPayment(shoppingCartGuid, paymentId).enqueue(new ApiCallback<ResponseBody>() {
            @Override
            public void onError(RetrofitError error) {
                reportError(error);
            }

            @Override
            public void onSuccess(ResponseBody object, Response response) {
                fetchShoppingCart();
            }
        });
    }

    private void fetchShoppingCart() {
        log.logInfo("requestShoppingCart");
        // The cart is re-read after each change, so the notification carries the state the server
        // returns rather than a locally patched cart.
        api.getShoppingCart(shoppingCartGuid, "All").enqueue(new CancelableApiCallback<ShoppingCart>(requestTag, controller) {
            @Override
            public void handleError(RetrofitError error) {
                log.logError("requestShoppingCart - onFailure");
                reportError(error);
            }

            @Override
            public void handleResponse(ShoppingCart result, Response response) {
                log.logInfo("requestShoppingCart - onSuccess");
                shoppingCart = result;
                notifyPaymentAdded();
            }
        });
    }

    /**
     * The fields must be set before addSimplePayment runs because its callbacks read them;
     * paymentId is not touched here.
     */
    public void startSimplePayment(ApolloDataManager controller, MarkusApi api, String shoppingCartGUID, ArrayList<ShoppingCartAddPaymentItem> paymentItems, String requestTag) {
        this.controller = controller;
        this.shoppingCartGuid = shoppingCartGUID;
        this.paymentItems = paymentItems;
        this.api = api;
        this.requestTag = requestTag;
        addSimplePayment();
    }

    public void startPayment(ApolloDataManager controller, MarkusApi api, String shoppingCartGUID, long paymentId, String requestTag) {
        this.controller = controller;
        this.shoppingCartGuid = shoppingCartGUID;
        this.api = api;
        this.paymentId = paymentId;
        this.requestTag = requestTag;
        addPayment();
    }
}
