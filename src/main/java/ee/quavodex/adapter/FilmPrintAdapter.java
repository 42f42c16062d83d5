/*
 * Feeds a RecyclerView with film prints, optionally led by one row that holds a swipeable news
 * pager. In schedule mode, when no prints are shown, it also adds a placeholder row at the end.
 * Row positions map to data positions by subtracting the news row count, and each print row's view
 * type depends on whether its representative show names an event series. Two filters replace the
 * shown list. One keeps prints whose first show starts on a parsed date, and the other keeps
 * prints whose title or original title contains the typed text. Sticky headers group rows by day
 * through cached noon times, and setItems, run by the constructor, fills the lists and sizes the
 * ad row once.
 */
package ee.quavodex.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import com.viewpagerindicator.CirclePageIndicator;

import app.hooks.DateFormats;
import app.logging.Logger;
import app.util.CalendarUtils;
import app.util.DateFormatCache.DateFormatSpec;
import app.util.ScreenUtils;

import ee.syrenor.base.dto.BaseObject;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.Show;
import ee.syrenor.network.api.markus.dto.news.MarkusNewsArticle;
import ee.quavodex.R;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dto.AreaChoice;
import ee.quavodex.dto.FilmPrint;
import ee.quavodex.dto.ThreeValues;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.CinemaDisplayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;

/**
 * Acts as both the row adapter and the sticky header adapter: header ids come from getHeaderId and
 * header views from onCreateHeaderViewHolder.
 */
public class FilmPrintAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable, StickyRecyclerHeadersAdapter<FilmPrintAdapter.HeaderHolder> {

    /**
     * Used to inflate every row layout, read strings and measure the screen.
     */
    private final Activity activity;

    /**
     * May be null; onPrintClicked, onNextClicked and bindShowNext check it before use.
     */
    private final Listener listener;

    /**
     * Receives ad page selections and scroll state changes from the pager; null when built through
     * the short constructor, and every use checks for that.
     */
    private final NewsPagerAdapter.OnArticleClickListener adListener;

    //============================================================
    //
    //  CONTENT
    //
    //============================================================

    /** List of all available FilmPrints */
    private ArrayList<FilmPrint> allPrints = new ArrayList<>();

    /** List of currently displayed FilmPrints, all or filtered by date or title */
    private ArrayList<FilmPrint> shownPrints = new ArrayList<>();

    private final Logger log = Logger.forInstance(this);

    /**
     * Passed unchanged, together with screenSize, into every bindFilmPrintHeader call; nothing
     * here modifies it.
     */
    private final int[] emptySize = {-1, -1};

    /**
     * Measured once in the constructor and reused for every bound row.
     */
    private final int[] screenSize;

    /** The list of news manages the first row */
    private NewsData news;

    /** The initial position of the news shown in the ad row */
    private int adsInitPosition;

    /**
     * Caches header noon times keyed by data position; it is cleared whenever the shown list is
     * replaced, because a cached position would otherwise point at a different print's day.
     */
    private final SparseArray<Long> stableIds = new SparseArray<>();

    /**
     * -1 means not yet measured; setItems runs calculateAdRowSize while either dimension is still
     * -1, so the size is computed at most once per adapter.
     */
    private int adRowWidth = -1;

    private int adRowHeight = -1;

    //============================================================
    //
    //  FILTER
    //
    //============================================================

    private DateFilter dateFilter;

    /**
     * Created lazily by getFilter and reused for every later title search.
     */
    private TitleFilter titleFilter;

    //============================================================
    //
    //  STATE & VIEWS
    //
    //============================================================

    private ViewPager pager;

    /** The first row is for ADs */
    private static final int VIEW_TYPE_AD_ROW = 11;

    /** Child rows in the content list */
    private static final int VIEW_ITEM_FILM = 10;

    /**
     * Used for prints whose representative show carries event series names; it gets the premiere
     * layout only in SCHEDULE mode.
     */
    private static final int VIEW_ITEM_PREMIERE = 12;

    /**
     * The placeholder row shown in SCHEDULE mode when the shown list is empty.
     */
    private static final int VIEW_TYPE_EMPTY_SCHEDULE = 13;

