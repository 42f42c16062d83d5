/*
 * One ticket line for a cart request: a show price ID, an amount, a loyalty membership ID and a
 * layout section ID. Only the amount can change after construction.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class ShoppingCartTicketItem extends BaseObject {
    private static final long serialVersionUID = 356777573802959082L;
    private int Amount;
    private long LayoutSectionID;
    private long LoyaltyProgramMembershipID;
    private long ShowPriceID;

    /**
     * Leaves all four fields at 0.
     */
    public ShoppingCartTicketItem() {
    }

    /**
     * Stores the four values as given, without checking them. A 0 ID stays 0.
     */
    public ShoppingCartTicketItem(long showPriceID, int amount, long loyaltyProgramMembershipId, long layoutSectionId) {
        this.ShowPriceID = showPriceID;
        this.Amount = amount;
        this.LoyaltyProgramMembershipID = loyaltyProgramMembershipId;
        this.LayoutSectionID = layoutSectionId;
    }

    /**
     * Returns the same value as the serialVersionUID field. If that field changes, this literal
     * must change with it.
     */
    public static long getSerialVersionUID() {
        return 356777573802959082L;
    }

    public int getAmount() {
        return this.Amount;
    }

    public long getLayoutSectionID() {
        return this.LayoutSectionID;
    }

    public long getLoyaltyProgramMembershipID() {
        return this.LoyaltyProgramMembershipID;
    }

    public long getShowPriceID() {
        return this.ShowPriceID;
    }

    /**
     * The only setter, so the amount can be changed while the price, membership and section IDs
     * stay fixed.
     */
    public void setAmount(int amount) {
        this.Amount = amount;
    }

    public String toString() {
        return "ShoppingCartTicketItem{ShowPriceID=" + this.ShowPriceID + ", Amount=" + this.Amount + ", LoyaltyProgramMembershipID=" + this.LoyaltyProgramMembershipID + ", LayoutSectionID=" + this.LayoutSectionID + '}';
    }
}
