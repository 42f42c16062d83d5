/*
 * Holds an actor's ID and name as read from a serialized record; the ID is a boxed Long, so it can
 * be null.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class Actor extends BaseObject {

	private static final long serialVersionUID = -1102667195567311686L;

	private Long   ID;
	private String Name;

	public Long getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	@Override
	public String toString() {
		return "Actor{" +
				"ID=" + ID +
				", Name='" + Name + '\'' +
				'}';
	}
}
