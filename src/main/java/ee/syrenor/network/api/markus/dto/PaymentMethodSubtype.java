/*
 * Read-only payment method subtype record with a numeric ID and a name; nothing in the class
 * assigns them, and toString prints both.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class PaymentMethodSubtype extends BaseObject {
	
	private static final long serialVersionUID = 4131298849859541350L;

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
		return "PaymentMethodSubtype{"
				+ "ID=" + ID
				+ ", Name='" + Name + '\''
				+ '}';
	}
}
