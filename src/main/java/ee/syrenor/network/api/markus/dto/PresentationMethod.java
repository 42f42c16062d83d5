/*
 * Presentation method record of an ID and a name.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class PresentationMethod extends BaseObject {
	
	private static final long serialVersionUID = -6264415441791206127L;

	/**
	 * The constant is an int while getID returns a long; comparing them widens the int, so 2
	 * matches an ID of 2L.
	 */
	public static final int PRESENTATION_METHOD_3D = 2;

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
		return "PresentationMethod{"
				+ "ID=" + ID
				+ ", Name='" + Name + '\''
				+ '}';
	}
}
