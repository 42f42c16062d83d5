/*
 * Loads the payment gateways for a session, first confirming the purchase with an email when no
 * customer is logged in. start stores the data manager, session id, email and tag in fields that
 * both asynchronous callbacks read. It then either requests the gateways at once or chains a
 * purchase confirmation before them. A successful gateway list is wrapped with the session id and
 * tag and handed to the data manager; any failed call reports an error under the caller's tag and
 * ends the chain.
 */
package ee.quavodex.request;

import android.content.Context;
import android.text.TextUtils;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.markus.dto.PaymentGateway;
import ee.syrenor.network.api.markus.dto.PurchaseConfirmation;
import ee.quavodex.dto.GetPaymentGatewaysResp;

import app.logging.Logger;

import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.image.request.ApiCallback;

import java.util.ArrayList;

import retrofit2.Response;

public class PaymentGatewayLoader {

    private ApolloDataManager dataManager;
    private String email;
    private Logger log = Logger.getLogger(this);
    private String requestTag;
    private PurchaseConfirmation confirmation;
    private String sessionId;

    public PaymentGatewayLoader(final Context context) {
        context.getApplicationContext();
    }

    /**
     * The request is asynchronous; on success the list is wrapped as GetPaymentGatewaysResp with
     * the same session id and tag, so listeners can match it to their request.
     */
    private void loadPaymentGateways() {

        log.info("requestGetPaymentGateways");
        dataManager.getMarkusApi().getPaymentGateways(sessionId).enqueue(new ApiCallback<ArrayList<PaymentGateway>>() {

            @Override
            public void onError(RetrofitError error) {
                log.warn("requestUpdateCustomerInfo - failure");
                dataManager.showError(new ErrorResponse(requestTag, error));
            }

            @Override
            public void onSuccess(ArrayList<PaymentGateway> result, Response<ArrayList<PaymentGateway>> rawResponse) {
                log.info("requestUpdateCustomerInfo - success");
                GetPaymentGatewaysResp event = new GetPaymentGatewaysResp(sessionId, result, requestTag);
                dataManager.notifyPaymentGateways(event);
            }
        });
    }

    private void updateCustomerInfo() {
        log.info("requestUpdateCustomerInfo");
        // The guest's email goes into the confirmation; this path runs only when no customer is
        // logged in.
        PurchaseConfirmation profile = new PurchaseConfirmation(email, 1, null);
        dataManager.getMarkusApi().confirmPurchase(sessionId, profile).enqueue(new ApiCallback<PurchaseConfirmation>() {

            @Override
            public void onError(RetrofitError error) {
                log.warn("requestUpdateCustomerInfo - failure");
                dataManager.showError(new ErrorResponse(requestTag, error));
            }

            @Override
            public void onSuccess(PurchaseConfirmation result, Response rawResponse) {
                log.info("requestUpdateCustomerInfo - success");
                // Gateways are requested only after the confirmation succeeds, so a failed
                // confirmation stops the chain with an error and no gateway list.
                confirmation = result;
                loadPaymentGateways();
            }
        });
    }

    public void start(ApolloDataManager dataManager, String sessionId, String email, String requestTag) {
        this.dataManager = dataManager;
        this.sessionId = sessionId;
        this.email = email;
        this.requestTag = requestTag;
        if (dataManager.hasCustomer()) {
            loadPaymentGateways();
        } else if (TextUtils.isEmpty(email)) {
            throw new IllegalArgumentException("User is not logged in and no email is provided!");
        }
        else {
            updateCustomerInfo();
        }
    }
}
