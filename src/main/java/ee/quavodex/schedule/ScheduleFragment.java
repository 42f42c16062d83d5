/*
 * Shows a one-day schedule of film prints, with optional news items and ads, in a RecyclerView.
 * Data arrives through bus subscriptions: onEventDataUpdated stores the area choice, dates, prints
 * and news, then displaySchedule builds or updates a FilmPrintAdapter wrapped in a
 * ToolbarPlaceholderAdapter. The chosen day lives in filterDate, which is saved across instance
 * state and changed by the date dialog, the next-day action and the presenter's nearest-date
 * lookup. Filtering matches a date string in the local weekday long format, and its completion can
 * post a check that decides whether the toolbar must be shown. When there are several news items,
 * a Ticker started in onResume and stopped in onPause advances the ad while the list sits at its
 * start.
 */
package ee.quavodex.schedule;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;

import app.util.CalendarUtils;
import app.util.ScreenUtils;

import ee.syrenor.base.dialog.event.DialogEvent;
import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.network.api.markus.dto.news.MarkusNewsArticle;
import ee.quavodex.R;
import ee.quavodex.activity.EventDetailsActivity;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.dto.AreaChoice;
import ee.quavodex.dto.FilmPrint;
import ee.quavodex.dto.ScheduleEventDataResp;
import ee.quavodex.dto.UICommand;
import ee.quavodex.adapter.FilmPrintAdapter;
import ee.quavodex.adapter.NewsPagerAdapter;
import ee.quavodex.adapter.ToolbarPlaceholderAdapter;
import ee.quavodex.fragment.BaseSearchFragment;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.request.HomeLoader;
import ee.quavodex.schedule.presenter.ScheduleFilterPresenter;
import ee.quavodex.util.Ticker;
import ee.quavodex.util.CinemaDisplayUtils;
import ee.quavodex.util.NewsArticleHandler;
import ee.quavodex.calendar.DateChooser;
import ee.quavodex.dialog.DateChoiceDialogFragment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ScheduleFragment extends BaseSearchFragment implements FilmPrintAdapter.Listener, NewsPagerAdapter.OnArticleClickListener, Ticker.TickListener
{

    /**
     * Date logic comes from this field: findNearestDate snaps a day onto the available schedule
     * dates, and resolve works out the next day. It is built once in the constructor.
     */
    private final DateChooser presenter;
    /**
     * The currently selected day. It is null until data or saved state provides one.
     * filterFilmPrints stores it even when no adapter exists yet, so displaySchedule can pick it
     * up later.
     */
    private Calendar filterDate;
    //////////////////////////////////////////////////////////////////////////////////////////////
    // VARIABLES
    //////////////////////////////////////////////////////////////////////////////////////////////
    private FilmPrintAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    /**
     * The next four fields hold the latest ScheduleEventDataResp. A null filmPrints means there is
     * no data yet or that onUICommandReceived has invalidated it.
     */
    private AreaChoice areaChoice;
    private ArrayList<FilmPrint> filmPrints;
    private ArrayList<Calendar> scheduleDates;
    private ArrayList<MarkusNewsArticle> news;
    /**
     * Non-null only between onResume and onPause, and only when there was more than one news item
     * at resume time.
     */
    private Ticker refreshTimer;
    /**
     * Time of the last automatic ad advance in onTick. onPageScrollStateChanged compares against
     * it with an 800 ms window.
     */
    private long lastScrollTime;
    /**
     * Ad position restored from saved state and passed to the adapter. When saving, the adapter's
     * live position wins if an adapter exists.
     */
    private int adsPosition;

    //////////////////////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    //////////////////////////////////////////////////////////////////////////////////////////////
    public ScheduleFragment()
    {
        super();

        presenter = new ScheduleFilterPresenter(getDataManager());
    }

    /**
     * Does nothing without an activity or data. The first data creates the adapter and wraps it.
     * Later updates reuse the adapter through setItems and attach a new wrapper only if the
     * recycler has none, as after onCreateView inflates a fresh RecyclerView.
     */
    private void displaySchedule()
    {
        log.info("ScheduleFragment display");

        if(getActivity() == null || filmPrints == null)
            return;

        log.info("ScheduleFragment display filmPrints.size() " + filmPrints.size());

        // An empty news list is passed as null, so the adapter only receives news when at least
        // one article exists.
        ArrayList<MarkusNewsArticle> n = hasNews() ? news : null;
        // The lambda's argument is the filter result count and is ignored. It only posts the
        // toolbar visibility check.
        Filter.FilterListener listener = (adapterView) -> postToolbarCheck(adapterView);

        if(adapter == null)
        {
            adapter = new FilmPrintAdapter(getActivity(), filmPrints, n, adsPosition, areaChoice, FilmPrintAdapter.DisplayMode.SCHEDULE, this, ScheduleFragment.this);
            // Snaps the stored day onto the nearest schedule date with the flag false, while the
            // dialog path passes true. With filterDate null after a fresh start, the presenter
            // alone chooses the day.
            Calendar newDate = presenter.findNearestDate(filterDate, scheduleDates, false);
            filterFilmPrints(newDate, false, listener);

            // The wrapper receives hasNews only when it is created. A later change in whether news
            // exists is not seen by it unless a new wrapper is attached.
            recyclerView.setAdapter(new ToolbarPlaceholderAdapter(getActivity(), adapter, hasNews()));
            recyclerView.setRecyclerListener(adapter.getTouchListener());
        } else
        {
            adapter.setItems(filmPrints, n, adsPosition, areaChoice, false);
            filterFilmPrints(presenter.findNearestDate(filterDate, scheduleDates, false), false, listener);
            if(recyclerView.getAdapter() == null)
            {
                recyclerView.setAdapter(new ToolbarPlaceholderAdapter(getActivity(), adapter, hasNews()));
                recyclerView.setRecyclerListener(adapter.getTouchListener());
            }
        }
    }

    /**
     * Stores the day before the adapter check so the choice survives until an adapter exists. The
     * filter key is the day formatted in the local weekday long format, the same format parseDate
     * reads. An android.widget.Filter runs asynchronously, so the completion lambda fires later,
     * while updateFilterDisplay runs at once.
     */
    private void filterFilmPrints(Calendar filter, boolean scrollToTop, Filter.FilterListener listener)
    {
        log.info("filterList: " + CalendarUtils.formatCalendar(filter, getDataManager().getDateFormats().getLocalWeekdayLongFormat()));
        filterDate = filter;
        if(adapter == null)
            return;

        adapter.getDateFilter()
                .filter(CalendarUtils.formatCalendar(filter, getDataManager().getDateFormats().getLocalWeekdayLongFormat()), (count) -> {
                    notifyFilterComplete(scrollToTop, listener, count);
                });

        updateFilterDisplay(filter);
    }

    /**
     * Returns the same list for null or empty input. Otherwise it returns a new list without the
     * days for which isOneDayOrOlder is true, leaving the input untouched.
     */
    private ArrayList<Calendar> removePastDates(ArrayList<Calendar> list)
    {
        if(list == null || list.size() == 0)
            return list;

        ArrayList<Calendar> filtered = new ArrayList<>();
        for(Calendar stamp : list)
        {
            if(!CalendarUtils.isOneDayOrOlder(stamp))
                filtered.add(stamp);
        }
        return filtered;
    }

    /**
     * Tries to read the text back as a weekday long date and, if that works, shows the short date
     * form in the title. If parsing fails, the raw text goes into the title unchanged.
     */
    private String buildTitle(String dateStr)
    {
        Calendar date = parseDate(dateStr);
        if(date != null)
            return getString(R.string.title_schedule_x, CalendarUtils.formatShortDate(getActivity(), date));

        return getString(R.string.title_schedule_x, dateStr);
    }

    /**
     * Unwraps at most one ToolbarPlaceholderAdapter level. Any other adapter type gives null.
     */
    private FilmPrintAdapter findScheduleAdapter(RecyclerView recycler)
    {
        RecyclerView.Adapter adapter;
        if(recycler.getAdapter() instanceof FilmPrintAdapter)
            adapter = recycler.getAdapter();
        else if(recycler.getAdapter() instanceof ToolbarPlaceholderAdapter && ((ToolbarPlaceholderAdapter) recycler.getAdapter()).getInnerAdapter() instanceof FilmPrintAdapter)
            adapter = ((ToolbarPlaceholderAdapter) recycler.getAdapter()).getInnerAdapter();
        else
            adapter = null;

        return (FilmPrintAdapter) adapter;
    }

    /**
     * Returns null for a null day, which getFilterTitle passes through.
     */
    private String formatDate(Calendar calendar)
    {
        return calendar != null ? CinemaDisplayUtils.localizeString(getActivity(), CinemaDisplayUtils.buildSmartDateText(getActivity(), calendar).toString()) : null;
    }

    /**
     * Decides from the adapter item view types around the first visible position
     * whether the toolbar has to stay visible.
     */
    private boolean isContentTooSmallToHideToolbar(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, LinearLayoutManager layoutManager)
    {

        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        // NO_POSITION means nothing is laid out, so the toolbar is kept.
        if(firstVisible == RecyclerView.NO_POSITION)
        {
            log.info("showToolbarIfNeeded isContentTooSmallToHideToolbar - No items");
            return true;
        } else if(firstVisible == 0)
        {
            log.info("showToolbarIfNeeded isContentTooSmallToHideToolbar - only one item");
            return true;
        } else
        {
            int firstVisibleChildType;
            try
            {
                // The adapter here is the recycler's wrapper, so positions and view types are the
                // wrapper's. The check runs from a posted runnable, so if the items no longer
                // reach that position the toolbar is simply shown.
                firstVisibleChildType = adapter.getItemViewType(firstVisible);
            } catch(IndexOutOfBoundsException e)
            {
                log.error(e, "showToolbarIfNeeded getItemViewType firstVisibleChildType - IndexOutOfBoundsException, showing ..");
                return true;
            }

            // The first visible item is an ad
            if(FilmPrintAdapter.isAdViewType(firstVisibleChildType))
            {
                log.info("showToolbarIfNeeded isContentTooSmallToHideToolbar - First visible view is an ad");
                return true;
            }

            // The first visible item is a film print
            if(FilmPrintAdapter.isFilmViewType(firstVisibleChildType))
            {
                log.info("showToolbarIfNeeded isContentTooSmallToHideToolbar - First visible view is a film print");

                int firstNotVisibleItemType;
                try
                {
                    // Looks at the item just above the first visible one. For example, if position
                    // 3 is a film and position 2 is not, the method returns true; if position 2 is
                    // also a film, it returns false.
                    firstNotVisibleItemType = adapter.getItemViewType(firstVisible - 1);
                } catch(IndexOutOfBoundsException e)
                {
                    log.error(e, "showToolbarIfNeeded getItemViewType firstNotVisibleItemType - IndexOutOfBoundsException, showing ..");
                    return true;
                }

                // The item above it is not a film print
                if(!FilmPrintAdapter.isFilmViewType(firstNotVisibleItemType))
                {
                    log.info("showToolbarIfNeeded isContentTooSmallToHideToolbar - First not visible view is not a film print");
                    return true;
                }

                // All good
                log.info("showToolbarIfNeeded isContentTooSmallToHideToolbar - First not visible view is a film print");
                return false;
            }

            // The first visible item is neither an ad nor a film print
            return false;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // HELPERS AND GETTERS
    //////////////////////////////////////////////////////////////////////////////////////////////
    private void postToolbarCheck(int adapterView)
    {
        // Defers the check to a later UI-thread message instead of running it inside the filter
        // callback.
        recyclerView.post(() -> {
            updateToolbarVisibility();
        });
    }

    private void notifyFilterComplete(boolean scrollToTop, Filter.FilterListener listener, int count)
    {
        applyFilterResult(scrollToTop, listener, count);
    }

    /**
     * Sets the inherited refreshing flag, then asks the data manager for both now-playing and
     * schedule data under a background update tag.
     */
    private void refreshData()
    {
        log.info("Refreshing");
        refreshing = true;

        ApolloDataManager//
                .getInstance(getActivity()) //
                .requestBaseData("ee.quavodex.TAG_BASE_DATA_BACKGROUND_UPDATE", HomeLoader.RequestMode.REQUEST_NOW_PLAYING_AND_SCHEDULE);
    }

    /**
     * The item-count guard avoids scrolling an empty or missing list.
     */
    private void scrollToTop()
    {
        if(adapter != null && adapter.getItemCount() > 0)
            recyclerView.scrollToPosition(0);
    }

    /**
     * Uses no arguments bundle; filter state is kept only through onSaveInstanceState.
     */
    public static ScheduleFragment newInstance()
    {
        ScheduleFragment fragment = new ScheduleFragment();
        return fragment;
    }

    /**
     * True when events data is already loaded. onUICommandReceived uses the negation to decide
     * whether to show the refresh spinner.
     */
    @Override
    protected boolean shouldRefreshOnStart()
    {
        return ApolloDataManager.getInstanceForFragment(ScheduleFragment.this).hasEventsData();
    }

    private void applyFilterResult(boolean scrollToTop, Filter.FilterListener listener, int count)
    {
        // Scrolling is posted so it happens after the filtered items are published.
        if(scrollToTop)
            recyclerView.post(() -> scrollToTop());

        if(listener != null)
        {
            // Exceptions from the listener are logged and swallowed, so a failing completion
            // callback cannot break filtering.
            try
            {
                listener.onFilterComplete(count);
            } catch(Throwable e)
            {
                log.logException(e, "onPostFilterList");
            }
        }
    }

    /**
     * Intentionally empty here; the search menu item is hidden in onPrepareOptionsMenu.
     */
    @Override
    protected void search(String searchText)
    {
    }

    /**
     * Returns null for empty text, for a CharSequence that is not a String (for example styled
     * text) and on a ParseException.
     */
    private Calendar parseDate(CharSequence value)
    {
        if(TextUtils.isEmpty(value) || !(value instanceof String))
            return null;

        Calendar calendar = Calendar.getInstance();

        try
        {
            Date date = getDataManager().getDateFormats().getLocalWeekdayLongFormat().create().parse(value.toString());
            if(date != null)
                calendar.setTime(date);
        } catch(ParseException ignored)
        {
            calendar = null;
        }
        return calendar;
    }

    /**
     * Public entry that passes no completion listener, so no toolbar check follows this filter.
     */
    public void applyDateFilter(Calendar filterDate, boolean scrollToTop)
    {
        Filter.FilterListener listener = null;
        filterFilmPrints(filterDate, scrollToTop, listener);
    }

    /**
     * Returns null before data arrives. Null or empty formatted text is returned as is instead of
     * being turned into a title.
     */
    public String getFilterTitle()
    {
        if(filmPrints == null)
            return null;

        CharSequence value = formatDate(filterDate);
        return !TextUtils.isEmpty(value) ? buildTitle((String) value) : (String) value;
    }

    public boolean hasMultipleNews()
    {
        // True only when there are at least two articles. onResume uses it to decide whether to
        // start the ticker.
        return hasNews() && news.size() > 1;
    }

    public boolean hasNews()
    {
        return news != null && news.size() > 0;
    }

    @Override
    public void onPageChanged(int position)
    {
        if(swipeRefresh != null)
            swipeRefresh.setEnabled(position != 1);
    }

    @Override
    public void onNextClick()
    {
        log.info("onEmptyViewNextClicked");
        selectNextDay();
        showToolbar(true);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        if(refreshTimer != null && System.currentTimeMillis() - lastScrollTime > 800)
            refreshTimer.skipNextTick();
    }

    @Override
    public void onPrintClick(int position, FilmPrint print)
    {
        log.info("onItemClicked - position: " + position);
        EventDetailsActivity.startForScheduled(requireActivity(), print);
    }

    @Override
    public boolean hasNextShow()
    {
        DateChooser.Result result = presenter.resolve(filterDate, scheduleDates);
        return result != DateChooser.Result.Empty.INSTANCE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null)
        {
            filterDate = (Calendar) savedInstanceState.getSerializable("ee.quavodex.STATE_DATE_FILTER");
            adsPosition = savedInstanceState.getInt("com.quavodex.STATE_ADS_POSITION");
        } else
        {
            filterDate = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Each call inflates a new RecyclerView without an adapter, which is why displaySchedule
        // checks getAdapter for null.
        View view = inflater.inflate(R.layout.schedule_fragment_layout, container, false);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.activity_swipe_refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_schedule);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        layoutManager = new LinearLayoutManager(getActivity());
        // The scroll listener reads the layoutManager field, which is assigned just above.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                handleListScroll(recyclerView, layoutManager, dy);
            }
        });
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        // Shows the restored day, if any; a null day is ignored.
        updateFilterDisplay(filterDate);
        setHasOptionsMenu(true);

        // Bus subscription lasts only as long as the view; onDestroyView removes it, so the
        // subscriber methods run only while views exist.
        ApolloDataManager.subscribeFragment(this);

        // Moves the refresh spinner down by twice the toolbar height.
        swipeRefresh.setProgressViewOffset(false, 0, ScreenUtils.getToolBarHeight(getActivity()) * 2);
        swipeRefresh.setOnRefreshListener(() -> refreshData());
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        // Reapplies the current refreshing state to the newly created layout.
        setRefreshing(refreshing);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        ApolloDataManager.unsubscribeFragment(this);
    }

    @Subscribe
    public void onDialogEvent(DialogEvent event)
    {
        // Reacts only to the date dialog's event with code 0 and a non-null picked date. It snaps
        // that date to the nearest schedule date with the flag true, then scrolls to the top.
        if(event.isFor("ee.quavodex.TAG_PICK_DATE_FILTER_DIALOG", 0))
        {
            if(event.getSerializable1Extra() != null)
            {
                Calendar result = presenter.findNearestDate((Calendar) event.getSerializable1Extra(), scheduleDates, true);
                applyDateFilter(result, true);
            }
        }
    }

    @Subscribe
    public void onEventDataUpdated(ScheduleEventDataResp data)
    {
        log.info("onEventDataUpdated");
        areaChoice = data.getSelectedAreaChoice();
        scheduleDates = data.getScheduleDates();
        filmPrints = data.getScheduleFilmPrints();
        news = data.getNews();
        displaySchedule();

        handleRefreshResponse(data, swipeRefresh);
        navigateBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if(id == R.id.menu_filter)
            showFilterDialog();

        // The superclass handler always runs, even after the filter item is handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Stopping and nulling the ticker lets onResume create a fresh one, so two tickers never
        // run at once.
        if(refreshTimer != null)
        {
            refreshTimer.stop();
            refreshTimer = null;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // The filter item appears only once both prints and dates are loaded.
        menu.findItem(R.id.menu_filter).setVisible(filmPrints != null && scheduleDates != null);
        menu.findItem(R.id.menu_search).setVisible(false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Passes the current day, the schedule dates and this fragment to the presenter.
        presenter.requestDate(filterDate, scheduleDates, this);

        // Checked only at resume, so news that arrives later starts no ticker until the next
        // resume.
        if(hasMultipleNews())
        {
            refreshTimer = new Ticker();
            refreshTimer.start(5000, 0, this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ee.quavodex.STATE_DATE_FILTER", filterDate);
        // Prefers the adapter's live ad position over the stored field.
        outState.putInt("com.quavodex.STATE_ADS_POSITION", adapter != null ? adapter.getAdPosition() : adsPosition);
    }

    @Subscribe
    public void onUICommandReceived(UICommand command)
    {
        log.info("onUICommandReceived: " + command);
        // Command 1 is handled only while an adapter exists. It drops the adapter and the prints
        // so the next data builds a fresh adapter, and shows the spinner when no events data is
        // loaded.
        if(command.is(1) && adapter != null)
        {
            adapter = null;
            recyclerView.setAdapter(null);
            filmPrints = null;
            navigateBack();
            setRefreshing(!shouldRefreshOnStart());
            log.info("onUICommandReceived: Invalidating data");
        }
    }

    /**
     * Needs a selected day; without one it only logs. A Selected result filters to that date and
     * scrolls to the top, and any other result shows a short toast.
     */
    public void selectNextDay()
    {
        log.info("setDateFilterForNextDay");

        if(filterDate == null)
        {
            log.warn("setDateFilterForNextDay - filterDate == null");
            return;
        }

        DateChooser.Result result = presenter.resolve(filterDate, scheduleDates);
        if((result instanceof DateChooser.Result.Selected))
        {
            log.info("setDateFilterForNextDay - we can set a next day");
            filterFilmPrints(((DateChooser.Result.Selected) result).getDate(), true, null);
        } else
        {
            log.warn("setDateFilterForNextDay - unable to set the next day");
            Toast.makeText(requireContext(), getString(R.string.text_schedule_no_screenings), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onArticleSelected(MarkusNewsArticle article)
    {
        NewsArticleHandler.INSTANCE.handle(requireActivity(), article);
    }

    @Override
    public void onTick(int count)
    {
        if(getActivity() == null || adapter == null)
            return;

        if(!isVisible())
            return;

        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if(firstVisibleItemPosition > 0)
            return;

        // The time is recorded before the ad advances, so the scroll state changes this causes
        // fall inside the 800 ms window and skip no tick.
        lastScrollTime = System.currentTimeMillis();
        adapter.showNextAd();
    }

    /**
     * The dialog receives the current day and only the dates that are not past. Its result comes
     * back through onDialogEvent under the same tag.
     */
    private void showFilterDialog()
    {
        log.info("showFilterDialog");
        DialogUtil.showDialogFragment(this, DateChoiceDialogFragment.newInstance(filterDate, removePastDates(scheduleDates)), "ee.quavodex.TAG_PICK_DATE_FILTER_DIALOG");
    }

    /**
     * Shows the toolbar when there is no adapter, no schedule adapter, no films, or the content
     * check says so; otherwise it leaves the toolbar alone. The wrapper adapter, not the inner
     * one, goes to the content check.
     */
    private void updateToolbarVisibility()
    {
        if(recyclerView == null)
        {
            log.warn("showToolbarIfNeeded - no recycler, aborting");
            return;
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if(adapter == null)
        {
            log.info("showToolbarIfNeeded - no adapter, showing if hidden");
            showToolbarIfHidden(false);
            return;
        }

        FilmPrintAdapter actualAdapter = findScheduleAdapter(recyclerView);
        if(actualAdapter == null)
        {
            log.info("showToolbarIfNeeded - no adapter, showing if hidden");
            showToolbarIfHidden(false);
            return;
        }

        if(actualAdapter.getFilmCount() == 0)
        {
            log.info("showToolbarIfNeeded - no film prints, showing if hidden");
            showToolbarIfHidden(false);
            return;
        }

        if(layoutManager == null)
            return;

        if(!isContentTooSmallToHideToolbar(adapter, layoutManager))
            return;

        log.info("showToolbarIfNeeded - first item visible, showing if hidden");
        showToolbarIfHidden(false);
    }

    /**
     * Skipped for a null day or a hidden fragment. The formatted text is only logged; the visible
     * title is refreshed by asking MainActivity to update its section title.
     */
    private void updateFilterDisplay(Calendar filter)
    {
        if(filter == null)
        {
            log.debug("updateFilterDisplay input is empty");
            return;
        }
        if(isHidden())
            return;

        CharSequence text = formatDate(filter);
        log.info("updateFilterDisplay value = " + text);

        if((getActivity() instanceof MainActivity))
            ((MainActivity) getActivity()).updateSectionTitle();
    }

}