    /**
     * Holds the articles behind the ad pager; the adapter reads the inner list directly as
     * news.news as well as through getNews.
     */
    public static class NewsData extends BaseObject {
        private ArrayList<MarkusNewsArticle> news = new ArrayList<>();

        NewsData() {
        }

        /**
         * Appends to the existing articles; setItems calls clearNews first, so the list only ever
         * holds the latest call's articles.
         */
        public void addNews(ArrayList<MarkusNewsArticle> news) {
            if (this.news == null) {
                this.news = new ArrayList<>();
            }
            this.news.addAll(news);
        }

        public void clearNews() {
            if (news == null) {
                return;
            }
            news.clear();
        }

        /**
         * Returns the live list rather than a copy; getNewsRowCount decides from its size whether
         * the ad row exists.
         */
        ArrayList<MarkusNewsArticle> getNews() {
            return news;
        }
    }

    /**
     * Keeps the pager and indicator so that bindAdRow can tell from the pager's adapter whether
     * this row was bound before.
     */
    public static class AdHolder extends RecyclerView.ViewHolder {

        private final ViewPager pager;

        private final CirclePageIndicator indicator;

        AdHolder(View view, ViewPager pager, CirclePageIndicator indicator) {
            super(view);
            this.pager = pager;
            this.indicator = indicator;
        }

        void releaseAds() {
        }
    }

    private static class EmptyScheduleHolder extends RecyclerView.ViewHolder {

        private final TextView dateView;

        private final TextView areaView;

        private final View nextShowView;

        EmptyScheduleHolder(View view) {
            super(view);

            dateView = view.findViewById(R.id.text_schedule_empty_date);
            areaView = view.findViewById(R.id.text_schedule_empty_area);
            nextShowView = view.findViewById(R.id.text_schedule_empty_show_next);
        }
    }

    /**
     * Looks up every view of a print card once at creation so that binds only set text, visibility
     * and listeners.
     */
    static class EventHolder extends RecyclerView.ViewHolder {
        private final CardView card;
        private final TextView title;
        private final TextView originalTitle;
        private final TextView descriptor;
        private final TextView timeLabel;
        private final TextView timeValue;
        private final TextView theaterName;
        private final ImageView image;
        private final ViewGroup container;
        private final ViewGroup topLayout;
        private final ViewGroup labelContainer;

        EventHolder(View view, DisplayMode mode) {
            super(view);
            container = view.findViewById(R.id.layout_film_print_container);
            topLayout = view.findViewById(R.id.layout_top);
            card = view.findViewById(R.id.card_film_print);
            title = view.findViewById(R.id.text_film_print_title);
            originalTitle = view.findViewById(R.id.text_film_print_title_original);
            descriptor = view.findViewById(R.id.text_film_print_descriptor);
            image = view.findViewById(R.id.image_film_print);
            labelContainer = view.findViewById(R.id.label_container);
            theaterName = view.findViewById(R.id.text_theater_name);

            RelativeLayout textTimeLayout = labelContainer.findViewById(R.id.container_time_label_and_value);
            // In MOVIES mode the time block gets a minimum width of 112 dp; the other modes pass
            // zero, which imposes no minimum.
            textTimeLayout.setMinimumWidth(ScreenUtils.dpToPixels(textTimeLayout.getContext(), mode == DisplayMode.MOVIES ? 112.0f : 0.0f));

            timeLabel = labelContainer.findViewById(R.id.text_label_time);
            timeValue = labelContainer.findViewById(R.id.text_label_time_value);
        }

        void clearImage() {
            // Run from recycleHolder so that a recycled card does not keep showing the previous
            // print's image.
            image.setImageBitmap(null);
        }
    }

    /**
     * Adds the series name line; onBindViewHolder fills it through bindSeriesName after the
     * regular event bind.
     */
    private static class PremiereHolder extends EventHolder {

        private final TextView seriesName;

        PremiereHolder(View view, DisplayMode mode) {
            super(view, mode);
            seriesName = view.findViewById(R.id.text_ticket_cart_series);
        }
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView title;

