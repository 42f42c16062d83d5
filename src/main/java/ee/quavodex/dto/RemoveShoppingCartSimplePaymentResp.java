/*
 * Immutable response pairing a payment ID with a shopping cart and the request tag kept in the
 * base response type; all three are fixed at construction and only read afterwards.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.markus.dto.ShoppingCart;

public class RemoveShoppingCartSimplePaymentResp extends BaseResp {
  private static final long serialVersionUID = -4075040818756747460L;
  private final long paymentID;
  private final ShoppingCart shoppingCart;

  public RemoveShoppingCartSimplePaymentResp(final long paymentID, final ShoppingCart shoppingCart, final String tag) {
    this.paymentID = paymentID;
    this.shoppingCart = shoppingCart;
    this.tag = tag;
  }

  public long getPaymentID() {
    return paymentID;
  }

  public ShoppingCart getShoppingCart() {
    return shoppingCart;
  }

  /**
   * Returns the tag the constructor stored in the inherited field.
   */
  @Override
  public String getTag() {
    return tag;
  }

  @Override
  public String toString() {
    return "RemoveShoppingCartSimplePaymentResp{" +
            "paymentID=" + paymentID +
            ", shoppingCart=" + shoppingCart +
            '}';
  }
}
