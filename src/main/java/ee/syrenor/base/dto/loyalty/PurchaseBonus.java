/*
 * Spend-based bonus progress that Gson reads: current and target sums, a pending voucher count,
 * and the issued vouchers. LoyaltyStatus tags it with base type 0.
 */
package ee.syrenor.base.dto.loyalty;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PurchaseBonus extends BaseLoyaltyBonus {
    private static final long serialVersionUID = -7947089657300625886L;
    @SerializedName("CurrentSum")
    private BigDecimal currentSum;
    @SerializedName("TargetSum")
    private BigDecimal targetSum;
    /**
     * Primitive long, so it reads 0 when the key is missing, unlike the sums, which stay null.
     */
    @SerializedName("PendingVouchers")
    private long pendingVouchers;
    @SerializedName("Vouchers")
    private ArrayList<LoyaltyVoucher> vouchers;

    /**
     * Replaces the list instead of appending; null clears it.
     */
    public void addVouchers(ArrayList<LoyaltyVoucher> vouchers) {
        this.vouchers = vouchers;
    }

    public BigDecimal getCurrentSum() {
        return this.currentSum;
    }

    public long getPendingVouchers() {
        return this.pendingVouchers;
    }

    public BigDecimal getTargetSum() {
        return this.targetSum;
    }

    /**
     * Returns the held list itself, so sorting or tagging through it changes this object.
     */
    public ArrayList<LoyaltyVoucher> getVouchers() {
        return this.vouchers;
    }

    public void setCurrentSum(BigDecimal currentSum) {
        this.currentSum = currentSum;
    }

    @Override
    public String toString() {
        return "PurchaseBonus{currentSum=" + this.currentSum + ", targetSum=" + this.targetSum + ", pendingVouchers=" + this.pendingVouchers + ", vouchers=" + this.vouchers + '}';
    }
}
