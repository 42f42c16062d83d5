/*
 * Pairs a sales point's numeric ID with its name through getters and setters, and toString prints
 * both.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class SalesPoint extends BaseObject {
    private static final long serialVersionUID = 8305707661461508349L;
    private long ID;
    private String Name;

    public long getID() {
        return this.ID;
    }

    public String getName() {
        return this.Name;
    }

    public void setID(long id) {
        this.ID = id;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String toString() {
        // Name is printed without quotes, so a null name appears as the bare word null.
        return "SalesPoint{ID=" + this.ID + ", Name=" + this.Name + '}';
    }
}
