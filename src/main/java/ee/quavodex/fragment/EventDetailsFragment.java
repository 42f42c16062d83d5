/*
 * Builds the detail screen for one event and fills it in once data events arrive. onCreateView
 * subscribes the fragment to the data manager, asks for the show data and may show a progress
 * dialog. The resulting film print list or single show response is matched against the arguments,
 * and display() then fills the header, screenings block, videos grid, gallery pager, plot and
 * links. A sneak peek video can play inline once per fragment lifetime; videoViewState tracks the
 * open and close animations of that view. Scrolling, pausing, picking a show, an error or the end
 * of the video tears the player down, and video durations arrive later and are matched to grid
 * cells through pendingVideoHolders.
 */
package ee.quavodex.fragment;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.util.CalendarUtils;
import app.util.ScreenUtils;

import com.squareup.otto.Subscribe;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.fullscreen.YoutubePlayerFullscreenActivity;
import ee.syrenor.network.api.google.dto.YoutubeDashUrlResp;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.GalleryImage;
import ee.syrenor.network.api.markus.dto.Image;
import ee.syrenor.network.api.markus.dto.Link;
import ee.syrenor.network.api.markus.dto.PictureData;
import ee.syrenor.network.api.markus.dto.Show;
import ee.syrenor.network.api.markus.dto.Video;
import ee.quavodex.R;
import ee.quavodex.activity.BaseActivity;
import ee.quavodex.activity.ImagesActivity;
import ee.quavodex.activity.LoginActivity;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.activity.ScreeningsActivity;
import ee.quavodex.activity.TicketSalesActivity;
import ee.quavodex.adapter.GalleryPagerAdapter;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dialog.LoginPromptDialogFragment;
import ee.quavodex.dialog.ProgressDialogFragment;
import ee.quavodex.dto.FilmPrint;
import ee.quavodex.dto.MoviesEventDataResp;
import ee.quavodex.dto.MyTicketsResponse;
import ee.quavodex.dto.ScheduleEventDataResp;
import ee.quavodex.dto.ShowResp;
import ee.quavodex.dto.ShowState;
import ee.quavodex.dto.YoutubeVideoInfoResp;
import ee.quavodex.image.ImageLoaderUtils;
import ee.quavodex.ui.player.VideoPlayer;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.CinemaDisplayUtils;
import ee.quavodex.util.ClickDebouncer;
import ee.quavodex.util.IntentLauncher;
import ee.quavodex.util.ToastHelper;
import ee.quavodex.util.ViewAnimations;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * Shows the details of an event with its screenings, videos, gallery and links
 */
public class EventDetailsFragment extends BaseFragment implements ObservableScrollViewCallbacks {

	/**
	 * In order to access the video thumb info and containers in the youtube callbacks we need a holder to have direct access
	 */
	private static class VideoItemHolder {
		TextView        durationText;
		/**
		 * The FrameLayout wrapper that addVideoGridItem adds to the grid, so removing it from its
		 * parent removes the whole cell, padding included.
		 */
		View            itemView;

		VideoItemHolder(TextView durationText, View itemView) {
			this.durationText = durationText;
			this.itemView = itemView;
		}
	}

	private boolean     isFromScheduled; // opened from the schedule
	/**
	 * Read from the arguments with a default of 0. It is used to pick the user's ticket shows for
	 * this event and is handed to the app link handler.
	 */
	private long        eventId;
	/**
	 * Long.MIN_VALUE when the argument is absent, which displayScreeningInfo and
	 * showLoadingIfNeeded treat as no targeted show.
	 */
	private long        targetShowId;
	/**
	 * One-shot flag for the inline video in this lifetime. It is set when the video is started and
	 * also when shouldDisplaySneakPeek refuses for scroll, network or audio reasons. It is kept in
	 * the saved state, so a recreated fragment does not replay the video.
	 */
	private boolean 	sneakPeekShown;
	/**
	 * While true, removeAndReleaseSneakPeekVideo returns without doing anything. It is cleared
	 * when playback starts and at the end of every release that does run.
	 */
	public boolean    	sneakPeekClosePending;
	/**
	 * Filled once in onCreate. displayVideos reads index 0 for the width, and displayGallery reads
	 * indexes 2 and 3.
	 */
	private int[]		screenSize;
	/**
	 * Pixel offset read in onCreateView. movingBody sits at -overscrollX while the video view is
	 * closed and at 0 while it is open.
	 */
	private int			overscrollX;
	// Video view states
	private static final int VIDEO_CLOSED   = 0;
	private static final int VIDEO_OPEN     = 1;
	private static final int VIDEO_OPENING  = 2;
	private static final int VIDEO_CLOSING  = 3;
	/**
	 * Moves CLOSED to OPENING to OPEN in openVideoView and OPEN to CLOSING to CLOSED in
	 * closeVideoView. A cancelled animation sets the opposite end state.
	 */
	private int                 	 videoViewState;
	private Event               	 event;
	private ArrayList<Show>         shows;
	private FilmPrint           	 filmPrint;
	/**
	 * Passed to CinemaDisplayUtils.setHeaderImage on every display; the array is never changed
	 * here.
	 */
	private final int[]             noPositionPair = new int[]{-1, -1};
	/**
	 * Keyed by the video location, which is also used as the request tag. An entry goes away when
	 * its info arrives, when a request with that tag fails, or when the view is destroyed.
	 */
	private final HashMap<String, VideoItemHolder> pendingVideoHolders = new HashMap<>(); // a map of video thumbnails that need to be updated with the length of the video once we have that info

	// UI elements
	private ObservableScrollView    	scrollView;
	private ViewGroup               	container;
	private ImageView               	filmPrintImage;
	private TextView                	plotText;
	private ViewGroup               	plotBlock;
	private TextView                	headerTitleText;
	private TextView                	headerOriginalTitleText;
	private ViewGroup               	trailerContainer;
	private ViewGroup               	topContainer;
	private ViewGroup               	videosBlock;
	private GridLayout              	videosGrid;
	private ViewGroup               	galleryBlock;
	private TextView                	galleryTitleText;
	private TextView                	genreText;
	private TextView                	lengthText;
	private TextView                	descriptorText;
	private TextView                	parentalText;
	private ViewGroup               	linksBlock;
	private ViewGroup               	linksContainer;
	private TextView                	subtitlesText;
	private ViewGroup               	galleryGrid;
	private ViewGroup               	filmPrintMetaBlock;
	private LinearLayout            	lengthDescriptorBlock;
	private View						alreadySeenBlock;
	private TextView					alreadySeenText;
	private ImageView					chevronImage;
	private View 						headerTitlesBlock;
	private View 						coverView;
	private ViewGroup   				movingBody;
	/**
	 * Holds response tags of videos found unavailable. displayVideos skips any video whose
	 * location is in this set. The set is saved in onSaveInstanceState and restored in onCreate.
	 */
	private HashSet<String>             brokenVideoTags = new HashSet<>(); // set of unavailable video tags, so that we don't display them the next time
	/**
	 * Set by displayTicketsAction to the show the already-seen block points at, and read when the
	 * have-tickets block is tapped.
	 */
	private Show                        selectedShow;

	/**
	 * Non-null only between initExoPlayer and the next removeAndReleaseSneakPeekVideo, which
	 * always nulls it even if removal throws.
	 */
	private ChromelessPlayerFragment sneakPeekFragment;

	/**
	 * onClick event for the already seen movie block
	 * @param v - the clicked view
	 */
	private void onSeenMovieClicked(View v) {
		// The hosting activity is finished after opening the tickets, so going back does not
		// return to this screen.
		MainActivity.openMyTickets(getActivity());
		getActivity().finish();
	}


	/**
	 * Start the trailer in fullscreen after removing the inline video view
	 * @param currentPosition - playback position to continue from in the fullscreen activity
	 */
	private void startSneakPeekFullscreen(String id, long currentPosition) {
		// The inline player is released first so it stops before the fullscreen activity resumes
		// the same video at currentPosition. overridePendingTransition(0, 0) then turns off the
		// activity switch animation.
		removeAndReleaseSneakPeekVideo("startVideoFullscreenPlaybackFromSneakPeek");
		startVideoFullscreenPlayback(id, currentPosition);
		getActivity().overridePendingTransition(0, 0);
	}

	/**
	 * The buy now value is stored under ARG_SHOW_BUY_NOW_BUTTON and read back in onCreate as
	 * targetShowId. Either the film print id or the event id may be missing; onCreate falls back
	 * to 0 for a missing event id.
	 */
	public static EventDetailsFragment newInstance(String filmPrintId, boolean isFromScheduled, long showBuyable, long eventId) {
		EventDetailsFragment fragment = new EventDetailsFragment();
		Bundle args = new Bundle();
		args.putString("ee.quavodex.ARG_FILM_PRINT_ID", filmPrintId);
		args.putBoolean("ee.quavodex.ARG_IS_FROM_SCHEDULED", isFromScheduled);
		args.putLong("ee.quavodex.ARG_SHOW_BUY_NOW_BUTTON", showBuyable);
		args.putLong("ee.quavodex.ARG_EVENT_ID", eventId);
		fragment.setArguments(args);
		return fragment;
	}

	//============================================================================================
	// Listeners and Callbacks
	//============================================================================================

