/*
 * Shows the seat map image for one show's layout section in a shopping cart. The user can zoom,
 * tap to move the seat selection, and confirm to go on to cart review. Requests go through
 * ApolloDataManager, and replies or failures come back on the bus; each is matched by a request
 * tag built from cart GUID, show id and section id, so only replies for this fragment's arguments
 * are acted on. Confirming fetches the cart, stores it in the arguments and opens
 * ReviewCartActivity, whose result is handed to the host activity before it finishes. The bitmap
 * survives configuration changes as a retained object, while scale, image size and last-update
 * time go into saved state.
 */
package ee.quavodex.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import app.util.ScreenUtils;

import ee.syrenor.base.dialog.MessageDialogFragment;
import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.LayoutSection;
import ee.syrenor.network.api.markus.dto.ShoppingCart;
import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.R;
import ee.quavodex.activity.ReviewCartActivity;
import ee.quavodex.activity.TimerActivity;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dialog.ProgressDialogFragment;
import ee.quavodex.dto.GetShoppingCartResp;
import ee.quavodex.dto.SeatsImageResp;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.CinemaDisplayUtils;

public class SeatsFragment extends BaseFragment implements OnPhotoTapListener, OnMatrixChangedListener
{
    /**
     * Key under which the current bitmap is kept across configuration changes and read back in
     * onCreateView.
     */
    private static final String KEY_RETAIN_BITMAP = "ee.quavodex.KEY_RETAIN_BITMAP";

    // Request tags
    private static final String TAG_REQUEST_SEATS_CURRENT = "ee.quavodex.TAG_REQUEST_SEATS_CURRENT";

    private static final String TAG_REQUEST_SEATS_MOVE = "ee.quavodex.TAG_REQUEST_SEATS_MOVE";

    private static final String TAG_REQUEST_GET_SHOPPING_CART = "ee.quavodex.TAG_REQUEST_GET_SHOPPING_CART";

    // Dialog tag section
    private static final String TAG_DIALOG_PROGRESS = "ee.quavodex.SeatsFragment";

    private static final String TAG_DIALOG_PROGRESS_GET_SHOPPING_CART = TAG_DIALOG_PROGRESS + ".TAG_DIALOG_PROGRESS_GET_SHOPPING_CART";

    private static final String TAG_DIALOG_PROGRESS_GET_SHOPPING_CART_FAILED =
        TAG_DIALOG_PROGRESS + ".TAG_DIALOG_PROGRESS_GET_SHOPPING_CART_FAILED";

    private static final String TAG_DIALOG_PROGRESS_UPDATE_SEATS_IMAGE = TAG_DIALOG_PROGRESS + ".TAG_DIALOG_PROGRESS_UPDATE_SEATS_IMAGE";

    private static final String TAG_DIALOG_PROGRESS_MOVE_SEATS_IMAGE = TAG_DIALOG_PROGRESS + ".TAG_DIALOG_PROGRESS_MOVE_SEATS_IMAGE";

    /**
     * Dialog offering retry or cancel when the first seat image fails. Retry forces a reload and
     * any other choice finishes the activity.
     */
    private static final String TAG_DIALOG_NO_SEATS_IMAGE = TAG_DIALOG_PROGRESS + ".TAG_DIALOG_NO_SEATS_IMAGE";

    // Arguments
    private static final String ARG_EVENT = "ee.quavodex.ARG_EVENT";

    private static final String ARG_SHOW = "ee.quavodex.ARG_SHOW";

    private static final String ARG_SHOPPING_CART = "ee.quavodex.ARG_SHOPPING_CART";

    private static final String ARG_LAYOUT_SECTION = "ee.quavodex.ARG_LAYOUT_SECTION";

    // Fragment state keys
    private static final String STATE_LAST_IMAGE_UPDATE_TIME_STAMP = "ee.quavodex.STATE_LAST_IMAGE_UPDATE_TIME_STAMP";

