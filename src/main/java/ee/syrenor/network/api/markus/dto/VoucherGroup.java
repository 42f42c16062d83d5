/*
 * Carries one voucher group's data as a Discount. getCode and getDisplayName both return the group
 * caption rather than any individual voucher code, and getDiscountType turns the Scope number into
 * a discount type. The other members are plain accessors over the fields, plus a counter that
 * callers can set directly or raise by one. toString prints every field, so one call can dump the
 * whole group to a log.
 */
package ee.syrenor.network.api.markus.dto;

import java.math.BigDecimal;

public class VoucherGroup extends Discount {

    /**
     * Scope values read by getDiscountType; only E_MONEY and SINGLE_TICKET map to non-zero
     * discount types.
     */
    public static final int SCOPE_UNKNOWN = 0;
    public static final int SCOPE_E_MONEY = 1;
    public static final int SCOPE_SINGLE_TICKET = 2;
    /**
     * Not handled by {@link #getDiscountType()}, so it is treated as unknown.
     */
    @SuppressWarnings("unused")
    public static final int SCOPE_SINGLE_PRODUCT = 3;

    private static final long serialVersionUID = -8620427769606539031L;

    protected String BottomMessage;
    protected String Caption;
    protected BigDecimal DisplayValue;
    protected String dtExpiration;
    protected Event Event;
    protected long ID;
    protected BigDecimal MaxValue;
    protected BigDecimal MinValue;
    protected String PrimaryMessage;
    /**
     * Raw scope number as it was set. It is kept even when it matches none of the SCOPE_
     * constants, and getDiscountType then reports 0.
     */
    protected int Scope;
    protected int Type;
    /**
     * Starts at 0 as an int field default and changes only through setVoucherCount or
     * incrementVoucherCount.
     */
    protected int VoucherCount;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getBottomMessage() {
        return BottomMessage;
    }

    public String getCatption() {
        return Caption;
    }

    @Override
    public String getCode() {
        // Return group name, not some (unknown) individual code.
        return Caption;
    }

    @Override
    public int getDiscountType() {
        // Maps scope to discount type one to one for the two supported scopes. Scope 1 gives 1 and
        // Scope 2 gives 2, while Scope 3 (SINGLE_PRODUCT), 0 or any other value such as 7 falls
        // through to 0.
        switch (Scope) {
            case SCOPE_E_MONEY:
                return 1;

            case SCOPE_SINGLE_TICKET:
                return 2;
        }

        // Scope was SCOPE_UNKNOWN or an unsupported one.
        return 0;
    }

    /**
     * Delegates to getCode, so a subclass that overrides getCode also changes the display name.
     */
    @Override
    public String getDisplayName() {
        return getCode();
    }

    public BigDecimal getDisplayValue() {
        return DisplayValue;
    }

    public String getDtExpiration() {
        return dtExpiration;
    }

    public Event getEvent() {
        return Event;
    }

    public long getID() {
        return ID;
    }

    public BigDecimal getMaxValue() {
        return MaxValue;
    }

    public BigDecimal getMinValue() {
        return MinValue;
    }

    public String getPrimaryMessage() {
        return PrimaryMessage;
    }

    /**
     * @return One of {@link #SCOPE_UNKNOWN}, {@link #SCOPE_E_MONEY}, {@link #SCOPE_SINGLE_TICKET},
     * {@link #SCOPE_SINGLE_PRODUCT} or any other value.
     * @see #getType()
     */
    public int getScope() {
        return Scope;
    }

    /**
     * @see #getScope()
     */
    public int getType() {
        return Type;
    }

    public int getVoucherCount() {
        return VoucherCount;
    }

    /**
     * Plain int increment with no bound. Past Integer.MAX_VALUE it wraps to a negative count, as
     * Java int arithmetic does.
     */
    @SuppressWarnings("unused")
    public void incrementVoucherCount() {
        VoucherCount++;
    }

    /**
     * @param bottomMessage The friendly message.
     */
    public void setBottomMessage(String bottomMessage) {
        BottomMessage = bottomMessage;
    }

    public void setCatption(String catption) {
        Caption = catption;
    }

    @SuppressWarnings("unused")
    public void setDisplayValue(BigDecimal displayValue) {
        DisplayValue = displayValue;
    }

    @SuppressWarnings("unused")
    public void setDtExpiration(String dtExpiration) {
        this.dtExpiration = dtExpiration;
    }

    @SuppressWarnings("unused")
    public void setEvent(Event event) {
        Event = event;
    }

    public void setID(long id) {
        ID = id;
    }

    @SuppressWarnings("unused")
    public void setMaxValue(BigDecimal maxValue) {
        MaxValue = maxValue;
    }

    @SuppressWarnings("unused")
    public void setMinValue(BigDecimal minValue) {
        MinValue = minValue;
    }

    @SuppressWarnings("unused")
    public void setPrimaryMessage(String primaryMessage) {
        PrimaryMessage = primaryMessage;
    }

    /**
     * @param scope The scope of the voucher.
     * @see #SCOPE_E_MONEY
     * @see #SCOPE_SINGLE_TICKET
     * @see #SCOPE_UNKNOWN
     */
    public void setScope(int scope) {
        Scope = scope;
    }

    public void setType(int type) {
        Type = type;
    }

    @SuppressWarnings("unused")
    public void setVoucherCount(int voucherCount) {
        VoucherCount = voucherCount;
    }

    /**
     * Event is printed through its own toString, and null fields appear as the text null.
     */
    @Override
    public String toString() {
        return "VoucherGroup{" +
                "ID=" + ID +
                ", Caption='" + Caption + '\'' +
                ", PrimaryMessage='" + PrimaryMessage + '\'' +
                ", BottomMessage='" + BottomMessage + '\'' +
                ", Scope=" + Scope +
                ", Type=" + Type +
                ", dtExpiration='" + dtExpiration + '\'' +
                ", Event=" + Event +
                ", MinValue=" + MinValue +
                ", MaxValue=" + MaxValue +
                ", DisplayValue=" + DisplayValue +
                ", VoucherCount=" + VoucherCount +
                '}';
    }

}
