/*
 * Carries a status reply for a reservation: a numeric message code, a default text and a message
 * text, all read-only through getters and printed by toString.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class ReservationStatusMessage extends BaseObject {
    private static final long serialVersionUID = -5626371550748990415L;
    private String DefaultMessageText;
    /**
     * Boxed Integer, so a code absent from the data stays null and toString prints it as "null"
     * instead of 0.
     */
    private Integer MessageCode;
    private String MessageText;

    public String getDefaultMessageText() {
        return this.DefaultMessageText;
    }

    public Integer getMessageCode() {
        return this.MessageCode;
    }

    public String getMessageText() {
        return this.MessageText;
    }

    public String toString() {
        return "ReservationStatusMessage{MessageCode=" + this.MessageCode + ", DefaultMessageText='" + this.DefaultMessageText + '\'' + ", MessageText='" + this.MessageText + '\'' + '}';
    }
}
