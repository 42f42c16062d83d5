/*
 * Wraps the ShoppingCart returned by the create call so listeners receive it with its request tag;
 * CreateShoppingCartRequest builds it on success.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.markus.dto.ShoppingCart;

/**
 * The shopping cart created for the chosen tickets, tagged with the request that created it.
 */
public class CreateShoppingCartResp extends BaseResp {

    private static final long serialVersionUID = -3712286104995126839L;
    /**
     * Stored as given with no null check, so listeners get exactly what the call returned.
     */
    private final ShoppingCart shoppingCart;

    public CreateShoppingCartResp(ShoppingCart shoppingCart, String tag) {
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
        return "CreateShoppingCartResp{" +
                "shoppingCart=" + shoppingCart +
                '}';
    }
}
