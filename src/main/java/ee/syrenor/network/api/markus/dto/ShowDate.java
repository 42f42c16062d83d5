/*
 * Holds one show date with the first show's start time and a theatre area ID, all kept as strings
 * and read through getters.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class ShowDate extends BaseObject {
    private static final long serialVersionUID = -6749669997002420307L;
    /**
     * Stored as a String, unlike the numeric long IDs used elsewhere in these objects.
     */
    private String TheatreAreaID;
    private String dtShowDate;
    private String dttmFirstShowStart;

    public String getDtShowDate() {
        return this.dtShowDate;
    }

    public String getDttmFirstShowStart() {
        return this.dttmFirstShowStart;
    }

    public String getTheatreAreaID() {
        return this.TheatreAreaID;
    }

    public String toString() {
        return "ShowDate{dtShowDate='" + this.dtShowDate + '\'' + ", dttmFirstShowStart='" + this.dttmFirstShowStart + '\'' + ", TheatreAreaID='" + this.TheatreAreaID + '\'' + '}';
    }
}
