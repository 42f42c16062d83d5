/*
 * Describes a video to play and configures a MediaPlayer for it; VideoPlayer.prepare calls applyTo
 * and reports any exception it throws.
 */
package ee.quavodex.ui.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;

/**
 * Where a video comes from: its URI, requested with the app's user agent.
 */
public class VideoSource {

    private final Context context;
    private final String userAgent;
    private final String uri;
    private final RequestMetadata metadata;

    public VideoSource(Context context, String userAgent, String uri, RequestMetadata metadata) {
        // The application context is stored instead of the given one, so a source kept by the
        // player does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
        this.uri = uri;
        this.metadata = metadata;
    }

    /**
     * Points the media player at this video.
     */
    void applyTo(MediaPlayer mediaPlayer) throws IOException {
        HashMap<String, String> headers = new HashMap<>();
        // The user agent is the only header sent.
        headers.put("User-Agent", userAgent);
        mediaPlayer.setDataSource(context, Uri.parse(uri), headers);
    }

    @Override
    public String toString() {
        return "VideoSource{uri='" + uri + "', metadata=" + metadata + '}';
    }
}
