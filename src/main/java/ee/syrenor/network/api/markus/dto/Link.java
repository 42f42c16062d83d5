/*
 * Link record with a location, a title and a numeric type, plus a fixed ranking of link types.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class Link extends BaseObject {

	private static final long serialVersionUID = 426711298918437380L;
	
	public static final int[] TYPES = { 7, 1, 8 };
	
	/**
	 * Returns the position of type in TYPES: 7 gives 0, 1 gives 1 and 8 gives 2. Any other type
	 * gives Integer.MAX_VALUE, so unknown types rank after every known one in ascending order.
	 */
	public static int getTypeIndex(int type) {
		for(int i = 0; i < TYPES.length; ++i) {
			if(type == TYPES[i]) {
				return i;
			}
		}
		return Integer.MAX_VALUE;
	}

	private long ID;
	private String Location;
	private String Title;
	private int LinkType;

	public long getID(){
		return ID;
	}

	public int getLinkType(){
		return LinkType;
	}

	public String getLocation(){
		return Location;
	}

	public String getTitle(){
		return Title;
	}

	@Override
	public String toString() {
		return "Link{"
				+ "ID=" + ID
				+ ", Location=" + Location
				+ ", Title='" + Title + '\''
				+ ", LinkType='" + LinkType + '\''
				+ '}';
	}
}
