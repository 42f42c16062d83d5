/*
 * Carries the sales and reservation rules for a show: whether it can be sold or reserved or has
 * special timing, a status message for each, and start and end times for sales, reservations and
 * gate entry. Each time is held twice, as a local string and a Utc string. Nothing here parses the
 * times, so parsing and time-zone handling are left to callers. The flags are boxed Booleans, so
 * each one can be null when the value is absent.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class ShowSalesInfo extends BaseObject {

    private static final long serialVersionUID = -3591656368116136574L;

    /**
     * A null here means no value. Unboxing it directly, as in if (info.getIsSellable()), throws
     * NullPointerException, so check for null first.
     */
    private Boolean IsSellable;
    private Boolean IsReservable;
    private Boolean IsSpecialTiming;
    private SalesStatusMessage SalesStatusMessage;
    private ReservationStatusMessage ReservationStatusMessage;

    /**
     * Each time has a Utc twin below. The two are stored independently, and nothing checks that
     * they describe the same instant.
     */
    private String dttmShowSalesStart;
    private String dttmShowSalesStartUtc;
    private String dttmShowSalesEnd;
    private String dttmShowSalesEndUtc;
    private String dttmShowReservationStart;
    private String dttmShowReservationStartUtc;
    private String dttmShowReservationEnd;
    private String dttmShowReservationEndUtc;
    private String dttmGateEntryStart;
    private String dttmGateEntryStartUtc;

    public String getDttmGateEntryStart() {
        return dttmGateEntryStart;
    }

    public String getDttmGateEntryStartUtc() {
        return dttmGateEntryStartUtc;
    }

    public String getDttmShowReservationEnd() {
        return dttmShowReservationEnd;
    }

    public String getDttmShowReservationEndUtc() {
        return dttmShowReservationEndUtc;
    }

    public String getDttmShowReservationStart() {
        return dttmShowReservationStart;
    }

    public String getDttmShowReservationStartUtc() {
        return dttmShowReservationStartUtc;
    }

    public String getDttmShowSalesEnd() {
        return dttmShowSalesEnd;
    }

    public String getDttmShowSalesEndUtc() {
        return dttmShowSalesEndUtc;
    }

    public String getDttmShowSalesStart() {
        return dttmShowSalesStart;
    }

    public String getDttmShowSalesStartUtc() {
        return dttmShowSalesStartUtc;
    }

    /**
     * Returns the boxed value as stored, which may be null.
     */
    public Boolean getIsReservable() {
        return IsReservable;
    }

    public Boolean getIsSellable() {
        return IsSellable;
    }

    public Boolean getIsSpecialTiming() {
        return IsSpecialTiming;
    }

    public ReservationStatusMessage getReservationStatusMessage() {
        return ReservationStatusMessage;
    }

    public SalesStatusMessage getSalesStatusMessage() {
        return SalesStatusMessage;
    }

    @Override
    public String toString() {
        // String fields are wrapped in quotes, so an empty string prints as '' and null prints as
        // 'null'. The flags and messages are printed without quotes.
        return "ShowSalesInfo{" + "IsSellable=" + IsSellable + ", IsReservable=" + IsReservable +
            ", IsSpecialTiming=" + IsSpecialTiming + ", SalesStatusMessage=" + SalesStatusMessage +
            ", ReservationStatusMessage=" + ReservationStatusMessage + ", dttmShowSalesStart='" +
            dttmShowSalesStart + '\'' + ", dttmShowSalesStartUtc='" + dttmShowSalesStartUtc + '\'' +
            ", dttmShowSalesEnd='" + dttmShowSalesEnd + '\'' + ", dttmShowSalesEndUtc='" +
            dttmShowSalesEndUtc + '\'' + ", dttmShowReservationStart='" + dttmShowReservationStart +
            '\'' + ", dttmShowReservationStartUtc='" + dttmShowReservationStartUtc + '\'' +
            ", dttmShowReservationEnd='" + dttmShowReservationEnd + '\'' +
            ", dttmShowReservationEndUtc='" + dttmShowReservationEndUtc + '\'' +
            ", dttmGateEntryStart='" + dttmGateEntryStart + '\'' + ", dttmGateEntryStartUtc='" +
            dttmGateEntryStartUtc + '\'' + '}';
    }
}
