/*
 * Holds one gallery picture: ID, title, full image location and thumbnail location. As
 * PictureData, it offers the full location, not the thumbnail, as its picture URL.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class GalleryImage extends BaseObject implements PictureData {

	private static final long serialVersionUID = -1416495823203013647L;

	private long              ID;
	private String            Title;
	private String            Location;
	private String            ThumbnailLocation;

	// =============================Getters & setters==================================================================

	public long getID() {
		return ID;
	}

	public String getLocation() {
		return Location;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getPictureUrl() {
		// Delegates to getLocation, so both always return the same string.
		return getLocation();
	}

	public String getThumbnailLocation() {
		return ThumbnailLocation;
	}

	public String getTitle() {
		return Title;
	}

	// =============================Public methods=====================================================================

	@Override
	public String toString() {
		return "GalleryImage{" +
				"ID=" + ID +
				", Title='" + Title + '\'' +
				", Location='" + Location + '\'' +
				", ThumbnailLocation='" + ThumbnailLocation + '\'' +
				'}';
	}
}
