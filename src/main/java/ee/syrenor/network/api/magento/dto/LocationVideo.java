/*
 * Read-only holder for a video's id, title and youtube_id. It has no setters and no constructor
 * arguments, so the fields can only be filled reflectively, for example by a mapper that matches
 * field names.
 */
package ee.syrenor.network.api.magento.dto;

import ee.syrenor.base.dto.BaseObject;

/** Apollo location video */
public class LocationVideo extends BaseObject {

    private static final long serialVersionUID = -4453424820702551375L;

    private String id;
    private String title;
    private String youtube_id;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getYoutube_id() {
        return youtube_id;
    }

    @Override
    public String toString() {
        return "LocationVideo{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", youtube_id='" + youtube_id + '\'' +
                '}';
    }

}
