/*
 * Response object carrying a shopping cart GUID, that cart's status info and a show, all final and
 * set in the constructor, plus a tag kept in the field inherited from BaseResp. The getters return
 * the stored references unchanged.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.markus.dto.ShoppingCartStatusInfo;
import ee.syrenor.network.api.markus.dto.Show;

public class VerifyPaymentResp extends BaseResp {

    private static final long serialVersionUID = 1643273522812929337L;
    private final ShoppingCartStatusInfo statusInfo;
    private final String shoppingCartGUID;
    private final Show showWithTicketsOnly;

    public VerifyPaymentResp ( String shoppingCartGUID, ShoppingCartStatusInfo statusInfo, Show showWithTicketsOnly, String tag ) {
        this.shoppingCartGUID = shoppingCartGUID;
        this.statusInfo = statusInfo;
        this.showWithTicketsOnly = showWithTicketsOnly;
        // tag is the inherited field. It is assigned here because the constructor makes no
        // explicit super call, so the superclass's no-argument constructor runs first.
        this.tag = tag;
    }

    public String getShoppingCartGUID() {
        return shoppingCartGUID;
    }

    public Show getShowWithTicketsOnly() {
        return showWithTicketsOnly;
    }

    public ShoppingCartStatusInfo getStatusInfo() {
        return statusInfo;
    }

    @Override
    public String getTag() {
        return tag;
    }

    /**
     * The tag is left out of the text; only the GUID, status info and show are printed.
     */
    @Override
    public String toString() {
        return "VerifyPaymentResp{" +
                "shoppingCartGUID='" + shoppingCartGUID + '\'' +
                ", statusInfo=" + statusInfo +
                ", showWithTicketsOnly=" + showWithTicketsOnly +
                '}';
    }
}
