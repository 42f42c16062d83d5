package ee.syrenor.network.api.google.dto;

import com.google.gson.annotations.Expose;

import ee.syrenor.base.dto.BaseObject;

/**
 * One video of a YouTube Data API "videos" answer; only its content details are read.
 */
public class Item extends BaseObject {

	private static final long	serialVersionUID	= 6407310586912743517L;

	@Expose
	private ContentDetails contentDetails;

	public ContentDetails getContentDetails() {
		return contentDetails;
	}

	@Override
	public String toString() {
		return "Item{" +
				"contentDetails=" + contentDetails +
				'}';
	}
}
