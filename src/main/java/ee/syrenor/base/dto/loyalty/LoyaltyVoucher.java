/*
 * A single loyalty voucher that Gson fills with a number, an expiry text, a face value and a
 * product code. As a Discount2 it reports the loyalty type. Its voucher number serves as the code,
 * item id and display name, and its face value serves as the discount value.
 */
package ee.syrenor.base.dto.loyalty;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class LoyaltyVoucher extends BaseLoyaltyBonus {
    private static final long serialVersionUID = 6867228660913250861L;
    @SerializedName("VoucherNumber")
    private String voucherNumber;
    /**
     * Kept as the raw text from the reply; nothing in this class parses it.
     */
    @SerializedName("ValidUntil")
    private String validUntil;
    @SerializedName("FaceValue")
    private BigDecimal faceValue;
    @SerializedName("ProductCode")
    private String productCode;

    public LoyaltyVoucher() {
    }

    /**
     * Copy constructor: copies the four data fields by reference and sets the base type from i
     * instead of the source's base type. A null loyaltyVoucher throws NullPointerException on the
     * first field read.
     */
    public LoyaltyVoucher(LoyaltyVoucher loyaltyVoucher, int i) {
        this.voucherNumber = loyaltyVoucher.voucherNumber;
        this.validUntil = loyaltyVoucher.validUntil;
        this.faceValue = loyaltyVoucher.faceValue;
        this.productCode = loyaltyVoucher.productCode;
        setBaseType(i);
    }

    @Override
    public String getDiscountCode() {
        return this.voucherNumber;
    }

    @Override
    public String getDiscountItemId() {
        return this.voucherNumber;
    }

    @Override
    public int getDiscountType() {
        return Discount2.TYPE_DISCOUNT_LOYALTY;
    }

    @Override
    public BigDecimal getDiscountValue() {
        return this.faceValue;
    }

    @Override
    public String getDiscountDisplayName() {
        return this.voucherNumber;
    }

    public BigDecimal getFaceValue() {
        return this.faceValue;
    }

    public String getProductCode() {
        return this.productCode;
    }

    public String getValidUntil() {
        return this.validUntil;
    }

    public String getVoucherNumber() {
        return this.voucherNumber;
    }

    @Override
    public String toString() {
        return "LoyaltyVoucher{voucherNumber='" + this.voucherNumber + '\'' + ", validUntil='" + this.validUntil + '\'' + ", faceValue=" + this.faceValue + ", productCode='" + this.productCode + '\'' + '}';
    }
}
