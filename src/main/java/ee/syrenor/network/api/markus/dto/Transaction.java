/*
 * Records a sales transaction: its id, accounting date, created and closed times as local and UTC
 * strings, barcode, invoice and confirmation numbers, the computer, sales person, customer and
 * sales point involved, and its tickets. Every field except Tickets has a setter, so the ticket
 * list can only be read. A Ticket can point back to its Transaction, which lets the two refer to
 * each other.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

import java.util.ArrayList;

public class Transaction extends BaseObject {

    private static final long serialVersionUID = -5689396759122468117L;

    private long ID;

    private String dtAccounting;
    private String dttmCreated;
    private String dttmCreatedUtc;
    private String dttmClosed;
    private String dttmClosedUtc;

    private String Barcode;

    /**
     * A numeric invoice number, while the confirmation number below is kept as a string.
     */
    private long InvoiceNumber;
    private String ConfirmationNumber;

    private Computer Computer;

    private SalesPerson SalesPerson;

    private CustomerPerson CustomerPerson;

    private SalesPoint SalesPoint;

    /**
     * There is no setter, so this list is only what the instance already holds. It may be null.
     */
    private ArrayList<ee.syrenor.network.api.markus.dto.Ticket> Tickets;

    public String getBarcode() {
        return Barcode;
    }

    public Computer getComputer() {
        return Computer;
    }

    public String getConfirmationNumber() {
        return ConfirmationNumber;
    }

    public CustomerPerson getCustomerPerson() {
        return CustomerPerson;
    }

    public String getDtAccounting() {
        return dtAccounting;
    }

    public String getDttmClosed() {
        return dttmClosed;
    }

    public String getDttmClosedUtc() {
        return dttmClosedUtc;
    }

    public String getDttmCreated() {
        return dttmCreated;
    }

    public String getDttmCreatedUtc() {
        return dttmCreatedUtc;
    }

    public long getID() {
        return ID;
    }

    public long getInvoiceNumber() {
        return InvoiceNumber;
    }

    public SalesPerson getSalesPerson() {
        return SalesPerson;
    }

    public SalesPoint getSalesPoint() {
        return SalesPoint;
    }

    /**
     * Returns the stored list itself, so changes made through it change this transaction.
     */
    public ArrayList<ee.syrenor.network.api.markus.dto.Ticket> getTickets() {
        return Tickets;
    }

    public void setBarcode(String barcode) {
        Barcode = barcode;
    }

    public void setComputer(Computer computer) {
        Computer = computer;
    }

    public void setConfirmationNumber(String confirmationNumber) {
        ConfirmationNumber = confirmationNumber;
    }

    public void setCustomerPerson(CustomerPerson customerPerson) {
        CustomerPerson = customerPerson;
    }

    public void setDtAccounting(String dtAccounting) {
        this.dtAccounting = dtAccounting;
    }

    public void setDttmClosed(String dttmClosed) {
        this.dttmClosed = dttmClosed;
    }

    public void setDttmClosedUtc(String dttmClosedUtc) {
        this.dttmClosedUtc = dttmClosedUtc;
    }

    public void setDttmCreated(String dttmCreated) {
        this.dttmCreated = dttmCreated;
    }

    public void setDttmCreatedUtc(String dttmCreatedUtc) {
        this.dttmCreatedUtc = dttmCreatedUtc;
    }

    public void setID(long ID) {
        this.ID = ID;
    }

    public void setInvoiceNumber(long invoiceNumber) {
        InvoiceNumber = invoiceNumber;
    }

    public void setSalesPerson(SalesPerson salesPerson) {
        SalesPerson = salesPerson;
    }

    public void setSalesPoint(SalesPoint salesPoint) {
        SalesPoint = salesPoint;
    }

    @Override
    public String toString() {
        // Tickets is left out. Ticket.toString prints its Transaction, so printing tickets here
        // would recurse without end, and end in StackOverflowError, whenever a ticket points back
        // to this transaction.
        return "Transaction{" + "ID=" + ID + ", dtAccounting='" + dtAccounting + '\'' +
                ", dttmCreated='" + dttmCreated + '\'' + ", dttmCreatedUtc='" + dttmCreatedUtc +
                '\'' + ", dttmClosed='" + dttmClosed + '\'' + ", dttmClosedUtc='" + dttmClosedUtc +
                '\'' + ", Barcode='" + Barcode + '\'' + ", InvoiceNumber=" + InvoiceNumber +
                ", ConfirmationNumber='" + ConfirmationNumber + '\'' + ", Computer=" + Computer +
                ", SalesPerson=" + SalesPerson + ", CustomerPerson=" + CustomerPerson +
                ", SalesPoint=" + SalesPoint + '}';
    }
}