    private static final String STATE_IMAGE_DISPLAY_WIDTH = "ee.quavodex.STATE_IMAGE_DISPLAY_WIDTH";

    private static final String STATE_IMAGE_DISPLAY_HEIGHT = "ee.quavodex.STATE_IMAGE_DISPLAY_HEIGHT";

    private static final String STATE_IMAGE_SCALE = "ee.quavodex.STATE_IMAGE_SCALE";

    // Limits
    private static final float IMAGE_ZOOM_STEP = 0.5f;

    /**
     * Milliseconds: an unforced reload, as on resume, is skipped if the previous request was less
     * than a minute ago.
     */
    private static final long IMAGE_UPDATE_INTERVAL = 60000;

    // UI stuff
    private PhotoView seatsImage;

    private ImageView zoomInButton;

    private ImageView zoomOutButton;

    // Model object stuff
    private int[] displaySize;

    /**
     * Scale restored from saved state. The value 1 means no saved zoom, so showBitmap may fit the
     * image instead.
     */
    private float imageScale = 1;

    /**
     * Pixel size requested from the server, also used in onPhotoTap to turn relative tap positions
     * into image coordinates.
     */
    private int imageHeight;

    private int imageWidth;

    /**
     * True only when the view is created without saved state, which lets the first image be fitted
     * once.
     */
    private boolean initialLoad;

    /**
     * Null means no image is available yet, which disables both zoom buttons and makes a failed
     * load offer retry.
     */
    private Bitmap seatsBitmap;

    // Misc stuff
    private long lastImageUpdate;

    private void refreshImage()
    {
        if (getActivity() == null)
        {
            return;
        }

        log.logInfo("display");

        if (seatsBitmap != null)
        {
            showBitmap();
        }

        updateZoomButtons();
    }

    private Event getEvent()
    {
        return (Event)getArguments().getSerializable(ARG_EVENT);
    }

    private LayoutSection getLayoutSection()
    {
        return (LayoutSection)getArguments().getSerializable(ARG_LAYOUT_SECTION);
    }

    /**
     * Built from the arguments on each call. The current-image and move tags differ by prefix, so
     * replies reach the right branch in onSeatsImageResult and onRequestFailed.
     */
    private String getSeatsRequestTag()
    {
        return TAG_REQUEST_SEATS_CURRENT + "_" + getShoppingCart().getGUID() + "_" + getShow().getID() + "_" + getLayoutSection().getID();
    }

    private String getMoveSeatsRequestTag()
    {
        return TAG_REQUEST_SEATS_MOVE + getShoppingCart().getGUID() + "_" + getShow().getID() + "_" + getLayoutSection().getID();
    }

    private ShoppingCart getShoppingCart()
    {
        return (ShoppingCart)getArguments().getSerializable(ARG_SHOPPING_CART);
    }

    private String getShoppingCartRequestTag()
    {
        // If the cart stored at onGetShoppingCartResult has a different GUID, tags built after
        // that point change with it.
        return TAG_REQUEST_GET_SHOPPING_CART + getShoppingCart().getGUID();
    }

    private Show getShow()
    {
        return (Show)getArguments().getSerializable(ARG_SHOW);
    }

    private long getTargetTimestamp()
    {
        if (getActivity() instanceof TimerActivity)
        {
            return ((TimerActivity)getActivity()).getTargetTimestamp();
        }

        // Passed to cart review as -1 when the host is not a TimerActivity.
        return -1;
    }

    private void zoomIn(View view)
    {
        scaleImage(IMAGE_ZOOM_STEP);
    }

    private void zoomOut(View view)
    {
        scaleImage(-IMAGE_ZOOM_STEP);
    }

    private void onConfirmClick(View view)
    {
        startConfirmTickets();
    }

    /**
     * Unforced, so the one-minute interval in updateSeatsImage still applies.
     */
    private void reloadSeatsImage()
    {
        updateSeatsImage(false);
    }

    private void applyScale()
    {
        seatsImage.setScale(imageScale);
    }

