/*
 * Holds the id and name of a unit, read only through getters.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class Unit extends BaseObject {

    private static final long serialVersionUID = -3125079337213751635L;

    private long ID;
    private String Name;

    public long getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    @Override
    public String toString() {
        // Name is wrapped in quotes, so null prints as 'null'.
        return "Unit{" + "ID=" + ID + ", Name='" + Name + '\'' + '}';
    }
}
