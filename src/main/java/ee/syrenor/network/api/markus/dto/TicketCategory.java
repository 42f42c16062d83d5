/*
 * Holds the id, name and public description of a ticket category. ShowPrice.getDisplayType shows
 * this Name when it is not empty.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class TicketCategory extends BaseObject {

    private static final long serialVersionUID = 167043239424230651L;

    private long ID;
    private String Name;
    private String PublicDescription;

    public long getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public String getPublicDescription() {
        return PublicDescription;
    }

    @Override
    public String toString() {
        // Both string fields are wrapped in quotes, so null prints as 'null'.
        return "TicketCategory{" + "ID=" + ID + ", Name='" + Name + '\'' + ", PublicDescription='" +
                PublicDescription + '\'' + '}';
    }
}
