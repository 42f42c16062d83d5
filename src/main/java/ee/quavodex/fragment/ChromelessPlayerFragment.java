/*
 * Hosts a video surface with no playback controls and drives a single VideoPlayer through it.
 * onCreateView inflates the frame, surface and subtitle views and styles subtitles from the system
 * captioning settings. startPlayback then builds the player if none exists, prepares it, binds it
 * to the surface and starts playing. If the view hasn't been created yet, startPlayback posts that
 * work to the activity's decor view to run later instead of running it at once. release frees the
 * player and clears the field, so the next startPlayback builds a fresh one.
 */
package ee.quavodex.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;

import androidx.fragment.app.Fragment;

import app.logging.Logger;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer.util.Util;

import ee.quavodex.R;
import ee.quavodex.ui.player.RequestMetadata;
import ee.quavodex.ui.player.VideoPlayer;
import ee.quavodex.ui.player.VideoSource;

public class ChromelessPlayerFragment extends Fragment {

    private Logger logger = Logger.forClass(this);

    private AspectRatioFrameLayout videoFrame;
    private SurfaceView surfaceView;
    private SubtitleLayout subtitleLayout;

    private VideoPlayer player;

    /**
     * True between creating a player and its first prepare call.
     */
    private boolean playbackPending;

    public ChromelessPlayerFragment() {

    }

    public static ChromelessPlayerFragment newInstance() {
        ChromelessPlayerFragment fragment = new ChromelessPlayerFragment();
        return fragment;
    }

    public void release() {
        logger.info("release called");
        releasePlayer();
    }

    /**
     * Ignored when called before onCreateView, since videoFrame is still null then.
     */
    public void setFrameClickListener(View.OnClickListener listener) {
        if (videoFrame == null) return;
        videoFrame.setOnClickListener(listener);
    }

    public void startPlayback(final Activity activity, final String uri, final VideoPlayer.Listener listener) {
        if (videoFrame != null) {
            preparePlayer(activity, uri, true, listener);
        } else {
            activity.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    preparePlayer(activity, uri, true, listener);
                }
            });
        }
    }

    /**
     * Creates the player only when none exists, from the given URI with a user agent built from
     * the app name, rewinds it to 0 and marks it for preparation. prepare runs once per player
     * because playbackPending is cleared right after. The surface and the play-when-ready flag are
     * applied on every call, so surfaceView must already be inflated.
     */
    private void preparePlayer(Context context, String uri, boolean playWhenReady, VideoPlayer.Listener listener) {
        if (player == null) {
            player = new VideoPlayer(new VideoSource(context, Util.getUserAgent(context, context.getString(R.string.app_name)), uri, new RequestMetadata("contentId", "")));
            player.setListener(listener);
            player.seekTo(0);
            playbackPending = true;
        }
        if (playbackPending) {
            player.prepare();
            playbackPending = false;
        }
        player.setVideoSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(playWhenReady);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void initEmpty() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.chrome_less_exoplayer_fragment_layout, viewGroup, false);

        videoFrame = rootView.findViewById(R.id.video_frame_chromeless_exoplayer);
        surfaceView = rootView.findViewById(R.id.surface_chromeless_exoplayer);
        subtitleLayout = rootView.findViewById(R.id.subtitles_chromeless_exoplayer);

        setupSubtitles();

        return rootView;
    }

    /**
     * Below API 19 the captioning service isn't queried, so the default style and a scale of 1.0
     * are used. Text size is a fraction of the subtitle view's size: for example, a user font
     * scale of 1.5 gives 0.0533 × 1.5 ≈ 0.080.
     */
    private void applyCaptionStyle() {
        CaptionStyleCompat captionStyleCompat;
        float fontScale;
        if (Util.SDK_INT >= 19) {
            captionStyleCompat = getCaptionStyle();
            fontScale = getCaptionFontScale();
        } else {
            captionStyleCompat = CaptionStyleCompat.DEFAULT;
            fontScale = 1.0f;
        }
        subtitleLayout.setStyle(captionStyleCompat);
        subtitleLayout.setFractionalTextSize(0.0533f * fontScale);
    }

    @TargetApi(19)
    private float getCaptionFontScale() {
        CaptioningManager captioningManager =
                (CaptioningManager) getActivity().getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    @TargetApi(19)
    private CaptionStyleCompat getCaptionStyle() {
        CaptioningManager captioningManager =
                (CaptioningManager) getActivity().getSystemService(Context.CAPTIONING_SERVICE);
        return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
    }

    private void setupSubtitles() {
        initEmpty();
        applyCaptionStyle();
    }

    /**
     * Passes -1 as the selected track for index 1, and does nothing when no player exists.
     */
    public void disableSubtitles() {
        if (player != null) {
            player.setSelectedTrack(1, -1);
        }
    }

    /**
     * Returns 0 when no player exists, for example before startPlayback or after release.
     */
    public long getCurrentPosition() {
        if (player == null) {
            return 0;
        }
        return player.getPlayerPosition();
    }
}
