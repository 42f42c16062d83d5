/*
 * Describes a payment item, such as a voucher or promotion code, to add to a cart, built once from
 * its type, voucher group, code and apply-to-all flag. It also supplies discount-style values: a
 * display name and a discount type derived from the payment type.
 */
package ee.syrenor.network.api.markus.dto;

public class ShoppingCartAddPaymentItem extends Discount {
    private static final long serialVersionUID = 5868359833829689809L;
    private boolean ApplyToAll;
    private String Code;
    /**
     * The payment type codes that this class names. The constructor does not check that
     * paymentType matches one of them.
     */
    public static int PAYMENT_TYPE_UNKNOWN = 0;
    public static int PAYMENT_TYPE_VOUCHER = 5;
    public static int PAYMENT_TYPE_PROMOTION = 6;
    public static int PAYMENT_TYPE_AUTODETECT = 100;
    private int PaymentType;
    private long VoucherGroupID;

    public ShoppingCartAddPaymentItem(int paymentType, long voucherGroupId, String code, boolean applyToAll) {
        this.PaymentType = paymentType;
        this.VoucherGroupID = voucherGroupId;
        this.Code = code;
        this.ApplyToAll = applyToAll;
    }

    public String getCode() {
        return this.Code;
    }

    public int getDiscountType() {
        // Maps only the auto-detect type to 100 and every other type to 0. For example, a
        // PaymentType of 5 gives 0, and a PaymentType of 100 gives 100.
        return getPaymentType() == PAYMENT_TYPE_AUTODETECT ? 100 : 0;
    }

    public String getDisplayName() {
        // Uses the entered code as the display name, so a null code gives a null name.
        return this.Code;
    }

    public int getPaymentType() {
        return this.PaymentType;
    }

    public long getVoucherGroupID() {
        return this.VoucherGroupID;
    }

    public boolean isApplyToAll() {
        return this.ApplyToAll;
    }

    public String toString() {
        return "ShoppingCartAddPaymentItem{PaymentType=" + this.PaymentType + ", VoucherGroupID=" + this.VoucherGroupID + ", Code='" + this.Code + '\'' + ", ApplyToAll=" + this.ApplyToAll + '}';
    }
}
