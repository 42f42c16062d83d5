/*
 * Holds read-only image metadata (id, type, proportion, resolution, title and location) and
 * exposes the location as the picture URL that PictureData requires, so code taking a PictureData
 * can use it. Nothing in the class assigns the fields; they are only read through the getters and
 * toString.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class Image extends BaseObject implements PictureData {

	private static final long serialVersionUID = -7884926574124962349L;

	private long ID;
	private int ImageType;
	private int Proportion;
	private int Resolution;
	private String Title;
	private String Location;

	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public long getID(){
		return ID;
	}

	public int getImageType(){
		return ImageType;
	}

	public String getLocation(){
		return Location;
	}

	/**
	 * The PictureData URL is the Location field itself, so getPictureUrl and getLocation always
	 * return the same value.
	 */
	@Override
	public String getPictureUrl() {
		return getLocation();
	}

	public int getProportion(){
		return Proportion;
	}

	public int getResolution(){
		return Resolution;
	}

	public String getTitle(){
		return Title;
	}

	@Override
	public String toString() {
		return "Image{"
				+ "ID=" + ID
				+ ", ImageType=" + ImageType
				+ ", Proportion=" + Proportion
				+ ", Resolution=" + Resolution
				+ ", Title='" + Title + '\''
				+ ", Location='" + Location + '\''
				+ '}';
	}
}
