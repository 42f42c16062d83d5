/*
 * Holds the id and name of an auditorium, which can only be read through getters.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class TheatreAuditorium extends BaseObject {

    private static final long serialVersionUID = 3685665251474569327L;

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
        return "TheatreAuditorium{" + "ID=" + ID + ", Name='" + Name + '\'' + '}';
    }
}
