/*
 * Holds the outcome of committing a transaction: the transaction and reservation ids, a message, a
 * result code and the payment results. isSuccessful reads the code and counts both a fresh commit
 * and an earlier commit as success.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

import java.util.ArrayList;

public class TransactionCommitResult extends BaseObject {

    private static final long serialVersionUID = 7495513971425648847L;

    /**
     * Also the value of an int field that was never set, so a missing code reads as unknown.
     */
    public static final int RESULT_CODE_UNKNOWN = 0;
    public static final int RESULT_CODE_COMMITED = 1;
    public static final int RESULT_CODE_ALREAD_COMMITED = 2;
    public static final int RESULT_CODE_FAILED = 3;

    private long TransactionID;
    private long ReservationID;

    private String ResultMessage;
    private int ResultCode;

    private ArrayList<AddShoppingCartPaymentResult> PaymentResults;

    public ArrayList<AddShoppingCartPaymentResult> getPaymentResults() {
        return PaymentResults;
    }

    public long getReservationID() {
        return ReservationID;
    }

    public int getResultCode() {
        return ResultCode;
    }

    public String getResultMessage() {
        return ResultMessage;
    }

    public long getTransactionID() {
        return TransactionID;
    }

    /**
     * Code 1 or 2 gives true. Code 0 or 3, or any other value, gives false, so a repeated commit
     * reports success just as a first commit does.
     */
    public boolean isSuccessful() {
        return getResultCode() == RESULT_CODE_COMMITED || getResultCode() == RESULT_CODE_ALREAD_COMMITED;
    }

    @Override
    public String toString() {
        return "TransactionCommitResult{" + "TransactionID=" + TransactionID + ", ReservationID=" +
                ReservationID + ", ResultMessage='" + ResultMessage + '\'' + ", ResultCode=" +
                ResultCode + ", PaymentResults=" + PaymentResults + '}';
    }
}
