/*
 * Product record of ID, name and unit. Line refers to it through getProduct, and toString nests
 * the Unit's own string form.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class Product extends BaseObject {
	
	private static final long serialVersionUID = 1434807040060976495L;

	private long ID;
	private String Name;
	private Unit Unit;

	public long getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public Unit getUnit(){
		return Unit;
	}

	@Override
	public String toString() {
		return "Product{"
				+ "ID=" + ID
				+ ", Name='" + Name + '\''
				+ ", Unit=" + Unit
				+ '}';
	}
}
