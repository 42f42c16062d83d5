/*
 * Carries a sales status reply: a numeric message code, a default text and a message text, exposed
 * read-only and printed by toString.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class SalesStatusMessage extends BaseObject {
    private static final long serialVersionUID = -3264009732559039337L;
    private String DefaultMessageText;
    /**
     * Primitive int, so a missing code reads as 0 and cannot be told apart from a code that really
     * is 0.
     */
    private int MessageCode;
    private String MessageText;

    public String getDefaultMessageText() {
        return this.DefaultMessageText;
    }

    public int getMessageCode() {
        return this.MessageCode;
    }

    public String getMessageText() {
        return this.MessageText;
    }

    public String toString() {
        return "SalesStatusMessage{MessageCode=" + this.MessageCode + ", DefaultMessageText='" + this.DefaultMessageText + '\'' + ", MessageText='" + this.MessageText + '\'' + '}';
    }
}
