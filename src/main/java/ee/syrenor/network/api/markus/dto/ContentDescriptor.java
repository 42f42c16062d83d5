/*
 * Holds a content descriptor's ID, name and image URL as read from a serialized record, with
 * getters only; toString prints all three fields.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class ContentDescriptor extends BaseObject {

	private static final long serialVersionUID = 5019962445722390124L;

	private long   ID;
	private String ImageUrl;
	private String Name;

	public long getID() {
		return ID;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public String getName() {
		return Name;
	}

	@Override
	public String toString() {
		return "ContentDescriptor{" +
				"ID=" + ID +
				", Name='" + Name + '\'' +
				", ImageUrl='" + ImageUrl + '\'' +
				'}';
	}
}
