/*
 * Wraps one MediaPlayer, which prepare creates and release drops, behind a small listener API.
 * Settings made before the player is ready (surface, seek position, play-when-ready) are stored in
 * fields and applied once it is ready. The prepared flag decides whether a call acts on the
 * MediaPlayer now or only records the value. The calls go in this order: setListener and
 * optionally setVideoSurface, then prepare, then release when done.
 */
package ee.quavodex.ui.player;

import android.media.MediaPlayer;
import android.view.Surface;

/**
 * Plays one video on a surface with android.media.MediaPlayer and reports its state to a listener:
 * 2 while preparing, 4 when ready, 5 at the end.
 */
public class VideoPlayer {

    private static final int STATE_PREPARING = 2;
    private static final int STATE_READY = 4;
    private static final int STATE_ENDED = 5;

    /**
     * Track type of the text (subtitle) tracks in setSelectedTrack.
     */
    private static final int TYPE_TEXT = 1;

    public interface Listener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onPlaybackStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);
    }

    private final VideoSource source;
    private Listener listener;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean playWhenReady;
    private boolean prepared;
    /**
     * Not cleared once applied, so the next prepare uses it again, and getPlayerPosition reports
     * it while the player is unprepared.
     */
    private long pendingPosition;

    public VideoPlayer(VideoSource source) {
        this.source = source;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Before the video is ready the position is kept and applied once it is.
     */
    public void seekTo(long positionMs) {
        if (prepared) {
            mediaPlayer.seekTo((int) positionMs);
        } else {
            pendingPosition = positionMs;
        }
    }

    public void prepare() {
        // Releasing first lets prepare be called again: any old player is freed and prepared is
        // reset, so calls go to the pending fields until the new player is ready.
        release();
        mediaPlayer = new MediaPlayer();
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            // A position of 0 needs no seek, since playback already starts at the beginning.
            if (pendingPosition > 0) {
                mp.seekTo((int) pendingPosition);
            }
            if (playWhenReady) {
                mp.start();
            }
            notifyState(STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> notifyState(STATE_ENDED));
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            if (listener != null) {
                // MediaPlayer gives no rotation or pixel ratio here, so 0 degrees and a ratio of 1
                // are passed.
                listener.onVideoSizeChanged(width, height, 0, 1f);
            }
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            reportError(new Exception("MediaPlayer error " + what + ", " + extra));
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener, and STATE_ENDED is not sent.
            return true;
        });
        try {
            source.applyTo(mediaPlayer);
        } catch (Exception e) {
            // When the data source fails, the player stays unprepared and no preparing state is
            // sent; only the error reaches the listener.
            reportError(e);
            return;
        }
        notifyState(STATE_PREPARING);
        mediaPlayer.prepareAsync();
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        // Before the player is ready the flag is only stored; the prepared listener reads it to
        // decide whether to start.
        if (!prepared) {
            return;
        }
        if (playWhenReady && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        } else if (!playWhenReady && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * An index below 0 turns the given type's tracks off; only text tracks can be turned off.
     */
    public void setSelectedTrack(int type, int index) {
        if (!prepared || type != TYPE_TEXT) {
            return;
        }
        MediaPlayer.TrackInfo[] tracks = mediaPlayer.getTrackInfo();
        if (index >= 0) {
            mediaPlayer.selectTrack(index);
            return;
        }
        // Deselects each timed-text or subtitle track that MediaPlayer reports as selected for its
        // type, found by comparing the track's index with getSelectedTrack.
        for (int i = 0; i < tracks.length; i++) {
            int trackType = tracks[i].getTrackType();
            if ((trackType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT
                    || trackType == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE)
                    && mediaPlayer.getSelectedTrack(trackType) == i) {
                mediaPlayer.deselectTrack(i);
            }
        }
    }

    public long getPlayerPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : pendingPosition;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void notifyState(int state) {
        if (listener != null) {
            listener.onPlaybackStateChanged(playWhenReady, state);
        }
    }

    private void reportError(Exception e) {
        if (listener != null) {
            listener.onError(e);
        }
    }
}
