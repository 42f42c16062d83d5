/*
 * Immutable response holding a transaction commit result and a purchase confirmation, both fixed
 * at construction, plus the request tag kept in the inherited field.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.markus.dto.PurchaseConfirmation;
import ee.syrenor.network.api.markus.dto.TransactionCommitResult;

public class SellWithSimplePaymentResp extends BaseResp {
  private static final long serialVersionUID = -1525273302277094725L;
  /**
   * The constructor stores whatever it receives without checks, so either object may be null as
   * far as this class is concerned.
   */
  private final TransactionCommitResult result;
  private final PurchaseConfirmation purchaseConfirmation;

  public SellWithSimplePaymentResp(TransactionCommitResult result, PurchaseConfirmation purchaseConfirmation, final String tag) {
    this.result = result;
    this.purchaseConfirmation = purchaseConfirmation;
    this.tag = tag;
  }

  public PurchaseConfirmation getPurchaseConfirmation() {
    return purchaseConfirmation;
  }

  public TransactionCommitResult getResult() {
    return result;
  }

  @Override
  public String getTag() {
    return tag;
  }

  /**
   * Prints only the result and the confirmation; the tag is left out of the text.
   */
  @Override
  public String toString() {
    return "SellWithSimplePaymentResp{" +
            "result=" + result +
            ", purchaseConfirmation=" + purchaseConfirmation +
            '}';
  }
}
