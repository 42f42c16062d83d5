/*
 * Returns the payment gateways fetched for a session to listeners, together with the session id so
 * the answer can be matched to its cart.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.markus.dto.PaymentGateway;

import java.util.ArrayList;

/**
 * The payment gateways offered for one session (cart); the list may be null.
 */
public class GetPaymentGatewaysResp extends BaseResp {

    private static final long serialVersionUID = -1570834862201994313L;
    private final String sessionId;
    /**
     * Stored as given; toString prints every gateway through its own toString.
     */
    private final ArrayList<PaymentGateway> result;

    public GetPaymentGatewaysResp(String sessionId, ArrayList<PaymentGateway> result, String tag) {
        this.sessionId = sessionId;
        this.result = result;
        // tag comes from BaseResp and getTag returns it unchanged.
        this.tag = tag;
    }

    public String getSessionId() {
        return sessionId;
    }

    public ArrayList<PaymentGateway> getResult() {
        return result;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "GetPaymentGatewaysResp{" +
                "sessionId='" + sessionId + '\'' +
                ", result=" + result +
                '}';
    }
}
