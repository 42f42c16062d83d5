/*
 * Holds the five loyalty bonus groups that Gson reads from a status reply: purchase, ticket,
 * product, ice cafe and O'Learys, each with its own voucher list. The lookup and collect methods
 * walk the groups in that fixed order, skipping any group that is null or has a null or empty
 * list. sortAndTagBaseLoyaltyTypes changes the groups in place: it orders each voucher list
 * through VoucherFormat and stamps each group and its vouchers with a base type from 0 to 4. Until
 * it runs, a base type read from these objects is the int default of 0.
 */
package ee.syrenor.base.dto.loyalty;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import app.hooks.DateFormats;
import app.util.VoucherFormat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class LoyaltyStatus implements Serializable {

    private static final long serialVersionUID = 1475023980216288155L;
    /**
     * Each group is null when the reply omits its key; the lookup, collect, presence and tagging
     * methods check for that, but the plain getters below return the raw value.
     */
    @SerializedName("PurchaseBonus")
    private PurchaseBonus purchaseBonus;
    @SerializedName("TicketBonus")
    private TicketBonus ticketBonus;
    @SerializedName("ProductBonus")
    private ProductBonus productBonus;
    @SerializedName("IceCafeProductBonus")
    private IceCafeProductBonus iceCafeProductBonus;
    @SerializedName("OLearysProductBonus")
    private OLearysProductBonus oLearysProductBonus;

    /**
     * Returns the first voucher whose number equals str, searching purchase, ticket, product, ice
     * cafe, then O'Learys. If the same number appears in two groups, the earlier group wins.
     * TextUtils.equals treats two nulls as equal, so a null str matches the first voucher with a
     * null number. Returns null when nothing matches.
     */
    public LoyaltyVoucher findVoucherById(String str) {
        if (this.purchaseBonus != null && this.purchaseBonus.getVouchers() != null && this.purchaseBonus.getVouchers().size() > 0) {
            Iterator<LoyaltyVoucher> it = this.purchaseBonus.getVouchers().iterator();
            while (it.hasNext()) {
                LoyaltyVoucher loyaltyVoucher = it.next();
                if (TextUtils.equals(loyaltyVoucher.getVoucherNumber(), str)) {
                    return loyaltyVoucher;
                }
            }
        }
        if (this.ticketBonus != null && this.ticketBonus.getVouchers() != null && this.ticketBonus.getVouchers().size() > 0) {
            Iterator<LoyaltyVoucher> it2 = this.ticketBonus.getVouchers().iterator();
            while (it2.hasNext()) {
                LoyaltyVoucher loyaltyVoucher2 = it2.next();
                if (TextUtils.equals(loyaltyVoucher2.getVoucherNumber(), str)) {
                    return loyaltyVoucher2;
                }
            }
        }
        if (this.productBonus != null && this.productBonus.getVouchers() != null && this.productBonus.getVouchers().size() > 0) {
            Iterator<LoyaltyVoucher> it3 = this.productBonus.getVouchers().iterator();
            while (it3.hasNext()) {
                LoyaltyVoucher loyaltyVoucher3 = it3.next();
                if (TextUtils.equals(loyaltyVoucher3.getVoucherNumber(), str)) {
                    return loyaltyVoucher3;
                }
            }
        }
        if (this.iceCafeProductBonus != null && this.iceCafeProductBonus.getVouchers() != null && this.iceCafeProductBonus.getVouchers().size() > 0) {
            Iterator<LoyaltyVoucher> it4 = this.iceCafeProductBonus.getVouchers().iterator();
            while (it4.hasNext()) {
                LoyaltyVoucher loyaltyVoucher4 = it4.next();
                if (TextUtils.equals(loyaltyVoucher4.getVoucherNumber(), str)) {
                    return loyaltyVoucher4;
                }
            }
        }
        if (this.oLearysProductBonus != null && this.oLearysProductBonus.getVouchers() != null && this.oLearysProductBonus.getVouchers().size() > 0) {
            Iterator<LoyaltyVoucher> it5 = this.oLearysProductBonus.getVouchers().iterator();
            while (it5.hasNext()) {
                LoyaltyVoucher loyaltyVoucher5 = it5.next();
                if (TextUtils.equals(loyaltyVoucher5.getVoucherNumber(), str)) {
                    return loyaltyVoucher5;
                }
            }
        }
        return null;
    }

    /**
     * Builds a new list joining every group's vouchers in the same group order. The list is new,
     * but the voucher objects are the groups' own, so changes to them show through. It never
     * returns null and is empty when no group has vouchers.
     */
    public ArrayList<LoyaltyVoucher> getAllBonusVouchers() {
        ArrayList<LoyaltyVoucher> arrayList = new ArrayList<>();
        if (!(this.purchaseBonus == null || this.purchaseBonus.getVouchers() == null || this.purchaseBonus.getVouchers().size() <= 0)) {
            arrayList.addAll(this.purchaseBonus.getVouchers());
        }
        if (!(this.ticketBonus == null || this.ticketBonus.getVouchers() == null || this.ticketBonus.getVouchers().size() <= 0)) {
            arrayList.addAll(this.ticketBonus.getVouchers());
        }
        if (!(this.productBonus == null || this.productBonus.getVouchers() == null || this.productBonus.getVouchers().size() <= 0)) {
            arrayList.addAll(this.productBonus.getVouchers());
        }
        if (!(this.iceCafeProductBonus == null || this.iceCafeProductBonus.getVouchers() == null || this.iceCafeProductBonus.getVouchers().size() <= 0)) {
            arrayList.addAll(this.iceCafeProductBonus.getVouchers());
        }
        if (!(this.oLearysProductBonus == null || this.oLearysProductBonus.getVouchers() == null || this.oLearysProductBonus.getVouchers().size() <= 0)) {
            arrayList.addAll(this.oLearysProductBonus.getVouchers());
        }
        return arrayList;
    }

    public IceCafeProductBonus getIceCafeProductBonus() {
        return this.iceCafeProductBonus;
    }

    public OLearysProductBonus getOLearysProductBonus() {
        return this.oLearysProductBonus;
    }

    public ProductBonus getProductBonus() {
        return this.productBonus;
    }

    public PurchaseBonus getPurchaseBonus() {
        return this.purchaseBonus;
    }

    public TicketBonus getTicketBonus() {
        return this.ticketBonus;
    }

    /**
     * False only when all five groups are null; a group that is present but has no vouchers still
     * counts as data.
     */
    public boolean hasAnyData() {
        if (this.purchaseBonus == null && this.ticketBonus == null && this.productBonus == null && this.iceCafeProductBonus == null && this.oLearysProductBonus == null) {
            return false;
        }
        return true;
    }

    /**
     * For each present group, in turn: set the group's base type, order its voucher list, then tag
     * every voucher with the same number. The values 0 to 4 match TYPE_PURCHASE through
     * TYPE_O_LEARYS in BaseLoyaltyBonus.
     */
    public void sortAndTagBaseLoyaltyTypes(DateFormats dateFormats) {
        if (getPurchaseBonus() != null) {
            // The group itself is tagged even when it has no vouchers, so its base type is set
            // whenever the group exists.
            getPurchaseBonus().setBaseType(0);
            if (!(getPurchaseBonus().getVouchers() == null || getPurchaseBonus().getVouchers().size() <= 0)) {
                // Nothing is taken back from this call, so any new order has to come from changes
                // made to the list held by the group. Later getVouchers and getAllBonusVouchers
                // calls then see that list.
                VoucherFormat.INSTANCE.sortVouchers(dateFormats, getPurchaseBonus().getVouchers());
                Iterator<LoyaltyVoucher> it = getPurchaseBonus().getVouchers().iterator();
                while (it.hasNext()) {
                    it.next().setBaseType(0);
                }
            }
        }
        if (getTicketBonus() != null) {
            getTicketBonus().setBaseType(1);
            if (!(getTicketBonus().getVouchers() == null || getTicketBonus().getVouchers().size() <= 0)) {
                VoucherFormat.INSTANCE.sortVouchers(dateFormats, getTicketBonus().getVouchers());
                Iterator<LoyaltyVoucher> it2 = getTicketBonus().getVouchers().iterator();
                while (it2.hasNext()) {
                    it2.next().setBaseType(1);
                }
            }
        }
        if (getProductBonus() != null) {
            getProductBonus().setBaseType(2);
            if (!(getProductBonus().getVouchers() == null || getProductBonus().getVouchers().size() <= 0)) {
                VoucherFormat.INSTANCE.sortVouchers(dateFormats, getProductBonus().getVouchers());
                Iterator<LoyaltyVoucher> it3 = getProductBonus().getVouchers().iterator();
                while (it3.hasNext()) {
                    it3.next().setBaseType(2);
                }
            }
        }
        // The ice cafe and O'Learys groups get 3 and 4, distinct from the plain product group's 2,
        // even though all three share the ProductBonus class.
        if (getIceCafeProductBonus() != null) {
            getIceCafeProductBonus().setBaseType(3);
            if (!(getIceCafeProductBonus().getVouchers() == null || getIceCafeProductBonus().getVouchers().size() <= 0)) {
                VoucherFormat.INSTANCE.sortVouchers(dateFormats, getIceCafeProductBonus().getVouchers());
                Iterator<LoyaltyVoucher> it4 = getIceCafeProductBonus().getVouchers().iterator();
                while (it4.hasNext()) {
                    it4.next().setBaseType(3);
                }
            }
        }
        if (getOLearysProductBonus() != null) {
            getOLearysProductBonus().setBaseType(4);
            if (!(getOLearysProductBonus().getVouchers() == null || getOLearysProductBonus().getVouchers().size() <= 0)) {
                VoucherFormat.INSTANCE.sortVouchers(dateFormats, getOLearysProductBonus().getVouchers());
                Iterator<LoyaltyVoucher> it5 = getOLearysProductBonus().getVouchers().iterator();
                while (it5.hasNext()) {
                    it5.next().setBaseType(4);
                }
            }
        }
    }

    @Override
    public String toString() {
        return "LoyaltyStatus{purchaseBonus=" + this.purchaseBonus + ", ticketBonus=" + this.ticketBonus + ", productBonus=" + this.productBonus + ", iceCafeProductBonus=" + this.iceCafeProductBonus + ", oLearysProductBonus=" + this.oLearysProductBonus + '}';
    }
}
