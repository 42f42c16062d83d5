/*
 * Shows a user's cinema tickets in a RecyclerView with sticky date headers, using either an
 * upcoming-ticket card or a seen-ticket card for every row, depending on the mode given at
 * construction. setShows copies the shows into an owned list. getItemViewType turns the mode into
 * a view type, onCreateViewHolder inflates the matching card, and onBindViewHolder dispatches on
 * the holder class to fill it. Header IDs come from a helper that receives the shows and a cache
 * map; rows with the same ID share one header, bound from a row's show. Film images are sized once
 * per adapter and cached in imageSize, and a lazily created recycler listener clears images from
 * recycled cards.
 */
package ee.quavodex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import ee.syrenor.network.api.markus.dto.Image;
import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.R;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.image.ImageLoaderUtils;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.CinemaDisplayUtils;

import app.logging.Logger;

import app.util.CalendarUtils;
import app.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class TicketAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements StickyRecyclerHeadersAdapter<TicketAdapter.HeaderHolder>
{
	/**
	 * Receives the tapped show from upcoming-ticket cards; seen-ticket cards set no click
	 * listener.
	 */
	public interface OnShowSelectedListener {
		public void onShowSelected(Show show);
	}

	public class SeenTicketHolder extends RecyclerView.ViewHolder
	{
		private final ViewGroup container;
		private TextView titleView;
		private TextView dateView;
		private ImageView filmPrintView;
		private TextView hallView;

		public SeenTicketHolder(View v)
		{
			super(v);
			this.container = (ViewGroup) v.findViewById(R.id.layout_ticket_container);
			this.titleView = (TextView) v.findViewById(R.id.text_ticket_title);
			this.dateView = (TextView) v.findViewById(R.id.text_ticket_date);
			this.filmPrintView = (ImageView) v.findViewById(R.id.image_film_print);
			this.hallView = (TextView) v.findViewById(R.id.text_ticket_hall);
		}

		/**
		 * Called from the recycler listener so that a reused card does not show the previous film
		 * image while the next one loads.
		 */
		public void clearImage() {
			this.filmPrintView.setImageBitmap(null);
		}
	}

	public class UpcomingTicketHolder extends RecyclerView.ViewHolder
	{
		public ViewGroup container;
		private ViewGroup footerContent;
		public TextView titleView;
		public TextView timeView;
		private TextView dateView;
		public TextView countView;
		public ImageView filmPrintView;
		private TextView hallView;
		private TextView rowView;
		private TextView seatView;
		private TextView rowLabelView;
		private TextView seatLabelView;

		public UpcomingTicketHolder(View v)
		{
			super(v);
			this.container = (ViewGroup) v.findViewById(R.id.layout_ticket_container);
			this.footerContent = (ViewGroup) v.findViewById(R.id.layout_ticket_footer_content);
			this.titleView = (TextView) v.findViewById(R.id.text_ticket_title);
			this.timeView = (TextView) v.findViewById(R.id.text_ticket_time);
			this.dateView = (TextView) v.findViewById(R.id.text_ticket_date);
			this.countView = (TextView) v.findViewById(R.id.text_ticket_count);
			this.filmPrintView = (ImageView) v.findViewById(R.id.image_film_print);
			this.hallView = (TextView) v.findViewById(R.id.text_ticket_hall);
			this.rowView = (TextView) v.findViewById(R.id.text_ticket_row);
			this.seatView = (TextView) v.findViewById(R.id.text_ticket_seat);
			this.rowLabelView = (TextView) v.findViewById(R.id.text_ticket_row_label);
			this.seatLabelView = (TextView) v.findViewById(R.id.text_ticket_seat_label);
		}

		public void clearImage() {
			this.filmPrintView.setImageBitmap(null);
		}
	}

	public static class HeaderHolder extends RecyclerView.ViewHolder
	{
		public final TextView subheaderText;

		public HeaderHolder(View v)
		{
			super(v);
			this.subheaderText   = (TextView)v.findViewById(R.id.text_subheader_line_1);
		}
	}

	/**
	 * Owned list filled by setShows; row and header positions both index into it.
	 */
	private ArrayList<Show> shows;
	/**
	 * Cache handed to the header-ID helper; it is emptied whenever the show list is replaced, so
	 * the helper starts fresh for the new list.
	 */
	private HashMap<Integer, Long> stableIds;

	private RecyclerView.RecyclerListener recycledListener;

	private Context context;
	private Logger log   = Logger.forObject(this);
	/**
	 * Image width and height in pixels, where -1 means not yet measured; sizeImageView fills both
	 * on first use so later rows skip measuring.
	 */
	private int[]   imageSize  = new int[]{ -1, -1 };
	private final OnShowSelectedListener listener;
	/**
	 * Read once at construction; the cast requires the context to be an Activity.
	 */
	private final int[] screenSize;
	/**
	 * A value of 1 selects upcoming-ticket cards, and any other value selects seen-ticket cards.
	 */
	private int mode;

	public TicketAdapter(final Context context,
	                     ArrayList<Show> shows,
	                     OnShowSelectedListener listener,
	                     int mode)
	{
		this.stableIds = new HashMap<>();
		this.context   = context;
		this.listener = listener;
		this.screenSize = ScreenUtils.getScreenSize((Activity)context);
		this.mode = mode;
		setShows(shows, false);
	}

	private void bindSeenTicket(SeenTicketHolder holder, int position)
	{
		Show show = this.shows.get(position);
		StringBuilder title = new StringBuilder(AppUtils.orNotAvailable(
			context, show.getEvent().getTitle()));
		holder.titleView.setText(title.toString());

		holder.hallView.setText(AppUtils.orNotAvailable(context,
			CinemaDisplayUtils.stripCinemaChainPrefix(show.getTheatreName())));

		//get show start string and process it
		Calendar showStart =
			ApolloDataManager.getInstance(holder.itemView.getContext()).
				getDateFormatter().parseServerDateTime(show.getDttmShowStart());
		// If the start time cannot be parsed, the method returns after setting title and hall,
		// leaving date and image unbound.
		if(showStart == null) {
			Logger.forObject(context).warn("displayMyTickets: Invalid show, no start time!");
			return;
		}
		holder.dateView.setText(CalendarUtils.formatCalendar(showStart,
			ApolloDataManager.getInstance(holder.dateView.getContext()).
				getDateFormatter().getDateFormat()));

		// A ratio of 1 + 8/9 = 17/9 makes the image about 1.89 times as wide as it is high; for
		// example, a measured width of 1080 gives a height of 571.
		sizeImageView(holder.container, holder.filmPrintView, imageSize, screenSize, 1.0d + 8.0d/9.0d);

		ImageLoaderUtils.display(context, holder.filmPrintView);
		Image pic = CinemaDisplayUtils.findShowImage(show, 1);
		if (pic != null) {
			ImageLoaderUtils.loadIntoViewWithOptions(
				context,
				pic.getLocation(),
				holder.filmPrintView,
				R.drawable.placeholder_now_playing,
				true,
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
						Logger.forClass(TicketAdapter.class).error("ImageUtil.load onError");
					}
				});
		}
		else {
			// Without a show image the placeholder is set directly and no load starts.
			holder.filmPrintView.setImageResource(R.drawable.placeholder_now_playing);
		}
	}

	private void bindUpcomingTicket(final UpcomingTicketHolder holder, final int position)
	{
		final Show currentShow = this.shows.get(position);
		// Upcoming cards are bound by the shared helper, which also receives imageSize and
		// screenSize, so both card types share one cached image size.
		CinemaDisplayUtils.bindMyTicketItem(
			this.context,
			holder.container,
			holder.footerContent,
			holder.titleView,
			holder.dateView,
			holder.timeView,
			holder.countView,
			holder.filmPrintView,
			holder.hallView,
			holder.rowLabelView,
			holder.rowView,
			holder.seatLabelView,
			holder.seatView,
			this.imageSize,
			this.screenSize,
			currentShow);

		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The show is captured at bind time, so a click reports the show bound to this
					// card.
					listener.onShowSelected(currentShow);
				}
			}
		});
	}

	private RecyclerView.ViewHolder createSeenTicketHolder(ViewGroup parent)
	{
		final View v = LayoutInflater.from(this.context).inflate(R.layout.item_my_seen_ticket_card, parent, false);
		final RecyclerView.ViewHolder h = new SeenTicketHolder(v);
		return h;
	}

	private RecyclerView.ViewHolder createUpcomingTicketHolder(ViewGroup parent)
	{
		final View v = LayoutInflater.from(this.context).inflate(R.layout.item_my_ticket_card, parent, false);
		final RecyclerView.ViewHolder h = new UpcomingTicketHolder(v);
		return h;
	}

	/**
	 * Measures the container at the exact screen size, but only while imageSize is unset. It
	 * derives the height from the measured image width and the ratio, caps it at 40% of the screen
	 * height, and writes the cached size into the image's layout params. Example: a 1080x1280
	 * screen with width 1080 and ratio 17/9 gives 571, which is above 0.4 × 1280 = 512, so the
	 * height becomes 512.
	 */
	public static void sizeImageView(ViewGroup container, ImageView filmImage, int[] imageSize, int[] screenSize, double _ratio)
	{
		if (imageSize[0] == -1 || imageSize[1] == -1) {
			container.measure(
				View.MeasureSpec.makeMeasureSpec(    screenSize[0], View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(    screenSize[1], View.MeasureSpec.EXACTLY));

			imageSize[0] = filmImage.getMeasuredWidth();
			// The int cast truncates, so 1080 × 9 / 17 = 571.76 becomes 571.
			imageSize[1] = (int)((double)filmImage.getMeasuredWidth() / _ratio);

			//if we are using a small screen, ensure our images are no larger than 40% of the height
			if ((double)screenSize[1] * 0.4d < imageSize[1]) {
				imageSize[1] = (int)((double)screenSize[1] * 0.4d);
			}
		}
		ViewGroup.LayoutParams lp = filmImage.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		lp.width = imageSize[0];
		lp.height= imageSize[1];
	}

	/**
	 * Returns a single listener per adapter, created on the first call; the caller must register
	 * it with the RecyclerView for recycled cards to have their images cleared.
	 */
	public RecyclerView.RecyclerListener getRecycledListener()
	{
		if (recycledListener == null) {
			recycledListener = new RecyclerView.RecyclerListener() {
				@Override
				public void onViewRecycled(RecyclerView.ViewHolder h) {
					if (h instanceof UpcomingTicketHolder) {
						((UpcomingTicketHolder) h).clearImage();
						log.debug("onViewRecycled - Upcoming Ticket");
					}
					else if (h instanceof SeenTicketHolder) {
						((SeenTicketHolder) h).clearImage();
						log.debug("onViewRecycled - Seen Ticket");
					}
				}
			};
		}
		return recycledListener;
	}

	@Override
	public void onBindHeaderViewHolder(final HeaderHolder holder, final int position)
	{
		// The header text is built from the show at the row the header is being bound for.
		final Show current = this.shows.get(position);
		StringBuilder subhead = CinemaDisplayUtils.buildShowDateHeader(context, current);
		holder.subheaderText.setText(subhead.toString());
	}

	@Override
	public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent)
	{
		final View v = LayoutInflater.from(this.context).inflate(R.layout.header_1_layout, parent, false);
		final HeaderHolder h = new HeaderHolder(v);
		return h;
	}

	public void setShows(ArrayList<Show> shows, boolean notify)
	{
		if (this.shows == null) {
			this.shows = new ArrayList<>();
		}
		else {
			// On the first fill from the constructor the map is still empty, so it only needs
			// clearing when a list is replaced.
			this.stableIds.clear();
		}
		this.shows.clear();
		// The argument must not be null, because it is added directly.
		this.shows.addAll(shows);
		if (notify == true) {
			notifyDataSetChanged();
		}
	}

	@Override
	public long getHeaderId(int position) {
		// The header ID for a row comes from the helper, which receives the cache map and the
		// current shows; rows with equal IDs are grouped under one sticky header.
		return CinemaDisplayUtils.getCachedNoonMillis(this.stableIds, this.shows, position);
	}

	@Override
	public int getItemCount()
	{
		return this.shows.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// Every row gets the same type, so all cards in one adapter are of the same kind.
		return mode == 1 ? 10 : 20;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, int position)
	{
		// Dispatching on the holder class keeps binding matched to whichever card
		// onCreateViewHolder produced.
		if (h instanceof SeenTicketHolder) {
			this.bindSeenTicket((SeenTicketHolder) h, position);
		}
		else if (h instanceof UpcomingTicketHolder) {
			this.bindUpcomingTicket((UpcomingTicketHolder) h, position);
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		// Type 10, which comes from mode 1, inflates upcoming cards; any other type inflates seen
		// cards.
		return viewType == 10
			? createUpcomingTicketHolder(parent)
			: createSeenTicketHolder(parent);
	}
}
