/*
 * Ticket-count bonus progress that Gson reads: current and target ticket counts, a pending voucher
 * count, and the issued vouchers. LoyaltyStatus tags it with base type 1. Of the bonus groups, it
 * alone has setters for both its current and its target count.
 */
package ee.syrenor.base.dto.loyalty;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TicketBonus extends BaseLoyaltyBonus {

    private static final long serialVersionUID = -422918951046973923L;
    @SerializedName("CurrentTicketCount")
    private BigDecimal currentTicketCount;
    @SerializedName("TargetTicketCount")
    private BigDecimal targetTicketCount;
    /**
     * Primitive long, so it reads 0 when the key is missing, while the counts stay null.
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

    public BigDecimal getCurrentTicketCount() {
        return this.currentTicketCount;
    }

    public long getPendingVouchers() {
        return this.pendingVouchers;
    }

    public BigDecimal getTargetTicketCount() {
        return this.targetTicketCount;
    }

    /**
     * Returns the held list itself, so sorting or tagging through it changes this object.
     */
    public ArrayList<LoyaltyVoucher> getVouchers() {
        return this.vouchers;
    }

    public void setCurrentTicketCount(BigDecimal currentTicketCount) {
        this.currentTicketCount = currentTicketCount;
    }

    public void setTargetTicketCount(BigDecimal targetTicketCount) {
        this.targetTicketCount = targetTicketCount;
    }

    @Override
    public String toString() {
        return "TicketBonus{currentTicketCount=" + this.currentTicketCount + ", targetTicketCount=" + this.targetTicketCount + ", pendingVouchers=" + this.pendingVouchers + ", vouchers=" + this.vouchers + '}';
    }
}
