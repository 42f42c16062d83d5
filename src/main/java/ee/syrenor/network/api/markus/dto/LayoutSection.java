/*
 * Describes one section of an auditorium layout: its id, name, seating mode, status, outline
 * points and seat availability. Equality and hash both use the ID alone, so two copies of a
 * section collapse to one in hash collections. The seat type is not stored; it is derived on
 * request by matching the name against name lists the caller supplies.
 */
package ee.syrenor.network.api.markus.dto;

import app.util2.Strings;

import ee.syrenor.base.dto.BaseObject;

import java.util.ArrayList;

public class LayoutSection extends BaseObject {

	public static final int SECTION_SEAT_TYPE_UNKNOWN			= 0;
	public static final int SECTION_SEAT_TYPE_CLUB 				= 1;
	public static final int SECTION_SEAT_TYPE_DOUBLE			= 2;
	public static final int SECTION_SEAT_TYPE_STAR				= 3;
	
	public static final int STATUS_UNKNOWN         = 0;
	public static final int STATUS_ACTIVE          = 1;
	public static final int STATUS_DISABLED        = 2;
	
	private static final long serialVersionUID = -1954785512490372369L;

	private long ID;
	private String Name;
	private int SeatingMode;
	private int Status;
	private ArrayList<Point> Coordinates;
	private SeatAvailability SeatAvailability;

	/**
	 * Two LayoutSections are equal when their IDs match, whatever their names or coordinates
	 * differ in; for any other type it falls back to the superclass.
	 */
	@Override
	public boolean equals(Object o) {
		if(o instanceof LayoutSection) {
			return ID == ((LayoutSection) o).ID;
		}
		return super.equals(o);
	}

	public ArrayList<Point> getCoordinates(){
		return Coordinates;
	}

	// seat type of the section, found by matching its name against the given name lists
	public int getGetSectionSeatType(String[] namesSeatTypeClubArray, String[] namesSeatTypeDoubleArray, String[] namesSeatTypeStarArray) {
		// The order of checks sets precedence: a name in both the club and double lists returns
		// SECTION_SEAT_TYPE_CLUB, and a name in no list yields SECTION_SEAT_TYPE_UNKNOWN (0).
		if(Strings.containsNormalized(namesSeatTypeClubArray, Name)) {
			return SECTION_SEAT_TYPE_CLUB;
		}
		if(Strings.containsNormalized(namesSeatTypeDoubleArray, Name)) {
			return SECTION_SEAT_TYPE_DOUBLE;
		}
		if(Strings.containsNormalized(namesSeatTypeStarArray, Name)) {
			return SECTION_SEAT_TYPE_STAR;
		}
		return SECTION_SEAT_TYPE_UNKNOWN;
	}

	public long getID(){
		return ID;
	}

	public String getName(){
		return Name;
	}

	public SeatAvailability getSeatAvailability(){
		return SeatAvailability;
	}

	public int getSeatingMode(){
		return SeatingMode;
	}

	public int getStatus(){
		return Status;
	}

	/**
	 * Kept consistent with equals by hashing only the ID.
	 */
	@Override
	public int hashCode() {
		return Long.valueOf(ID).hashCode();
	}

	@Override
	public String toString() {
		return "LayoutSection{"
				+ "ID=" + ID
				+ ", name='" + Name + '\''
				+ ", SeatingMode=" + SeatingMode
				+ ", Status=" + Status
				+ ", SeatAvailability=" + SeatAvailability
				+ ", Coordinates=" + Coordinates
				+ '}';
	}
}
