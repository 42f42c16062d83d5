/*
 * Holds a genre's ID and name. It can tell whether the name is real or the placeholder NAME_NONE.
 */
package ee.syrenor.network.api.markus.dto;

import android.text.TextUtils;

import ee.syrenor.base.dto.BaseObject;

public class Genre extends BaseObject {

	private static final long serialVersionUID = 5648538482884710057L;

	// A genre with this name has no valid name
	public static final String NAME_NONE = "(none)";

	private long   ID;
	private String Name;

	// =============================Getters & setters==================================================================

	public long getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	// =============================Public methods=====================================================================

	public boolean hasValidName() {
		// Only an exact, case-sensitive match with NAME_NONE is invalid. A null Name gives true,
		// because TextUtils.equals(null, "(none)") is false, and "(None)" also gives true.
		return !TextUtils.equals(Name, NAME_NONE);
	}

	@Override
	public String toString() {
		return "Genre{" +
				"ID=" + ID +
				", Name='" + Name + '\'' +
				'}';
	}
}