	/**
	 * The screen has been told the show user wants to buy tickets for
	 * @param show the show
	 */
	private void onShowSelected(Show show) {
		// ignore missing shows and repeated clicks
		if (show == null || !ClickDebouncer.getInstance().isClickAllowed((int) show.getID())) {
			// Also reached when the debouncer refuses a second click for the same show ID, cast to
			// int, within its window.
			log.warn("onShowSelected, ignoring ..");
			return;
		}
		log.info("onShowSelected: " + show.getDttmShowStart());
		// Captured before the release, because removeAndReleaseSneakPeekVideo runs closeVideoView
		// and changes videoViewState. When the video was open, the purchase step waits 500 ms so
		// the close animation can run; otherwise it runs with no delay.
		boolean wasVideoPlaying = videoViewState == VIDEO_OPEN;

		removeAndReleaseSneakPeekVideo("User selected a show");

		// use a small delay for the video to finish closing before we advance
		((ViewGroup) topContainer.findViewById(R.id.layout_screenings_block)).postDelayed(() -> onShowPurchaseSelected(show), wasVideoPlaying ? 500 : 0);
	}

	/**
	 * The sneaky video has been playing and the user has reached the end of the video
	 */
	private void onSneakPeekVideoEnded() {
		log.info("displayTrailerSneakPeekIfNeeded onSneakPeekVideoEnded");
		// Reaching the end tears the player down and closes the video view. sneakPeekShown stays
		// set, so the video does not start again.
		removeAndReleaseSneakPeekVideo("onVideoEnded()");
	}

	/**
	 * The sneaky video is preparing for playback
	 */
	private void onSneakPeekVideoPreparing() {
		log.info("displayTrailerSneakPeekIfNeeded onSneakPeekVideoPrepairing");
		// The fragment can already be null if a release happened while the player was buffering.
		if (sneakPeekFragment != null) {
			sneakPeekFragment.disableSubtitles();
		}
	}

	/**
	 * The sneaky video has started playing
	 * 
	 * @param id the YouTube video ID
	 */
	private void onSneakPeekVideoStarted(final String id) {
		log.info("displayTrailerSneakPeekIfNeeded onSneakPeekVideoStarted");
		// Conditions are checked again, because the user may have scrolled, lost the network or
		// started other audio while the player was buffering. A released fragment also ends here.
		if (!shouldDisplaySneakPeek() || sneakPeekFragment == null)  {
			removeAndReleaseSneakPeekVideo("!shouldDisplayTrailerSneakPeekIf()");
			return;
		} 
		else {
			openVideoView();
		}
		// The tap listener is set only once playback has started, so a tap can read a real
		// playback position for the fullscreen handoff.
		sneakPeekClosePending = false;
		sneakPeekFragment.setFrameClickListener(v -> onSneakPeekTapped(id, v));
	}

	/**
	 * Launch the gallery for a list of images
	 * 
	 * @param gallery gallery images
	 * @param position where to set the initial position in the gallery
	 */
	private void startGalleryImages(ArrayList<GalleryImage> gallery, int position) {
		// An empty or null list opens nothing.
		if (gallery == null || gallery.size() < 1) {
			return;
		}
		log.info("onStartGallery");
		Intent i = new Intent(getActivity(), ImagesActivity.class);
		i.putExtra("ee.quavodex.EXTRA_IMAGES", gallery);
		i.putExtra("ee.quavodex.EXTRA_SELECTED_INDEX", position);
		startActivity(i);
	}

	//============================================================================================
	// Content types
	//============================================================================================

	/**
	 * Add a single link element
	 *
	 * @param link link to display
	 */
	private void addLinkItem(Link link, boolean needsPadding) {
		// A null link adds no row and leaves the margins of the other rows as they were.
		if (link == null) {
			return;
		}
		log.info("addLinkItem: " + link.getTitle() + ", needsPadding: " + needsPadding);

		// Inflated with linksContainer as the parent but not attached, so the layout params from
		// the XML are kept and reused below.
		TextView item = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.include_link_item, linksContainer, false);

		// set the link title and content
		item.setText(link.getTitle().toUpperCase(Locale.ENGLISH) + " ");

		// set the link UI
		item.setOnClickListener(v -> onLinkClicked(link, v));

		// add the item to the layout
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
		if (params == null) {
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int gap = getResources().getDimensionPixelSize(R.dimen.link_item_min_margin);
		// Only the bottom margin changes. With three links, displayLinks passes true for the first
		// two, so rows 1 and 2 get link_item_min_margin below them and the last row gets 0.
		params.setMargins(params.leftMargin, 0, params.rightMargin, needsPadding ? gap : 0);
		linksContainer.addView(item, params);
	}

	/**
	 * Launch the gallery for a list of images
	 * 
	 * @param gallery gallery images
	 * @param position where to set the initial position in the gallery
	 */
	private void startPictureGallery(ArrayList<PictureData> gallery, int position) {
		if (gallery == null || gallery.size() < 1) {
			return;
		}
		log.info("onStartGallery");
		Intent i = new Intent(getActivity(), ImagesActivity.class);
		i.putExtra("ee.quavodex.EXTRA_IMAGES", gallery);
		i.putExtra("ee.quavodex.EXTRA_SELECTED_INDEX", position);
		startActivity(i);
	}

