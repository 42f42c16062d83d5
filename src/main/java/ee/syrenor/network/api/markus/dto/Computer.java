/*
 * Holds a computer record's ID and name. Unlike the other records in this package, it has setters,
 * so code can build or change one directly.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class Computer extends BaseObject {

	// -----------------------------Serialized fields-------------------------------------------------------------------

	private static final long serialVersionUID = 3190847048683124190L;

	private long   ID;
	private String Name;

	// =============================Getters & setters==================================================================

	public long getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	/**
	 * Both setters overwrite without checks; any long, including 0 or a negative value, is
	 * accepted.
	 */
	public void setID(long id) {
		ID = id;
	}

	public void setName(String name) {
		Name = name;
	}

	// =============================Public methods=====================================================================

	@Override
	public String toString() {
		return "Computer{" +
				"ID=" + ID +
				", Name='" + Name + '\'' +
				'}';
	}
}
