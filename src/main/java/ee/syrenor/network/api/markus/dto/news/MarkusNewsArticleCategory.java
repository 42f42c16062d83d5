/*
 * Represents one news category read from JSON, mapped by Gson through @SerializedName, and decides
 * whether articles in that category belong in this app.
 */
package ee.syrenor.network.api.markus.dto.news;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MarkusNewsArticleCategory implements Serializable {

    public static final long CATEGORY_ID_MOBILE_NEWS = 1013;

    private static final long serialVersionUID = -1887659913369459796L;

    @SerializedName("ID")
    private long id;

    @SerializedName("Name")
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * @return {@code true} if this category should be shown in this app, {@code false} otherwise.
     */
    public boolean isForMobileClient() {
        // Exact ID match against CATEGORY_ID_MOBILE_NEWS; the name plays no part.
        return id == CATEGORY_ID_MOBILE_NEWS;
    }

    @Override
    public String toString() {
        return "MarkusNewsArticleCategory{" +
                "id=" + id +
                ", name=" + name +
                '}';
    }

}
