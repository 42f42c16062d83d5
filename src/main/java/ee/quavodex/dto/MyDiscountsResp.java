/*
 * Holds the customer's gift certificates and vouchers for listeners and can merge them into one
 * Discount list, which works because both types are Discount subtypes.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.markus.dto.Discount;
import ee.syrenor.network.api.markus.dto.GiftCertificate;
import ee.syrenor.network.api.markus.dto.Voucher;

import java.util.ArrayList;

/**
 * The customer's gift certificates and vouchers; either list may be null.
 */
public class MyDiscountsResp extends BaseResp {

    private static final long serialVersionUID = -4470265834012597265L;
    private final ArrayList<GiftCertificate> giftCertificates;
    private final ArrayList<Voucher> vouchers;

    public MyDiscountsResp(ArrayList<GiftCertificate> giftCertificates, ArrayList<Voucher> vouchers, String tag) {
        this.giftCertificates = giftCertificates;
        this.vouchers = vouchers;
        this.tag = tag;
    }

    public ArrayList<GiftCertificate> getGiftCertificates() {
        return giftCertificates;
    }

    public ArrayList<Voucher> getVouchers() {
        return vouchers;
    }

    /**
     * Gift certificates first, then vouchers, in one new list.
     */
    public ArrayList<Discount> getGiftSertificatesAndVouchersAsDiscounts() {
        // A new list is built on every call, so changing it leaves the stored lists untouched;
        // when both lists are null the result is empty, not null.
        ArrayList<Discount> discounts = new ArrayList<>();
        if (giftCertificates != null) {
            discounts.addAll(giftCertificates);
        }
        if (vouchers != null) {
            // With two certificates and one voucher, the result has three entries: the
            // certificates at 0 and 1, and the voucher at 2.
            discounts.addAll(vouchers);
        }
        return discounts;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "MyDiscountsResp{" +
                "giftCertificates=" + giftCertificates +
                ", vouchers=" + vouchers +
                '}';
    }
}
