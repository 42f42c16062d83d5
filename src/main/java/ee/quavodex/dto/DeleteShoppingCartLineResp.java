/*
 * Reports the removal of one cart line. The cart id and line id identify what was removed, and the
 * cart snapshot shows what remains, all under the request tag.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.markus.dto.ShoppingCart;

/**
 * The cart as it stands after one line was removed, with the cart id and the removed line id.
 */
public class DeleteShoppingCartLineResp extends BaseResp {

    private static final long serialVersionUID = -8217554601236981470L;
    private final String shoppingCartGUID;
    /**
     * A primitive long, so it cannot be null; toString prints it unquoted, unlike the GUID.
     */
    private final long lineId;
    private final ShoppingCart shoppingCart;

    public DeleteShoppingCartLineResp(String shoppingCartGUID, long lineId, ShoppingCart shoppingCart, String tag) {
        this.shoppingCartGUID = shoppingCartGUID;
        this.lineId = lineId;
        // Stored as given, so it may be null; toString prints the whole cart through its own
        // toString.
        this.shoppingCart = shoppingCart;
        this.tag = tag;
    }

    public String getShoppingCartGUID() {
        return shoppingCartGUID;
    }

    public long getLineId() {
        return lineId;
    }

    public ShoppingCart getShoppingCart() {
        return shoppingCart;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "DeleteShoppingCartLineResp{" +
                "shoppingCartGUID='" + shoppingCartGUID + '\'' +
                ", lineId=" + lineId +
                ", shoppingCart=" + shoppingCart +
                '}';
    }
}
