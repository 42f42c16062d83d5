/*
 * Mirrors a video-info list response: kind, etag, paging info and a list of Item entries. Every
 * field carries Gson's Expose annotation, and the item list starts empty.
 */
package ee.syrenor.network.api.google.dto;

import com.google.gson.annotations.Expose;

import ee.syrenor.base.dto.BaseObject;

import java.util.ArrayList;
import java.util.List;

public class YoutubeVideoInfoV3 extends BaseObject {
	private static final long	serialVersionUID	= 4605522951982946638L;
	@Expose
	private String kind;
	@Expose
	private String etag;
	@Expose
	private PageInfo pageInfo;
	/**
	 * Starts as an empty list, so getItems returns non-null unless setItems is given null or a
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
	 * Replaces the list reference without copying it, so later changes to the caller's list show
	 * here.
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
		// Prints each item through its own toString, so long lists give long output.
		return "YoutubeVideoInfoV3{" +
			"kind='" + kind + '\'' +
			", etag='" + etag + '\'' +
			", pageInfo=" + pageInfo +
			", items=" + items +
			'}';
	}
}
