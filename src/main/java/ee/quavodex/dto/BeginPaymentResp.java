/*
 * Carries the outcome of starting a payment back to listeners: the session id, the cart status and
 * the tag of the request.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.markus.dto.ShoppingCartStatusInfo;

/**
 * Result of beginning a payment: the session (cart) id and the cart status read right after.
 */
public class BeginPaymentResp extends BaseResp {

    private static final long serialVersionUID = 5104682290815137224L;
    private final String sessionId;
    /**
     * Stored as given, so it may be null; toString prints the whole status through its own
     * toString.
     */
    private final ShoppingCartStatusInfo shoppingCartStatusInfo;

    public BeginPaymentResp(String sessionId, ShoppingCartStatusInfo shoppingCartStatusInfo, String tag) {
        this.sessionId = sessionId;
        this.shoppingCartStatusInfo = shoppingCartStatusInfo;
        // tag comes from BaseResp and getTag returns it, which lets listeners match this answer to
        // their request.
        this.tag = tag;
    }

    public String getSessionId() {
        return sessionId;
    }

    public ShoppingCartStatusInfo getShoppingCartStatusInfo() {
        return shoppingCartStatusInfo;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "BeginPaymentResp{" +
                "sessionId='" + sessionId + '\'' +
                ", shoppingCartStatusInfo=" + shoppingCartStatusInfo +
                '}';
    }
}
