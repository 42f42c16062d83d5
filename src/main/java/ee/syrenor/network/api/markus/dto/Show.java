/*
 * Models one show: its IDs, start and end times as strings, location, details, seat availability,
 * event, images, sections and a ticket list with a count. The add methods add tickets to the list
 * and keep TicketCount equal to its size. The query helpers walk the nested location and details
 * objects and return null when any link is missing.
 */
package ee.syrenor.network.api.markus.dto;

import android.text.TextUtils;

import ee.syrenor.base.dto.BaseObject;

import java.util.ArrayList;
import java.util.Iterator;

public class Show extends BaseObject {
    public static final String[] HALL_NAME_PREFIXES = {"Saal", "Hall", "Экран"};
    private static final long serialVersionUID = 6328224870516979559L;
    private long EventID;
    private long ID;
    private ArrayList<LayoutSection> Sections;
    private ShowSalesInfo SalesInfo;
    private SeatAvailability SeatAvailability;
    private Details Details;
    private Event Event;
    private Location Location;
    private ArrayList<Image> Images;
    private ArrayList<Ticket> Tickets;
    private String dtAccounting;
    private String dttmShowEnd;
    private String dttmShowEndUtc;
    private String dttmShowStart;
    private String dttmShowStartUtc;
    private int TicketCount;

    /**
     * Makes a shallow copy: lists and nested objects are shared references, so adding tickets to
     * the copy's existing list also changes the source's list.
     */
    public Show(Show show) {
        this.ID = show.ID;
        this.EventID = show.EventID;
        this.dtAccounting = show.dtAccounting;
        this.dttmShowStart = show.dttmShowStart;
        this.dttmShowStartUtc = show.dttmShowStartUtc;
        this.dttmShowEnd = show.dttmShowEnd;
        this.dttmShowEndUtc = show.dttmShowEndUtc;
        this.Location = show.Location;
        this.Details = show.Details;
        this.SeatAvailability = show.SeatAvailability;
        this.Event = show.Event;
        this.Images = show.Images;
        this.SalesInfo = show.SalesInfo;
        this.TicketCount = show.TicketCount;
        this.Tickets = show.Tickets;
        this.Sections = show.Sections;
    }

    public void Show() {

    }

    /**
     * Creates the list the first time a ticket is added, then sets TicketCount to the list size.
     * For example, a null list followed by one add gives a count of 1.
     */
    public void addTicket(Ticket ticket) {
        if (this.Tickets == null) {
            this.Tickets = new ArrayList<>();
        }
        this.Tickets.add(ticket);
        this.TicketCount = this.Tickets.size();
    }

    /**
     * Matches tickets only by ID. A ticket whose ID is already present, including one added
     * earlier in the same call, is skipped. A null newTickets throws NullPointerException from the
     * for-each loop.
     */
    public void addTicketsIfNotExists(ArrayList<Ticket> newTickets) {
        for (Ticket newTicket : newTickets) {
            if (!containsTicketWithId(newTicket.getID())) {
                addTicket(newTicket);
            }
        }
    }

    /**
     * Scans the list in order and returns at the first ID match. A null list gives false.
     */
    public boolean containsTicketWithId(long id) {
        if (this.Tickets == null) {
            return false;
        }
        Iterator<Ticket> it = this.Tickets.iterator();
        while (it.hasNext()) {
            if (it.next().getID() == id) {
                return true;
            }
        }
        return false;
    }

    public Details getDetails() {
        return this.Details;
    }

    public String getDtAccounting() {
        return this.dtAccounting;
    }

    public String getDttmShowEnd() {
        return this.dttmShowEnd;
    }

    public String getDttmShowEndUtc() {
        return this.dttmShowEndUtc;
    }

    public String getDttmShowStart() {
        return this.dttmShowStart;
    }

    public String getDttmShowStartUtc() {
        return this.dttmShowStartUtc;
    }

    public Event getEvent() {
        return this.Event;
    }

    public long getEventID() {
        return this.EventID;
    }

    /**
     * Returns null when the location, auditorium or auditorium name is missing, or when the name
     * is empty, so callers never get an empty string.
     */
    public String getHallName() {
        Location location = this.Location;
        if (location == null || location.getTheatreAuditorium() == null || TextUtils.isEmpty(location.getTheatreAuditorium().getName())) {
            return null;
        }
        return location.getTheatreAuditorium().getName();
    }

    public long getID() {
        return this.ID;
    }

    public ArrayList<Image> getImages() {
        return this.Images;
    }

    public Location getLocation() {
        return this.Location;
    }

    public String getPresentationMethodAndSpokenLanguageName() {
        if (getDetails() != null) {
            return getDetails().getPresentationMethodAndSpokenLanguageName();
        }
        return null;
    }

    public ShowSalesInfo getSalesInfo() {
        return this.SalesInfo;
    }

    public SeatAvailability getSeatAvailability() {
        return this.SeatAvailability;
    }

    public ArrayList<LayoutSection> getSections() {
        return this.Sections;
    }

    public Language getSpokenLanguage() {
        if (this.Details == null) {
            return null;
        }
        return getDetails().getSpokenLanguage();
    }

    /**
     * Unlike getHallName, this does not check for an empty name, so an empty theatre name is
     * returned as it is.
     */
    public String getTheatreName() {
        Location location = this.Location;
        if (location == null || location.getTheatre() == null) {
            return null;
        }
        return location.getTheatre().getName();
    }

    public int getTicketCount() {
        return this.TicketCount;
    }

    public ArrayList<Ticket> getTickets() {
        return this.Tickets;
    }

    public boolean hasSeatAvailability() {
        return this.SeatAvailability != null;
    }

    public boolean is3D() {
        // True only when the details and presentation method exist and the method's ID is 2. Any
        // missing link gives false.
        return this.Details != null && this.Details.getPresentationMethod() != null && this.Details.getPresentationMethod().getID() == 2;
    }

    public void setEvents(Event event) {
        this.Event = event;
    }

    public void setID(long id) {
        this.ID = id;
    }

    public void setImages(ArrayList<Image> images) {
        this.Images = images;
    }

    /**
     * Sets the count on its own, so it can differ from the size of the ticket list.
     */
    public void setTicketCount(int ticketCount) {
        this.TicketCount = ticketCount;
    }

    /**
     * Replaces the list without updating TicketCount, so the caller must call setTicketCount to
     * keep the two in step.
     */
    public void setTickets(ArrayList<Ticket> tickets) {
        this.Tickets = tickets;
    }

    public String toString() {
        // Includes every nested object and list, so the output grows with the number of tickets
        // and sections.
        return "Show{ID=" + this.ID + ", EventID=" + this.EventID + ", dtAccounting='" + this.dtAccounting + '\'' + ", dttmShowStart='" + this.dttmShowStart + '\'' + ", dttmShowStartUtc='" + this.dttmShowStartUtc + '\'' + ", dttmShowEnd='" + this.dttmShowEnd + '\'' + ", dttmShowEndUtc='" + this.dttmShowEndUtc + '\'' + ", Location=" + this.Location + ", Details=" + this.Details + ", SeatAvailability=" + this.SeatAvailability + ", Event=" + this.Event + ", Images=" + this.Images + ", SalesInfo=" + this.SalesInfo + ", TicketCount=" + this.TicketCount + ", Tickets=" + this.Tickets + ", Sections=" + this.Sections + '}';
    }
}
