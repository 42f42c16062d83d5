/*
 * Mutable bean linking one show to a transaction and its tickets: an identifier, the numeric
 * transaction id, a ticket count, the Show, the Transaction and the ticket list, each with a plain
 * getter and setter. TicketCount is stored on its own and is not derived from the size of Tickets,
 * and nothing here keeps the two in step. Until set, object fields read as null and the numeric
 * fields read as 0.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseObject;
import ee.syrenor.network.api.markus.dto.Show;
import ee.syrenor.network.api.markus.dto.Ticket;
import ee.syrenor.network.api.markus.dto.Transaction;

import java.util.ArrayList;

public class TransactionShow extends BaseObject {

        private static final long serialVersionUID = -5346277227343992537L;
        private String              ID;
        private long            TransactionID;
        private int             TicketCount;
        private Show                Show;
        private Transaction         Transaction;
        /**
         * The setter keeps the caller's list by reference, so later changes to that list show
         * through getTickets.
         */
        private ArrayList<Ticket>   Tickets;
    /**
     * Empty constructor
     */
    public TransactionShow() {
    }

    /**
     * Static accessor for the serialization version constant; it needs no instance.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getID() {
        return ID;
    }

    public Show getShow() {
        return Show;
    }

    public int getTicketCount() {
        return TicketCount;
    }

    public ArrayList<Ticket> getTickets() {
        return Tickets;
    }

    public Transaction getTransaction() {
        return Transaction;
    }

    public long getTransactionID() {
        return TransactionID;
    }

    public void setID(String iD) {
        this.ID = iD;
    }

    public void setShow(Show show) {
        this.Show = show;
    }

    public void setTicketCount(int ticketCount) {
        this.TicketCount = ticketCount;
    }

    public void setTickets(ArrayList<Ticket> tickets) {
        this.Tickets = tickets;
    }

    public void setTransaction(Transaction transaction) {
        this.Transaction = transaction;
    }

    public void setTransactionID(long transactionID) {
        this.TransactionID = transactionID;
    }

    @Override
    public String toString() {
        return "TransactionShow{" +
                "ID=" + ID +
                ", TransactionID=" + TransactionID +
                ", TicketCount=" + TicketCount +
                ", Show=" + Show +
                ", Transaction=" + Transaction +
                ", Tickets=" + Tickets +
                '}';
    }
}
