/*
 * Holds a seat price level's numeric ID and name, read through getters and printed by toString.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class SeatPriceLevel extends BaseObject {
    private static final long serialVersionUID = -3434063765450106447L;
    private long ID;
    private String Name;

    public long getID() {
        return this.ID;
    }

    public String getName() {
        return this.Name;
    }

    public String toString() {
        return "SeatPriceLevel{ID=" + this.ID + ", Name='" + this.Name + '\'' + '}';
    }
}
