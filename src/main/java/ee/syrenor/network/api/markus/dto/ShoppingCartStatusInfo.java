/*
 * Status of a shopping cart on the server: a numeric status code, a remote transaction ID and UTC
 * timestamps kept as strings. The named constants list the codes, and the boolean helpers sort a
 * status into committed, locked or failed.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class ShoppingCartStatusInfo extends BaseObject {
    public static final int STATUS_CANCELLED = 4;
    public static final int STATUS_COMMITED = 3;
    public static final int STATUS_EXPIRED = 5;
    public static final int STATUS_LOCKED = 2;
    public static final int STATUS_NONE = 0;
    public static final int STATUS_OPEN = 1;
    private static final long serialVersionUID = 5613041453487969502L;
    /**
     * The timestamps stay unparsed strings. Any date handling is up to the caller.
     */
    private String dttmExpiresUTC;
    private String dttmNowUTC;
    private String dttmUpdatedUTC;
    private long RemoteTransactionID;
    private int Status;

    public String getDttmExpiresUTC() {
        return this.dttmExpiresUTC;
    }

    public String getDttmNowUTC() {
        return this.dttmNowUTC;
    }

    public String getDttmUpdatedUTC() {
        return this.dttmUpdatedUTC;
    }

    public long getRemoteTransactionID() {
        return this.RemoteTransactionID;
    }

    public int getStatus() {
        return this.Status;
    }

    public boolean isCommited() {
        // The literal 3 is the same value as STATUS_COMMITED.
        return this.Status == 3;
    }

    public boolean isFailed() {
        // Cancelled (4) and expired (5) both count as failed. Open, locked, committed and none do
        // not.
        return this.Status == 5 || this.Status == 4;
    }

    public boolean isLocked() {
        return this.Status == 2;
    }

    public String toString() {
        return "ShoppingCartStatusInfo{RemoteTransactionID=" + this.RemoteTransactionID + ", Status=" + this.Status + ", dttmExpiresUTC='" + this.dttmExpiresUTC + '\'' + ", dttmNowUTC='" + this.dttmNowUTC + '\'' + ", dttmUpdatedUTC='" + this.dttmUpdatedUTC + '\'' + '}';
    }
}
