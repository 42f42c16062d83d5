/*
 * Names a tax by id and holds its rate. ShowPrice and Ticket each hold one of these.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

import java.math.BigDecimal;

public class Tax extends BaseObject {

    private static final long serialVersionUID = 6839019042918426405L;

    private long ID;
    private String Name;

    /**
     * Compare rates with compareTo rather than equals, because equals also checks scale: 0.20 and
     * 0.2 are not equal.
     */
    private BigDecimal rate;

    public long getID() {
        return ID;
    }

    public String getName() {
        return Name;
    }

    public BigDecimal getRate() {
        return rate;
    }

    @Override
    public String toString() {
        return "Tax{" + "ID=" + ID + ", Name='" + Name + '\'' + ", rate=" + rate + '}';
    }
}
