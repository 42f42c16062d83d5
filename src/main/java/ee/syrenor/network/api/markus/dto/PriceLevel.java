/*
 * Price level record with a numeric ID and a name; the class holds no prices itself, only these
 * two read-only fields.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class PriceLevel extends BaseObject {
	
	private static final long serialVersionUID = 4509339551319186654L;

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
		return "PriceLevel{"
				+ "ID=" + ID
				+ ", Name='" + Name + '\''
				+ '}';
	}
}