    /**
     * On non-tablets the first image is zoomed in one step, for example from the minimum 1 to 1.5.
     * On tablets it stays at the minimum.
     */
    private void fitImage()
    {
        if (getActivity() != null && !AppUtils.isTablet(getActivity()))
        {
            scaleImage(0.5f);
        }
    }

    public static SeatsFragment newInstance(Event event, Show show, ShoppingCart cart, LayoutSection layoutSection)
    {
        SeatsFragment fragment = new SeatsFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_EVENT, event);
        args.putSerializable(ARG_SHOW, show);
        args.putSerializable(ARG_SHOPPING_CART, cart);
        args.putSerializable(ARG_LAYOUT_SECTION, layoutSection);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The requested scale is clamped, then applied with animation. For example, 4.8 + 0.5 = 5.3
     * becomes 5, and 1.2 - 0.5 = 0.7 becomes 1. The resulting matrix change refreshes the zoom
     * buttons.
     */
    private void scaleImage(float scaleToAdd)
    {
        if (seatsImage != null && seatsBitmap != null)
        {
            log.logInfo("setScale: " + scaleToAdd);
            float newScale = Math.max(seatsImage.getScale() + scaleToAdd, seatsImage.getMinimumScale());
            newScale = Math.min(newScale, seatsImage.getMaximumScale());
            seatsImage.setScale(newScale, true);
        }
    }

    private void showBitmap()
    {
        // The current zoom and pan matrix is captured before the bitmap is replaced so it can be
        // put back afterwards.
        Matrix matrix = new Matrix();
        seatsImage.getSuppMatrix(matrix);

        // A drawable already present means this is a refreshed or moved image rather than the
        // first one shown in this view.
        boolean hasImageSet = seatsImage.getDrawable() != null;

        seatsImage.setImageBitmap(seatsBitmap);
        seatsImage.getAttacher().update();

        if (hasImageSet)
        {
            // If user updates the image try to preserve display view point
            seatsImage.setSuppMatrix(matrix);
        }
        else
        {
            // For initial load try to fit or apply saved scale
            if (imageScale != 1)
            {
                // A zoom saved before a configuration change takes priority over fitting. It is
                // posted so it runs from the view's queue after the new drawable has been set.
                seatsImage.post(() -> applyScale());
            }
            else if (initialLoad)
            {
                // Fitting happens only on a fresh creation whose saved scale is still 1.
                seatsImage.post(() -> fitImage());
            }
        }

        // Retain the bitmap across configuration changes
        setRetainObject(KEY_RETAIN_BITMAP, seatsBitmap);
    }

