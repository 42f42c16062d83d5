/*
 * Presents a voucher as a Discount. It has an id, a barcode and a voucher group. Its code and
 * display name are both the barcode. Its discount type, display value and expiration come from
 * VoucherGroup and become 0 or null when there is no group.
 */
package ee.syrenor.network.api.markus.dto;

import java.math.BigDecimal;

public class Voucher extends Discount implements DiscountWithValueAndExpiration {

    private static final long serialVersionUID = 9103550268091893270L;

    private long ID;
    private String Barcode;

    private VoucherGroup VoucherGroup;

    public Voucher() {
    }

    public Voucher(long voucherID, String barcode, VoucherGroup voucherGroup) {
        ID = voucherID;
        Barcode = barcode;
        VoucherGroup = voucherGroup;
    }

    public String getBarcode() {
        return Barcode;
    }

    @Override
    public String getCode() {
        return Barcode;
    }

    @Override
    public int getDiscountType() {
        // Returns 0 when there is no group, so a voucher without a group reports type 0.
        return VoucherGroup != null ? VoucherGroup.getDiscountType() : 0;
    }

    @Override
    public String getDisplayName() {
        return Barcode;
    }

    @Override
    public BigDecimal getDisplayValue() {
        // Null when there is no group, so callers must null-check before doing arithmetic.
        return VoucherGroup != null ? VoucherGroup.getDisplayValue() : null;
    }

    @Override
    public String getDtExpiration() {
        // Null when there is no group. Otherwise it is the group's string, unparsed.
        return VoucherGroup != null ? VoucherGroup.getDtExpiration() : null;
    }

    public long getID() {
        return ID;
    }

    public VoucherGroup getVoucherGroup() {
        return VoucherGroup;
    }

    @Override
    public String toString() {
        return "Voucher{" + "ID=" + ID + ", Barcode='" + Barcode + '\'' + ", VoucherGroup=" +
                VoucherGroup + '}';
    }
}
