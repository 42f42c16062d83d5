/*
 * Turns the shows of one event into a flat row list for a RecyclerView: a title header, date
 * subheaders, spacers before later date groups and one row per show. setShows rebuilds that list.
 * getItemViewType maps each row class to a code: 2 for the title, 1 for a date, 4 for a spacer, 3
 * for a show with event series names and 0 for other shows. onCreateViewHolder and
 * onBindViewHolder dispatch on the same codes. Show rows are filled by bindShow from a ShowState
 * derived per show, and clicks on enabled rows go to the ScreeningListener. The header reads the
 * event passed to the constructor, not its own row.
 */
package ee.quavodex.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.Logger;
import app.util.CalendarUtils;
import app.util.ScreenUtils;
import ee.syrenor.network.api.markus.dto.Details;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.R;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dto.ShowState;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.CinemaDisplayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Class ScreeningAdapter.
 */
public class ScreeningAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The log instance. */
    private Logger log = Logger.getLogger(this);

    /** The context. */
    private Context context;

    /** The event info. */
    private final Event event;

    /** The screening listener. */
    private ScreeningListener listener;

    /** The items. */
    private ArrayList<ScreeningItem> items;

    /** The horizontal padding. */
    private final int[] horizontalPadding;

    /**
     * Constructor
     * @param context
     * @param shows
     * @param event
     * @param listener
     */
    public ScreeningAdapter(Context context, ArrayList<Show> shows, Event event, ScreeningListener listener) {
        this.context = context;
        this.event = event;
        this.listener = listener;
        // The context is cast to Activity here, so passing any other Context type throws
        // ClassCastException; the result is kept for bindHeader, which hands it to setHeaderImage.
        this.horizontalPadding = ScreenUtils.getScreenSize((Activity) context, 0);
        // No notify during construction; the list is only built before the adapter is attached.
        setShows(shows, false);
    }

    /**
     * Creates view holder for second level header
     * @param parent
     * @return
     */
    public HeaderViewHolder createHeaderHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_screening_header_layout, parent, false);
        return new HeaderViewHolder(itemView);
    }

    /**
     * Creates view holder for third level header
     * @param parent
     * @return
     */
    public SubheaderViewHolder createSubheaderHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_screening_subheader_layout, parent, false);
        return new SubheaderViewHolder(itemView);
    }

    /**
     * Creates view holder for later level padding
     * @param parent
     * @return
     */
    private RecyclerView.ViewHolder createPaddingHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_screening_padding_layout, parent, false);
        return new PaddingViewHolder(itemView);
    }

    /**
     * Creates view holder for show screening
     * @param parent
     * @param height
     * @return
     */
    public ShowViewHolder createShowHolder(ViewGroup parent, int height) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_screening, parent, false);
        return new ShowViewHolder(itemView, height);
    }

    /**
     * Sets array of shows.
     */
    public void setShows(ArrayList<Show> shows, boolean notify) {
        // The list is created lazily because setShows also runs from the constructor; later calls
        // reuse and clear the same list, so earlier rows are dropped.
        if (items == null) {
            items = new ArrayList<>();
        }

        items.clear();

        // The title row is only added when at least one show exists; with null or empty shows the
        // list stays empty and getItemCount returns 0.
        if (shows != null && shows.size() > 0) {
            items.add(new TitleItem(event.getTitle(), event.getOriginalTitle()));
        }

        if (shows != null && shows.size() > 0) {
            // Long.MAX_VALUE means no header has been added yet, so the first show with a usable
            // noon value that is not today starts a date group.
            long date = Long.MAX_VALUE;

            for (Show show : shows) {
                long showDate = CinemaDisplayUtils.getNoonMillis(show);

                // A date header is added only when the show's noon millis differ from the last
                // header's and are not today. Shows of today, and shows whose value is
                // Long.MAX_VALUE, never open a group and just follow the previous row. Example:
                // shows today, today, tomorrow give title, show, show, spacer, date, show.
                if (showDate != Long.MAX_VALUE && date != showDate && !CalendarUtils.isToday(CalendarUtils.calendarFromMillis(showDate))) {
                    date = showDate;

                    // A spacer is added only when something beyond the title is already in the
                    // list. Example: if the first show is tomorrow, size is 1, so the date header
                    // sits directly under the title.
                    if (items.size() > 1) {
                        items.add(new SpacerItem());
                    }

                    // The header's date is parsed again from the start text, not built from the
                    // noon millis.
                    items.add(new DateItem(ApolloDataManager.getInstance(context).getDateFormats().parseServerDateTime(show.getDttmShowStart())));
                }

                items.add(new ScreeningItem(show));
            }
        }

        // Callers that replace shows on a live list pass true so the RecyclerView redraws every
        // row.
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Subclass rows are checked first because they are built without a show, so only plain
        // ScreeningItems reach the show branch.
        if (items.get(position) instanceof TitleItem) {
            return 2;
        } else if (items.get(position) instanceof DateItem) {
            return 1;
        } else if (items.get(position) instanceof SpacerItem) {
            return 4;
        } else {
            // Code 3 marks shows with non-empty event series names, which need the taller row so
            // line4View fits; it must stay in step with the same check in bindShow.
            return (items.get(position).show != null && items.get(position).show.getDetails() != null
                    && !TextUtils.isEmpty(items.get(position).show.getDetails().getEventSeriesNames())) ? 3 : 0;
        }
    }

    /**
     * Creates view holder for given view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Show rows get a fixed height from dimension resources, extended for 3 and normal for 0.
        // Because the height is set once in the holder, the two codes keep separate pools of
        // holders.
        if (viewType == 0 || viewType == 3) {
            return createShowHolder(parent, parent.getContext().getResources().getDimensionPixelSize(
                        viewType == 3 ? R.dimen.screenings_item_height_extended : R.dimen.screenings_item_height_normal));
        } else if (viewType == 1) {
            return createSubheaderHolder(parent);
        } else if (viewType == 2) {
            return createHeaderHolder(parent);
        } else if (viewType == 4) {
            return createPaddingHolder(parent);
        }

        return null;
    }

    /**
     * Binds item at given position to view holder.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Each code maps to exactly one holder class from onCreateViewHolder, so the casts hold as
        // long as both methods use the same codes.
        if (getItemViewType(position) == 0 || getItemViewType(position) == 3) {
            bindShow((ShowViewHolder) viewHolder, position);
        } else if (getItemViewType(position) == 1) {
            bindSubheader((SubheaderViewHolder) viewHolder, position);
        } else if (getItemViewType(position) == 2) {
            bindHeader((HeaderViewHolder) viewHolder, position);
        } else if (getItemViewType(position) == 4) {
            // Padding items have nothing to bind
        }
    }

    /**
     * Returns number of items adapter holds.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Binds the show.
     */
    private void bindShow(final ShowViewHolder holder, int position) {
        final Show show = items.get(position).show;
        final ShowState state = ShowState.createFromShow(show);

        // A null parse result falls back to the current time so the formatting below still gets a
        // value.
        Calendar date = ApolloDataManager.getInstance(holder.itemView.getContext()).getDateFormats().parseServerDateTime(show.getDttmShowStart());

        if (date == null) {
            log.warn("onBindViewHolderForShow Invalid show, no start time!");
            date = Calendar.getInstance(Locale.getDefault());
        }

        // Setting hour and minute
        holder.timeView.setText(CalendarUtils.formatCalendar(date,
                ApolloDataManager.getInstance(holder.timeView.getContext()).getDateFormats().getTimeFormat()));

        // line1 gets the date text with its separator, while timeView above holds only the time.
        StringBuilder dateString = CinemaDisplayUtils.buildSmartDateWithSeparator(context, date, R.string.text_separator_3);
        holder.line1View.setText(dateString.toString());

        // The helper fills both venue views, and requestLayout is then asked for each so a
        // recycled row is measured again for the new text.
        CinemaDisplayUtils.setTheatreAndAuditorium(context, holder.line2aView, holder.line2bView, show, true);
        holder.line2aView.requestLayout();
        holder.line2bView.requestLayout();
        StringBuilder spokenLanguage = new StringBuilder();

        // Joins spoken language parts with separators
        if (!(CinemaDisplayUtils.isBlankOrNone(show.getPresentationMethodAndSpokenLanguageName()))) {
            for (String s : AppUtils.splitTrimmed(show.getPresentationMethodAndSpokenLanguageName(), ",")) {
                AppUtils.appendSeparated(spokenLanguage, s, context.getString(R.string.text_separator_2));
            }
        }

        // The glasses icon follows the disabled state. INVISIBLE rather than GONE keeps its slot,
        // so the row layout does not shift when a show is not 3D.
        holder.threeDView.setImageResource(state.isDisabled ? R.drawable.glasses_disabled : R.drawable.glasses_enabled);
        holder.threeDView.setVisibility(show.is3D() ? View.VISIBLE : View.INVISIBLE);
        // -1 means there is no flag resource for this show; the view is then hidden but keeps its
        // space.
        int languageFlag = CinemaDisplayUtils.getLanguageFlagResId(show);
        if (languageFlag != -1) {
            holder.languageView.setImageResource(languageFlag);
            holder.languageView.setVisibility(View.VISIBLE);
        } else {
            holder.languageView.setVisibility(View.INVISIBLE);
        }

        // This is the same condition as view type 3; the line is GONE otherwise, since normal rows
        // are shorter.
        Details details = show.getDetails();
        if (details != null && !TextUtils.isEmpty(details.getEventSeriesNames())) {
            holder.line4View.setText(details.getEventSeriesNames());
            holder.line4View.setVisibility(View.VISIBLE);
        } else {
            holder.line4View.setVisibility(View.GONE);
        }

        // Status precedence: passed, then started, then sold out, then a seat count when
        // availability is known, and unavailable otherwise.
        if (state.isPassed) {
            holder.line3View.setText(context.getString(R.string.text_screened_2));
        } else {
            if (state.isStarted) {
                holder.line3View.setText(context.getString(R.string.text_started_2));
            } else if (state.isSoldOut) {
                holder.line3View.setText(context.getString(R.string.text_sold_out_2));
            } else if (!state.isUndetermined) {
                SpannableStringBuilder availableSeatsText =
                            CinemaDisplayUtils.buildShowSeatAvailabilityText(holder.line3View.getContext(), show, 10);
                // The label is the format string with an empty argument. It is put before the seat
                // text and colored on its own range only, so the count keeps its own styling.
                String label = context.getString(R.string.text_available_seats_x, "");
                availableSeatsText.insert(0, label);
                availableSeatsText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_generic_4)),
                            0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.line3View.setText(availableSeatsText);
            } else {
                holder.line3View.setText(context.getString(R.string.text_unavailable_2));
            }
        }

        // Disabled rows clear any listener a recycled holder may still carry from an earlier show.
        if (!state.isDisabled) {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShowClick(show);
                    }
                }
            });
        } else {
            holder.container.setOnClickListener(null);
        }

        // Alpha is only changed when the enabled state flips: 1 when enabled and 0.8 when
        // disabled. Example: a recycled holder that was enabled and is now bound to a disabled
        // show gets its whole tree dimmed once, while binding another disabled show leaves alpha
        // as is.
        boolean isEnabled = holder.container.isEnabled();
        holder.container.setEnabled(!state.isDisabled);
        if (isEnabled != holder.container.isEnabled()) {
            AppUtils.setAlphaRecursive(holder.container, holder.container.isEnabled() ? 1 : 0.8f);
        }
    }

    /**
     * Binds the subheader.
     * @param holder
     * @param position
     */
    public void bindSubheader(final SubheaderViewHolder holder, int position) {
        DateItem item = (DateItem) items.get(position);
        // The subheader text comes from the date stored in the row by setShows.
        StringBuilder dateString = CinemaDisplayUtils.buildSmartDateWithSeparator(context, item.date, R.string.text_separator_3);
        holder.titleView.setText(dateString);
    }

    /**
     * Binds the header.
     * @param holder
     * @param position
     */
    private void bindHeader(final HeaderViewHolder holder, int position) {
        TitleItem item =  (TitleItem) items.get(position);

        // Titles and image come from the adapter's event rather than from the row, so every header
        // built by one adapter shows the same content.
        CinemaDisplayUtils.setTitles(holder.titleView.getContext(), event, holder.titleView, holder.subtitleView, 8);
        // lastSize is kept per holder and starts at {-1, -1}; the helper receives it together with
        // the padding taken from the screen size in the constructor.
        CinemaDisplayUtils.setHeaderImage(holder.imageView.getContext(), holder.container, holder.imageView,
                holder.lastSize, horizontalPadding, event, true, true);
    }

    /**
     * Class ScreeningItem.
     */
    private class ScreeningItem implements Serializable {

        /** The show. */
        private Show show;

        /**
         * Constructor
         */
        public ScreeningItem() {
        }

        /**
         * Constructor
         */
        public ScreeningItem(Show show) {
            this.show = show;
        }
    }

    /**
     * Class SpacerItem.
     */
    private class SpacerItem extends ScreeningItem {

        /**
         * Constructor
         */
        public SpacerItem() {
        }
    }

    /**
     * Class DateItem.
     */
    private class DateItem extends ScreeningItem {

        /** The show date. */
        private final Calendar date;

        /**
         * Constructor
         */
        public DateItem(Calendar date) {
            this.date = date;
        }
    }

    /**
     * Class TitleItem.
     */
    private class TitleItem extends ScreeningItem {

        /**
         * Constructor
         * @param title
         * @param originalTitle
         */
        public TitleItem(String title, String originalTitle) {
        }
    }

    /**
     * Class PaddingViewHolder extends RecyclerView.ViewHolder.
     */
    public static class PaddingViewHolder extends RecyclerView.ViewHolder {

        /**
         * Constructor
         * @param itemView
         */
        public PaddingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Class HeaderViewHolder extends RecyclerView.ViewHolder.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        /** The last image size. */
        private int[] lastSize = new int[] {-1, -1};

        /** The container. */
        private final ViewGroup container;

        /** The title view. */
        private final TextView titleView;

        /** The subtitle view. */
        private final TextView subtitleView;

        /** The image view. */
        private final ImageView imageView;

        /**
         * Constructor
         * @param itemView
         */
        public HeaderViewHolder(View itemView) {
            // Views are looked up once per holder and reused on every bind.
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.text_screening_header_line_1);
            subtitleView = (TextView) itemView.findViewById(R.id.text_screening_header_line_2);
            container = (ViewGroup) itemView.findViewById(R.id.layout_screening_header_container_card);
            imageView = (ImageView) itemView.findViewById(R.id.image_screening_header);
        }
    }

    /**
     * Class SubheaderViewHolder extends RecyclerView.ViewHolder.
     */
    public static class SubheaderViewHolder extends RecyclerView.ViewHolder {

        /** The title view. */
        private final TextView titleView;

        /**
         * Constructor
         * @param itemView
         */
        public SubheaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.text_subheader_line_1);
        }
    }

    /**
     * Class ShowViewHolder extends RecyclerView.ViewHolder.
     */
    public static class ShowViewHolder extends RecyclerView.ViewHolder {

        /** The container. */
        private final ViewGroup container;

        /** The time. */
        private final TextView timeView;

        /** The line 1. */
        private final TextView line1View;

        /** The line 2a. */
        private final TextView line2aView;

        /** The line 2b. */
        private final TextView line2bView;

        /** The line 3. */
        private final TextView line3View;

        /** The line 4. */
        private final TextView line4View;

        /** The 3D icon. */
        private final ImageView threeDView;

        /** The language. */
        private final ImageView languageView;

        /**
         * Constructor
         * @param itemView
         * @param height
         */
        public ShowViewHolder(View itemView, int height) {
            super(itemView);
            container = (ViewGroup) itemView.findViewById(R.id.layout_screening_container);
            // The height is written into the container's layout params before any bind, so it
            // stays fixed for this holder's lifetime.
            container.getLayoutParams().height = height;
            timeView = (TextView) itemView.findViewById(R.id.text_screening_time);
            line1View = (TextView) itemView.findViewById(R.id.text_screening_line_1);
            line2aView = (TextView) itemView.findViewById(R.id.text_screening_line_2a);
            line2bView = (TextView) itemView.findViewById(R.id.text_screening_line_2b);
            line3View = (TextView) itemView.findViewById(R.id.text_screening_line_3);
            line4View = (TextView) itemView.findViewById(R.id.text_screening_line_4);
            TableRow tableRow = (TableRow) itemView.findViewById(R.id.layout_screening_table_row);
            threeDView = (ImageView) itemView.findViewById(R.id.image_screening_3d);
            languageView = (ImageView) itemView.findViewById(R.id.image_screening_language);
        }
    }

    /**
     * Interface ScreeningListener
     */
    public interface ScreeningListener {

        /**
         * Called when show has been clicked.
         * @param show
         */
        void onShowClick(Show show);
    }
}
