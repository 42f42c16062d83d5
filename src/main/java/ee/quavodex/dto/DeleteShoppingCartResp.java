/*
 * Sent to listeners after a cart deletion succeeds. DeleteShoppingCartRequest fills the GUID from
 * its own argument, since the response body of the delete call is not read.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseResp;

/**
 * Tells that a shopping cart was deleted; it carries the cart id and the request tag.
 */
public class DeleteShoppingCartResp extends BaseResp {

    private static final long serialVersionUID = 6418079543355702813L;
    private final String shoppingCartGUID;

    public DeleteShoppingCartResp(String shoppingCartGUID, String tag) {
        this.shoppingCartGUID = shoppingCartGUID;
        // tag is inherited from BaseResp and getTag returns it unchanged.
        this.tag = tag;
    }

    public String getShoppingCartGUID() {
        return shoppingCartGUID;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "DeleteShoppingCartResp{" +
                "shoppingCartGUID='" + shoppingCartGUID + '\'' +
                '}';
    }
}
