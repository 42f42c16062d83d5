/*
 * Reports the state of a remote transaction: its id, an int status code, and UTC times for expiry,
 * the server's current time and the last update. All three times are kept as unparsed strings.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class StatusInfo extends BaseObject {

    private static final long serialVersionUID = 2161703136315134765L;

    private long RemoteTransactionID;
    private int Status;

    private String dttmExpiresUTC;
    /**
     * Both times come from the same record, so comparing dttmExpiresUTC with this value gives the
     * time left without depending on the device clock.
     */
    private String dttmNowUTC;
    private String dttmUpdatedUTC;

    public String getDttmExpiresUTC() {
        return dttmExpiresUTC;
    }

    public String getDttmNowUTC() {
        return dttmNowUTC;
    }

    public String getDttmUpdatedUTC() {
        return dttmUpdatedUTC;
    }

    public long getRemoteTransactionID() {
        return RemoteTransactionID;
    }

    public int getStatus() {
        return Status;
    }

    @Override public String toString() {
        return "StatusInfo{" + "RemoteTransactionID=" + RemoteTransactionID + ", Status=" + Status +
                ", dttmExpiresUTC='" + dttmExpiresUTC + '\'' + ", dttmNowUTC='" + dttmNowUTC +
                '\'' + ", dttmUpdatedUTC='" + dttmUpdatedUTC + '\'' + '}';
    }
}
