/*
 * Holds a customer's ID, full name, GUID and email as read from a serialized record, with getters
 * only.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class CustomerPerson extends BaseObject {

	private static final long serialVersionUID = 6832751652413921316L;

	/**
	 * The ID is a primitive long and reads 0 when absent; the three text fields stay null in that
	 * case.
	 */
	private long   ID;
	private String FullName;
	private String Guid;
	private String Email;

	// =============================Getters & setters==================================================================

	public String getEmail() {
		return Email;
	}

	public String getFullName() {
		return FullName;
	}

	public String getGuid() { return Guid; }

	public long getID() {
		return ID;
	}

	// =============================Public methods=====================================================================

	@Override
	public String toString() {
		return "CustomerPerson{" +
				"ID=" + ID +
				", FullName='" + FullName + '\'' +
				", Guid='" + Guid + '\'' +
				", Email='" + Email + '\'' +
				'}';
	}
}
