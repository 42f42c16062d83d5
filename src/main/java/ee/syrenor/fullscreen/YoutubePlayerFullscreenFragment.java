/*
 * Hosts the YouTube player view and its toolbar for one video, whose id, start time in
 * milliseconds and title come from the arguments built by newInstance. onViewCreated sets up the
 * player, toolbar and system bars, choosing fullscreen mode from the current orientation. When the
 * player is ready the listener loads the video at the start position, then keeps recording the
 * current second. onSaveInstanceState stores that second and onCreate restores it, so a recreated
 * fragment resumes where it stopped. A player error opens a message dialog; closing that dialog
 * (reported over the event bus) or reaching the end of the video finishes the activity.
 */
package ee.syrenor.fullscreen;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController;
import com.squareup.otto.Subscribe;

import app.model.access.ModelAccessHolder;
import app.model.access.ModelAccessProvider;
import app.util.UiUtils;
import app.resid.MiscIds;
import app.resid.StringIds;
import app.resid.StyleIds;
import app.resid.binding.ConstraintLayoutBinding;

import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;

import app.logging.Logger;

import java.util.HashMap;

/**
 * A fragment which encapsulates the player view and handles its state.
 */
public final class YoutubePlayerFullscreenFragment extends Fragment {

    private final Logger log = Logger.getInstance(this);

    private ConstraintLayoutBinding binding;

    /**
     * In seconds; 0 means no playback progress has been recorded yet.
     */
    private float startPositionSeconds; // used to restore the playing position

    private HashMap _$_findViewCache;


    private ModelAccessProvider getAppComponent() {
        return ModelAccessHolder.Singleton.obtain();
    }

    private String getVideoId() {
        return requireArguments().getString(EXTRA_VIDEO_ID);
    }

    /**
     * Prefers the last recorded second; otherwise converts the argument from milliseconds, e.g.
     * 90500 ms becomes 90.5 s. A recorded value of exactly 0 also falls back to the argument.
     */
    private float getStartPosition() {
        if (startPositionSeconds != 0) {
            return startPositionSeconds;
        }

        long startPositionMillis = requireArguments().getLong(EXTRA_VIDEO_START_POSITION_MS);
        return startPositionMillis / 1000f;
    }

    private String getVideoTitle() {
        return requireArguments().getString(EXTRA_VIDEO_TITLE);
    }

    private void setupPlayer() {
        log.debug("setupPlayer");

        // Lifecycle.
        getLifecycle().addObserver(binding.playerView);

        // Player listener.
        binding.playerView.addYouTubePlayerListener(playerListener);

        // Player mode depends on the orientation.
        if (isLandscape()) {
            binding.playerView.enterFullScreen();
        } else {
            binding.playerView.exitFullScreen();
        }

        // Player controls.
        // 11.x has no built-in UI controller: the default one is set up once the player is ready.
        binding.playerView.getYouTubePlayerWhenReady(youTubePlayer -> {
            DefaultPlayerUiController controller = new DefaultPlayerUiController(binding.playerView, youTubePlayer);
            controller.showFullscreenButton(false);
            controller.showVideoTitle(false);
            binding.playerView.setCustomPlayerUi(controller.getRootView());
        });
    }

    private void applyWindowMode() {
        // Landscape hides the system bars for immersive playback; portrait brings them back.
        if (isLandscape()) {
            UiUtils.companion.hideSystemUi(requireActivity().getWindow());
        } else {
            UiUtils.companion.showSystemUi(requireActivity().getWindow());
        }
    }

