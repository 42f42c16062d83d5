/*
 * Submits a shopping-cart purchase. When the controller already has a customer the cart is sold
 * directly; otherwise the purchase is first confirmed with the given email and then sold. An
 * unsuccessful commit is reported through notifySellWithSimplePayment along with the stored
 * confirmation. A successful commit triggers requestShowsForArea for the cart. Network failures at
 * either step go to showError under the request tag.
 */
package ee.quavodex.request;

import android.text.TextUtils;

import app.markus.api.MarkusApi;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.markus.dto.PurchaseConfirmation;
import ee.syrenor.network.api.markus.dto.TransactionCommitResult;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.image.request.ApiCallback;

import app.logging.Logger;
import retrofit2.Response;

public class PurchaseSubmitRequest {

    private Logger log = Logger.forObject(this);
    private ApolloDataManager controller;
    private String shoppingCartGuid;
    private MarkusApi api;
    private String email;
    /**
     * Set only by the confirm step, so on the direct-sell path it is still null when passed to
     * notifySellWithSimplePayment.
     */
    private PurchaseConfirmation confirmation;
    private String requestTag;

    private void reportError(RetrofitError error) {
        controller.showError(new ErrorResponse(requestTag, error));
    }

    private void reportCommitResult(TransactionCommitResult result) {
        controller.notifySellWithSimplePayment(result, confirmation, requestTag);
    }

    private void sellShoppingCart() {
        log.logInfo("requestSellShoppingCart");

        api.sellShoppingCart(shoppingCartGuid).enqueue(new ApiCallback<TransactionCommitResult>() {
            @Override
            public void onError(RetrofitError error) {
                reportError(error);
            }

            @Override
            public void onSuccess(TransactionCommitResult commitResult, Response response) {
                // A commit where isSuccessful is false goes to reportCommitResult; only a
                // successful commit asks the controller for shows under the same cart GUID and
                // tag.
                if (!commitResult.isSuccessful()) {
                    reportCommitResult(commitResult);
                } else {
                    controller.requestShowsForArea(shoppingCartGuid, requestTag);
                }
            }
        });
    }

    private void updateCustomerInfo() {
        log.logInfo("requestUpdateCustomerInfo");
        // Built from the email given to start; the other two constructor arguments are fixed.
        PurchaseConfirmation purchaseConfirmation = new PurchaseConfirmation(email, 1, null);
        api.confirmPurchase(shoppingCartGuid, purchaseConfirmation).enqueue(new ApiCallback<PurchaseConfirmation>() {
            @Override
            public void onError(RetrofitError error) {
                log.logError("requestUpdateCustomerInfo - failure");
                controller.showError(new ErrorResponse(requestTag, error));
            }

            @Override
            public void onSuccess(PurchaseConfirmation confirmation, Response response) {
                log.logInfo("requestUpdateCustomerInfo - success");
                // Stores the confirmation returned by the server, not the one sent, so
                // reportCommitResult later passes the server's version.
                PurchaseSubmitRequest.this.confirmation = confirmation;
                sellShoppingCart();
            }
        });
    }

    public void start(MarkusApi api, ApolloDataManager controller, String shoppingCartGuid, String userName, String requestTag) {
        this.api = api;
        this.shoppingCartGuid = shoppingCartGuid;
        this.controller = controller;
        this.email = userName;
        this.requestTag = requestTag;
        // Order matters here. A known customer skips the email check, so an empty userName is
        // accepted in that case. Without a customer, an empty or null userName throws
        // IllegalArgumentException synchronously, before any call is made.
        if (controller.hasCustomer()) {
            sellShoppingCart();
        } else if (TextUtils.isEmpty(userName)) {
            throw new IllegalArgumentException("request: User is not logged in and no email is provided!");
        } else {
            updateCustomerInfo();
        }
    }
}
