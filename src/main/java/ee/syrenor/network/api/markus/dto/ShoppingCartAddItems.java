/*
 * Request body for adding tickets to a cart for one show. It is built once from a show ID and a
 * list of ticket items and is read-only afterwards.
 */
package ee.syrenor.network.api.markus.dto;

import app.util2.Strings;

import ee.syrenor.base.dto.BaseObject;

import java.util.ArrayList;

public class ShoppingCartAddItems extends BaseObject {
    private static final long serialVersionUID = 2294082646772737163L;
    private long ShowID;
    private ArrayList<ShoppingCartTicketItem> Tickets;

    public ShoppingCartAddItems(long showId, ArrayList<ShoppingCartTicketItem> tickets) {
        this.ShowID = showId;
        this.Tickets = tickets;
    }

    public long getShowID() {
        return this.ShowID;
    }

    public ArrayList<ShoppingCartTicketItem> getTickets() {
        return this.Tickets;
    }

    public String toString() {
        // Passes the ticket list to Strings.sizeOrZero instead of printing each ticket item.
        return "ShoppingCartAddItem{ShowID=" + this.ShowID + ", Tickets=" + Strings.sizeOrZero(this.Tickets) + '}';
    }
}
