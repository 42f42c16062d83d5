/*
 * Hands a shopping cart fetched again to listeners, along with the tag of the request that fetched
 * it.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.markus.dto.ShoppingCart;

/**
 * A shopping cart fetched again from the server, tagged with the request that asked for it.
 */
public class GetShoppingCartResp extends BaseResp {

    private static final long serialVersionUID = 2950176402931245071L;
    /**
     * Stored as given, so it may be null; toString prints the whole cart through its own toString.
     */
    private final ShoppingCart shoppingCart;

    public GetShoppingCartResp(ShoppingCart shoppingCart, String tag) {
        this.shoppingCart = shoppingCart;
        this.tag = tag;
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
        return "GetShoppingCartResp{" +
                "shoppingCart=" + shoppingCart +
                '}';
    }
}
