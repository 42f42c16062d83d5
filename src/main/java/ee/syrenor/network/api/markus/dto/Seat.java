/*
 * Describes one seat by ID and by seat and row labels, with an optional price level and layout
 * section. A seat is built either empty or from its ID and labels.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class Seat extends BaseObject {
    private static final long serialVersionUID = 9126812895991703331L;
    private LayoutSection LayoutSection;
    private PriceLevel PriceLevel;
    private long ID;
    private String RowLabel;
    private String SeatLabel;

    public Seat() {
    }

    /**
     * Leaves PriceLevel and LayoutSection null, and no setter for them exists here, so a seat
     * built this way carries only its ID and labels.
     */
    public Seat(long id, String seatLabel, String rowLabel) {
        this.ID = id;
        this.SeatLabel = seatLabel;
        this.RowLabel = rowLabel;
    }

    public long getID() {
        return this.ID;
    }

    public LayoutSection getLayoutSection() {
        return this.LayoutSection;
    }

    public PriceLevel getPriceLevel() {
        return this.PriceLevel;
    }

    public String getRowLabel() {
        return this.RowLabel;
    }

    public String getSeatLabel() {
        return this.SeatLabel;
    }

    public String toString() {
        // The nested price level and layout section print through their own toString, or as null
        // when unset.
        return "Seat{ID=" + this.ID + ", SeatLabel='" + this.SeatLabel + '\'' + ", RowLabel='" + this.RowLabel + '\'' + ", PriceLevel=" + this.PriceLevel + ", LayoutSection=" + this.LayoutSection + '}';
    }
}
