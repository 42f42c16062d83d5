/*
 * Shows the list of upcoming films. refreshData asks ApolloDataManager for coming-soon data under
 * a fixed tag, and the results come back as bus events that this fragment receives between
 * onCreateView and onDestroyView. onMoviesEventDataUpdated stores the film prints, and display()
 * either builds the adapter or refreshes it, re-applying the current searchQuery in both cases so
 * new data stays filtered. search() filters the same adapter in place. The filmPrints field also
 * serves as the loaded flag: while it is null, no title is returned, the search menu item is
 * hidden, and a UI command can reset it to force a reload.
 */
package ee.quavodex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;

import app.util.ScreenUtils;

import ee.syrenor.base.dto.ErrorResponse;
import ee.quavodex.R;
import ee.quavodex.activity.EventDetailsActivity;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.adapter.FilmPrintAdapter;
import ee.quavodex.adapter.ToolbarPlaceholderAdapter;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.request.HomeLoader;
import ee.quavodex.dto.FilmPrint;
import ee.quavodex.dto.MoviesEventDataResp;
import ee.quavodex.dto.UICommand;

import java.util.ArrayList;

public class ComingSoonFragment extends BaseSearchFragment implements FilmPrintAdapter.Listener {

    /**
     * Created on the first display() and reused after that. Null means no list has been bound yet,
     * which search() and onUICommandReceived check before touching it.
     */
    private FilmPrintAdapter moviesAdapter;
    private ArrayList<FilmPrint> filmPrints;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private void display() {
        // Bus events can arrive after the fragment is detached, and without a host there is no
        // context for the adapter, so nothing is shown.
        if (getActivity() == null) return;
        log.debug("display");

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onContentDisplayed();
        }

