/*
 * Models a shopping cart: its identifiers, timestamps as strings, lines, payments, show prices,
 * sums and status. Most fields are read-only, and only RemainingSum has a setter. hasLines and
 * isValid look at the lines and sums to decide whether the cart's money fields are complete enough
 * to use.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ShoppingCart extends BaseObject {
    private static final long serialVersionUID = -8993539729749859418L;
    private String Barcode;
    private CustomerPerson CustomerPerson;
    private String Description;
    private String GUID;
    private BigDecimal GrossSum;
    /**
     * May be null when the cart has no lines, so use hasLines rather than calling size on the
     * result of getLines.
     */
    private ArrayList<Line> Lines;
    private BigDecimal NetSum;
    /**
     * Starts as an empty list, so getPayments returns an empty list rather than null unless the
     * field is later replaced.
     */
    private ArrayList<ShoppingCartPayment> Payments = new ArrayList<>();
    private PurchaseConfirmation PurchaseConfirmation;
    private String Reference;
    private BigDecimal RemainingSum;
    private ArrayList<ShowPrice> ShowPrices;
    private StatusInfo StatusInfo;
    private int Type;
    private String dtAccounting;
    private String dttmCreated;
    private String dttmCreatedUTC;

    public String getBarcode() {
        return this.Barcode;
    }

    public CustomerPerson getCustomerPerson() {
        return this.CustomerPerson;
    }

    public String getDescription() {
        return this.Description;
    }

    public String getDtAccounting() {
        return this.dtAccounting;
    }

    public String getDttmCreated() {
        return this.dttmCreated;
    }

    public String getDttmCreatedUTC() {
        return this.dttmCreatedUTC;
    }

    public String getGUID() {
        return this.GUID;
    }

    public BigDecimal getGrossSum() {
        // Turns a null GrossSum into BigDecimal.ZERO for callers. isValid reads the field directly
        // instead, so it can still tell a missing sum from a zero one.
        return this.GrossSum == null ? BigDecimal.ZERO : this.GrossSum;
    }

    public ArrayList<Line> getLines() {
        return this.Lines;
    }

    public BigDecimal getNetSum() {
        // Unlike getGrossSum, this returns null when NetSum is unset.
        return this.NetSum;
    }

    public ArrayList<ShoppingCartPayment> getPayments() {
        return this.Payments;
    }

    public PurchaseConfirmation getPurchaseConfirmation() {
        return this.PurchaseConfirmation;
    }

    public String getReference() {
        return this.Reference;
    }

    public BigDecimal getRemainingSum() {
        return this.RemainingSum;
    }

    public ArrayList<ShowPrice> getShowPrices() {
        return this.ShowPrices;
    }

    public StatusInfo getStatusInfo() {
        return this.StatusInfo;
    }

    public int getType() {
        return this.Type;
    }

    public boolean hasLines() {
        // True only when Lines is non-null and holds at least one entry. A null list and an empty
        // list both give false.
        return this.Lines != null && this.Lines.size() > 0;
    }

    /**
     * A cart is invalid only when it has lines but lacks GrossSum or RemainingSum. Every other
     * case passes.
     */
    public boolean isValid() {
        // Reference comparison with ZERO on the field itself, so a null GrossSum is not taken for
        // the ZERO constant; a parsed 0 or 0.00 is another instance and falls through.
        if ((this.GrossSum != null && BigDecimal.ZERO == this.GrossSum)) {
            return true;
        }
        // For example, a cart with two lines, GrossSum 10.00 and RemainingSum null gives false.
        // The same cart with no lines gives true, because hasLines short-circuits the sum check.
        if (hasLines() && (this.GrossSum == null || this.RemainingSum == null)) {
            return false;
        }
        return true;
    }

    public void setRemainingSum(BigDecimal remainingSum) {
        this.RemainingSum = remainingSum;
    }

    public String toString() {
        // Prints only the GUID, so the lines, payments and sums do not appear in logs.
        return "ShoppingCart{GUID='" + this.GUID + '\'' + '}';
    }
}
