/*
 * Models one news article read from JSON through Gson; each field is bound to its JSON key by
 * @SerializedName. getCheckedCommandType decides how the article is opened. It keeps the declared
 * command type if the content that type needs is present; otherwise it picks the first type the
 * content can support, in the order HTML in an internal web view, URL in an external browser, then
 * event details. isValidForCommandType holds the content rules for each type and logs an error for
 * each failed check. isForMobileClient asks each category whether the article belongs in this app.
 */
package ee.syrenor.network.api.markus.dto.news;

import android.text.TextUtils;

import androidx.annotation.IntDef;

import com.google.gson.annotations.SerializedName;

import app.logging.Logger;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class MarkusNewsArticle implements Serializable {

    /**
     * Command type values. They are listed in NewsCommandType and are the only results
     * getCheckedCommandType can return.
     */
    public static final int NEWS_COMMAND_TYPE_UNKNOWN = 0;
    public static final int NEWS_COMMAND_TYPE_HTML_IN_INTERNAL_WEB_VIEW = 1;
    public static final int NEWS_COMMAND_TYPE_URL_IN_EXTERNAL_BROWSER = 2;
    public static final int NEWS_COMMAND_TYPE_EVENT_IN_EVENT_DETAILS_VIEW = 3;

    private static final long serialVersionUID = -9070545680750877981L;

    @SerializedName("Categories")
    private ArrayList<MarkusNewsArticleCategory> categories;

    /**
     * Raw value from JSON. Nothing checks it against the constants, so it may hold any int.
     */
    @SerializedName("CommandType")
    private int commandType;

    @SerializedName("CommandURL")
    private String commandURL;

    @SerializedName("Copyright")
    private String copyright;

    /**
     * Starts at -1 so that, when Gson builds the object through the implicit no-argument
     * constructor and the JSON has no EventID, the article counts as having no event.
     * isValidForCommandType rejects any negative ID.
     */
    @SerializedName("EventID")
    private long eventID = -1L;

    @SerializedName("HtmlContent")
    private String htmlContent;

    @SerializedName("HtmlLead")
    private String htmlLead;

    @SerializedName("ID")
    private long id;

    @SerializedName("ImageUrl")
    private String imageUrl;

    @SerializedName("LastModified")
    private String lastModified;

    @SerializedName("PublishDate")
    private String publishDate;

    @SerializedName("PublishEndDate")
    private String publishEndDate;

    @SerializedName("ThumbnailUrl")
    private String thumbnailUrl;

    @SerializedName("Title")
    private String title;

    public ArrayList<MarkusNewsArticleCategory> getCategories() {
        return categories;
    }

    /**
     * Return the command type that can be used with this article.
     * If the command type can't be handled (invalid data), one of the other command types that can be shown, will be
     * returned if possible. Otherwise, {@link #NEWS_COMMAND_TYPE_UNKNOWN} is returned.
     *
     * @return A valid command type or {@link #NEWS_COMMAND_TYPE_UNKNOWN}.
     * @see NewsCommandType
     */
    @NewsCommandType
    public int getCheckedCommandType() {
        // First honour the declared type, but only if its content checks out. The == test
        // short-circuits, so here isValidForCommandType is called, and may log, only for the
        // declared type.
        if (getCommandType() == NEWS_COMMAND_TYPE_HTML_IN_INTERNAL_WEB_VIEW && isValidForCommandType(NEWS_COMMAND_TYPE_HTML_IN_INTERNAL_WEB_VIEW)) {
            return NEWS_COMMAND_TYPE_HTML_IN_INTERNAL_WEB_VIEW;
        }
        if (getCommandType() == NEWS_COMMAND_TYPE_URL_IN_EXTERNAL_BROWSER && isValidForCommandType(NEWS_COMMAND_TYPE_URL_IN_EXTERNAL_BROWSER)) {
            return NEWS_COMMAND_TYPE_URL_IN_EXTERNAL_BROWSER;
        }
        if (getCommandType() == NEWS_COMMAND_TYPE_EVENT_IN_EVENT_DETAILS_VIEW && isValidForCommandType(NEWS_COMMAND_TYPE_EVENT_IN_EVENT_DETAILS_VIEW)) {
            return NEWS_COMMAND_TYPE_EVENT_IN_EVENT_DETAILS_VIEW;
        }

        // Fall back to the first command type whose content is valid.
        if (isValidForCommandType(NEWS_COMMAND_TYPE_HTML_IN_INTERNAL_WEB_VIEW)) {
            // Example: CommandType 2 with an empty CommandURL but a non-empty title and HTML
            // content fails the declared check above, logging once, and then returns 1 here.
            return NEWS_COMMAND_TYPE_HTML_IN_INTERNAL_WEB_VIEW;
        }
        if (isValidForCommandType(NEWS_COMMAND_TYPE_URL_IN_EXTERNAL_BROWSER)) {
            return NEWS_COMMAND_TYPE_URL_IN_EXTERNAL_BROWSER;
        }
        if (isValidForCommandType(NEWS_COMMAND_TYPE_EVENT_IN_EVENT_DETAILS_VIEW)) {
            return NEWS_COMMAND_TYPE_EVENT_IN_EVENT_DETAILS_VIEW;
        }
        // Reached only after every check has failed. In that case the declared type's check and
        // all three fallback checks have each logged an error.
        return NEWS_COMMAND_TYPE_UNKNOWN;
    }

    /**
     * @return The command that controls how the article shall be displayed.
     * @see NewsCommandType
     */
    @NewsCommandType
    public int getCommandType() {
        return commandType;
    }

    /**
     * @return An URL that shall be opened in a browser.
     */
    public String getCommandURL() {
        return commandURL;
    }

    public String getCopyright() {
        return copyright;
    }

    /**
     * @return The event ID, -1 if not set.
     */
    public long getEventID() {
        return eventID;
    }

    /**
     * @return HTML content to use when {@link #getCommandType()} is set to {@link #NEWS_COMMAND_TYPE_HTML_IN_INTERNAL_WEB_VIEW}.
     */
    public String getHtmlContent() {
        return htmlContent;
    }

    public String getHtmlLead() {
        return htmlLead;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getPublishEndDate() {
        return publishEndDate;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Applies the content rules for each command type. HTML needs a non-empty title and
     * HtmlContent, URL needs a non-empty CommandURL, and event needs an EventID of 0 or more.
     * TextUtils.isEmpty treats null and "" alike. Each failed rule logs an error with the
     * offending values, while the default branch returns false without logging.
     */
    private boolean isValidForCommandType(int commandTypeToCheck) {
        switch (commandTypeToCheck) {
            case NEWS_COMMAND_TYPE_HTML_IN_INTERNAL_WEB_VIEW:
                if (TextUtils.isEmpty(getTitle()) || TextUtils.isEmpty(getHtmlContent())) {
                    Logger.forObject(this).error("isValidForCommandType: Invalid content for commandType " + commandTypeToCheck + ".\n" +
                            " Some or more of the following required content is empty:\n" +
                            "title: " + getTitle() + "\n" +
                            "HtmlContent: " + getHtmlContent());
                    return false;
                } else {
                    return true;
                }

            case NEWS_COMMAND_TYPE_URL_IN_EXTERNAL_BROWSER:
                if (TextUtils.isEmpty(getCommandURL())) {
                    Logger.forObject(this).error("isValidForCommandType: Invalid content for commandType " + commandTypeToCheck + ".\n" +
                            " Some or more of the following required content is empty:\n" +
                            "CommandURL: " + getCommandURL());
                    return false;
                } else {
                    return true;
                }

            case NEWS_COMMAND_TYPE_EVENT_IN_EVENT_DETAILS_VIEW:
                // 0 is accepted; only the -1 default or another negative ID fails.
                if (getEventID() < 0) {
                    Logger.forObject(this).error("isValidForCommandType: Invalid content for commandType " + commandTypeToCheck + ".\n" +
                            " Some or more of the following required content is invalid:\n" +
                            "EventID: " + getEventID());
                    return false;
                } else {
                    return true;
                }

            // NEWS_COMMAND_TYPE_UNKNOWN or any other int, that is not defined.
            default:
                return false;
        }
    }

    /**
     * @return {@code true} if {@link #getCategories()} contains a {@link MarkusNewsArticleCategory} with ID
     * {@link MarkusNewsArticleCategory#CATEGORY_ID_MOBILE_NEWS}, {@code false} otherwise.
     */
    public boolean isForMobileClient() {
        // No categories, whether the list is null or empty, means the article is not shown as
        // mobile news.
        if (categories == null || categories.size() == 0) {
            return false;
        }

        // Returns on the first matching category, so duplicate mobile categories make no
        // difference.
        for (MarkusNewsArticleCategory articleCategory : categories) {
            if (articleCategory.isForMobileClient()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return "MarkusNewsArticle{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", copyright='" + copyright + '\'' +
                ", publishDate='" + publishDate + '\'' +
                ", publishEndDate='" + publishEndDate + '\'' +
                ", lastModified='" + lastModified + '\'' +
                ", htmlLead='" + htmlLead + '\'' +
                ", htmlContent='" + htmlContent + '\'' +
                ", eventID=" + eventID +
                ", imageUrl='" + imageUrl + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", categories=" + categories +
                ", commandType=" + commandType +
                ", commandURL=" + commandURL +
                '}';
    }

    /**
     * Source-retention IntDef that Android lint uses to check int arguments and return values. It
     * is discarded at compile time and enforces nothing at runtime, so getCommandType can still
     * return an undefined value from JSON.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NEWS_COMMAND_TYPE_UNKNOWN, NEWS_COMMAND_TYPE_HTML_IN_INTERNAL_WEB_VIEW, NEWS_COMMAND_TYPE_URL_IN_EXTERNAL_BROWSER, NEWS_COMMAND_TYPE_EVENT_IN_EVENT_DETAILS_VIEW})
    public @interface NewsCommandType { }

}