	private void addVideoGridItem(Video vid, int itemWidthWithPadding, int itemHeight, boolean sidePadding, boolean bottomPadding) {
		// Items with no location are skipped, so the grid can hold fewer cells than the list and
		// the padding flags chosen by displayVideos then refer to the wrong positions only for
		// later items.
		if (vid == null || TextUtils.isEmpty(vid.getLocation())) { // if there is no video ID, we display nothing
			log.warn("displayVideos addVideoGridItem: Invalid video!!");
			return;
		}
		log.info("displayVideos addVideoGridItem - itemWidthWithPadding: " + itemWidthWithPadding + 
                ", itemHeight: " + itemHeight + ", needsSidePadding: " + sidePadding + ", needsBottomPadding: " 
                        + bottomPadding);

		// the video item view
		View videoRoot = LayoutInflater.from(getActivity()).inflate(R.layout.include_video_grid_item, videosGrid, false);
		// The thumbnail ImageView is created in code and inserted at index 0, so it lies under the
		// duration text and the other views of the included layout.
		ViewGroup thumbLayout = (ViewGroup) videoRoot.findViewById(R.id.layout_thumb_container);
		// load the thumbnail into an image view
		ImageView imageThumb = new ImageView(requireContext());
		imageThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageThumb.setImageResource(R.drawable.placeholder_banner_video);
		thumbLayout.addView(imageThumb, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		final TextView textThumbDuration = (TextView) videoRoot.findViewById(R.id.text_thumb_video_duration);
		log.info("textThumbDuration = " + textThumbDuration.getText());

		// extra spacing to the right and below the item
		int extraRight = sidePadding ? getResources().getDimensionPixelSize(R.dimen.video_grid_min_margin) : 0;
		int extraBottom = bottomPadding ? getResources().getDimensionPixelSize(R.dimen.video_grid_min_margin) : 0;

		// the height of the card text area
		int cardHeight = getResources().getDimensionPixelSize(R.dimen.video_grid_item_card_text_area);

		// The wrapper holds the padding so the item itself keeps exact sizes; the GridLayout only
		// sees the wrapper's outer size.
		FrameLayout parentLayout = new FrameLayout(getActivity());
		parentLayout.setPadding(0, 0, extraRight, extraBottom);
		log.info("displayVideos addVideoGridItem - Params 1");
		parentLayout.setLayoutParams(new GridLayout.LayoutParams(new FrameLayout.LayoutParams(itemWidthWithPadding + extraRight, itemHeight + extraBottom + cardHeight)));
		FrameLayout.LayoutParams params =
		        new FrameLayout.LayoutParams(itemWidthWithPadding, itemHeight + cardHeight, Gravity.CENTER);
		log.info("displayVideos addVideoGridItem - Params 2");
		parentLayout.addView(videoRoot, params);

		// add the container to the grid
		videosGrid.addView(parentLayout);

		// open the video on click
		videoRoot.setOnClickListener(v -> onVideoClicked(vid, v));

		// load the video thumbnail
		ImageLoaderUtils.loadIntoViewWithOptions(requireContext(), getDataManager().createPresenterFactory().getThumbnailUrl(vid.getLocation()), imageThumb, 
		        R.drawable.placeholder_banner_video, false, true, false, null, false,
				new ImageLoaderUtils.ImageLoadListener() {
			@Override
			public void onLoaded(Bitmap bitmap) {
				log.info("displayVideos load Youtube thumb - onSuccess");
			}
			@Override
			public void onFailed() {
				log.error("displayVideos load Youtube thumb - onError");
			}
		});
		log.info("video.getLocation() " + vid.getLocation() );
		// The holder is registered before the request, keyed by location. The location comes back
		// as the tag, so onYoutubeVideoInfoUpdated or onRequestFailed can find the holder. If
		// registration is refused, the tag passed is null.
		ApolloDataManager.getInstance(getActivity()).requestYoutubeVideoInfo(vid.getLocation() , registerVideoHolder(vid.getLocation() , textThumbDuration, parentLayout));
	}

	//============================================================================================
	// Display logic
	//============================================================================================

	private void startVideoFullscreen(String id) {
		// Grid videos always start from the beginning, unlike the sneak peek handoff, which passes
		// a position.
		startVideoFullscreenPlayback(id, 0);
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		// we don't use this for anything
	}


	//============================================================================================
	// UI actions
	//============================================================================================

	private void closeVideoView() {
		log.info("closeVideoView");
		// Safe to call repeatedly: removeAndReleaseSneakPeekVideo calls it every time, even when
		// no video was ever opened.
		if (videoViewState == VIDEO_CLOSED) {
			return;
		}
		// show the header titles again
		videoViewState = VIDEO_CLOSING;
		ViewAnimations.fadeView(headerTitlesBlock, 300, false, new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				headerTitlesBlock.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		// Slides the body back up by overscrollX, the same resting offset that
		// initVideoViewPosition sets on the first display.
		ViewAnimations.animateTranslationY(movingBody, 500, -overscrollX, new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				videoViewState = VIDEO_CLOSED;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// A cancelled close leaves the view counted as open, so the next scroll or release
				// tries to close it again.
				videoViewState = VIDEO_OPEN;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		videoViewState = VIDEO_CLOSED;
	}

	private void startVideoFullscreenPlayback(String id, final long currentPosition) {
		log.info("onStartVideo: " + id);
		Event currentEvent = event;
		// Falls back to the app name as the player title while no event has been loaded yet.
		String title = currentEvent != null ? currentEvent.getTitle() : getString(R.string.app_name);
		YoutubePlayerFullscreenActivity.Companion.startFromFragment(this, id, currentPosition, title);
	}

	private void dismissProgressIfShowing() {
		// Only dismisses when the tag is actually showing. This avoids hiding the cover view or
		// dismissing when no dialog was shown.
		if (DialogUtil.isShowing(getActivity(), "ee.quavodex.EventDetailsFragment.TAG_PROGRESS_WAIT_FOR_DATA")) {
			log.info("onMyTicketsDataUpdated - dismissing the progress dialog");
			dismissProgressDialog();
		}
	}

	private void openVideoView() {
		log.info("openVideoView");
		// Calling it again while OPENING restarts the animations; only the OPEN state returns
		// early.
		if (videoViewState == VIDEO_OPEN) {
			return;
		}
		videoViewState = VIDEO_OPENING;
		// The header image is hidden with INVISIBLE rather than GONE, so it keeps its size while
		// the video frame takes its place. removeAndReleaseSneakPeekVideo shows it again.
		ViewAnimations.fadeOutAndHide(filmPrintImage, 300, View.INVISIBLE);
		ViewAnimations.fadeView(headerTitlesBlock, 300, true, new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				headerTitlesBlock.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		// Moves the body to translation 0, pushing it down by overscrollX to uncover the video
		// area above it.
		ViewAnimations.animateTranslationY(movingBody, 500, 0, new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				videoViewState = VIDEO_OPEN;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				videoViewState = VIDEO_CLOSED;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
	}

	/**
	 * Display the whole film print details
	 */
	private void display() {
		// A no-op until a film print has been picked and while the fragment is detached. Every
		// data event that sets filmPrint calls this again and rebuilds each section.
		if (getActivity() == null || filmPrint == null) {
			return;
		}
		log.info("display");

		CinemaDisplayUtils.setEventTitles(getActivity(), headerTitleText, headerOriginalTitleText, event, 8);
		CinemaDisplayUtils.setHeaderImage(getActivity(), container, filmPrintImage, noPositionPair, screenSize, event, true, true);

		// The sneak peek check runs first, while the scroll position is still the one the user
		// sees before the sections below change size.
		displaySneakPeekIfNeeded();
		displayScreeningInfo();
		displayVideos();
		displayGallery();

		// Without a cleaned synopsis the whole plot block is hidden, not just its text.
		if (event != null && !TextUtils.isEmpty(event.getSynopsisCleaned())) {
			plotText.setText(event.getSynopsisCleaned());
		} 
		else {
			plotBlock.setVisibility(View.GONE);
		}
		displayLinks();

		// header title
		String headerTitle = event != null && !TextUtils.isEmpty(event.getTitle()) ?
				AppUtils.orNotAvailable(getActivity(), event.getTitle()) :
				ApolloDataManager.getInstance(getActivity()).getSelectedAreaName();
		((BaseActivity) getActivity()).getToolbar().setTitle(headerTitle);

		// Runs last so the body is offset only after all content is laid out, and only when the
		// video view is closed and the body is not already offset.
		initVideoViewPosition();
	}

	/**
	 * Can be null when the screen was opened for a single show; pickFilmPrint then leaves the
	 * screen to the show response.
	 */
	protected String getFilmPrintId() {
		return getArguments().getString("ee.quavodex.ARG_FILM_PRINT_ID");
	}

	/**
	 * Pick the film print to display from the received ones
	 *
	 * @param filmPrints the film prints we received
	 */
	private void pickFilmPrint(ArrayList<FilmPrint> filmPrints) {
		// a show link names no film print; its show request fills the screen
		if (getFilmPrintId() == null) {
			return;
		}
		// The first pass needs an exact id match and stops at the first one.
		for (FilmPrint f : filmPrints) {
			if (TextUtils.equals(f.getId(), getFilmPrintId())) {
				filmPrint = f;
				event = f.getEvent();
				shows = f.getShows();
				break;
			}
		}

		// If above failed, attempt to do it by matching the filmPrint rather than equal
		if (filmPrint == null) {
			// The fallback takes the first film print whose id contains the requested id. For
			// example, a requested "123" would match an id "fp-123". A film print with a null id
			// would throw here.
			for (FilmPrint f : filmPrints) {
				if (f.getId().contains(getFilmPrintId())) {
					filmPrint = f;
					event = f.getEvent();
					shows = f.getShows();
					break;
				}
			}
		}

		// if still nothing found, there is no film print to display
		if (filmPrint == null) {
			log.warn("pickFilmPrint: No film print found, closing the screen");
			// Finishes the activity, possibly after handing the show to the app link handler or
			// showing a toast.
			handleFilmPrintNotFound();
		}
		else {
			display();
		}
	}

	/**
	 * Construct the gallery view pager from the event gallery
	 */
	private void displayGallery() {
		// Like the other display parts, this can be called again on refetch, so the grid is
		// emptied before it is rebuilt.
		if (getActivity() == null) {
			return;
		}
		log.info("displayGallery");

		galleryGrid.removeAllViews();
		// Hidden when the list is null or empty or its first element is null; other null elements
		// are not checked.
		if (event == null || event.getGallery() == null || event.getGallery().size() < 1 || event.getGallery().get(0) == null) {
			galleryBlock.setVisibility(View.GONE);
		}
		else {
			int imageCount = event.getGallery().size();

			// With five images the title reads text_gallery followed by " (5)"; a single image
			// shows text_gallery alone.
			galleryTitleText.setText(imageCount > 1 ?
					getString(R.string.text_gallery) + " (" + event.getGallery().size() + ")" :
					getString(R.string.text_gallery));

			// prepare and display the data
			galleryGrid.setVisibility(View.VISIBLE);
			galleryBlock.setVisibility(View.VISIBLE);
			log.info("EventDetails getPictureUrl " + event.getGallery().get(0).getPictureUrl());

			// gap between the gallery items
			int gap = getResources().getDimensionPixelSize(R.dimen.detail_gallery_gap);

			// A single image takes the full screenSize[2]; otherwise the pager is 80% of that
			// minus two gaps. For example, with 1080 and a gap of 16: (1080 - 32) * 0.8 = 838.4,
			// which becomes 838. The height is min(838 / 1.4814814814814814 = 565, screenSize[3] *
			// 2 / 3).
			int imageWidth = imageCount == 1 ? screenSize[2] : (int) ((screenSize[2] - gap * 2) * 0.8);
			int imageHeight = Math.min((int) (imageWidth / 1.4814814814814814), (int) (screenSize[3] * 2.0 / 3.0));
			log.info("displayGallery - imageWidth: " + imageWidth + ", imageHeight: " + imageHeight + " screenSize[2] =" + screenSize[2]);

			// pager layout;
			LayoutInflater.from(getActivity()).inflate(R.layout.include_gallerypager, galleryGrid, true);
			// Found inside galleryGrid because the include was just attached to it; galleryGrid
			// was cleared above, so only one pager exists.
			ViewPager pager = (ViewPager) galleryGrid.findViewById(R.id.pager_gallery);

			// start at the second item, set before the adapter
			pager.setCurrentItem(1);
			// Changing the existing params in place relies on the layout pass that follows; the
			// ViewPager is not asked for a new layout explicitly.
			ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
			if (layoutParams == null) {
				pager.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, imageHeight));
			} else {
				layoutParams.width = imageWidth;
				layoutParams.height = imageHeight;
			}
			// Sorted on a copy, so the event's own gallery order is left as it was. The click
			// lambda captures this sorted copy, so gallery positions match what is shown.
			final ArrayList<GalleryImage> images = new ArrayList<>(event.getGallery());
			AppUtils.sortGalleryImages(images);

			GalleryPagerAdapter adapter = new GalleryPagerAdapter(getActivity(), images, (i, c) -> onGalleryImageClicked(images, i, c));

			// Clipping is turned off and two pages are kept on each side, so neighbouring images
			// show beside the narrower current page, separated by gap.
			pager.setOffscreenPageLimit(2);
			pager.setPageMargin(gap);
			pager.setClipChildren(false);
			pager.setAdapter(adapter);

			// advance to the next item when there are more than two images
			if (images.size() > 2) {
				// With more than two images the pager animates one page forward after the adapter
				// is set.
				pager.setCurrentItem(pager.getCurrentItem() + 1, true);
			}
		}
	}

	private void removeAndReleaseSneakPeekVideo(String reason) {
		// Skips everything while a close is pending, including the closeVideoView at the end.
		if (sneakPeekClosePending) {
			log.info("removeAndReleaseSneakPeekVideo - skipping, isSneakyVideoClosePending = " + sneakPeekClosePending);
			return;
		}
		log.info("displayTrailerSneakPeekIfNeeded removeAndReleaseSneakPeekVideo - reason: " + reason);
		if (sneakPeekFragment != null) {

			// remove the click listener
			sneakPeekFragment.setFrameClickListener(null);

			sneakPeekFragment.release();
			try {
				// commitAllowingStateLoss is used because this also runs from onPause and
				// onDestroyView, possibly after the state is saved. Any exception is logged, and
				// the reference is cleared in finally either way.
				FragmentTransaction fm = getFragmentManager().beginTransaction();
				fm.remove(sneakPeekFragment);
				fm.commitAllowingStateLoss();
			} 
			catch (Exception e) {
				log.error(e, "displayTrailerSneakPeekIfNeeded removeAndReleaseSneakPeekVideo");
			} 
			finally {
				sneakPeekFragment = null;
			}
		}
		// reveal the video image again
		if (filmPrintImage != null)
			filmPrintImage.setVisibility(View.VISIBLE);
		sneakPeekClosePending = false;
		// Always called last; it returns at once if the view is already closed.
		closeVideoView();
	}

	/**
	 * Construct the list of links
	 */
	private void displayLinks() {
		if (getActivity() == null) {
			return;
		}
		log.info("displayLinks");

		// remove all previous views if the data was refetched
		linksContainer.removeAllViews();

		if (event == null || event.getLinks() == null || event.getLinks().size() < 1) {
			linksBlock.setVisibility(View.GONE);
		} 
		else {
			// prepare and display the data
			linksBlock.setVisibility(View.VISIBLE);
			linksContainer.setVisibility(View.VISIBLE);
			// Sorted on a copy before the rows are added, so event.getLinks keeps its own order.
			ArrayList<Link> links = new ArrayList<>(event.getLinks());
			AppUtils.sortLinks(links);
			for (int i = 0; i < links.size(); i++) {
				boolean addExtra = i != links.size() - 1;
				addLinkItem(links.get(i), addExtra);
			}
		}
	}

	/**
	 * Acts only when the tag is non-empty and the cell is still attached to a parent. A second
	 * response for the same cell therefore does nothing.
	 */
	private void removeUnavailableVideoItem(YoutubeVideoInfoResp event, VideoItemHolder holder) {
		if (!TextUtils.isEmpty(event.getTag()) && holder != null && holder.itemView != null && holder.itemView.getParent() instanceof ViewGroup) {
			log.info("removeUnavailableVideoItem: Video " + event.getTag() + " is unavailable - " + event);
			// The tag is recorded so a later displayVideos skips a video whose location is this
			// tag.
			brokenVideoTags.add(event.getTag());
			// When the failing cell is the only child, the whole videos block is hidden rather
			// than leaving an empty grid.
			if (videosGrid.getChildCount() == 1) {
				videosGrid.removeAllViews();
				videosBlock.setVisibility(View.GONE);
				log.info("removeUnavailableVideoItem: Removing the whole video section");
			} else {
				// remove the broken video but keep others
				log.info("removeUnavailableVideoItem: Removing the item for " + event.getTag());
				((ViewGroup) holder.itemView.getParent()).removeView(holder.itemView);
			}
		}
	}

	/**
	 * Rebuilt from scratch on every display: the block is emptied and one of the screenings
	 * layouts is inflated into it.
	 */
	private void displayScreeningInfo() {
		log.info("displayScreeningInfo");
		ViewGroup screeningsLayout = (ViewGroup) topContainer.findViewById(R.id.layout_screenings_block);
		screeningsLayout.removeAllViews();
		screeningsLayout.setVisibility(View.VISIBLE);

		// check if there are any valid shows
		boolean hasValidShows = shows != null && shows.size() != 0 && shows.get(0) != null;
		boolean hasUpcomingShow = false;

		// if there are shows, check if any is upcoming
		if (hasValidShows) {
			for (Show show : shows) {
				ShowState state = ShowState.createFromShow(show);
				// A show counts as upcoming when ShowState can be built for it and it has not
				// started; one such show is enough.
				if (state != null && !state.isStarted) {
					hasUpcomingShow = true;
					break;
				}
			}
		}
		TextView textSeries = (TextView) topContainer.findViewById(R.id.text_ticket_cart_series);
		ViewGroup layoutSeries = (ViewGroup) topContainer.findViewById(R.id.layout_ticket_cart_series);
		// The series row appears only for the schedule variant and uses the first show's series
		// names; shows.get(0).getDetails() must be non-null here.
		if (isFromScheduled && shows != null && shows.size() > 0 && !CinemaDisplayUtils.isBlankOrNone(shows.get(0).getDetails().getEventSeriesNames())) {
			layoutSeries.setVisibility(View.VISIBLE);
			textSeries.setText(shows.get(0).getDetails().getEventSeriesNames());
		} 
		else {
			layoutSeries.setVisibility(View.GONE);
		}

		// With no valid shows but a release date, generic screenings are shown with a premiere
		// line. event is dereferenced here, so it must be set whenever display() runs.
		if (!hasValidShows && !TextUtils.isEmpty(event.getDtLocalRelease())) { 			// no shows, upcoming
			log.info("B. displayScreeningInfo: Screenings start in the future");
			displayGenericScreenings(true);
		} 
		else if (!hasUpcomingShow) { 								// no upcoming screenings
			displayNoScreenings();
			log.info("E. displayScreeningInfo: Screenings start in the future");
		} 
		else { 														// there are upcoming screenings to choose from
			// A targeted show is shown alone only if its ID appears in shows; otherwise the screen
			// falls back to the generic list.
			if (targetShowId != Long.MIN_VALUE) {
				Show targetedShow = null;
				for (Show s : shows) {
					if (targetShowId == s.getID()) {
						targetedShow = s;
						break;
					}
				}
				if (targetedShow != null) {
					log.info("C. displayScreeningInfo: We are targeting a specific screening: " + targetShowId);
					displayTargetedShow(targetedShow);
				} 
				else {
					log.info("C. displayScreeningInfo: We are showing multiple screenings");
					displayGenericScreenings(false);
				}
			} 
			else {
				log.info("A. displayScreeningInfo: We are showing multiple screenings");
				displayGenericScreenings(false);
			}
		}
		// Runs after the screenings layout is inflated, so it writes to the genre, length and
		// descriptor views that displayGenericScreenings may have just looked up again.
		CinemaDisplayUtils.updateEventInfoVisibility(getActivity(), lengthDescriptorBlock, filmPrintMetaBlock, genreText, lengthText, descriptorText, parentalText, filmPrint, event);
		CinemaDisplayUtils.displaySubtitles(getActivity(), subtitlesText, filmPrint);

		// if we are all empty, hide the title
		if (!isFromScheduled && subtitlesText.getVisibility() == View.GONE && parentalText.getVisibility() == View.GONE)
			topContainer.findViewById(R.id.text_movie_details_title).setVisibility(View.GONE);
	}

	/**
	 * Request the show data
	 */
	private void requestExtraDataIfNeeded() {
		log.info("requestExtraDataIfNeeded");
		// The response comes back as a ShowResp or an ErrorResponse tagged TAG_REQUEST_SHOW_ALL
		// and is handled in onShowDetailsDataUpdated or onRequestFailed.
		getDataManager().getAppLinkHandler().handleLinkOpen(requireContext(), "ee.quavodex.TAG_REQUEST_SHOW_ALL",
				eventId, targetShowId);
	}

	/**
	 * Show a screen with premiere and explore screenings button
	 *
	 * @param showPremiereText should we show the premiere date or not
	 */
	private void displayGenericScreenings(boolean showPremiereText) {
		log.info("displayScreeningInfoForGenericShows");
		// set up the UI
		ViewGroup screeningsLayout = (ViewGroup) topContainer.findViewById(R.id.layout_screenings_block);
		LayoutInflater.from(getActivity()).inflate(R.layout.include_filmprint_screenings_multiple, screeningsLayout, true);

		// The fields are pointed at views from the newly inflated layout, so later meta updates go
		// to these copies rather than the ones found in onCreateView.
		genreText = (TextView) topContainer.findViewById(R.id.text_filmprint_meta_genre);
		lengthText = (TextView) topContainer.findViewById(R.id.text_filmprint_meta_length);
		descriptorText = (TextView) topContainer.findViewById(R.id.text_filmprint_meta_descriptor);
		TextView title = (TextView) topContainer.findViewById(R.id.text_filmprint_meta_title); 
		title.setText(event.getTitle());

		ImageView image = (ImageView) topContainer.findViewById(R.id.image_event_details_poster);

		log.info("Images: "+event.getImages().size());
		// The first image whose location contains "portrait_medium" becomes the poster and opens a
		// one-image gallery; if none matches, the poster view keeps whatever the layout gives it.
		for (Image img: event.getImages()) {
			log.info("Image: "+img.getTitle() + " location:"+img.getLocation());
			if (img.getLocation().contains("portrait_medium"))
			{
				ImageLoaderUtils.loadIntoView(getActivity(), img.getLocation(), image, R.drawable.placeholder_gallery_sv, null);
				image.setOnClickListener(v -> onPosterClicked(img, v));
				break;
			}
		}

		Button explore = (Button) topContainer.findViewById(R.id.button_explore_screenings);
		explore.setOnClickListener(v -> onExploreScreeningsClicked(v));

		TextView premiere = (TextView) topContainer.findViewById(R.id.text_film_print_premier);
		// The premiere line replaces the explore button only when it was asked for outside the
		// schedule variant. Every other case shows the explore button, and a layout without a
		// premiere view leaves the button as it is.
		if (showPremiereText && !isFromScheduled) {
			Calendar premierDate = getDataManager().getDateFormats().parseServerDateTime(event.getDtLocalRelease());
			String premiere_msg;
			// A release date of today shows text_today_4 instead of a formatted date.
			if (CalendarUtils.isToday(premierDate))
				premiere_msg = getString(R.string.text_today_4);
			else
				premiere_msg = getString(R.string.text_premiers_on_x,
					CalendarUtils.formatCalendar(premierDate, getDataManager().getDateFormats().getDateFormat()));
			if (premiere != null) {
				premiere.setText(premiere_msg);
				premiere.setVisibility(View.VISIBLE);
				explore.setVisibility(View.GONE);
			}
		} 
		else if (premiere != null) {
			premiere.setVisibility(View.GONE);
			explore.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Check if we should display the sneaky peek or not based on our screen layout, the availability of resources and
	 * other system conditions
	 *
	 * @return true if all conditions are filled for playing the video
	 */
	private boolean shouldDisplaySneakPeek() {
		// Any missing view or data returns false without consuming the one-shot flag, so a later
		// display can still try.
		if (getActivity() == null || event == null
				|| trailerContainer == null || filmPrintImage == null || scrollView == null) {
			log.warn("displayTrailerSneakPeekIfNeeded: Aborting, view or data objects are not ready ..");
			return false;
		}
		// the screen must be scrolled to the top
		if (!isScreenScrolledToTop()) {
			log.warn("displayTrailerSneakPeekIfNeeded: Aborting, screen is scrolled down ..");
			sneakPeekShown = true;
			return false;
		}
		// don't do this if there is no network
		if (!AppUtils.isNetworkConnected(getActivity())) {
			log.warn("displayTrailerSneakPeekIfNeeded: Aborting, not connected ..");
			sneakPeekShown = true;
			return false;
		}
		// don't play on metered connection
		if (AppUtils.isNetworkLimited(getActivity())) {
			log.warn("displayTrailerSneakPeekIfNeeded: Aborting, using a metered connection or currently in roaming ..");
			sneakPeekShown = true;
			return false;
		}
		// if anything is currently playing audio, we don't display the trailer to not take over the audio resources
		if (AppUtils.isMusicPlaying(getActivity())) {
			log.warn("displayTrailerSneakPeekIfNeeded: Aborting, other audio source already active ..");
			sneakPeekShown = true;
			return false;
		}
		// Also used as a guard in onSneakPeekVideoStarted and initExoPlayer, so these conditions
		// are checked again at each asynchronous step.
		return true;
	}

	/**
	 * Show no upcoming shows available
	 */
	private void displayNoScreenings() {
		log.info("displayScreeningInfoForNoScreenings");
		ViewGroup screeningsLayout = (ViewGroup) topContainer.findViewById(R.id.layout_screenings_block);
		// Inflated into the screenings block that displayScreeningInfo emptied, showing that all
		// screenings have ended.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.include_filmprint_screenings_just_text, screeningsLayout, true);
		((TextView) v.findViewById(R.id.text_screenings_message)).setText(R.string.text_no_screenings_available_all_ended);
		Button explore = (Button) topContainer.findViewById(R.id.button_explore_screenings);
		// The explore button may not exist in this layout, hence the null check.
		if (explore != null) {
			explore.setVisibility(View.GONE);
		}
	}

	/**
	 * Attempt to launch the screening with all the shows
	 */
	private void showAllShows(FilmPrint filmprint) {
		// Returns before reading filmprint, so a missing event also covers a missing film print
		// only when both come from the same response.
		if (event == null) {
			return;
		}
		log.info("showAllShows: " + event.getTitle());
		Intent intent = new Intent(getActivity(), ScreeningsActivity.class);
		// Only the film print id and the schedule flag are passed; ScreeningsActivity does its own
		// loading.
		intent.putExtra("ee.quavodex.EXTRA_FILM_PRINT_ID", filmprint.getId());
		intent.putExtra("ee.quavodex.EXTRA_IS_FROM_SCHEDULED", isFromScheduled);
		startActivity(intent);
	}

	/**
	 * Display a single disabled showtime
	 *
	 * @param isForSingle whether the message is for the targeted show
	 */
	private void displayDisabledScreening(ShowState show, boolean isForSingle) {
		// The message below is chosen from two flags. Sold out gives the sold out text for this
		// screening or for current screenings; anything else gives no longer available or no
		// screenings available.
		if (show == null) {
			return;
		}

		log.info("displayScreeningInfoForSingleDisabledScreening, isTargetedShow: " + isForSingle +
						", state: " + show);
		ViewGroup screeningsLayout = (ViewGroup) topContainer.findViewById(R.id.layout_screenings_block);
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.include_filmprint_screenings_just_text, screeningsLayout, true);
		TextView text = (TextView) v.findViewById(R.id.text_screenings_message);

		// choose the right message
		int stringId;
		if (show.isSoldOut) {
			stringId = isForSingle ? R.string.text_tickets_for_this_screening_are_sold_out : R.string.text_tickets_current_screenings_are_sold_out;
		} else {
			stringId = isForSingle ? R.string.text_this_screening_is_not_longer_available : R.string.text_no_screenings_currently_available;
		}
		text.setText(stringId);
	}

	/**
	 * Show the tickets action (or not)
	 *
	 * @param shows the shows the user has tickets for
	 */
	private void displayTicketsAction(ArrayList<Show> shows) {
		// A null list leaves the already-seen block as it was.
		if (shows == null) {
			return;
		}
		// search for the upcoming show with tickets
		// search for the already ended stage
		Show upcomingShow = null, endedShow = null;

		for (Show show : shows) {
			// Only shows of this screen's eventId count. The first ended and the first upcoming
			// show are kept, in list order.
			if (show.getEvent().getID() == eventId) {
				if (CalendarUtils.isPastString(show.getDttmShowEnd())) {
					if (endedShow == null) {
						endedShow = show;
					}
				} else {
					if (upcomingShow == null) {
						upcomingShow = show;
					}
				}
			}
		}
		// An upcoming show wins over an ended one. It links to its ticket in orange; an ended show
		// gives the gray seen-movie link to my tickets.
		if (upcomingShow != null) {
			selectedShow = upcomingShow;
			alreadySeenText.setText(R.string.text_have_tickets);
			alreadySeenText.setTextColor(getResources().getColor(R.color.selectable_3));
			chevronImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_chevron_right_orange_1, getContext().getTheme()));
			alreadySeenBlock.setVisibility(View.VISIBLE);
			alreadySeenBlock.setOnClickListener(v -> onHaveTicketsClicked(v));
		} 
		else if (endedShow != null) {
			selectedShow = endedShow;
			alreadySeenText.setText(R.string.text_seen_movie);
			alreadySeenText.setTextColor(getResources().getColor(R.color.text_generic_12));
			chevronImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_chevron_right_gray_1, getContext().getTheme()));
			alreadySeenBlock.setVisibility(View.VISIBLE);
			alreadySeenBlock.setOnClickListener(v -> onSeenMovieClicked(v));
		} 
		else {
			alreadySeenBlock.setVisibility(View.GONE);
		}
	}

