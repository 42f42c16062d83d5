/*
 * Groups theatres under an area that has its own id and name. The constructor stores the given
 * list itself, and getTheatres returns that same list, so changes made through either reference
 * show up in this object.
 */
package ee.syrenor.network.api.markus.dto;

import app.util2.Strings;

import ee.syrenor.base.dto.BaseObject;

import java.util.ArrayList;

public class TheatreArea extends BaseObject {

    private static final long serialVersionUID = 6182475675902275732L;

    private long ID;
    private String Name;

    /**
     * May be null when an instance comes from the no-argument constructor.
     */
    private ArrayList<ee.syrenor.network.api.markus.dto.Theatre> Theatres;

    public TheatreArea() {
    }

    public TheatreArea(long id, String name, ArrayList<ee.syrenor.network.api.markus.dto.Theatre> theatres) {
        ID = id;
        Name = name;
        Theatres = theatres;
    }

    public long getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public ArrayList<ee.syrenor.network.api.markus.dto.Theatre> getTheatres() {
        return Theatres;
    }

    /**
     * Takes an int that is widened into the long field, so ids outside the int range can't be set
     * through this method.
     */
    public void setID(int ID) {
        this.ID = ID;
    }

    @Override
    public String toString() {
        // Passes the list to Strings.sizeOrZero instead of printing each theatre, which keeps the
        // line short.
        return "TheatreArea{" + "ID=" + ID + ", Name='" + Name + '\'' +
                ", Theatres=" + Strings.sizeOrZero(Theatres) + '}';
    }
}
