/*
 * One payment recorded on a shopping cart: its IDs, method, subtype, sum and type, plus an
 * optional voucher or promotion. getGeneralDisplayName picks a label for it from whichever of
 * these is filled in.
 */
package ee.syrenor.network.api.markus.dto;

import android.text.TextUtils;

import ee.syrenor.base.dto.BaseObject;

import java.math.BigDecimal;

public class ShoppingCartPayment extends BaseObject {
    private static final long serialVersionUID = -7796007853678716720L;
    private long ID;
    private long PaymentEngineID;
    private PaymentMethod PaymentMethod;
    private PaymentMethodSubtype PaymentMethodSubtype;
    private BigDecimal PaymentSum;
    private int PaymentType;
    private Promotion Promotion;
    private long ShoppingCartLineID;
    private Voucher Voucher;

    /**
     * Picks a label in a fixed order: the voucher group's caption, then the voucher barcode, then
     * the promotion name, and finally defaultName. Each step is used only if its objects are
     * non-null and its text is non-empty. For example, a voucher with an empty caption and barcode
     * "123" gives "123".
     */
    public String getGeneralDisplayName(String defaultName) {
        if (this.Voucher != null && this.Voucher.getVoucherGroup() != null && !TextUtils.isEmpty(this.Voucher.getVoucherGroup().Caption)) {
            return this.Voucher.getVoucherGroup().Caption;
        }
        if (this.Voucher != null && !TextUtils.isEmpty(this.Voucher.getBarcode())) {
            return this.Voucher.getBarcode();
        }
        // If there is no promotion, or its name is null or empty, the caller's defaultName is
        // returned unchanged, even if it is null.
        return (this.Promotion == null || TextUtils.isEmpty(this.Promotion.getName())) ? defaultName : this.Promotion.getName();
    }

    public long getID() {
        return this.ID;
    }

    public long getPaymentEngineID() {
        return this.PaymentEngineID;
    }

    public PaymentMethod getPaymentMethod() {
        return this.PaymentMethod;
    }

    public PaymentMethodSubtype getPaymentMethodSubtype() {
        return this.PaymentMethodSubtype;
    }

    public BigDecimal getPaymentSum() {
        return this.PaymentSum;
    }

    public int getPaymentType() {
        return this.PaymentType;
    }

    public Promotion getPromotion() {
        return this.Promotion;
    }

    public long getShoppingCartLineID() {
        return this.ShoppingCartLineID;
    }

    public Voucher getVoucher() {
        return this.Voucher;
    }

    public String toString() {
        return "ShoppingCartPayment{ID=" + this.ID + ", PaymentType=" + this.PaymentType + ", PaymentMethodSubtype=" + this.PaymentMethodSubtype + ", PaymentMethod=" + this.PaymentMethod + ", ShoppingCartLineID=" + this.ShoppingCartLineID + ", PaymentEngineID=" + this.PaymentEngineID + ", PaymentSum=" + this.PaymentSum + ", Voucher=" + this.Voucher + ", Promotion=" + this.Promotion + '}';
    }
}
