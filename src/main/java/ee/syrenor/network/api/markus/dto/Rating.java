/*
 * Rating record with an ID, a name, a label and an image URL. Unlike Image it does not implement
 * PictureData, so its ImageUrl is reached only through getImageUrl.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class Rating extends BaseObject {
	
	private static final long serialVersionUID = -1683525401719505201L;

	private long ID;
	private String Name;
	private String Label;
	private String ImageUrl;

	public long getID(){
		return ID;
	}

	public String getImageUrl(){
		return ImageUrl;
	}

	public String getLabel(){
		return Label;
	}

	public String getName(){
		return Name;
	}

	@Override
	public String toString() {
		return "Rating{"
				+ "ID=" + ID
				+ ", Name='" + Name + '\''
				+ ", Label='" + Label + '\''
				+ ", ImageUrl='" + ImageUrl + '\''
				+ '}';
	}
}
