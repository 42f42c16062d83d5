/*
 * Pairs a shopping cart GUID with its status info and a caller-supplied tag. All three are fixed
 * at construction, so the tag can link the response back to its request.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseResp;

public class ShoppingCartStatusInfoResp extends BaseResp {
    private static final long serialVersionUID = 485517575102583784L;
    private final String shoppingCartGUID;
    private final ShoppingCartStatusInfo statusInfo;

    public ShoppingCartStatusInfoResp(String shoppingCartGUID, ShoppingCartStatusInfo statusInfo, String respTag) {
        this.shoppingCartGUID = shoppingCartGUID;
        this.statusInfo = statusInfo;
        // tag is a field inherited from BaseResp, and the constructor fills it with the caller's
        // value.
        this.tag = respTag;
    }

    public String getShoppingCartGUID() {
        return this.shoppingCartGUID;
    }

    public ShoppingCartStatusInfo getStatusInfo() {
        return this.statusInfo;
    }

    public String getTag() {
        return this.tag;
    }

    public String toString() {
        // Prints only the status info, leaving out the GUID and tag.
        return "ShoppingCartStatusInfoResp{statusInfo=" + this.statusInfo + '}';
    }
}
