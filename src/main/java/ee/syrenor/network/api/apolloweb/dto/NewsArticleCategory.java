/*
 * Category with a numeric ID and a name; isForMobileClient compares the ID with one fixed
 * constant.
 */
package ee.syrenor.network.api.apolloweb.dto;

import java.io.Serializable;

public class NewsArticleCategory implements Serializable {

	/**
	 * Only this ID makes a category count as mobile news.
	 */
	public static final long	CATEGORY_ID_MOBILE_NEWS	= 1013L;

	private static final long	serialVersionUID		= 3298988760642489488L;

	private long ID;
	private String Name;

	public long getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	/**
	 * Exact equality: 1013 gives true, and any other ID, including the default 0, gives false.
	 */
	public boolean isForMobileClient() {
		return ID == CATEGORY_ID_MOBILE_NEWS;
	}

	@Override
	public String toString() {
		return "NewsArticleCategory{" +
			"ID=" + ID +
			", Name='" + Name + '\'' +
			'}';
	}
}
