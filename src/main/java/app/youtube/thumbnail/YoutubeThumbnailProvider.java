/*
 * Builds thumbnail URLs by appending an images/landscape path, the video ID and a .png suffix to
 * the configured server base URL.
 */
package app.youtube.thumbnail;

import ee.quavodex.ServerConfig;

import java.util.Arrays;

public final class YoutubeThumbnailProvider implements ThumbnailProvider {

    @Override
    public String getThumbnailUrl(String videoId) {
        // The ID is substituted for %s as is; a null ID puts the text null into the URL.
        String format = String.format(ServerConfig.baseUrl + "images/landscape/%s.png", Arrays.copyOf(new Object[]{videoId}, 1));
        return format;
    }
}
