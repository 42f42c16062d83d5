/*
 * Holds the outcome of adding one payment to a shopping cart. It records whether the payment was
 * added, two message texts, a payment type code, an applied count and a shopping cart payment ID.
 * AddShoppingCartPaymentResponse reads isPaymentAdded from each result to decide hasFailures and
 * isTotalFail.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class AddShoppingCartPaymentResult extends BaseObject {

	// -----------------------------Serialized fields-------------------------------------------------------------------

	private static final long serialVersionUID = -5693195779075269096L;

	/**
	 * A primitive boolean, so a result without this key reads as not added and counts as a failure
	 * in the response.
	 */
	private boolean IsPaymentAdded;
	private String  DefaultMessageText;
	private String  MessageText;
	private int     PaymentType;
	/**
	 * PaymentType, AppliedPaymentCount and ShoppingCartPaymentID are primitives, so each reads 0
	 * when its key is absent.
	 */
	private int     AppliedPaymentCount;
	private long    ShoppingCartPaymentID;

	// =============================Getters & setters==================================================================

	public int getAppliedPaymentCount() {
		return AppliedPaymentCount;
	}

	public String getDefaultMessageText() {
		return DefaultMessageText;
	}

	public String getMessageText() {
		return MessageText;
	}

	public int getPaymentType() {
		return PaymentType;
	}

	public long getShoppingCartPaymentID() {
		return ShoppingCartPaymentID;
	}

	public boolean isPaymentAdded() {
		return IsPaymentAdded;
	}

	// =============================Public methods=====================================================================

	@Override
	public String toString() {
		return "AddShoppingCartPaymentResult{" +
				"IsPaymentAdded=" + IsPaymentAdded +
				", DefaultMessageText='" + DefaultMessageText + '\'' +
				", MessageText='" + MessageText + '\'' +
				", PaymentType=" + PaymentType +
				", AppliedPaymentCount=" + AppliedPaymentCount +
				", ShoppingCartPaymentID=" + ShoppingCartPaymentID +
				'}';
	}

}
