/*
 * Describes one issued ticket: its barcode, owning transaction, status codes, category, prices,
 * tax, seat, message and show. Unlike most classes here, it has setters for nearly every field, so
 * it can be built up step by step, for example starting from the constructor that sets only ID and
 * seat. removeBarcodeChecksum drops the last character of any barcode, and
 * getBarcodeWithoutCheckssum applies it to this ticket's Barcode.
 */
package ee.syrenor.network.api.markus.dto;

import android.text.TextUtils;

import ee.syrenor.base.dto.BaseObject;

import java.math.BigDecimal;

public class Ticket extends BaseObject {

    private static final long serialVersionUID = -4223155268388039017L;

    private long ID;

    private String Barcode;

    private ee.syrenor.network.api.markus.dto.Transaction Transaction;

    private int Status;
    private int ValidationStatus;

    private TicketCategory TicketCategory;

    private BigDecimal GrossPrice;
    private BigDecimal NetPrice;

    private Tax Tax;

    private ee.syrenor.network.api.markus.dto.Seat Seat;

    private String TicketMessage;
    /**
     * ShowID and Show are set separately, and nothing keeps the id in agreement with the object.
     */
    private int ShowID;

    private Show Show;

    public Ticket() {
    }

    /**
     * Sets only ID and seat. Every other reference field stays null and each int stays 0 until a
     * setter runs.
     */
    public Ticket(long ID, ee.syrenor.network.api.markus.dto.Seat seat) {
        this.ID = ID;
        Seat = seat;
    }

    /**
     * Removes exactly one trailing character whatever it is, and nothing checks that it really is
     * a checksum. For example, "123456" becomes "12345" and "7" becomes "". Null and empty input
     * come back unchanged, which avoids substring(0, -1) throwing.
     */
    public static String removeBarcodeChecksum(String barcode) {
        if (TextUtils.isEmpty(barcode))
            return barcode;

        return barcode.substring(0, barcode.length() - 1);
    }

    public String getBarcode() {
        return Barcode;
    }

    /**
     * Computed on each call from the current Barcode, so it follows setBarcode.
     */
    public String getBarcodeWithoutCheckssum() {
        return removeBarcodeChecksum(Barcode);
    }

    public BigDecimal getGrossPrice() {
        return GrossPrice;
    }

    public long getID() {
        return ID;
    }

    public BigDecimal getNetPrice() {
        return NetPrice;
    }

    public ee.syrenor.network.api.markus.dto.Seat getSeat() {
        return Seat;
    }

    public Show getShow() {
        return Show;
    }

    public int getShowID() {
        return ShowID;
    }

    public int getStatus() {
        return Status;
    }

    public Tax getTax() {
        return Tax;
    }

    public TicketCategory getTicketCategory() {
        return TicketCategory;
    }

    public String getTicketMessage() {
        return TicketMessage;
    }

    public ee.syrenor.network.api.markus.dto.Transaction getTransaction() {
        return Transaction;
    }

    public int getValidationStatus() {
        return ValidationStatus;
    }

    public void setBarcode(String barcode) {
        Barcode = barcode;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public void setSeat(ee.syrenor.network.api.markus.dto.Seat seat) {
        Seat = seat;
    }

    public void setShow(Show show) {
        Show = show;
    }

    public void setShowID(int showID) {
        ShowID = showID;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public void setTax(Tax tax) {
        Tax = tax;
    }

    public void setTicketCategory(ee.syrenor.network.api.markus.dto.TicketCategory ticketCategory) {
        TicketCategory = ticketCategory;
    }

    public void setTicketMessage(String ticketMessage) {
        TicketMessage = ticketMessage;
    }

    public void setTransaction(ee.syrenor.network.api.markus.dto.Transaction transaction) {
        Transaction = transaction;
    }

    public void setValidationStatus(int validationStatus) {
        ValidationStatus = validationStatus;
    }

    @Override
    public String toString() {
        // Prints the Transaction in full. Transaction's own string leaves out its tickets, so this
        // does not loop back to the ticket.
        return "Ticket{" + "ID=" + ID + ", Barcode='" + Barcode + '\'' +
                ", Transaction=" + Transaction + ", Status=" + Status +
                ", ValidationStatus=" + ValidationStatus + ", TicketCategory=" + TicketCategory +
                ", GrossPrice=" + GrossPrice + ", NetPrice=" + NetPrice + ", Tax=" + Tax +
                ", Seat=" + Seat + ", TicketMessage='" + TicketMessage + '\'' + ", ShowID=" +
                ShowID + ", Show=" + Show + '}';
    }
}
