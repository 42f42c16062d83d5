/*
 * Starts a payment for a session and then reports the cart's state. start keeps the data manager,
 * session id, amount and tag in fields, then runs two requests in sequence: beginPayment with the
 * amount and, only once that succeeds, the shopping cart status. The status is stored and sent to
 * the data manager as a BeginPaymentResp with the same session id and tag. A failure in either
 * step reports an error under that tag and stops the chain.
 */
package ee.quavodex.request;

import android.content.Context;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.markus.dto.ShoppingCartStatusInfo;
import ee.quavodex.dto.BeginPaymentResp;

import app.logging.Logger;

import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.image.request.ApiCallback;

import java.math.BigDecimal;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class PaymentStarter {
    
    private ApolloDataManager dataManager;
    private ShoppingCartStatusInfo cartStatus;
    private String requestTag;
    private Logger log = Logger.getLogger(this);
    private BigDecimal amount;
    private String sessionId;

    public PaymentStarter(final Context context) {
    }

    private void requestBeginPayment() {

        log.info("requestBeginPayment");
        dataManager.getMarkusApi().beginPayment(sessionId, amount).enqueue(new ApiCallback<ResponseBody>() {

            @Override
            public void onError(RetrofitError error) {
                log.warn("requestBeginPayment - failure");
                dataManager.showError(new ErrorResponse(requestTag, error));
            }

            @Override
            public void onSuccess(ResponseBody result, Response rawResponse) {
                log.info("requestBeginPayment - success");
                requestShoppingCartStatus();
            }
        });
    }

    private void requestShoppingCartStatus() {

        log.info("requestShoppingCartStatusInfo");
        dataManager.getMarkusApi().getShoppingCartStatusInfo(sessionId).enqueue(new ApiCallback<ShoppingCartStatusInfo>() {

            @Override
            public void onError(RetrofitError error) {
                log.warn("requestShoppingCartStatusInfo - failure");
                dataManager.showError(new ErrorResponse(requestTag, error));
            }

            @Override
            public void onSuccess(ShoppingCartStatusInfo result, Response rawResponse) {
                log.info("requestShoppingCartStatusInfo - success");
                cartStatus = result;
                // Wrapping the status with the session id and tag lets the receiver tell which
                // begin-payment call it answers.
                BeginPaymentResp resp = new BeginPaymentResp(sessionId, cartStatus, requestTag);
                dataManager.notifyBeginPayment(resp);
            }
        });
    }

    /**
     * The fields must be set before the first request, because both callbacks read them. A second
     * start replaces them for any callbacks still pending.
     */
    public void start(ApolloDataManager dataManager, String sessionId, BigDecimal amount, String requestTag) {
        this.dataManager = dataManager;
        this.sessionId = sessionId;
        this.amount = amount;
        this.requestTag = requestTag;
        requestBeginPayment();
    }
}
