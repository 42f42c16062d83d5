/*
 * Shows a YouTube video full screen. Callers use Companion.start or startFromFragment, which put
 * the video id, start position and title into the Intent under keys private to this class.
 * onCreate reads them back and finishes at once if the id or title is missing or empty. Otherwise
 * it places YoutubePlayerFullscreenFragment into the root of a bare frame layout, and from there
 * the fragment handles playback.
 */
package ee.syrenor.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.model.access.ModelAccessHolder;
import app.model.access.ModelAccessProvider;
import app.resid.PlayerIds;
import app.resid.binding.FrameLayoutBinding;

import app.logging.Logger;

/**
 * An activity which plays a given YouTube video.
 *
 * When you pass videoId with <code>EXTRA_VIDEO_ID</code> key and a title with
 * <code>EXTRA_VIDEO_TITLE</code> key, it places an instance of
 * YoutubePlayerFullscreenFragment to itself.
 */
public final class YoutubePlayerFullscreenActivity extends FragmentActivity {

    private final Logger log = Logger.getInstance(this);

    private FrameLayoutBinding binding;

    /**
     * App services come from a process-wide holder, not from this activity.
     */
    private ModelAccessProvider getAppComponent() {
        return ModelAccessHolder.Singleton.obtain();
    }

    /**
     * An existing fragment is looked up by tag first, so after recreation (such as a rotation) the
     * one restored by the FragmentManager is reused with its saved position, rather than a fresh
     * one built from the Intent.
     */
    private void showPlayerFragment(String videoId, long startPositionMs, String videoTitle) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_YOUTUBE_PLAYER_FULLSCREEN_FRAGMENT);
        if (fragment == null) {
            fragment = YoutubePlayerFullscreenFragment.Companion.newInstance(videoId, startPositionMs, videoTitle);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The inflated root view's id is used as the container id.
        transaction.replace(binding.getRoot().getId(), fragment, TAG_YOUTUBE_PLAYER_FULLSCREEN_FRAGMENT);
        // This commit does not throw if state has already been saved, but then the transaction can
        // be lost.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced by whatever Context getPackageName returns for newBase
        // before the activity uses it.
        super.attachBaseContext(getAppComponent().getDeviceInfo().getPackageName(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = FrameLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());


        Bundle extras = getIntent().getExtras();
        // getExtras is null when the Intent carries no extras, which counts the same as a missing
        // id.
        String videoId = extras != null ? extras.getString(EXTRA_VIDEO_ID, null) : null;
        if (videoId == null || TextUtils.isEmpty(videoId)) {
            log.error("The videoId value can't be empty");
            finish();
            return;
        }

        // Note it's ok to have {@code startPositionMs} = 0
        extras = getIntent().getExtras();
        // A missing position reads as 0, meaning play from the beginning.
        long startPositionMs = extras != null ? extras.getLong(EXTRA_VIDEO_START_POSITION_MS, 0) : 0;

        extras = getIntent().getExtras();
        String videoTitle = extras != null ? extras.getString(EXTRA_VIDEO_TITLE, null) : null;
        // The title is required because the fragment shows it in the toolbar and in its error
        // dialog.
        if (videoTitle == null || TextUtils.isEmpty(videoTitle)) {
            log.error("The videoTitle value can't be empty");
            finish();
            return;
        }

        showPlayerFragment(videoId, startPositionMs, videoTitle);
    }


    private static final String TAG_YOUTUBE_PLAYER_FULLSCREEN_FRAGMENT = "YoutubePlayerFullscreenActivity.TAG_YOUTUBE_PLAYER_FULLSCREEN_FRAGMENT";

    private static final String EXTRA_VIDEO_ID = "YoutubePlayerFullscreenActivity.EXTRA_VIDEO_ID";
    private static final String EXTRA_VIDEO_START_POSITION_MS = "YoutubePlayerFullscreenActivity.EXTRA_VIDEO_START_POSITION_MS";
    private static final String EXTRA_VIDEO_TITLE = "YoutubePlayerFullscreenActivity.EXTRA_VIDEO_TITLE";


    public static final class Companion {

        private Companion() {
        }

        /**
         * Each extra is written under the key that onCreate reads, so these must stay in step.
         */
        private Intent createIntent(Activity sourceActivity, String videoId, long startPositionMs, String videoTitle) {
            Intent intent = new Intent(sourceActivity, YoutubePlayerFullscreenActivity.class);
            intent.putExtra(EXTRA_VIDEO_ID, videoId);
            intent.putExtra(EXTRA_VIDEO_START_POSITION_MS, startPositionMs);
            intent.putExtra(EXTRA_VIDEO_TITLE, videoTitle);

            return intent;
        }

        public void start(Activity sourceActivity, String videoId, long startPositionMs, String videoTitle) {
            sourceActivity.startActivity(createIntent(sourceActivity, videoId, startPositionMs, videoTitle));
        }

        /**
         * requireActivity throws if the fragment is not attached. Starting through the fragment
         * routes any result back to that fragment.
         */
        public void startFromFragment(Fragment sourceFragment, String videoId, long startPositionMs, String videoTitle) {
            FragmentActivity sourceActivity = sourceFragment.requireActivity();
            sourceFragment.startActivity(createIntent(sourceActivity, videoId, startPositionMs, videoTitle));
        }

    }

    public static final Companion Companion = new Companion();

}