        HeaderHolder(View view) {
            super(view);

            title = view.findViewById(R.id.text_subheader_line_1);
        }
    }

    //============================================================
    //
    //  CLASS FIELDS
    //
    //============================================================

    /**
     * A listener for clicks on the prints and on the button for the next schedule.
     */
    public interface Listener {
        /** Called when the user clicks on one of the prints shown */
        void onPrintClick(int position, FilmPrint print);

        /**
         * Consulted while binding the empty schedule row to decide whether the next-schedule
         * button is shown.
         */
        boolean hasNextShow();

        /** Called when the button for the next schedule is clicked */
        void onNextClick();
    }

    /**
     * MOVIES rows show release information, SCHEDULE rows show the start time plus cinema and
     * hall, and NONE hides the label container.
     */
    public enum DisplayMode {
        MOVIES,
        SCHEDULE,
        NONE;

        public boolean isVisible() {
            return this != NONE;
        }
    }

    /** Defines what to show in the rows */
    private final DisplayMode mode;

    /** Shared listener for all recycled views */
    private RecyclerView.RecyclerListener touchListener;

    /**
     * Area named in the empty schedule row; replaced by each full setItems call.
     */
    private AreaChoice areaChoice;

    //============================================================
    //
    //  CONSTRUCTOR
    //
    //============================================================

    public FilmPrintAdapter(Activity activity, ArrayList<FilmPrint> items, DisplayMode mode, Listener listener) {
        // Builds an adapter with no news, and so no ad row, no area and no ad listener.
        this(activity, items, null, 0, null, mode, listener, null);
    }

    public FilmPrintAdapter(Activity activity,
                            ArrayList<FilmPrint> items,
                            ArrayList<MarkusNewsArticle> news,
                            int initAdPosition,
                            AreaChoice areaChoice,
                            DisplayMode mode,
                            Listener listener,
                            NewsPagerAdapter.OnArticleClickListener adListener) {
        this.activity = activity;
        this.listener = listener;
        this.adListener = adListener;
        this.screenSize = ScreenUtils.getScreenSize(activity);
        this.mode = mode;
        // Nothing is notified here because no observer can be registered before the adapter is
        // constructed.
        setItems(items, news, initAdPosition, areaChoice, false);
    }

    //============================================================
    //
    //  RECYCLER VIEW
    //
    //============================================================

    @Override
    public int getItemCount() {
        // Example: with 2 articles and 3 prints this gives 1 + 3 + 0 = 4; in SCHEDULE mode with
        // articles but no prints it gives 1 + 0 + 1 = 2.
        return getNewsRowCount() + getPrintCount() + getEmptyRowCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The ad row exists only when there is at least one article, so only position 0 can be it.
        if (position < getNewsRowCount()) {
            return VIEW_TYPE_AD_ROW;
        }

        // The empty row only exists when no prints are shown, so it is the last row: position 1
        // with an ad row, position 0 without.
        if (getEmptyRowCount() > 0 && position == getItemCount() - 1) {
            return VIEW_TYPE_EMPTY_SCHEDULE;
        }

        // Plain film rows are used when the show, its details or its series names are missing or
        // blank; only a named series yields a premiere row.
        Show show = shownPrints.get(toDataPosition(position)).getShowRepresentative();
        if (show == null) {
            return VIEW_ITEM_FILM;
        }

        if (show.getDetails() == null) {
            return VIEW_ITEM_FILM;
        }

        if (CinemaDisplayUtils.isBlankOrNone(show.getDetails().getEventSeriesNames())) {
            return VIEW_ITEM_FILM;
        }

        return VIEW_ITEM_PREMIERE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == VIEW_TYPE_AD_ROW) {
            return createAdRow(parent);
        }
        // Outside SCHEDULE mode a premiere-typed row gets the plain event holder, so no series
        // name is bound for it.
        if (type == VIEW_ITEM_PREMIERE && mode.equals(DisplayMode.SCHEDULE)) {
            return createPremiereRow(parent);
        }
        if (type == VIEW_TYPE_EMPTY_SCHEDULE) {
            return createEmptySchedule(parent);
        }
        return createEventRow(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // PremiereHolder must be tested before EventHolder because it is a subclass; in the other
        // order premiere rows would never get their series name.
        if (holder instanceof AdHolder) {
            bindAdRow((AdHolder) holder);
        } else if (holder instanceof PremiereHolder) {
            bindEventRow((PremiereHolder) holder, toDataPosition(position));
            bindSeriesName((PremiereHolder) holder, toDataPosition(position));
        } else if (holder instanceof EventHolder) {
            bindEventRow((EventHolder) holder, toDataPosition(position));
        } else if (holder instanceof EmptyScheduleHolder) {
            // Creates the date filter if needed and reads its last parsed date; before any date
            // filtering that date is null, and bindDate then hides the date view.
            bindEmptySchedule((EmptyScheduleHolder) holder, ((DateFilter) getDateFilter()).getSelectedDate(), areaChoice);
        }
    }

