/*
 * Product-count bonus progress that Gson reads: current and target counts as BigDecimal, a count
 * of pending vouchers, and the vouchers already issued. It is the base of the ice cafe and
 * O'Learys variants. LoyaltyStatus tags instances of this class with 2, 3 or 4 depending on which
 * field holds them.
 */
package ee.syrenor.base.dto.loyalty;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ProductBonus extends BaseLoyaltyBonus {

    private static final long serialVersionUID = -7842255764788742033L;
    @SerializedName("CurrentProductCount")
    private BigDecimal currentProductCount;
    @SerializedName("TargetProductCount")
    private BigDecimal targetProductCount;
    /**
     * Primitive long, so it reads 0 when the reply omits PendingVouchers, while the BigDecimal
     * counts stay null.
     */
    @SerializedName("PendingVouchers")
    private long pendingVouchers;
    @SerializedName("Vouchers")
    private ArrayList<LoyaltyVoucher> vouchers;

    public ProductBonus() {
    }

    public ProductBonus(BigDecimal currentProductCount, BigDecimal targetProductCount, long pendingVouchers, ArrayList<LoyaltyVoucher> vouchers) {
        this.currentProductCount = currentProductCount;
        this.targetProductCount = targetProductCount;
        this.pendingVouchers = pendingVouchers;
        this.vouchers = vouchers;
    }

    /**
     * Replaces the whole list rather than appending to it; passing null leaves the group with no
     * vouchers.
     */
    public void addVouchers(ArrayList<LoyaltyVoucher> vouchers) {
        this.vouchers = vouchers;
    }

    public BigDecimal getCurrentProductCount() {
        return this.currentProductCount;
    }

    public long getPendingVouchers() {
        return this.pendingVouchers;
    }

    public BigDecimal getTargetProductCount() {
        return this.targetProductCount;
    }

    /**
     * Returns the held list itself, not a copy, which is what lets LoyaltyStatus order and tag
     * these vouchers in place.
     */
    public ArrayList<LoyaltyVoucher> getVouchers() {
        return this.vouchers;
    }

    public void setCurrentProductCount(BigDecimal currentProductCount) {
        this.currentProductCount = currentProductCount;
    }

    @Override
    public String toString() {
        return "ProductBonus{currentProductCount=" + this.currentProductCount + ", targetProductCount=" + this.targetProductCount + ", pendingVouchers=" + this.pendingVouchers + ", vouchers=" + this.vouchers + '}';
    }
}