    private void startConfirmTickets()
    {
        log.logInfo("startConfirmTickets");
        // The progress dialog stays until onGetShoppingCartResult or the failure branch in
        // onRequestFailed dismisses it by tag.
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_DIALOG_PROGRESS_GET_SHOPPING_CART);
        ApolloDataManager.getInstance(getActivity()).requestShoppingCart(getShoppingCart().getGUID(), "All", getShoppingCartRequestTag());
    }

    private void moveSeats(int x, int y)
    {
        // A move counts as an image update, so a resume within the next minute will not reload
        // over the moved selection.
        lastImageUpdate = System.currentTimeMillis();
        DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_DIALOG_PROGRESS_MOVE_SEATS_IMAGE);
        ApolloDataManager.getInstance(getActivity())
            .requestSeatImage(getShoppingCart().getGUID(), getShow().getID(), getLayoutSection().getID(), imageWidth, imageHeight, x, y,
                getMoveSeatsRequestTag());
    }

    private void startReviewCartActivity()
    {
        log.logInfo("startReviewCartActivity");

        Intent intent = new Intent(getActivity(), ReviewCartActivity.class);
        intent.putExtra("ee.quavodex.EXTRA_EVENT", getEvent());
        intent.putExtra("ee.quavodex.EXTRA_SHOW", getShow());
        intent.putExtra("ee.quavodex.EXTRA_SHOPPING_CART", getShoppingCart());
        intent.putExtra("ee.quavodex.EXTRA_LAYOUT_SECTION", getLayoutSection());
        // Request code 0 is what onActivityResult matches to forward the review result.
        intent.putExtra("ee.quavodex.EXTRA_TARGET_TIMESTAMP", getTargetTimestamp());

        startActivityForResult(intent, 0);
    }

    private void updateSeatsImage(boolean forceUpdate)
    {
        FragmentActivity activity = getActivity();

        if (activity == null)
        {
            log.logWarning("updateSeatsImageIfNeeded: activity == null, aborting ..");
            return;
        }

        // Example: a resume 30000 ms after the last request is skipped, while one after 60000 ms
        // reloads.
        if (!forceUpdate && System.currentTimeMillis() - lastImageUpdate < IMAGE_UPDATE_INTERVAL)
        {
            log.logInfo("updateSeatsImageIfNeeded: Will skip");
            return;
        }

        // The timestamp is set before the request is sent, so further resumes within the interval
        // are skipped even while the request is pending.
        lastImageUpdate = System.currentTimeMillis();
        log.logInfo("updateSeatsImageIfNeeded: will update, forceUpdate: " + forceUpdate);

        if (displaySize == null)
        {
            displaySize = ScreenUtils.getScreenSize(activity);
        }

        // The size is recomputed on every request, so a rotated screen gets an image matching its
        // new dimensions.
        int[] seatsDisplaySize = CinemaDisplayUtils.computeSeatsImageDisplaySize(activity);
        imageWidth = seatsDisplaySize[0];
        imageHeight = seatsDisplaySize[1];

        // A forced reload, or having no image, drops the bitmap and shows a progress dialog unless
        // one with the same tag is already up. Otherwise the refresh runs silently behind the
        // current image.
        if (seatsBitmap == null || forceUpdate)
        {
            seatsBitmap = null;

            if (!DialogUtil.isShowing(activity, TAG_DIALOG_PROGRESS_UPDATE_SEATS_IMAGE))
            {
                DialogUtil.showDialogFragment(this, ProgressDialogFragment.newInstance(), TAG_DIALOG_PROGRESS_UPDATE_SEATS_IMAGE);
            }
        }

        ApolloDataManager.getInstance(activity).requestScheduleData(getShoppingCart().getGUID(), getShow().getID(), getLayoutSection().getID(), imageWidth, imageHeight,
            getSeatsRequestTag());
    }

    private void updateZoomButtons()
    {
        if (zoomInButton == null || zoomOutButton == null || seatsImage == null)
        {
            return;
        }

        log.logInfo("updateZoomButtonState");

        // Example: at scale 5 zoom-in is disabled, and at scale 1 zoom-out is disabled.
        zoomInButton.setEnabled(seatsBitmap != null && seatsImage.getScale() < seatsImage.getMaximumScale());
        zoomOutButton.setEnabled(seatsBitmap != null && seatsImage.getScale() > seatsImage.getMinimumScale());
    }

    @Override
    public void onPhotoTap(ImageView view, float x, float y)
    {
        // PhotoView reports the tap as a fraction of the image. For example, x 0.25 on an
        // 800-pixel-wide request gives 200.
        int xPos = (int)(imageWidth * x);
        int yPos = (int)(imageHeight * y);

        String msg = "onPhotoTap - (" + x + ", " + y + ") [" + xPos + ", " + yPos + "]";
        log.logInfo(msg);

        moveSeats(xPos, yPos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        log.logInfo("onActivityResult - resultCode: " + resultCode);

        // The review result is passed to the host activity, which is then finished, so this screen
        // never stays open behind a completed review.
        if (requestCode == 0 && getActivity() != null)
        {
            getActivity().setResult(resultCode, data);
            finishActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            // Restored before onCreateView so showBitmap and the interval check see the previous
            // values.
            lastImageUpdate = savedInstanceState.getLong(STATE_LAST_IMAGE_UPDATE_TIME_STAMP);
            imageWidth = savedInstanceState.getInt(STATE_IMAGE_DISPLAY_WIDTH);
            imageHeight = savedInstanceState.getInt(STATE_IMAGE_DISPLAY_HEIGHT);
            imageScale = savedInstanceState.getFloat(STATE_IMAGE_SCALE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.seats_fragment_layout, container, false);

        seatsImage = view.findViewById(R.id.image_seats);
        seatsImage.setZoomable(true);
        seatsImage.setMaximumScale(5f);
        seatsImage.setMinimumScale(1f);
        seatsImage.setOnPhotoTapListener(this);
        seatsImage.setOnMatrixChangeListener(this);

        zoomInButton = view.findViewById(R.id.image_seats_zoom_in);
        zoomInButton.setOnClickListener(v -> zoomIn(v));

        zoomOutButton = view.findViewById(R.id.image_seats_zoom_out);
        zoomOutButton.setOnClickListener(v -> zoomOut(v));

        Button confirmButton = view.findViewById(R.id.button_tickets_confirm);
        confirmButton.setOnClickListener(v -> onConfirmClick(v));

        // A bitmap kept across a configuration change is shown at once, before any request is
        // made.
        Object retainedObject = getRetainObject(KEY_RETAIN_BITMAP);

        if (retainedObject instanceof Bitmap)
        {
            seatsBitmap = (Bitmap)retainedObject;
        }

        // Must be set before refreshImage, because showBitmap reads it to decide on fitting.
        initialLoad = savedInstanceState == null;
        refreshImage();

        ApolloDataManager.subscribeFragment(this);

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        ApolloDataManager.unsubscribeFragment(this);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onDialogEvent(DialogEvent event)
    {
        // Retry seats image load on user Retry choice or finish activity
        if (event.isFor(TAG_DIALOG_NO_SEATS_IMAGE, 0))
        {
            updateSeatsImage(true);
        }
        else if (event.isFor(TAG_DIALOG_NO_SEATS_IMAGE)) // all other dialog event finish the activity
        {
            finishActivity();
        }
        else if (event.isFor(TAG_DIALOG_PROGRESS_GET_SHOPPING_CART_FAILED, 0))
        {
            startConfirmTickets();
        }
        else if (event.isFor(TAG_DIALOG_PROGRESS_GET_SHOPPING_CART_FAILED)
            || event.isFor(TAG_DIALOG_PROGRESS_UPDATE_SEATS_IMAGE, 3)
            || event.isFor(TAG_DIALOG_PROGRESS_MOVE_SEATS_IMAGE, 3)
            || event.isFor(TAG_DIALOG_PROGRESS_GET_SHOPPING_CART, 3))
        {
            finishActivity();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGetShoppingCartResult(GetShoppingCartResp resp)
    {
        if (resp.isFor(getShoppingCartRequestTag()))
        {
            log.logInfo("onGetShoppingCartResult");

            // Dismiss the progress and update the shopping cart kept in the arguments
            DialogUtil.dismissDialogFragment(getActivity(), TAG_DIALOG_PROGRESS_GET_SHOPPING_CART);
            // The fetched cart replaces the one in the arguments, so cart review and later tags
            // use it.
            getArguments().putSerializable(ARG_SHOPPING_CART, resp.getShoppingCart());

            // And start the cart review activity
            startReviewCartActivity();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onRequestFailed(ErrorResponse errorResponse)
    {
        MessageDialogFragment dialogFragment;
        String dialogTag;

        if (errorResponse.isFor(getSeatsRequestTag()))
        {
            log.logError("onRequestFailed - current seats image: " + errorResponse);

            DialogUtil.dismissDialogFragment(getActivity(), TAG_DIALOG_PROGRESS_UPDATE_SEATS_IMAGE);

            // A failed refresh keeps the image already on screen without showing any dialog.
            if (seatsBitmap != null)
            {
                return; // Keep displaying stale image if present
            }

            // Initial image failed - ask for retry or quit
            dialogFragment = MessageDialogFragment.newInstance(getString(R.string.title_failed_to_load_data),
                getModel().formatErrorResponse(getContext(), getString(R.string.err_failed_to_select_seats), errorResponse), getString(R.string.btn_retry),
                getString(R.string.btn_cancel), null);

            dialogTag = TAG_DIALOG_NO_SEATS_IMAGE;
        }
        else if (errorResponse.isFor(getMoveSeatsRequestTag()))
        {
            log.logError("onRequestFailed - move seats image: " + errorResponse);

            DialogUtil.dismissDialogFragment(getActivity(), TAG_DIALOG_PROGRESS_MOVE_SEATS_IMAGE);

            // Error occurred on reselect the seats - display ok prompt to dismiss
            dialogFragment = MessageDialogFragment.newInstance(getString(R.string.title_failed_to_load_data),
                getModel().formatErrorResponse(getContext(), getString(R.string.err_failed_to_select_seats), errorResponse), getString(R.string.btn_ok));

            // This tag matches no branch in onDialogEvent, so dismissing the dialog only closes it
            // and keeps the current image.
            dialogTag = "ee.quavodex.SeatsFragment.TAG_DIALOG_NO_MOVE_SEATS_IMAGE";
        }
        else if (errorResponse.isFor(getShoppingCartRequestTag()))
        {
            log.logError("onRequestFailed - get shopping cart: " + errorResponse);

            dialogTag = TAG_DIALOG_PROGRESS_GET_SHOPPING_CART_FAILED;

            DialogUtil.dismissDialogFragment(getActivity(), TAG_DIALOG_PROGRESS_GET_SHOPPING_CART);
            dialogFragment =
                MessageDialogFragment.newInstance(getString(R.string.title_failed_to_load_data), getModel().formatErrorResponse(getContext(),
                    getString(R.string.err_failed_to_select_seats), errorResponse), getString(R.string.btn_retry), getString(R.string.btn_cancel), null);
        }
        else
            return;

        DialogUtil.showDialogFragment(this, dialogFragment, dialogTag);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Post the update to the view's message queue
        seatsImage.post(() -> reloadSeatsImage());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putLong(STATE_LAST_IMAGE_UPDATE_TIME_STAMP, lastImageUpdate);
        outState.putInt(STATE_IMAGE_DISPLAY_WIDTH, imageWidth);
        outState.putInt(STATE_IMAGE_DISPLAY_HEIGHT, imageHeight);
        // The live scale is saved when the view exists, so a zoom the user set is restored and
        // re-applied in showBitmap.
        outState.putFloat(STATE_IMAGE_SCALE, seatsImage != null ? seatsImage.getScale() : imageScale);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSeatsImageResult(SeatsImageResp resp)
    {
        String dialogTag;
        FragmentActivity dialogActivity;

        // Current-image and move replies are handled alike except for which progress dialog is
        // dismissed.
        if (resp.isFor(getSeatsRequestTag()))
        {
            log.logInfo("onSeatsImageResult - current seats");
            dialogActivity = getActivity();
            dialogTag = TAG_DIALOG_PROGRESS_UPDATE_SEATS_IMAGE;
        }
        else if (resp.isFor(getMoveSeatsRequestTag()))
        {
            log.logInfo("onSeatsImageResult - move seats");
            dialogActivity = getActivity();
            dialogTag = TAG_DIALOG_PROGRESS_MOVE_SEATS_IMAGE;
        }
        else
            return;

        DialogUtil.dismissDialogFragment(dialogActivity, dialogTag);

        // Both kinds of reply replace the bitmap. refreshImage then keeps the user's view point
        // because a drawable is already set.
        seatsBitmap = resp.getLoadedImage();
        refreshImage();
    }

    @Override
    public void onMatrixChanged(RectF rect)
    {
        log.logInfo("onMatrixChanged: " + rect);
        // Pinch, double-tap and button zooms all pass through here, keeping the buttons' enabled
        // state in line with the scale limits.
        updateZoomButtons();
    }
}