    /**
     * Resolves the data position based on the row position (first row is used by ads).
     * @param position the row position
     * @return the Data position
     */
    private int toDataPosition(int position) {
        // Example: with the ad row present, row 3 maps to shownPrints index 2; without it the two
        // positions are equal.
        return position - getNewsRowCount();
    }

    /**
     * Width is the full screen width and height is width / 2.4, so a 1080 px wide screen gives 450
     * px, which is then capped by the limit below.
     */
    private void calculateAdRowSize() {
        int[] screenSize = ScreenUtils.getScreenSize(activity);
        adRowWidth = screenSize[0];
        adRowHeight = (int) (((double) adRowWidth) / 2.4);

        // The ad row takes at most two thirds of the height left below the toolbar
        double max = ((double) (screenSize[1] - AppUtils.dpToPx(activity, 0) - ScreenUtils.getToolBarHeight(activity))) *
                0.6666666666666666;
        // Example: a 1920 px tall screen with a 168 px toolbar allows (1920 - 168) * 2/3 = 1168
        // px, so 450 px stays unchanged.
        if (adRowHeight > max) {
            adRowHeight = (int) max;
        }
        log.logInfo("calculateAdRowSize - adRowWidth: " + adRowWidth + ", adRowHeight: " + adRowHeight);
    }

    private AdHolder createAdRow(ViewGroup parent) {
        // Create a new container
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.ad_row_item, parent, false);

        ViewPager pager = view.findViewById(R.id.pager_ads);
        CirclePageIndicator indicator = view.findViewById(R.id.indicator_ads_gallery);

        // If inflation left no layout params, new ones are set; otherwise the existing params are
        // resized in place.
        ViewGroup.LayoutParams layoutParams = pager.getLayoutParams();
        if (layoutParams == null) {
            pager.setLayoutParams(new ViewGroup.LayoutParams(adRowWidth, adRowHeight));
        } else {
            layoutParams.width = adRowWidth;
            layoutParams.height = adRowHeight;
        }

