/*
 * Same fields, accessors and Expose annotations as YoutubeVideoInfoV3, kept as a separate type for
 * responses. It holds kind, etag, paging info and a list of Item entries.
 */
package ee.syrenor.network.api.google.dto;

import com.google.gson.annotations.Expose;

import ee.syrenor.base.dto.BaseObject;

import java.util.ArrayList;
import java.util.List;

public class YoutubeVideoInfoV3Resp extends BaseObject {

	private static final long	serialVersionUID	= -7143128346303960693L;
	@Expose
	private String kind;
	@Expose
	private String etag;
	@Expose
	private PageInfo pageInfo;
	/**
	 * Starts as an empty list, so getItems stays non-null unless setItems is given null or a
	 * deserializer writes null.
	 */
	@Expose
	private List<Item> items = new ArrayList<>();

	public String getEtag() {
		return etag;
	}

	public List<Item> getItems() {
		return items;
	}

	public String getKind() {
		return kind;
	}

	public PageInfo getPageInfo() {
		return pageInfo;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	/**
	 * Stores the reference as given, without a copy.
	 */
	public void setItems(List<Item> items) {
		this.items = items;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setPageInfo(PageInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	@Override
	public String toString() {
		// Nested page info and items are printed through their own toString methods.
		return "YoutubeVideoInfoV3Resp{" +
			"kind='" + kind + '\'' +
			", etag='" + etag + '\'' +
			", pageInfo=" + pageInfo +
			", items=" + items +
			'}';
	}
}
