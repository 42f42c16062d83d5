/*
 * Shows one picture in a zoomable PhotoView, loading it from the URL in its arguments with a
 * placeholder and showing a toast on failure. Each change of the zoom matrix checks whether the
 * shown image exceeds the screen by a threshold and, if so, locks the surrounding pager so
 * dragging pans the image instead of switching pages. Clicks hand the picture to a
 * PictureClickListener.
 */
package ee.quavodex.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;

import app.util.ScreenUtils;

import ee.syrenor.network.api.markus.dto.PictureData;
import ee.quavodex.R;
import ee.quavodex.activity.ImagesActivity;
import ee.quavodex.image.ImageLoaderUtils;
import ee.quavodex.util.LockableViewPager;

public class PictureFragment extends BaseFragment implements View.OnClickListener
{
    private PhotoView photoView;
    private int[] pageBounds;
    private int edgeThreshold;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        photoView = (PhotoView)inflater.inflate(R.layout.image_view_fragment_layout, container, false);
        photoView.setOnMatrixChangeListener(this::onMatrixChanged);

        loadImage();

        photoView.setOnClickListener(this);

        return photoView;
    }

    private void loadImage()
    {
        if (photoView == null)
        {
            return;
        }

        // The application context is taken before the asynchronous load so the failure toast does
        // not rely on the fragment's activity when the callback runs.
        final Context app = getActivity().getApplication();

        ImageLoaderUtils.display(getActivity(), photoView);
        // The placeholder and loading use CENTER_INSIDE; the scale type from the arguments is
        // applied only once the bitmap has loaded, and its name must be an ImageView.ScaleType
        // constant or valueOf throws.
        photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImageLoaderUtils.loadIntoViewWithOptions(getActivity(), getPictureData().getPictureUrl(), photoView, R.drawable.placeholder_now_playing, true, true, true, null, false, new ImageLoaderUtils.ImageLoadListener()
        {
            @Override
            public void onLoaded(Bitmap bm)
            {
                photoView.setScaleType(ImageView.ScaleType.valueOf(getArguments().getString("ee.quavodex.ARG_SCALE_TYPE_NAME")));
            }

            @Override
            public void onFailed()
            {
                Toast.makeText(app, app.getString(R.string.err_failed_to_load_image_from_x, getPictureData().getPictureUrl()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A parent ImagePagerFragment is checked before an ImagesActivity host; with neither, no pager
     * is locked.
     */
    private LockableViewPager findPager()
    {
        if (getParentFragment() instanceof ImagePagerFragment)
        {
            return ((ImagePagerFragment)getParentFragment()).getPager();
        }

        if (getActivity() instanceof ImagesActivity)
        {
            return ((ImagesActivity)getActivity()).getViewPager();
        }

        return null;
    }

    private boolean isEdgeReached(RectF displayRect)
    {
        // the image is larger than the screen by at least the threshold in either direction

        // screen size and threshold are calculated once
        if (pageBounds == null)
        {
            pageBounds = ScreenUtils.getScreenSize(getActivity());
            edgeThreshold = ScreenUtils.dpToPixels(getActivity(), 100.0F);
        }

        // Width and height of the displayed image in pixels; for example, left -200 and right 1300
        // give a width of 1500.
        int width = (int)(-1 * displayRect.left + displayRect.right);
        int height = (int)(-1 * displayRect.top + displayRect.bottom);

        // Index 0 of the screen size is compared with the width and index 1 with the height.
        // Example: with a screen width of 1080 and a threshold of 300 px, width 1500 exceeds by
        // 420 and locks; width 1300 exceeds by only 220 and does not.
        return (width - pageBounds[0] >= edgeThreshold || height - pageBounds[1] >= edgeThreshold);
    }

    private void onMatrixChanged(RectF displayRect)
    {
        boolean edgeReached = isEdgeReached(displayRect);

        log.logInfo("onMatrixChanged:" + edgeReached);

        LockableViewPager pager = findPager();

        if (pager == null)
        {
            return;
        }

        // Unlocks again as soon as the zoomed image falls back within the threshold.
        pager.setLocked(edgeReached);
    }

    /**
     * scaleTypeName must be an ImageView.ScaleType name; it is applied after the image loads.
     */
    public static PictureFragment newInstance(PictureData image, String scaleTypeName)
    {
        PictureFragment fragment = new PictureFragment();
        Bundle args = new Bundle();
        args.putSerializable("ee.quavodex.ARG_POI_IMAGE", image);
        args.putString("ee.quavodex.ARG_SCALE_TYPE_NAME", scaleTypeName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v)
    {
        if (getClickListener() != null)
        {
            getClickListener().onPictureClick(getPictureData());
        }
    }

    /**
     * The target fragment takes priority over the activity; null means clicks are ignored.
     */
    protected PictureClickListener getClickListener()
    {
        PictureClickListener listener = null;

        if (getTargetFragment() instanceof PictureClickListener)
        {
            listener = (PictureClickListener)getTargetFragment();
        }
        else if (getActivity() instanceof PictureClickListener)
        {
            listener = (PictureClickListener)getActivity();
        }

        return listener;
    }

    public PictureData getPictureData()
    {
        return (PictureData)getArguments().getSerializable("ee.quavodex.ARG_POI_IMAGE");
    }

    public interface PictureClickListener
    {
        void onPictureClick(PictureData pictureData);
    }
}