	/**
	 * Display the targeted single show
	 */
	private void displayTargetedShow(final Show show) {
		log.info("displayScreeningInfoForTargetedSingleShow");

		// check if the show is OK
		final ShowState state = ShowState.createFromShow(show);
		// ShowState returns null for shows it cannot judge, and then nothing is inflated, so the
		// screenings block stays empty.
		if (state == null) {
			log.info("Invalid show");
			return;
		}
		// handle depending on the status of the show
		if (state.isDisabled) {
			displayDisabledScreening(state, true);
			return;
		}
		// set up the UI
		ViewGroup screeningsLayout = (ViewGroup) topContainer.findViewById(R.id.layout_screenings_block);
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.include_filmprint_screenings_single, screeningsLayout, true);
		// Tapping the info area opens all screenings, while the buy button goes through the
		// debounced show selection.
		v.findViewById(R.id.layout_filmprint_screening_single_info_all).setOnClickListener(c -> onScreeningInfoClicked(c));
		View buy = v.findViewById(R.id.button_screenings_single_info_buy);
		buy.setOnClickListener(c -> onBuyClicked(show, c));

		// set the data and visibility
		((TextView) v.findViewById(R.id.text_filmprint_screening_single_info_date))
				.setText(CalendarUtils.isToday(getDataManager().getDateFormats().parseServerDateTime(show.getDttmShowStart())) ?
						getContext().getString(R.string.text_today_2) :
						CinemaDisplayUtils.formatShowStartDate(getActivity(), getDataManager().getDateFormats().getDateFormat(), show));
		((TextView) v.findViewById(R.id.text_filmprint_screening_single_info_time))
				.setText(CinemaDisplayUtils.formatShowStartDate(getActivity(), getDataManager().getDateFormats().getTimeFormat(), show));

