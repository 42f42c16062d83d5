/*
 * Removes one line from a shopping cart and then reports the cart's new state. removeLine starts
 * the delete. On success the cart is re-read, and the controller gets a DeleteShoppingCartLineResp
 * with the cart GUID, line id, fresh cart and tag. All state travels as method parameters, so one
 * instance can run overlapping removals.
 */
package ee.quavodex.request;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.markus.dto.ShoppingCart;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dto.DeleteShoppingCartLineResp;
import ee.quavodex.image.request.ApiCallback;
import ee.quavodex.image.request.CancelableApiCallback;

import app.logging.Logger;
import retrofit2.Response;
import okhttp3.ResponseBody;

public class ShoppingCartLineRequest {
    private final Logger log = Logger.forObject(this);

    private void deleteShoppingCartLine(final ApolloDataManager controller, final String shoppingCartGuid, final long lineId, final String requestTag) {
        log.logInfo("startDeleteShoppingCartLine");
        // The delete callback is the cancelable kind tied to requestTag. Its body is ignored, and
        // a failure ends the chain with showError.
        controller.getMarkusApi().deleteShoppingCartLine(shoppingCartGuid, lineId).enqueue(new CancelableApiCallback<ResponseBody>(requestTag, controller) {
            @Override
            public void handleResponse(ResponseBody result, Response response) {
                getShoppingCartState(controller, shoppingCartGuid, lineId, requestTag);
            }

            @Override
            public void handleError(RetrofitError error) {
                controller.showError(new ErrorResponse(requestTag, error));
            }
        });
    }

    private void getShoppingCartState(final ApolloDataManager controller, final String shoppingCartGuid, final long lineId, final String requestTag) {
        log.logInfo("startGetShoppingCartState - shoppingCartGUID: " + shoppingCartGuid);
        // Runs only after a successful delete. The line id is carried along so the response can
        // name the removed line, and this fetch uses a plain ApiCallback rather than the
        // cancelable one.
        controller.getMarkusApi()
                .getShoppingCart(shoppingCartGuid, "All").enqueue(new ApiCallback<ShoppingCart>() {
            @Override
            public void onSuccess(ShoppingCart result, Response response) {
                controller.notifyDeleteShoppingCart(new DeleteShoppingCartLineResp(shoppingCartGuid, lineId, result, requestTag));
            }

            @Override
            public void onError(RetrofitError error) {
                controller.showError(new ErrorResponse(requestTag, error));
            }
        });
    }

    public void removeLine(final ApolloDataManager controller, final String shoppingCartGuid, final long lineId, final String requestTag) {
        deleteShoppingCartLine(controller, shoppingCartGuid, lineId, requestTag);
    }
}
