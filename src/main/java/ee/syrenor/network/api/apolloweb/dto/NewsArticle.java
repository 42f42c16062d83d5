package ee.syrenor.network.api.apolloweb.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsArticle implements Serializable {

	private static final long	serialVersionUID	= 3846876073610119506L;
	private String Title;
	private String Copyright;
	private String PublishDate;
	private String HTMLLead;
	private String HTMLContent;
	private String ArticleURL;
	private String ImageURL;
	private String ThumbnailURL;
	private ArrayList<NewsArticleCategory> Categories;

	public String getArticleURL() {
		return ArticleURL;
	}

	public ArrayList<NewsArticleCategory> getCategories() {
		return Categories;
	}

	/**
	 * Declared to return Object although the field is a String, so callers must cast before using
	 * it as text.
	 */
	public Object getCopyright() {
		return Copyright;
	}

	public String getHTMLContent() {
		return HTMLContent;
	}

	public String getHTMLLead() {
		return HTMLLead;
	}

	public String getImageURL() {
		return ImageURL;
	}

	public String getPublishDate() {
		return PublishDate;
	}

	public String getThumbnailURL() {
		return ThumbnailURL;
	}

	public String getTitle() {
		return Title;
	}

	/**
	 * Null or empty categories give false. Otherwise the first match returns true: categories with
	 * IDs 5 and 1013 stop at the second one.
	 */
	public boolean isForMobileClient() {
		if (Categories == null || Categories.size() == 0) {
			return false;
		}

		for (NewsArticleCategory newsArticleCategory : Categories) {
			if (newsArticleCategory.isForMobileClient()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public String toString() {
		// Includes the full HTML content, so the output can be very long.
		return "NewsArticle{" +
			"Title='" + Title + '\'' +
			", Copyright=" + Copyright +
			", PublishDate='" + PublishDate + '\'' +
			", HTMLLead='" + HTMLLead + '\'' +
			", HTMLContent='" + HTMLContent + '\'' +
			", ArticleURL='" + ArticleURL + '\'' +
			", ImageURL='" + ImageURL + '\'' +
			", ThumbnailURL='" + ThumbnailURL + '\'' +
			", Categories=" + Categories +
			'}';
	}
}
