/*
 * Read-only payment method record with a numeric ID and a name; nothing in the class assigns them,
 * and toString prints both.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class PaymentMethod extends BaseObject {
	
	private static final long serialVersionUID = -10094782399328263L;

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
		return "PaymentMethod{"
				+ "ID=" + ID
				+ ", Name='" + Name + '\''
				+ '}';
	}
}
