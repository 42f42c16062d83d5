/*
 * Holds one price option for a show: the ticket category, seat price level, loyalty program, tax,
 * gross and net amounts, and counts of how many can be sold or reserved. Other code can only read
 * it, because every member except toString is a getter. The display methods choose label text:
 * getDisplayType prefers the ticket category name and falls back to Name, while getDisplaySubtype
 * gives the seat price level name or null. getSubtypeId returns Long.MIN_VALUE in place of an id
 * when there is no seat price level.
 */
package ee.syrenor.network.api.markus.dto;

import android.content.Context;
import android.text.TextUtils;

import ee.syrenor.base.dto.BaseObject;
import ee.syrenor.base.dto.loyalty.LoyaltyProgram;

import java.math.BigDecimal;

public class ShowPrice extends BaseObject {

    /**
     * Java serialization rejects a stream whose stored value differs from this one, so change it
     * only to break compatibility with earlier serialized instances on purpose.
     */
    private static final long serialVersionUID = -8181720065300444904L;

    private long ID;
    private String Name;

    private boolean IsReservable;
    private boolean IsSellable;

    private int UsageScope;
    private int AvailableForSales;
    private int AvailableForReservation;
    private int MaxAvailableForSales;
    private int MaxAvailableForReservation;
    private int MaxLoyaltyQuantity;

    private int QuantityMultiplier;
    private int SortOrder;

    private TicketCategory TicketCategory;

    private SeatPriceLevel SeatPriceLevel;

    private LoyaltyProgram LoyaltyProgram;
    private long LoyaltyProgramMembershipID;

    /**
     * BigDecimal keeps amounts exact; compare them with compareTo, because equals also checks
     * scale and treats 5.0 and 5.00 as different.
     */
    private BigDecimal GrossPrice;
    private BigDecimal NetPrice;

    private ee.syrenor.network.api.markus.dto.Tax Tax;

    private int Selected;

    public int getAvailableForReservation() {
        return AvailableForReservation;
    }

    public int getAvailableForSales() {
        return AvailableForSales;
    }

    /**
     * The result depends only on SeatPriceLevel. It is null, not an empty string, when the level
     * is missing or its name is null or empty (TextUtils.isEmpty covers both), so callers must
     * null-check it.
     */
    public String getDisplaySubtype(Context context) {
        if (SeatPriceLevel != null && !TextUtils.isEmpty(SeatPriceLevel.getName()))
            return SeatPriceLevel.getName();

        return null;
    }

    /**
     * Falls back to Name when the category is missing or its name is empty. For example, a
     * category named "" gives Name, which may itself be null.
     */
    public String getDisplayType(Context context) {
        if (TicketCategory != null && !TextUtils.isEmpty(TicketCategory.getName()))
            return TicketCategory.getName();

        return Name;
    }

    public BigDecimal getGrossPrice() {
        return GrossPrice;
    }

    public long getID() {
        return ID;
    }

    public LoyaltyProgram getLoyaltyProgram() {
        return LoyaltyProgram;
    }

    public long getLoyaltyProgramMembershipID() {
        return LoyaltyProgramMembershipID;
    }

    public int getMaxAvailableForReservation() {
        return MaxAvailableForReservation;
    }

    public int getMaxAvailableForSales() {
        return MaxAvailableForSales;
    }

    public int getMaxLoyaltyQuantity() {
        return MaxLoyaltyQuantity;
    }

    public String getName() {
        return Name;
    }

    public BigDecimal getNetPrice() {
        return NetPrice;
    }

    public int getQuantityMultiplier() {
        return QuantityMultiplier;
    }

    public SeatPriceLevel getSeatPriceLevel() {
        return SeatPriceLevel;
    }

    public int getSelected() {
        return Selected;
    }

    public int getSortOrder() {
        return SortOrder;
    }

    public long getSubtypeId() {
        // Long.MIN_VALUE marks a missing seat price level, so callers can compare ids without a
        // null check. Two prices that both lack a level both give MIN_VALUE and compare as equal.
        return SeatPriceLevel != null ? SeatPriceLevel.getID() : Long.MIN_VALUE;
    }

    public ee.syrenor.network.api.markus.dto.Tax getTax() {
        return Tax;
    }

    public TicketCategory getTicketCategory() {
        return TicketCategory;
    }

    public int getUsageScope() {
        return UsageScope;
    }

    public boolean isReservable() {
        return IsReservable;
    }

    public boolean isSellable() {
        return IsSellable;
    }

    @Override
    public String toString() {
        // Nested objects are printed through their own toString, and null fields print as "null".
        return "ShowPrice{" + "ID=" + ID + ", Name='" + Name + '\'' + ", IsReservable=" +
                IsReservable + ", IsSellable=" + IsSellable + ", UsageScope=" + UsageScope +
                ", AvailableForSales=" + AvailableForSales + ", AvailableForReservation=" +
                AvailableForReservation + ", MaxAvailableForSales=" + MaxAvailableForSales +
                ", MaxAvailableForReservation=" + MaxAvailableForReservation + ", MaxLoyaltyQuantity=" +
                MaxLoyaltyQuantity + ", QuantityMultiplier=" + QuantityMultiplier + ", SortOrder=" +
                SortOrder + ", TicketCategory=" + TicketCategory + ", SeatPriceLevel=" +
                SeatPriceLevel + ", LoyaltyProgram=" + LoyaltyProgram +
                ", LoyaltyProgramMembershipID=" + LoyaltyProgramMembershipID + ", GrossPrice=" +
                GrossPrice + ", NetPrice=" + NetPrice + ", Tax=" + Tax + ", Selected=" + Selected +
                '}';
    }
}