        // On the first data, the film adapter is wrapped in ToolbarPlaceholderAdapter before it is
        // set on the list, and its touch listener becomes the recycler listener. Later data only
        // swaps items into the same adapter.
        if (moviesAdapter == null) {
            moviesAdapter = new FilmPrintAdapter(getActivity(), filmPrints, FilmPrintAdapter.DisplayMode.MOVIES, this);
            // android.widget.Filter does its work off the main thread and reports back later, so
            // this count is the filtered size once filtering of searchQuery finishes.
            moviesAdapter.getFilter().filter(searchQuery, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    applyEmptyStateFilter(count);
                }
            });
            RecyclerView.Adapter recyclerViewAdapter = new ToolbarPlaceholderAdapter(getActivity(), moviesAdapter);
            recyclerView.setAdapter(recyclerViewAdapter);
            recyclerView.setRecyclerListener(moviesAdapter.getTouchListener());
        } else {
            moviesAdapter.setItems(filmPrints, true);
            moviesAdapter.getFilter().filter(searchQuery, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    applyEmptyStateSearch(count);
                }
            });
        }

        // Set from the adapter's current count before filtering completes; the filter callbacks
        // above set it again from the filtered count.
        setEmptyViewVisible(moviesAdapter.getItemCount() < 1);
    }

    private void applyEmptyStateFilter(int count) {
        setEmptyViewVisible(count < 1);
    }

    private void applyEmptyStateSearch(int count) {
        setEmptyViewVisible(count < 1);
    }

    private void refreshData() {
        log.debug("Refreshing");
        // Marks a refresh as in flight so the failure handler knows to stop the spinner; the tag
        // passed here is the one onMoviesEventDataUpdateFailed matches.
        refreshing = true;
        ApolloDataManager.getInstance(getActivity()).requestBaseData("ee.quavodex.TAG_COMING_SOON", HomeLoader.RequestMode.REQUEST_COMING_SOON);
    }

    private void applyEmptyStateQuery(int count) {
        setEmptyViewVisible(count < 1);
    }

    public static ComingSoonFragment newInstance() {
        return new ComingSoonFragment();
    }

    public String getScreenTitle() {
        // No title until the first data has been stored.
        if (filmPrints == null) {
            return null;
        }
        return getString(R.string.title_upcoming);
    }

    @Override
    protected boolean shouldRefreshOnStart() {
        // Reports whether the data manager already holds film print data; onUICommandReceived
        // inverts this to decide whether to show the spinner.
        return ApolloDataManager.getInstanceForFragment(this).hasFilmPrintsData();
    }

    @Override
    protected void search(String query) {
        log.debug("startSearch: " + query);
        // Stored even when no adapter exists yet, so display() applies it to the first list it
        // builds.
        searchQuery = query;
        if (moviesAdapter != null) {
            moviesAdapter.getFilter().filter(query, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    applyEmptyStateQuery(count);
                }
            });
        }
    }

    @Override
    public void onNextClick() {}

    @Override
    public void onPrintClick(int position, FilmPrint item) {
        log.debug("onItemClicked - position: " + position);
        EventDetailsActivity.startForPrint(requireActivity(), item);
    }

    @Override
    public boolean hasNextShow() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.coming_soon_fragment_layout, container, false);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_main_swipe_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_coming_soon);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                handleListScroll(recyclerView, layoutManager, dy);
            }
        });

        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        // The spinner's end position is twice the toolbar height from the top, which keeps it
        // clear of the toolbar.
        swipeRefresh.setProgressViewOffset(false, 0, ScreenUtils.getToolBarHeight(getActivity()) * 2);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshData();
                    }
                }
        );
        // Re-applies the refreshing flag, which outlives the view, so a recreated view still shows
        // the spinner for a request in flight.
        setRefreshing(refreshing);

        setHasOptionsMenu(true);
        initEmptyView(rootView, rootView.getContext().getResources().getString(R.string.text_no_shows_found_generic));

        // Subscribed here and unsubscribed in onDestroyView, so the bus handlers run only while
        // the views they touch exist.
        ApolloDataManager.subscribeFragment(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ApolloDataManager.unsubscribeFragment(this);
    }

    @Subscribe
    public void onMoviesEventDataUpdateFailed(ErrorResponse failure) {
        // Only failures tagged "ee.quavodex.TAG_COMING_SOON" stop the spinner. Other failures
        // leave it as it is.
        if (!failure.isFor("ee.quavodex.TAG_COMING_SOON")) {
            return;
        }

        // Clears the spinner only if this fragment started the refresh.
        if (refreshing && swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            refreshing = false;
        }

        log.error("onMoviesEventDataUpdateFailed");
    }

    @Subscribe
    public void onMoviesEventDataUpdated(MoviesEventDataResp moviesEventDataResp) {
        log.debug("onMoviesEventDataUpdated");
        // Stored before display(), which reads filmPrints. No tag is checked here, so any
        // MoviesEventDataResp posted on the bus replaces the list.
        filmPrints = moviesEventDataResp.getFilmPrints();
        display();
        handleRefreshResponse(moviesEventDataResp, swipeRefresh);
        navigateBack();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem menuSearch = menu.findItem(R.id.menu_search);
        // Search is offered only once data has loaded.
        menuSearch.setVisible(filmPrints != null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("com.quavodex.STATE_SEARCH_STRING", searchQuery);
        outState.putBoolean("com.quavodex.STATE_SEARCH_IS_OPEN", searchOpen);
    }

    @Subscribe
    public void onUICommandReceived(UICommand event) {
        log.debug("onUICommandReceived: " + event);
        // For command 1, and only when a list has been bound, drops the adapter and the data so
        // the next onMoviesEventDataUpdated rebuilds everything. The spinner is shown when the
        // data manager holds no film print data.
        if (event.is(1) && moviesAdapter != null) {
            moviesAdapter = null;
            recyclerView.setAdapter(null);
            filmPrints = null;
            navigateBack();
            setRefreshing(!shouldRefreshOnStart());
            log.debug("onUICommandReceived: Invalidating data");
        }
    }

}
