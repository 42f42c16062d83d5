/*
 * Maps a video ID to the URL of its thumbnail image.
 */
package app.youtube.thumbnail;

public interface ThumbnailProvider {
    String getThumbnailUrl(String relatedVideoId);
}
