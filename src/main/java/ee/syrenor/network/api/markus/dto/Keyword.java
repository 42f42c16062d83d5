/*
 * Read-only keyword record of a numeric ID and a name; nothing here assigns the fields, and
 * toString prints both.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class Keyword extends BaseObject {
	
	private static final long serialVersionUID = -5626353424202939359L;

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
		return "Keyword{"
				+ "ID=" + ID
				+ ", Name='" + Name + '\''
				+ '}';
	}
}