    private void setupToolbar() {
        binding.toolbar.setTitleTextAppearance(requireContext(), StyleIds.resourceId);
        binding.toolbar.setTitle(getVideoTitle());
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The back arrow closes the whole activity rather than popping this fragment.
                requireActivity().finish();
            }
        });
        binding.toolbar.setNavigationIcon(MiscIds.resourceId);
        // Hidden in landscape so the player fills the screen.
        binding.toolbar.setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
    }

    private final boolean isLandscape() {
        Resources resources = getResources();
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    private final void showErrorDialog(PlayerError error) {
        FragmentActivity activity = getActivity();
        // Player callbacks can arrive after the fragment is detached, when there is no activity to
        // host a dialog.
        if (activity == null) {
            return;
        }

        // The message comes from a string resource formatted with the error's enum name.
        String errorText = getAppComponent().getTextFormatter().formatMessage(getString(StringIds.secondStringId), error.toString());

        MessageDialogFragment messageDialogFragment = MessageDialogFragment.newInstance(
                getVideoTitle(), errorText,
                getString(StringIds.firstStringId));
        // The tag lets onStateChange dismiss this dialog and lets onDialogEvent recognize its
        // events.
        DialogUtil.showDialogFragment(activity, messageDialogFragment, TAG_ERROR_DIALOG);
    }

    private static final String EXTRA_VIDEO_ID = "YoutubePlayerFullscreenFragment.EXTRA_VIDEO_ID";
    private static final String EXTRA_VIDEO_START_POSITION_MS = "YoutubePlayerFullscreenFragment.EXTRA_VIDEO_START_POSITION_MS";
    private static final String EXTRA_VIDEO_TITLE = "YoutubePlayerFullscreenFragment.EXTRA_VIDEO_TITLE";

    /**
     * Bundle key for startPositionSeconds across recreation.
     */
    private static final String STATE_VIDEO_START_POSITION_MS = "YoutubePlayerFullscreenFragment.STATE_VIDEO_START_POSITION_MS";

    private static final String TAG_ERROR_DIALOG = "YoutubePlayerFullscreenFragment.TAG_ERROR_DIALOG";

    private final AbstractYouTubePlayerListener playerListener = new AbstractYouTubePlayerListener() {

        @Override
        public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
            super.onCurrentSecond(youTubePlayer, second);

            // Save the last play position
            startPositionSeconds = second;
        }

        @Override
        public void onStateChange(YouTubePlayer youTubePlayer, PlayerState state) {
            super.onStateChange(youTubePlayer, state);

            if (state == PlayerState.ENDED) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            } else if (state == PlayerState.PLAYING) {
                if (getActivity() != null) {
                    DialogUtil.dismissDialogFragment(getActivity(), TAG_ERROR_DIALOG);
                }
            }
        }

        @Override
        public void onReady(YouTubePlayer youTubePlayer) {
            super.onReady(youTubePlayer);
            // Starts playback at the restored or requested second.
            youTubePlayer.loadVideo(getVideoId(), getStartPosition());
        }

        @Override
        public void onError(YouTubePlayer youTubePlayer, PlayerError error) {
            super.onError(youTubePlayer, error);

            showErrorDialog(error);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore state.
        startPositionSeconds = savedInstanceState != null ? savedInstanceState.getFloat(STATE_VIDEO_START_POSITION_MS, 0) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ConstraintLayoutBinding.inflate(inflater);
        // Registration runs from onCreateView to onDestroyView, so dialog events are handled only
        // while the view exists.
        getAppComponent().getEventBus().register(this);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getAppComponent().getEventBus().unregister(this);

        clearViewCache();
    }

    @Subscribe
    public final void onDialogEvent(DialogEvent event) {
        // Any event from the error dialog, such as its button press, closes the player.
        if (event.isFor(TAG_ERROR_DIALOG)) {
            requireActivity().finish();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save state.
        outState.putFloat(STATE_VIDEO_START_POSITION_MS, startPositionSeconds);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView has set binding; the toolbar and window mode depend on the same
        // orientation check as the player.
        setupPlayer();
        setupToolbar();
        applyWindowMode();
    }


    public void clearViewCache() {
        if (_$_findViewCache != null) {
            _$_findViewCache.clear();
        }

    }

    public static final class Companion {

        private Companion() {

        }

        /**
         * The Bundle keys here must match those read by getVideoId, getStartPosition and
         * getVideoTitle.
         */
        public YoutubePlayerFullscreenFragment newInstance(String videoId, long startPositionMs, String videoTitle) {
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_VIDEO_ID, videoId);
            bundle.putLong(EXTRA_VIDEO_START_POSITION_MS, startPositionMs);
            bundle.putString(EXTRA_VIDEO_TITLE, videoTitle);

            YoutubePlayerFullscreenFragment fragment = new YoutubePlayerFullscreenFragment();
            fragment.setArguments(bundle);

            return fragment;
        }

    }

    public static final Companion Companion = new Companion();
}
