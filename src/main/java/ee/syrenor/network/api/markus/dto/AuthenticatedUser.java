/*
 * Holds a signed-in user's identity as read from a serialized record: numeric ID, user name, first
 * and last name, email, theatre area ID, language ID and a GUID. The class has no setters and no
 * constructor, so its values come only from deserialization; toString prints all eight.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class AuthenticatedUser extends BaseObject {

	private static final long serialVersionUID = -8921031719420401575L;

	/**
	 * ID, TheatreAreaID and LanguageID are primitives and default to 0 when the source omits them.
	 */
	private long   ID;
	private String UserName;
	private String FirstName;
	private String LastName;
	private String Email;
	private int    TheatreAreaID;
	private int    LanguageID;
	private String GUID;

	public String getEmail() {
		return Email;
	}

	public String getFirstName() {
		return FirstName;
	}

	public String getGUID() { return GUID; }

	public long getID() {
		return ID;
	}

	public int getLanguageID() {
		return LanguageID;
	}

	public String getLastName() {
		return LastName;
	}

	public int getTheatreAreaID() {
		return TheatreAreaID;
	}

	public String getUserName() {
		return UserName;
	}

	// =============================Public methods=====================================================================

	@Override
	public String toString() {
		return "AuthenticatedUser{" +
				"ID=" + ID +
				", UserName='" + UserName + '\'' +
				", FirstName='" + FirstName + '\'' +
				", LastName='" + LastName + '\'' +
				", Email='" + Email + '\'' +
				", TheatreAreaID=" + TheatreAreaID +
				", LanguageID=" + LanguageID +
				", GUID='" + GUID + '\'' +
				'}';
	}
}
