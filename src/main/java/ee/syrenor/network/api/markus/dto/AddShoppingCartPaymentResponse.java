/*
 * Holds what comes back when payments are added to a shopping cart: one result per attempted
 * payment, plus the resulting payments. It reduces the results to two verdicts. hasFailures is
 * true when at least one payment was not added; isTotalFail is true when none were. Both return
 * false for a null or empty result list, so a missing list counts as neither kind of failure.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

import java.util.ArrayList;

public class AddShoppingCartPaymentResponse extends BaseObject {

	// -----------------------------Serialized fields-------------------------------------------------------------------

	private static final long serialVersionUID = -1227364131446706706L;

	private ArrayList<AddShoppingCartPaymentResult> PaymentResults;
	private ArrayList<ShoppingCartPayment>          Payments;

	// =============================Getters & setters==================================================================

	public ArrayList<AddShoppingCartPaymentResult> getPaymentResults() {
		return PaymentResults;
	}

	public ArrayList<ShoppingCartPayment> getPayments() {
		return Payments;
	}

	// =============================Public methods=====================================================================

	public boolean hasFailures() {

		if (PaymentResults == null || PaymentResults.size() == 0) {
			return false;
		}

		// Stops at the first result not added, because one is enough to report a failure.
		for (AddShoppingCartPaymentResult result : PaymentResults) {
			if (!result.isPaymentAdded()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * With results [added, not added], hasFailures is true but this is false; with [not added, not
	 * added], both are true.
	 */
	public boolean isTotalFail() {

		if (PaymentResults == null || PaymentResults.size() == 0) {
			return false;
		}

		for (AddShoppingCartPaymentResult result : PaymentResults) {
			if (result.isPaymentAdded()) {
				return false;
			}
		}

		return true;
	}

	@Override
	public String toString() {
		return "AddShoppingCartPaymentResponse{" +
				"PaymentResults=" + PaymentResults +
				", Payments=" + Payments +
				'}';
	}
}
