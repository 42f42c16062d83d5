/*
 * Supplies ViewPager pages for news articles. Each page is a full-size, center-cropped ImageView
 * that shows a placeholder until the article image loads, wrapped in a clickable FrameLayout with
 * a pressed foreground. The constructor and setArticles are package-private, so the adapter is
 * created and refilled only from within its package, and setArticles copies the given list into
 * the adapter's own. instantiateItem builds and attaches a page and destroyItem detaches it;
 * returning POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged. Clicking
 * a page hands its article to the listener's onArticleSelected.
 */
package ee.quavodex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ee.syrenor.network.api.markus.dto.news.MarkusNewsArticle;
import ee.quavodex.R;
import ee.quavodex.image.ImageLoaderUtils;

import java.util.ArrayList;

public class NewsPagerAdapter extends PagerAdapter
{
	public interface OnArticleClickListener {
		public void onArticleSelected(MarkusNewsArticle article);

        public void onPageChanged(int position);

		public void onPageScrollStateChanged(int state);
	}


	/**
	 * May be null, in which case clicks do nothing.
	 */
	private final OnArticleClickListener listener;

	private final Context    		context;
	/**
	 * Owned copy of the caller's articles, never null once the constructor's setArticles call
	 * returns.
	 */
	private ArrayList<MarkusNewsArticle>	articles;

	NewsPagerAdapter(Context context, ArrayList<MarkusNewsArticle> articles, OnArticleClickListener listener) {
		this.context = context;
		this.listener = listener;
		this.setArticles(articles, false);
	}

	/**
	 * Create a view that is displayed in a single pager page.
	 * @param news
	 *        The news article.
	 * @return The view that represents the page.
	 */
	@SuppressWarnings("deprecation")
	private View createPageView(final MarkusNewsArticle news)
	{
		// The article image
		ImageView img = new ImageView(context);
		// Both dimensions are forced to MATCH_PARENT so the image fills the whole page before it
		// is cropped.
		ViewGroup.LayoutParams lp = new ViewPager.LayoutParams();
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		img.setLayoutParams(lp);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setImageResource(R.drawable.placeholder_ad);
		// With no image URL the placeholder stays and no load is started.
		if (!TextUtils.isEmpty(news.getImageUrl()))
		{
			ImageLoaderUtils.loadIntoViewWithOptions(
				context,
				news.getImageUrl(),
				img,
				R.drawable.placeholder_ad,
				true,
				true,
				true,
				null,
				false,
				null);
		}
		img.setTag(news.getImageUrl());

		FrameLayout frame = new FrameLayout(context);
		frame.setForeground(context.getResources().getDrawable(R.drawable.pressed_foreground_1));
		frame.addView(img);

		// The onClick listener
		frame.setOnClickListener(v -> onArticleClicked(news, v));
		return frame;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		container.removeView((View)object);
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position)
	{
		final View pageContents = createPageView(articles.get(position));
		container.addView(pageContents);
		return pageContents;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Pages are stored as their own views, so an identity check is enough.
		return (arg0 == arg1);
	}

	private void onArticleClicked(MarkusNewsArticle news, View pager)
	{
		if (listener != null)
		{
			listener.onArticleSelected(news);
		}
	}

	void setArticles(ArrayList<MarkusNewsArticle> articles, boolean notify) {
		if (this.articles == null) {
			this.articles = new ArrayList<>();
		}
		// Because the adapter owns its list, changes to the caller's list appear only after
		// another setArticles call; a null argument leaves the adapter empty.
		this.articles.clear();
		if (articles != null) {
			this.articles.addAll(articles);
		}
		if (notify) {
			notifyDataSetChanged();
		}
	}
}