        // A limit of one less than the article count keeps every page alive; for example, 4
        // articles give a limit of 3.
        pager.setOffscreenPageLimit(news.news.size() - 1);
        return new AdHolder(view, pager, indicator);
    }

    private RecyclerView.ViewHolder createEmptySchedule(ViewGroup parent) {
        // Create a new container
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.include_empty_schedule_view, parent, false);
        return new EmptyScheduleHolder(view);
    }

    private EventHolder createEventRow(ViewGroup parent) {
        // Create a new container
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.item_film_print_card, parent, false);

        return new EventHolder(view, mode);
    }

    private EventHolder createPremiereRow(ViewGroup parent) {
        // Create a new container
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.item_film_print_card_premiere, parent, false);

        return new PremiereHolder(view, mode);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder holder, int position) {
        // The header text comes from the print's first show; getHeaderId makes prints on the same
        // day share this header.
        FilmPrint entity = shownPrints.get(toDataPosition(position));
        StringBuilder date = CinemaDisplayUtils.buildShowSmartDateHeaderText(activity, entity.getShows().get(0));
        holder.title.setText(date.toString());
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the noon time of the print's day, cached in stableIds. Prints on the
        // same day therefore share one sticky header. The ad row has none (-1).
        return position < getNewsRowCount() ? -1 : CinemaDisplayUtils.getCachedPrintNoonMillis(stableIds, shownPrints, toDataPosition(position));
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.header_1_layout, parent, false);
        return new HeaderHolder(view);
    }

    //============================================================
    //
    //  FILTERABLE
    //
    //============================================================

    public Filter getDateFilter() {
        // Created lazily; the declared type is Filter, so onBindViewHolder casts the result back
        // to DateFilter to read the selected date.
        if (dateFilter == null) {
            dateFilter = new DateFilter(ApolloDataManager.getInstance(activity));
        }
        return dateFilter;
    }

    @Override
    public Filter getFilter() {
        if (titleFilter == null) {
            titleFilter = new TitleFilter();
        }
        return titleFilter;
    }

    /**
     * Static so it can be used from the filter thread without touching adapter fields other than
     * the list passed in; it keeps prints that have an event and whose first show starts on the
     * given calendar day.
     */
    private static ArrayList<FilmPrint> filterByDate(DateFormats formats, Calendar date, ArrayList<FilmPrint> source) {
        ArrayList<FilmPrint> results = new ArrayList<FilmPrint>();
        try {
            for (FilmPrint entry : source) {
                // The first show is parsed for every entry, including those that are skipped
                // afterwards for lacking an event.
                Calendar start = formats.parseServerDateTime(entry.getShows().get(0).getDttmShowStart());
                if (entry.getEvent() != null && CalendarUtils.isSameDay(date, start)) {
                    results.add(entry);
                }
            }
        } catch (ConcurrentModificationException e) {
            Logger.forClass(FilmPrintAdapter.class).logError("performFiltering", e);
        }
        return results;
    }

    /**
     * Turns a date string in the local long weekday format into a Calendar, filters allPrints by
     * that day and remembers the date for the empty schedule row.
     */
    private class DateFilter extends Filter {

        Calendar selectedDate;

        private final ApolloDataManager appContainer;

        public DateFilter(ApolloDataManager appContainer) {
            this.appContainer = appContainer;
        }

        public Calendar getSelectedDate() {
            return selectedDate;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // This runs on the Filter's worker thread, while publishResults runs on the UI thread,
            // where the bind code reads selectedDate.
            selectedDate = CalendarUtils.parseCalendar(constraint.toString(), appContainer.getDateFormats().getLocalWeekdayLongFormat());

            ArrayList<FilmPrint> filter = filterByDate(appContainer.getDateFormats(), selectedDate, allPrints);
            results.values = filter;
            results.count = filter.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list is replaced by the result list itself, not copied into the existing
            // one.
            shownPrints = (ArrayList<FilmPrint>) results.values;
            // Positions now refer to different prints, so the cached header times are dropped
            // before the refresh.
            stableIds.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * An empty constraint restores every print; otherwise a print is kept only if it has an event
     * and its title or original title passes AppUtils.containsText.
     */
    private class TitleFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<FilmPrint> filtered = new ArrayList<>();
            try {
                if (TextUtils.isEmpty(constraint)) {
                    filtered.addAll(allPrints);
                } else {
                    for (FilmPrint print : allPrints) {
                        if (print.getEvent() != null &&
                               (AppUtils.containsText(print.getEvent().getTitle(), constraint.toString()) ||
                                AppUtils.containsText(print.getEvent().getOriginalTitle(), constraint.toString()))) {
                            filtered.add(print);
                        }
                    }
                }
            } catch (ConcurrentModificationException e) {
                log.logError("performFiltering", e);
            }
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            shownPrints = (ArrayList<FilmPrint>) results.values;
            stableIds.clear();
            notifyDataSetChanged();
        }
    }

    //============================================================
    //
    //  GETTER / SETTER
    //
    //============================================================

    public int getAdPosition() {
        // Returns 0 until bindAdRow has stored a pager and an ad adapter.
        if (pager == null || adsAdapter == null) {
            return 0;
        }
        return pager.getCurrentItem();
    }

    /**
     * Lets code outside the adapter classify view types without seeing the private constants.
     */
    public static boolean isAdViewType(int viewType) {
        return viewType == VIEW_TYPE_AD_ROW;
    }

    /**
     * Both plain and premiere print rows count as film rows.
     */
    public static boolean isFilmViewType(int viewType) {
        return viewType == VIEW_ITEM_FILM || viewType == VIEW_ITEM_PREMIERE;
    }

    /**
     * Counts shown prints only, leaving out the ad row and the empty row.
     */
    public int getFilmCount() {
        return getPrintCount();
    }

    private int getNewsRowCount() {
        // Returns 1 when at least one article is held and 0 otherwise, since all articles share a
        // single pager row.
        return news != null && news.getNews() != null && news.getNews().size() > 0 ? 1 : 0;
    }

    private int getEmptyRowCount() {
        // Returns 1 only in SCHEDULE mode with nothing shown; MOVIES and NONE never get an empty
        // row.
        return isScheduleMode() && getPrintCount() == 0 ? 1 : 0;
    }

    /**
     * One lambda is shared by all holders and takes effect only once the caller registers it as
     * the RecyclerView's recycler listener.
     */
    public RecyclerView.RecyclerListener getTouchListener() {
        if (touchListener == null) {
            touchListener = holder -> recycleHolder(holder);
        }
        return touchListener;
    }

    //============================================================
    //
    //  MISC
    //
    //============================================================

    private String formatDayLabel(EmptyScheduleHolder holder, Calendar date) {
        Context context = holder.dateView.getContext();
        DateFormats formats = ApolloDataManager.getInstance(context).getDateFormats();
        // The today and tomorrow strings are handed to formatRelativeDay, which chooses between
        // them and a formatted date.
        return formats.formatRelativeDay(context, date, context.getString(R.string.text_today_2), context.getString(R.string.text_tomorrow_2));
    }

    /**
     * PremiereHolder is an EventHolder, so premiere rows also have their image cleared here.
     */
    private void recycleHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof EventHolder) {
            ((EventHolder) holder).clearImage();
            log.logInfo("onViewRecycled - Event");
        } else if (holder instanceof AdHolder) {
            ((AdHolder) holder).releaseAds();
            log.logInfo("onViewRecycled - Ads");
        }
    }

    private void onPrintClicked(int position, FilmPrint print, View view) {
        if (listener != null) {
            listener.onPrintClick(position, print);
        }
    }

    private void onNextClicked(View view) {
        if (listener != null) {
            listener.onNextClick();
        }
    }

    /**
     * Stores the pager for showNextAd and getAdPosition. A pager without an adapter gets a new
     * NewsPagerAdapter and the indicator, then jumps to adsInitPosition if it is in range; with 3
     * articles, position 2 is applied and 3 is ignored. A rebound pager only receives the current
     * articles.
     */
    private void bindAdRow(AdHolder holder) {
        pager = holder.pager;
        adsAdapter = (NewsPagerAdapter) holder.pager.getAdapter();
        if (adsAdapter == null) {
            adsAdapter = new NewsPagerAdapter(activity, news.news, adListener);
            pager.setAdapter(adsAdapter);
            holder.indicator.setViewPager(pager);
            log.logInfo("onBindViewHolderForAdRow - adsInitPosition: " + adsInitPosition);
            if (news.news.size() > adsInitPosition) {
                pager.setCurrentItem(adsInitPosition, false);
            }
        } else {
            adsAdapter.setArticles(news.news, true);
        }

        // The listener goes on the indicator, which is attached to the pager and passes page
        // events on; it is set again on each bind.
        holder.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (adListener != null) {
                    adListener.onPageChanged(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float pos, int extra) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (adListener != null) {
                    adListener.onPageScrollStateChanged(state);
                }
            }
        });
        // With zero or one article there is nothing to page through, so the indicator is hidden
        // but keeps its space.
        holder.indicator.setVisibility(news.news.size() <= 1 ? View.INVISIBLE : View.VISIBLE);
    }

    private void bindEmptySchedule(EmptyScheduleHolder holder, Calendar date, AreaChoice area) {
        bindArea(holder, area);
        bindDate(holder, date);
        bindShowNext(holder);
    }

    /**
     * Takes a data position, already shifted past the ad row, and rebuilds every view state,
     * because holders are reused across prints.
     */
    private void bindEventRow(EventHolder holder, int position) {
        FilmPrint filmPrint = shownPrints.get(position);
        Event event = filmPrint.getEvent();

        // In NONE mode the label block is hidden but still takes up space, so the card layout does
        // not shift.
        holder.labelContainer.setVisibility(mode.isVisible() ? View.VISIBLE : View.INVISIBLE);

        Calendar dateTime = null;
        // Reset on each bind; only SCHEDULE mode makes it visible again.
        holder.theaterName.setVisibility(View.INVISIBLE);

        ApolloDataManager dataManager = ApolloDataManager.getInstance(holder.theaterName.getContext());
        switch (mode) {
            case MOVIES:
                // Release info supplies a date, an integer state and a flag. State 0 chooses the
                // date-only format, state 2 shows the next screening, a true flag shows the
                // in-theatre text, and any other case shows the premiere date.
                ThreeValues<Calendar, Integer, Boolean> values = AppUtils.getReleaseInfo(filmPrint);
                Calendar deadline = values.getOne();
                DateFormatSpec formatSpec = values.getTwo() == 0 ?
                        dataManager.getDateFormats().getDateFormat() :
                        dataManager.getDateFormats().getDayMonthTimeFormat();

                holder.theaterName.setVisibility(View.INVISIBLE);
                if (values.getTwo() == 2) {
                    holder.timeLabel.setVisibility(View.VISIBLE);
                    holder.timeValue.setVisibility(View.VISIBLE);
                    holder.timeLabel.setText(R.string.text_next_screening);

                    bindTimeLabel(holder, deadline, dataManager.getDateFormats().getDayMonthTimeFormat(), R.string.text_na);
                } else if (values.getThree()) {
                    holder.timeLabel.setVisibility(View.GONE);
                    holder.timeValue.setVisibility(View.VISIBLE);
                    holder.timeValue.setText(activity.getString(R.string.text_in_theatre));
                } else {
                    holder.timeLabel.setVisibility(View.VISIBLE);
                    holder.timeValue.setVisibility(View.VISIBLE);
                    holder.timeLabel.setText(R.string.text_premiers_on);

                    bindTimeLabel(holder, deadline, formatSpec, R.string.text_na);
                }
                break;
            case SCHEDULE:
                holder.timeLabel.setText(R.string.label_starts);
                DateFormatSpec timeFormat = dataManager.getDateFormats().getTimeFormat();
                // A print without shows leaves dateTime null, so bindTimeLabel shows the
                // not-available text.
                if (filmPrint.getShows() != null && filmPrint.getShows().size() > 0) {
                    dateTime = ApolloDataManager.getInstance(holder.itemView.getContext())
                            .getDateFormats()
                            .parseServerDateTime(filmPrint.getShows().get(0).getDttmShowStart());
                }
                holder.theaterName.setVisibility(View.VISIBLE);

                String theaterName = CinemaDisplayUtils.getTheatreName(activity, filmPrint);
                String cinemaName = CinemaDisplayUtils.stripCinemaChainPrefix(theaterName);
                String hallName = CinemaDisplayUtils.getHallName(activity, filmPrint);

                StringBuilder builder = new StringBuilder();
                AppUtils.appendSeparated(builder, cinemaName, activity.getString(R.string.text_separator_3));
                // The hall name is appended only when the cinema part produced text, so a hall
                // never appears alone.
                if (!TextUtils.isEmpty(builder)) {
                    AppUtils.appendSeparated(builder, hallName, activity.getString(R.string.text_separator_3));
                }
                holder.theaterName.setText(builder.toString());

                bindTimeLabel(holder, dateTime, timeFormat, R.string.text_na);
                break;
            default:
                break;
        }
        // Fills title, original title, descriptor, image and top layout; the last argument is true
        // only in SCHEDULE mode.
        CinemaDisplayUtils.bindFilmPrintHeader(activity, holder.container, holder.title, holder.originalTitle, holder.descriptor,
                holder.image, holder.theaterName, holder.topLayout, emptySize, screenSize, filmPrint, event, true, mode == DisplayMode.SCHEDULE);

        // The listener captures the data position and print from this bind, so it reports the row
        // as it was bound.
        holder.card.setOnClickListener(view -> {
            onPrintClicked(position, filmPrint, view);
        });
    }

    private NewsPagerAdapter adsAdapter;

    /**
     * Advances one page and wraps around: with 3 pages, page 2 goes to page 0. The move is
     * animated.
     */
    public void showNextAd() {
        if (pager == null || adsAdapter == null) {
            return;
        }

        int position = getAdPosition() + 1;
        if (position >= adsAdapter.getCount()) {
            position = 0;
        }
        pager.setCurrentItem(position, true);
    }

    private void bindSeriesName(PremiereHolder holder, int position) {
        FilmPrint filmPrint = shownPrints.get(position);
        Show show = filmPrint.getShowRepresentative();
        // Rows without a representative show keep their series line untouched.
        if (show == null) {
            return;
        }
        holder.seriesName.setText(show.getDetails().getEventSeriesNames());
    }

    /**
     * A missing date shows the text for unknownResId, and a holder without a time view is left as
     * it is.
     */
    private void bindTimeLabel(EventHolder holder, Calendar date, DateFormatSpec spec, int unknownResId) {
        if (date != null && holder.timeValue != null) {
            holder.timeValue.setText(CalendarUtils.formatCalendar(date, spec));
        } else if (holder.timeValue != null) {
            holder.timeValue.setText(holder.timeValue.getContext().getString(unknownResId));
        }
    }

    private void bindArea(EmptyScheduleHolder holder, AreaChoice area) {
        // The area line is hidden, with its space kept, when there is no choice or its name is
        // empty.
        if (area == null || TextUtils.isEmpty(area.getArea().getName())) {
            holder.areaView.setVisibility(View.INVISIBLE);
            return;
        }
        holder.areaView.setText(area.getArea().getName());
        holder.areaView.setVisibility(View.VISIBLE);
    }

    private void bindDate(EmptyScheduleHolder holder, Calendar date) {
        // Without a selected date, the date line is hidden but its space is kept.
        if (date == null) {
            holder.dateView.setVisibility(View.INVISIBLE);
            return;
        }

        String text = formatDayLabel(holder, date);
        holder.dateView.setText(text);
        holder.dateView.setVisibility(View.VISIBLE);
    }

    private void bindShowNext(EmptyScheduleHolder holder) {
        // The button disappears when there is no listener or no next show; the click listener is
        // attached either way.
        boolean nextShows = listener != null && listener.hasNextShow();
        holder.nextShowView.setVisibility(nextShows ? View.VISIBLE : View.GONE);
        holder.nextShowView.setOnClickListener(view -> onNextClicked(view));
    }

    private boolean isScheduleMode() {
        return mode == DisplayMode.SCHEDULE;
    }

    private int getPrintCount() {
        return shownPrints == null ? 0 : shownPrints.size();
    }

    /**
     * Both the full and the shown list receive the same prints, which undoes any active filter.
     * The header cache is cleared and the news is replaced. The view is notified only when notify
     * is true.
     */
    public void setItems(ArrayList<FilmPrint> prints, ArrayList<MarkusNewsArticle> news, int initAdPosition, AreaChoice choice, boolean notify) {
        if (adRowWidth == -1 || adRowHeight == -1) {
            calculateAdRowSize();
        }

        if (allPrints == null) {
            allPrints = new ArrayList<>();
        }
        stableIds.clear();
        allPrints.clear();
        allPrints.addAll(prints);

        if (shownPrints == null) {
            shownPrints = new ArrayList<FilmPrint>();
        }
        shownPrints.clear();
        shownPrints.addAll(prints);

        if (this.news == null) {
            this.news = new NewsData();
        }
        this.news.clearNews();
        if (news != null) {
            this.news.addNews(news);
        }

        this.adsInitPosition = initAdPosition;
        this.areaChoice = choice;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void setItems(ArrayList<FilmPrint> prints, boolean notify) {
        // Passing null news clears the articles, so the ad row disappears; the area is reset to
        // null as well.
        setItems(prints, null, 0, null, notify);
    }
}
