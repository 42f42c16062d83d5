/*
 * Holds a salesperson's numeric ID and name parts through plain getters and setters, and toString
 * prints the ID first, then the full, first and last names.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class SalesPerson extends BaseObject {
    private static final long serialVersionUID = -3410429304919562761L;
    private String FirstName;
    private String FullName;
    /**
     * Primitive long, so an ID that was never set reads as 0 rather than null.
     */
    private long ID;
    private String LastName;

    public String getFirstName() {
        return this.FirstName;
    }

    public String getFullName() {
        return this.FullName;
    }

    public long getID() {
        return this.ID;
    }

    public String getLastName() {
        return this.LastName;
    }

    public void setFirstName(String firstName) {
        this.FirstName = firstName;
    }

    /**
     * FullName is stored on its own, and setting the first or last name does not rebuild it, so
     * callers must keep the three names consistent themselves.
     */
    public void setFullName(String fullName) {
        this.FullName = fullName;
    }

    public void setID(long id) {
        this.ID = id;
    }

    public void setLastName(String lastName) {
        this.LastName = lastName;
    }

    public String toString() {
        return "SalesPerson{ID=" + this.ID + ", FullName='" + this.FullName + '\'' + ", FirstName='" + this.FirstName + '\'' + ", LastName='" + this.LastName + '\'' + '}';
    }
}
