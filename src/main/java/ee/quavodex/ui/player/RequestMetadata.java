/*
 * Immutable pair of content id and provider with no getters; in this code its values are read only
 * by toString, which also makes them show up in VideoSource.toString.
 */
package ee.quavodex.ui.player;

/**
 * Identifies the content a video request is for, and who provides it.
 */
public class RequestMetadata {

    private final String contentId;
    private final String provider;

    public RequestMetadata(String contentId, String provider) {
        this.contentId = contentId;
        this.provider = provider;
    }

    @Override
    public String toString() {
        return "RequestMetadata{contentId='" + contentId + "', provider='" + provider + "'}";
    }
}
