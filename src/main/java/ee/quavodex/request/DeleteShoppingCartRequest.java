/*
 * Sends an asynchronous delete for one cart through the Markus API and reports the result through
 * ApolloDataManager. Success goes to notifyDeleteShoppingCart and failure goes to showError with
 * an ErrorResponse, each under requestTag.
 */
package ee.quavodex.request;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dto.DeleteShoppingCartResp;
import ee.quavodex.image.request.CancelableApiCallback;

import app.logging.Logger;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Deletes a whole shopping cart, releasing its seats, and reports the deleted cart's GUID under
 * requestTag.
 */
public class DeleteShoppingCartRequest {
    private final Logger log = Logger.forClass(DeleteShoppingCartRequest.class);

    public void start(final ApolloDataManager controller, final String shoppingCartGuid, final String requestTag) {
        log.info("requestDeleteShoppingCart - shoppingCartGUID: " + shoppingCartGuid);
        // The answer is taken as a raw ResponseBody, and its content is never read.
        controller.getMarkusApi().deleteShoppingCart(shoppingCartGuid).enqueue(new CancelableApiCallback<ResponseBody>(requestTag, controller) {
            @Override
            public void handleResponse(ResponseBody result, Response response) {
                log.info("requestDeleteShoppingCart - onSuccess");
                // The GUID comes from the method argument, which the callback captures, so the
                // notice names the cart that the caller asked to delete.
                controller.notifyDeleteShoppingCart(new DeleteShoppingCartResp(shoppingCartGuid, requestTag));
            }

            @Override
            public void handleError(RetrofitError error) {
                log.error(error, "requestDeleteShoppingCart - onFailure");
                controller.showError(new ErrorResponse(requestTag, error));
            }
        });
    }
}
