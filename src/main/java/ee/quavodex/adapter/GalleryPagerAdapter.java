/*
 * Supplies ViewPager pages for a list of gallery images. Each page is a white, center-cropped
 * ImageView that shows a placeholder until the image at its picture URL loads, wrapped in a
 * FrameLayout with a pressed-state foreground. The adapter keeps its own copy of the images,
 * filled by setImages from the constructor and on later updates. instantiateItem builds and
 * attaches a page and destroyItem detaches it. Because getItemPosition always reports
 * POSITION_NONE, every notifyDataSetChanged makes the pager rebuild all live pages. A click is
 * turned into a position by looking up the image's ID in the current list before the listener is
 * told.
 */
package ee.quavodex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ee.syrenor.network.api.markus.dto.GalleryImage;
import ee.quavodex.R;
import ee.quavodex.image.ImageLoaderUtils;

import java.util.ArrayList;

public class GalleryPagerAdapter extends PagerAdapter
{
	public interface OnImageClickListener {
		public void onImageClick(GalleryImage article, int position);
	}

	/**
	 * May be null, in which case page clicks are ignored.
	 */
	private final OnImageClickListener listener;

	private final Context    		context;
	/**
	 * Owned copy of the caller's list, never null once the constructor's setImages call returns.
	 */
	private ArrayList<GalleryImage>	images;

	public GalleryPagerAdapter(Context context, ArrayList<GalleryImage> images, OnImageClickListener listener) {
		this.context = context;
		this.listener = listener;
		this.setImages(images, false);
	}

	/**
	 * Create a view that is displayed in a single pager page.
	 * @param gi
	 *        The gallery image.
	 * @return The view that represents the page.
	 */
	@SuppressWarnings("deprecation")
	private View createPageView(final GalleryImage gi)
	{
		// The gallery image
		ImageView img = new ImageView(context);
		img.setLayoutParams(new ViewPager.LayoutParams());
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setImageResource(R.drawable.placeholder_gallery_sv);
		img.setBackgroundColor(Color.parseColor("#ffffff"));
		// Images without a URL keep the placeholder and start no load.
		if (!TextUtils.isEmpty(gi.getPictureUrl()))
		{
			ImageLoaderUtils.loadIntoViewWithOptions(
				context,
				gi.getPictureUrl(),
				img,
				R.drawable.placeholder_gallery_sv,
				false,
				true,
				true,
				null,
				false,
				new ImageLoaderUtils.ImageLoadListener() {
					@Override
					public void onLoaded(Bitmap bm) {
					}
					@Override
					public void onFailed() {
					}
			});
		}
		img.setTag(gi.getPictureUrl());

		FrameLayout frame = new FrameLayout(context);
		frame.setForeground(context.getResources().getDrawable(R.drawable.pressed_foreground_1));
		frame.addView(img);

		// The onClick listener
		frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onArticleClicked(gi);
			}
		});
		return frame;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// The cast assumes the container is always the ViewPager this adapter is attached to.
		ViewPager pager = (ViewPager)container;
		View view = (View)object;
		pager.removeView(view);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position)
	{
    	final View pageContents = createPageView(images.get(position));
		container.addView(pageContents);
		return pageContents;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Each page object is the page view itself, so an identity comparison matches a page to
		// its view.
		return (arg0 == (View) arg1);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	private void onArticleClicked(GalleryImage gi) {
		if (listener != null) {
			// The position is looked up at click time rather than captured when the page was
			// built, so it reflects the list after any setImages call, or is -1 if the image is
			// gone.
			listener.onImageClick(gi, this.findPositionById(gi.getID()));
		}
	}

	/**
	 * Linear scan returning the first index whose ID matches, so with duplicate IDs the earliest
	 * wins; it returns -1 when nothing matches, including on an empty list.
	 */
	public int findPositionById(long id) {
		for (int i = 0; i < images.size(); i++) {
			if (id == images.get(i).getID()) {
				return i;
			}
		}
		return -1;
	}

	public void setImages(ArrayList<GalleryImage> images, boolean notify) {
		if (this.images == null) {
			this.images = new ArrayList<GalleryImage>();
		}
		// Copying into the owned list keeps later changes to the caller's list out of the pager; a
		// null argument leaves the adapter empty.
		this.images.clear();
		if (images != null) {
			this.images.addAll(images);
		}
		// The constructor passes false; callers updating a live pager pass true so it rebuilds its
		// pages.
		if (notify) {
			notifyDataSetChanged();
		}
	}
}
