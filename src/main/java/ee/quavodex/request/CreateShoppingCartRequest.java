/*
 * Starts an asynchronous create-cart call on the Markus API through ApolloDataManager and routes
 * the answer back through the same manager. The callback is a CancelableApiCallback keyed by
 * requestTag. Success goes to notifyCreateShoppingCart and failure goes to showError, and both
 * carry the tag so listeners can match them to the request.
 */
package ee.quavodex.request;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.markus.dto.ShoppingCart;
import ee.syrenor.network.api.markus.dto.ShoppingCartAddItems;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dto.CreateShoppingCartResp;
import ee.quavodex.image.request.CancelableApiCallback;

import app.logging.Logger;

import retrofit2.Response;

/**
 * Creates a shopping cart with the chosen tickets and reports the new cart under requestTag.
 */
public class CreateShoppingCartRequest {
    private final Logger log = Logger.forClass(CreateShoppingCartRequest.class);

    /**
     * The request is tracked under requestTag, so cancelling the tag drops the result.
     */
    public void start(final ApolloDataManager controller, final ShoppingCartAddItems items, final String include, final String cartType, final String requestTag) {
        log.info("requestCreateShoppingCart");
        // enqueue returns at once and the callbacks run later, so start gives no result itself;
        // include and cartType are passed to the API unchanged.
        controller.getMarkusApi().createShoppingCart(items, include, cartType).enqueue(new CancelableApiCallback<ShoppingCart>(requestTag, controller) {
            @Override
            public void handleResponse(ShoppingCart result, Response response) {
                log.info("requestCreateShoppingCart - onSuccess");
                controller.notifyCreateShoppingCart(new CreateShoppingCartResp(result, requestTag));
            }

            @Override
            public void handleError(RetrofitError error) {
                log.error(error, "requestCreateShoppingCart - onFailure");
                controller.showError(new ErrorResponse(requestTag, error));
            }
        });
    }
}
