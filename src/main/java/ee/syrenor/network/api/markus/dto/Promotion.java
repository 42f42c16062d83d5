/*
 * Promotion record with a numeric ID and a name, read through getters and printed together by
 * toString.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class Promotion extends BaseObject {
	
	private static final long serialVersionUID = 4704223988068032614L;

	private long ID;
	private String Name;

	public long getID(){
		return ID;
	}

	public String getName(){
		return Name;
	}

	@Override
	public String toString() {
		return "Promotion{"
				+ "ID=" + ID
				+ ", Name='" + Name + '\''
				+ '}';
	}
}