		((TextView) v.findViewById(R.id.text_filmprint_screening_single_info_seats))
				.setText(CinemaDisplayUtils.buildShowSeatAvailabilityText(getActivity(), show, 10));

		((TextView) v.findViewById(R.id.text_filmprint_screening_single_info_cinema))
				.setText(getString(R.string.text_x_y_3, AppUtils.orNotAvailable(getActivity(), CinemaDisplayUtils.stripCinemaChainPrefix(show.getTheatreName())),
						AppUtils.orNotAvailable(getActivity(), show.getHallName())));

		// enable the buy button unless the show is disabled
		buy.setEnabled(!state.isDisabled);
	}

	/**
	 * Show the loading dialog if needed
	 */
	private void showLoadingIfNeeded() {
		// no data and no dialog yet, or a targeted show without its event id
		if (filmPrint == null && !ApolloDataManager.getInstance(getActivity()).isNetworkAvailable() &&
		        !DialogUtil.isShowing(getActivity(), "ee.quavodex.EventDetailsFragment.TAG_PROGRESS_WAIT_FOR_DATA")
				|| targetShowId != Long.MIN_VALUE && eventId == 0) {
			log.info("showLoadingIfNeeded: Showing a progress dialog");
			showProgressDialog();
		}
	}

	/**
	 * Check if we should play the sneak peek and request its stream url if so
	 */
	private void displaySneakPeekIfNeeded() {
		if (!shouldDisplaySneakPeek()) {
			return;
		}
		// we cannot have two sneaky peeks
		if (sneakPeekShown) {
			log.info("displayTrailerSneakPeekIfNeeded - Aborting, already done");
			return;
		}
		// check to see if we have a sneaky peek for this event
		Video simpleVideoToPlay = event.getSneakPeekVideo();
		if (simpleVideoToPlay == null) {
			log.info("displayTrailerSneakPeekIfNeeded - Aborting, no video to play!");
			return;
		}
		// let's consume the one shot opener for this lifetime
		sneakPeekShown = true;
		log.info("displayTrailerSneakPeekIfNeeded - will proceed");
		// prepare the layout so the video fits in the view
		int width = filmPrintImage.getLayoutParams().width;
		int height = filmPrintImage.getLayoutParams().height;

		ViewGroup.LayoutParams params = trailerContainer.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
			// make a layout parameters for the view group and resize the view
			trailerContainer.setLayoutParams(params);
		} 
		else {
			params.width = width;
			params.height = height;
		}

		// the data received will end up in onYoutubeDashUrlUpdated
		ApolloDataManager.getInstanceForFragment(this).requestYoutubeDashUrl(simpleVideoToPlay.getLocation(),
		        "ee.quavodex.TAG_REQUEST_YOUTUBE_DASH_URL");
	}

	/**
	 * Show the progress dialog and the cover view
	 */
	private void showProgressDialog() {
		// The cover view is shown along with the dialog and hidden again in dismissProgressDialog.
		DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), "ee.quavodex.EventDetailsFragment.TAG_PROGRESS_WAIT_FOR_DATA");
		if (coverView != null) {
			coverView.setVisibility(View.VISIBLE);
		}
	}

	//============================================================================================
	// Sub commands
	//============================================================================================

	/**
	 * Construct the list of videos
	 */
	private void displayVideos() {
		// Emptied on every call so refetched data does not duplicate cells; pending duration
		// requests for the removed cells stay registered.
		if (getActivity() == null) {
			return;
		}
		log.info("displayVideos");

		// remove all previous views if the data was refetched
		videosGrid.removeAllViews();

		if (event == null || event.getVideos() == null || event.getVideos().size() < 1 || event.getVideos().get(0) == null) {
			videosBlock.setVisibility(View.GONE);
		} 
		else {
			// filter out invalid and broken videos, preserving the order of the videos
			videosGrid.setVisibility(View.VISIBLE);
			videosBlock.setVisibility(View.VISIBLE);
			ArrayList<Video> videos = new ArrayList<>();
			// Order is kept while null, empty and known broken videos are dropped, and the
			// survivors are then sorted.
			for (Video video : event.getVideos()) {
				// actively skip all null videos, empty urls and any confirmed broken videos
				if (video == null || TextUtils.isEmpty(video.getLocation()) ||
				        brokenVideoTags.contains(video.getLocation())) {

					log.warn("Skipping a broken video: " + (video != null ? video.getLocation() : null));
					continue;
				}
				videos.add(video);
			}

			// if there are no video anymore, hide the layouts and return
			if (videos.size() == 0) {
				videosBlock.setVisibility(View.GONE);
				return;
			}
			AppUtils.sortVideos(videos);
			log.info("displayVideos - screenSize: " + screenSize[0] + " x " + screenSize[1]);

			// preferred single button width
			int buttonWidth = getResources().getDimensionPixelSize(R.dimen.video_grid_item_width);
			// available width without the side margins
			int availableWidth = screenSize[0] - getResources().getDimensionPixelSize(R.dimen.block_side_margin) * 2;
			log.info("displayVideos - availableWidth: " + availableWidth + ", itemWidth: " + buttonWidth);

			// find the maximum number of columns it can be split into and set it for the grid
			int columnCount = Math.max(availableWidth / (buttonWidth + getResources().getDimensionPixelSize(R.dimen.video_grid_min_margin)), 1);
			videosGrid.setColumnCount(columnCount);
			log.info("displayVideos - columnCount: " + columnCount);

			// split the remaining space between the columns
			int columnWidth = columnCount == 1 ? availableWidth :
			        (availableWidth - (columnCount - 1) * getResources().getDimensionPixelSize(R.dimen.video_grid_min_margin)) / columnCount;
			int rowHeight = (int) (columnWidth / 1.7777777777777777);

			// add each button to the grid with appropriate margins
			int itemIndex = 1;
			for (Video v : videos) {
				// right margin for all but the last column, none with a single column
				addVideoGridItem(v, columnWidth, rowHeight, columnCount == 1 ? false : itemIndex % columnCount != 0,
						!(videos.size() - itemIndex < columnCount)); // only apply the bottom margin if not in last row
				itemIndex++;
			}
		}
	}

	private void openTicketSales(Show show) {
		// Both the show and the currently loaded event are passed; event may still be null if no
		// data has arrived.
		Intent i = new Intent(getActivity(), TicketSalesActivity.class);
		i.putExtra("ee.quavodex.EXTRA_SHOW", show);
		i.putExtra("ee.quavodex.EXTRA_EVENT", event);
		startActivity(i);
	}

	// Release the sneak peek and start the fullscreen playback after a short delay
	private void delayedFullscreenPlayback(final String id, final long currentPosition) {
		// Released first so the inline player stops and the header image returns. The 300 ms post
		// then gives the close animation time before the fullscreen activity starts, and its own
		// release call finds nothing left to do.
		removeAndReleaseSneakPeekVideo("startVideoFullscreenPlaybackFromSneakPeek");
		scrollView.postDelayed(() -> startSneakPeekFullscreen(id, currentPosition), 300);
	}

	/**
	 * No film print could be picked for this screen
	 */
	private void handleFilmPrintNotFound() {
		log.info("handleFilmPrintNotFound");
		// Shares the not-found handling with a failed targeted show request.
		handleItemNotFound();
	}

	/**
	 * Every time the video specs are loaded we keep track of the fact so that we can inflate the length and parameters
	 *
	 * @param id           the video id
	 * @param durationText the text view to display it in onces we have it
	 * @param view         the view to hide in case of error
	 * @return the id used as the request tag, or null if nothing was registered
	 */
	private String registerVideoHolder(String id, TextView durationText, View view) {
		// A missing text view or id registers nothing and returns null, which then becomes the
		// request tag.
		if (durationText == null || TextUtils.isEmpty(id)) {
			return null;
		}
		// A second video with the same location replaces the earlier holder, so only the last cell
		// gets the duration.
		pendingVideoHolders.put(id, new VideoItemHolder(durationText, view));
		return id;
	}

	/**
	 * Show an error if nothing else handles the missing item and close the screen
	 */
	private void handleItemNotFound() {
		// Without a context there is nothing to do; the activity is not finished in that case.
		Context context = getContext();
		// we cannot do anything without the context
		if (context == null) {
			log.warn("handleItemNotFound context == null");
			return;
		}
		// if the missing show was not handled otherwise, show an error
		if (!getDataManager().getAppLinkHandler().handleShowtimeSelection(this, eventId, targetShowId)) {
			ToastHelper.makeThrottledToast(context, context.getString(R.string.text_this_screening_is_not_longer_available), Toast.LENGTH_SHORT,
			        "ee.quavodex.TAG_PICK_FILM_PRINT_FAIL").show();
		}
		// close this activity, we cannot display it
		finishActivity();
	}

	/**
	 * We need to handle the cases in which the show referenced is not found or not available in a simple unified way
	 */
	private void handleTargetShowNotFound() {
		log.info("handleTargetShowNotFound");
		// Reached from onRequestFailed after the progress dialog has been dismissed.
		handleItemNotFound();
	}

	private void dismissProgressDialog() {
		// The dialog is dismissed by tag, and the cover view is hidden even if no dialog was
		// showing.
		DialogUtil.dismissDialogFragment(getActivity(), "ee.quavodex.EventDetailsFragment.TAG_PROGRESS_WAIT_FOR_DATA");
		if (coverView != null) {
			coverView.setVisibility(View.GONE);
		}
	}

	/**
	 * Play the video in this activity - condition have already been checked
	 *
	 * @param id  id of the youtube video
	 * @param url the actual youtube DASH URL
	 */
	private void initExoPlayer(final String id, final String url) {
		// just repeat critical conditions for playback and return
		if (!shouldDisplaySneakPeek()) {
			return;
		}
		// if the url is not valid, we cannot do anything else
		if (TextUtils.isEmpty(url)) {
			log.warn("initExoPlayer: invalid url: " + url + ", aborting ..");
			return;
		}
		log.info("initExoPlayer - url: " + url + " for id " + id);
		// The fragment is added to layout_film_print_media_container_2 and playback starts in the
		// same call, right after the transaction is committed.
		sneakPeekFragment = ChromelessPlayerFragment.newInstance();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.add(R.id.layout_film_print_media_container_2, sneakPeekFragment, "ee.quavodex.TAG_SNEAKY_VIDEO_FRAGMENT");
		transaction.commitAllowingStateLoss();
		// play the video and manage the callbacks
		sneakPeekFragment.startPlayback(getActivity(), url, new VideoPlayer.Listener() {

			@Override
			public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
				log.info("displayTrailerSneakPeekIfNeeded - onVideoSizeChanged width: " + width +
								", height: " + height + ", unappliedRotationDegrees: " + unappliedRotationDegrees +
								", pixelWidthHeightRatio: " + pixelWidthHeightRatio);
			}

			@Override
			public void onPlaybackStateChanged(boolean playWhenReady, int playbackState) {
				log.info("displayTrailerSneakPeekIfNeeded - playbackState: " + playbackState);
				// The codes are handled as follows: 2 leads to preparing, 4 to started and 5 to
				// ended. Any other code is only logged.
				switch (playbackState) {
				case 2:
					onSneakPeekVideoPreparing();
					break;
				case 5:
					onSneakPeekVideoEnded();
					break;
				case 4:
					onSneakPeekVideoStarted(id);
					break;
				}
			}

			@Override
			public void onError(Exception e) {
				log.error(e, "displayTrailerSneakPeekIfNeeded - onError");
				// Any playback error tears the player down and closes the video view; the one-shot
				// flag stays set.
				removeAndReleaseSneakPeekVideo("onError()");
			}
		});
	}

	/**
	 * Make sure the video view is in the right state based on the current state of the screen
	 */
	private void initVideoViewPosition() {
		// if we haven't called the onCreateView yet
		if (scrollView == null || videoViewState != VIDEO_CLOSED || container == null || movingBody.getTranslationY() != 0) {
			return;
		}
		log.info("initVideoViewPosition");
		movingBody.setTranslationY(-overscrollX);
	}

	/**
	 * To do anything sneaky and fun, the screen must be scrolled to top
	 *
	 * @return true if the screen is scrolled to top
	 */
	private boolean isScreenScrolledToTop() {
		log.info("isScreenScrolledToTop: " + scrollView.getScrollY());
		// True only at scroll position 0, which shouldDisplaySneakPeek requires before playing.
		return scrollView != null && scrollView.getScrollY() == 0;
	}


	//============================================================================================
	// other listeners
	//============================================================================================

	private void onLinkClicked(Link link, View v) {
		// The link's location is handed to the browser launcher along with a chooser title.
		IntentLauncher.instance.startBrowser(getActivity(), getString(R.string.text_open_link), link.getLocation());
	}

	private void onVideoClicked(Video vid, View v) {
		startVideoFullscreen(vid.getLocation());
	}

	/**
	 * The gallery adapter's callback arguments arrive as c and p; only the sorted list i and the
	 * position p are used.
	 */
	private void onGalleryImageClicked(ArrayList i, GalleryImage c, int p) {
		startGalleryImages(i, p);
	}

	private void onPosterClicked(Image c, View v) {
		// A poster tap opens the picture gallery with that one image at index 0.
		ArrayList<PictureData> g = new ArrayList<>(); g.add(c);
		startPictureGallery(g, 0);
	}

	private void onExploreScreeningsClicked(View v) {
		showAllShows(filmPrint);
	}

	private void onScreeningInfoClicked(View v) {
		showAllShows(filmPrint);
	}

	private void onBuyClicked(Show s, View v) {
		onShowSelected(s);
	}

	/**
	 * Open the ticket sales, or offer to log in first
	 */
	private void onShowPurchaseSelected(final Show show) {
		// Logged-in users go straight to ticket sales. Others get a login prompt whose bundle
		// carries the show, so onDialogEvent can pick it up again.
		if (ApolloDataManager.getInstance(getActivity()).isLoggedIn()) {
			// if we are logged in just let us check the tickets
			openTicketSales(show);
		} 
		else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("ee.quavodex.ARG_SHOW", show);
			//We need to display a warning dialog ..
			DialogUtil.showDialogFragment(this, LoginPromptDialogFragment.newInstance(bundle), "ee.quavodex.EventDetailsFragment.TAG_OFFER_LOGIN_DIALOG");
		}
	}

	/**
	 * View has been tapped so we launch the full screen activity
	 *
	 * @param id the youtube id
	 * @param v  the tapped view
	 */
	private void onSneakPeekTapped(final String id, View v) {
		// The position is read before the release, because delayedFullscreenPlayback nulls
		// sneakPeekFragment.
		final long currentPosition = sneakPeekFragment.getCurrentPosition();
		delayedFullscreenPlayback(id, currentPosition);
	}

	/**
	 * onClick event to show the ticket of the upcoming show
	 * @param v - the clicked view
	 */
	private void onHaveTicketsClicked(View v) {
		// Opens the ticket for selectedShow in MainActivity and finishes this activity.
		MainActivity.openTicketForShow(getActivity(), selectedShow);
		getActivity().finish();
	}

	//============================================================================================
	// Lifecycle
	//============================================================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screen size is computed once per fragment instance; displayVideos and displayGallery
		// read it later.
		screenSize = ScreenUtils.getScreenSize(getActivity(), R.dimen.form_field_max_width);
		if (savedInstanceState != null) {
			sneakPeekShown = savedInstanceState.getBoolean("ee.quavodex.STATE_SNEAK_PEEK_SHOWN");
			// After recreation the inline video is gone, so the state restarts as closed. The
			// saved broken tags replace the empty set.
			videoViewState = VIDEO_CLOSED;
			brokenVideoTags = (HashSet<String>) savedInstanceState.getSerializable("ee.quavodex.STATE_VIDEO_BROKEN_LINKS");
		}
		isFromScheduled = getArguments().getBoolean("ee.quavodex.ARG_IS_FROM_SCHEDULED");
		// A missing argument leaves Long.MIN_VALUE as the marker for no targeted show.
		targetShowId = getArguments().getLong("ee.quavodex.ARG_SHOW_BUY_NOW_BUTTON", Long.MIN_VALUE);
		eventId = getArguments().getLong("ee.quavodex.ARG_EVENT_ID");
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// inflate the layout and get the keys of all the components
		View rootView = inflater.inflate(R.layout.event_details_fragment, parent, false);

		// film print image block
		scrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll_event_details);
		// The fragment receives scroll callbacks, so onScrollChanged can close an open video view.
		scrollView.setScrollViewCallbacks(this);
		overscrollX = getResources().getDimensionPixelSize(R.dimen.event_detail_overscroll_x);

		container = (ViewGroup) rootView.findViewById(R.id.layout_container);
		movingBody = (ViewGroup) rootView.findViewById(R.id.layout_detail_moving_body);
		trailerContainer = (ViewGroup) rootView.findViewById(R.id.layout_film_print_media_container);
		filmPrintImage = (ImageView) rootView.findViewById(R.id.image_film_print);
		plotBlock = (ViewGroup) rootView.findViewById(R.id.layout_plot_block);
		plotText = (TextView) rootView.findViewById(R.id.text_plot);
		topContainer = (ViewGroup) rootView.findViewById(R.id.layout_event_details_top_container);
		videosBlock = (ViewGroup) rootView.findViewById(R.id.layout_videos_block);
		videosGrid = (GridLayout) rootView.findViewById(R.id.grid_videos);
		galleryBlock = (ViewGroup) rootView.findViewById(R.id.layout_gallery_block);
		galleryGrid = (ViewGroup) rootView.findViewById(R.id.grid_gallery);
		galleryTitleText = (TextView) rootView.findViewById(R.id.text_gallery_title);
		linksBlock = (ViewGroup) rootView.findViewById(R.id.layout_links_block);
		linksContainer = (ViewGroup) rootView.findViewById(R.id.layout_links_container);
		// Outside the schedule variant the top container's content is replaced. The meta views are
		// looked up after this, so the fields point at whichever layout is in place.
		if (!isFromScheduled) {
			log.info("isFromScheduled");
			topContainer.removeAllViews();
			LayoutInflater.from(getActivity()).inflate(R.layout.include_event_details_top_multiple, topContainer, true);
		}
		filmPrintMetaBlock = (ViewGroup) topContainer.findViewById(R.id.layout_filmprint_meta);
		genreText = (TextView) topContainer.findViewById(R.id.text_filmprint_meta_genre);
		lengthText = (TextView) topContainer.findViewById(R.id.text_filmprint_meta_length);
		descriptorText = (TextView) topContainer.findViewById(R.id.text_filmprint_meta_descriptor);
		parentalText = (TextView) topContainer.findViewById(R.id.text_filmprint_meta_parental);
		subtitlesText = (TextView) topContainer.findViewById(R.id.text_filmprint_meta_subtitles);
		headerTitlesBlock = rootView.findViewById(R.id.layout_filmprint_header_titles);
		headerTitleText = (TextView) rootView.findViewById(R.id.text_filmprint_header_title);
		headerOriginalTitleText = (TextView) rootView.findViewById(R.id.text_filmprint_header_original_title);
		lengthDescriptorBlock = (LinearLayout) rootView.findViewById(R.id.layout_filmprint_length_descriptor);
		alreadySeenBlock = rootView.findViewById(R.id.layout_already_seen_block);
		alreadySeenText = (TextView) rootView.findViewById(R.id.text_already_seen);
		chevronImage = (ImageView) rootView.findViewById(R.id.image_owned_chevron_right);
		coverView = rootView.findViewById(R.id.view_event_details_cover);


		// subscribe the fragment to the data events
		ApolloDataManager.subscribeFragment(this);

		requestExtraDataIfNeeded();
		// Runs after the request, so filmPrint is still null unless a response was already
		// delivered during the subscription or request.
		showLoadingIfNeeded();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Late duration responses find no holders and are ignored once the view is gone.
		if (pendingVideoHolders != null) {
			pendingVideoHolders.clear();
		}
		// Releases any inline player before the views go away; this also runs closeVideoView on
		// views that are about to be dropped.
		removeAndReleaseSneakPeekVideo("onDestroy()");
		if (videosGrid != null) {
			log.info("Removing all view grid views");
			videosGrid.removeAllViews();
		}

		// we don't intend to receive further events
		ApolloDataManager.unsubscribeFragment(this);
	}

	// Events Receiver
	//============================================================================================

	/**
	 * Listen for the dialog events
	 */
	@Subscribe
	public void onDialogEvent(DialogEvent event) {
		// we only care about the two dialogs
		if ((event.isFor("ee.quavodex.EventDetailsFragment.TAG_OFFER_LOGIN_DIALOG", 0) ||
				event.isFor("ee.quavodex.EventDetailsFragment.TAG_OFFER_LOGIN_DIALOG", 1)) && event.getBundle() != null) {
			final Show show = (Show) event.getBundle().getSerializable("ee.quavodex.ARG_SHOW");
			if (event.isForAction(0)) {
				LoginActivity.startLoginFromFragment(this, this.event, show, 2);
			} 
			else if (event.isForAction(1)) {
				// the user chose to proceed as guest
				openTicketSales(show);
			}
		} 
		else if (event.isFor("ee.quavodex.EventDetailsFragment.TAG_PROGRESS_WAIT_FOR_DATA", 3) && getActivity() != null) {
			getActivity().finish();
		}
	}

	//============================================================================================

	@Subscribe
	public void onEventDetailsDataUpdated(MoviesEventDataResp event) {
		log.info("onEventDetailsDataUpdated for coming soon");
		// Film print lists for the non-schedule variant; schedule responses are handled by the
		// overload below.
		if (!isFromScheduled && event.getFilmPrints() != null) {
			dismissProgressIfShowing();
			pickFilmPrint(event.getFilmPrints());
		}
	}

	@Subscribe
	public void onEventDetailsDataUpdated(ScheduleEventDataResp event) {
		log.info("onEventDetailsDataUpdated for main");
		// The null check is on getAllFilmPrints, but the film print is picked from
		// getScheduleFilmPrints.
		if (isFromScheduled && event.getAllFilmPrints() != null) {
			dismissProgressIfShowing();
			pickFilmPrint(event.getScheduleFilmPrints());
		}
	}

	@Subscribe
	public void onMyTicketsDataUpdated(MyTicketsResponse event) {
		log.info("onMyTicketsDataUpdated");
		// Any tickets response updates the already-seen block, filtered by eventId inside
		// displayTicketsAction.
		displayTicketsAction(event.getShowsWithTickets());
	}

	/**
	 * Stop the video from playing back
	 */
	@Override
	public void onPause() {
		super.onPause();
		// The inline player is released on every pause. sneakPeekShown stays set, so it does not
		// restart when the fragment resumes.
		removeAndReleaseSneakPeekVideo("onPause()");
	}

	@Subscribe
	public void onRequestFailed(ErrorResponse response) {
		log.info("onRequestFailed: " + response);
		// A failed URL request only logs; the header image stays in place because nothing was
		// opened.
		if (response.isFor("ee.quavodex.TAG_REQUEST_YOUTUBE_DASH_URL")) {
			log.info("displayTrailerSneakPeekIfNeeded - Aborting, failed to get the youtube DASH url. " + response);
		}
		else if (response.isFor("ee.quavodex.TAG_REQUEST_SHOW_ALL")) {
			log.info("onRequestFailed - Failed to find a specific show");
			dismissProgressDialog();
			handleTargetShowNotFound();
		}
		else {
			// forget the pending video holder of the failed request
			if (pendingVideoHolders != null) {
				// Any other failure is treated as a duration request, and its holder is dropped by
				// tag; unknown tags do nothing.
				pendingVideoHolders.remove(response.getTag());
			}
		}
	}    

	@Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("ee.quavodex.STATE_SNEAK_PEEK_SHOWN", sneakPeekShown);
		outState.putSerializable("ee.quavodex.STATE_VIDEO_BROKEN_LINKS", brokenVideoTags);
		outState.putBoolean("ee.quavodex.STATE_SNEAK_PEEK_SHOWN", sneakPeekShown);
	}
	
    @Subscribe
	public void onShowDetailsDataUpdated(ShowResp event) {
		String tag = event.getTag();
		// only handle the show request of this screen
		if (tag.equals("ee.quavodex.TAG_REQUEST_SHOW_ALL")) {
			log.info("onShowDetailsDataUpdated event details");
			dismissProgressIfShowing();
			shows = new ArrayList<>(); shows.add(event.getShow());
			this.event = event.getShow().getEvent();
			filmPrint = new FilmPrint(CinemaDisplayUtils.toFilmPrintId(this.event.getID()), this.event, shows.get(0));
			display();
		}
	}
	    
	@Subscribe
	public void onYoutubeDashUrlUpdated(YoutubeDashUrlResp event) {
		// Other DASH URL responses are ignored, so only the request from displaySneakPeekIfNeeded
		// starts a player.
		if (!event.isFor("ee.quavodex.TAG_REQUEST_YOUTUBE_DASH_URL")) {
			return;
		}
		// initExoPlayer checks again whether the sneak peek may run and whether the URL is empty.
		initExoPlayer(event.getVideoId(), event.getDashUrl());
	}

	/**
	 * Load extra information from the given video id
	 *
	 * @param event the video data callback received
	 */
	@Subscribe
	public void onYoutubeVideoInfoUpdated(YoutubeVideoInfoResp event) {
		// we have registered something for it and the info is available
		if (pendingVideoHolders != null && pendingVideoHolders.containsKey(event.getLocation()) && event.getVideoInfo() != null) {
			if (pendingVideoHolders != null && pendingVideoHolders.containsKey(event.getLocation()) && event.getVideoInfo() == null) {
				pendingVideoHolders.remove(event.getLocation());
				log.info("onYoutubeVideoInfoUpdated: No video info present!");
				return;
			}
			log.info("onYoutubeVideoInfoUpdated: " + event.getContentDuration());
			// display the duration
			VideoItemHolder holder = pendingVideoHolders.remove(event.getLocation());
			if (holder != null) {
				// The ISO duration string is parsed and formatted into the cell's duration text
				// before the unavailability check.
				holder.durationText.setText(AppUtils.formatDuration(getActivity(), CalendarUtils.parseIsoDuration(event.getContentDuration())));
				// without content details the video is unavailable, so remove its item
				if (event.getContentDetails() == null) {
					removeUnavailableVideoItem(event, holder);
				}
			}
		}
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		// if the video view is open and the user scrolled the page, we want to close the view automatically and give all the control to the scroller again
		if (videoViewState == VIDEO_OPEN) {
			log.info("onScrollChanged - user wants to close the video");
			removeAndReleaseSneakPeekVideo("User scrolled away");
		}
	}
}
