/*
 * Read-only snapshot of seat counts: total, available, available for reservation, reserved, sold
 * and blocked, each with a getter and printed in that order by toString.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class SeatAvailability extends BaseObject {
    private static final long serialVersionUID = 3367176865827651099L;
    /**
     * Every count is a primitive int, so a count missing from the data reads as 0, and nothing
     * here checks that the parts add up to Total.
     */
    private int Available;
    private int AvailableForReservation;
    private int Blocked;
    private int Reserved;
    private int Sold;
    private int Total;

    public int getAvailable() {
        return this.Available;
    }

    public int getAvailableForReservation() {
        return this.AvailableForReservation;
    }

    public int getBlocked() {
        return this.Blocked;
    }

    public int getReserved() {
        return this.Reserved;
    }

    public int getSold() {
        return this.Sold;
    }

    public int getTotal() {
        return this.Total;
    }

    public String toString() {
        return "SeatAvailability{Total=" + this.Total + ", Available=" + this.Available + ", AvailableForReservation=" + this.AvailableForReservation + ", Reserved=" + this.Reserved + ", Sold=" + this.Sold + ", Blocked=" + this.Blocked + '}';
    }
}
