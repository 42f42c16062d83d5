/*
 * Holds the id and name of one theatre. TheatreArea keeps a list of these.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class Theatre extends BaseObject {

    private static final long serialVersionUID = 6623135340077529280L;

    /**
     * This id is an int, while TheatreArea and TheatreAuditorium use long.
     */
    private int ID;
    private String Name;

    /**
     * Leaves ID at 0 and Name null until something fills them.
     */
    public Theatre() {
    }

    public Theatre(int id, String name) {
        ID = id;
        Name = name;
    }

    public int getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    @Override
    public String toString() {
        return "Theatre{" + "ID=" + ID + ", Name='" + Name + '\'' + '}';
    }
}
