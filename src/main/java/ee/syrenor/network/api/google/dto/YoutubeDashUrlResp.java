/*
 * Response that pairs a video ID with a DASH URL. It stores the caller's tag in the tag field
 * inherited from BaseResp.
 */
package ee.syrenor.network.api.google.dto;

import ee.syrenor.base.dto.BaseResp;

public class YoutubeDashUrlResp extends BaseResp {

	private static final long serialVersionUID = 1309929904718298855L;

	/**
	 * Set only in the constructor and never reassigned, since no setters exist.
	 */
	private final String videoId;
	private final String dashUrl;

	public YoutubeDashUrlResp(String tag, String videoId, String dashUrl) {
		this.tag = tag;
		this.videoId = videoId;
		this.dashUrl = dashUrl;
	}

	public String getDashUrl() {
		return dashUrl;
	}

	@Override
	public String getTag() {
		return tag;
	}

	public String getVideoId() {
		return videoId;
	}

	@Override
	public String toString() {
		// The tag is not included in this output.
		return "YoutubeDashUrlResp{" +
			"videoId='" + videoId + '\'' +
			", dashUrl='" + dashUrl + '\'' +
			'}';
	}
}
