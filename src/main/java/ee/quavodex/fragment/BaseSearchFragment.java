package ee.quavodex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.ScreenUtils;

import ee.syrenor.base.dto.BaseResp;
import ee.quavodex.R;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.dto.DrawerStateListener;
import ee.quavodex.dto.DrawerStateProvider;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.SearchMenuHelper;

/**
 * Represents a base functionality for the fragments
 * using {@link MainActivity} drawer and containing search box.
 */
public abstract class BaseSearchFragment extends BaseFragment implements DrawerStateListener {
    protected String searchQuery;
    protected boolean searchOpen;
    protected boolean firstLoad;
    protected boolean refreshing;
    protected SwipeRefreshLayout swipeRefresh;
    protected int toolbarScrollThreshold = 0;

    private MenuItem searchMenuItem;

    private void resetMainNavigation() {
        if ((getActivity() instanceof MainActivity) && (((MainActivity) getActivity()).getAreaDropdownState() == 1)) {
            ((MainActivity) getActivity()).setAreaDropdownState(0);
        }
    }

    private void collapseSearchView() {
        if ((this.searchMenuItem != null) && this.searchMenuItem.isActionViewExpanded()) {
            this.searchMenuItem.collapseActionView();
        }
    }

    protected abstract boolean shouldRefreshOnStart();

    /**
     * Hide menu toolbar (used by list views).
     *
     * @param doAnimation Indicate if the transition animation should be run.
     */
    protected void hideToolbar(boolean doAnimation) {
        log.info("hideToolbar");
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideToolbar(doAnimation);
        }
    }

    protected boolean isSearchOpen() {
        return searchOpen;
    }

    /**
     * Check if toolbar is hidden.
     *
     * @return Indicate if the toolbar is currently hidden.
     */
    protected boolean isToolbarShown() {
        if (getActivity() instanceof MainActivity) {
            // The result is the activity's hidden flag, so true here means the toolbar is hidden,
            // and callers use it that way.
            return ((MainActivity) getActivity()).isToolbarHidden();
        }

        // Without a MainActivity the toolbar counts as visible, so scrolling never tries to show
        // or hide it.
        return false;
    }

    /**
     * Method to detect list scrolling for toolbar manipulation.
     *
     * @param recyclerView        Recyclerview by which scroll is detected.
     * @param linearLayoutManager Layout manager of the list - to see where the scroll position is.
     * @param scrollDistance      Pixel offset - should the toolbar be shown or hidden.
     */
    protected void handleListScroll(final RecyclerView recyclerView, final LinearLayoutManager linearLayoutManager, int scrollDistance) {
        if (recyclerView == null) {
            return;
        }

        // if going down and scroll distance passes the threshold and no other toolbar actions interfere -> hide
        if ((scrollDistance > this.toolbarScrollThreshold) && (linearLayoutManager.findFirstVisibleItemPosition() > 0) && !isToolbarShown() && !isSearchOpen()) {
            hideToolbar(true);
        } else if (((scrollDistance < -this.toolbarScrollThreshold) && isToolbarShown()) || ((scrollDistance < 0) && isToolbarShown() && (linearLayoutManager.findFirstVisibleItemPosition() == 0))) {
            // if going up past the threshold, or up at the top of the list, and toolbar is hidden -> show
            showToolbar(true);
        }
    }

    protected void handleRefreshResponse(BaseResp response, SwipeRefreshLayout refreshLayout) {
        // Responses are handled only while a refresh this fragment started is pending; otherwise
        // they are ignored.
        if (this.refreshing) {
            // Set swipe refresh to false if the event is fired and property is set to true
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }

            this.refreshing = false;

            // default actions for potential refresh events
            if (response.isFor("ee.quavodex.TAG_BASE_DATA_BACKGROUND_UPDATE")
                    || response.isFor("ee.quavodex.TAG_REQUEST_SWAP_DATA_ON_LOCATION_CHANGE")) {
                showUpdateFailedIfCached(response);
            }
        }
    }

    protected void setRefreshing(boolean enabled) {
        this.refreshing = enabled;
        // swipeRefresh must be assigned before this is called, or it throws a
        // NullPointerException.
        this.swipeRefresh.setRefreshing(enabled);
    }

    /**
     * Display toolbar menu.
     *
     * @param doAnimation Indicate if the transition animation should be run.
     */
    protected void showToolbar(boolean doAnimation) {
        log.info("showToolbar");
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showToolbar(doAnimation);
        }
    }

    protected void showToolbarIfHidden(boolean anim) {
        // isToolbarShown returns true when the toolbar is hidden, so this branch runs only for a
        // hidden toolbar.
        if (isToolbarShown()) {
            log.info("showToolbarIfHidden - showing");
            showToolbar(anim);
        } else {
            log.info("showToolbarIfHidden - no need, already visible");
        }
    }

    protected abstract void search(String query);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getActivity() instanceof DrawerStateProvider) {
            ((DrawerStateProvider) getActivity()).subscribeDrawerStateListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get field value for threshold
        this.toolbarScrollThreshold = ScreenUtils.dpToPixels(getActivity(), (float) 5);

        if (savedInstanceState == null) {
            this.searchOpen = false;
            this.firstLoad = true;
            // Marks the fragment as refreshing when no refresh on start is wanted, so an early
            // response is handled as the end of a refresh.
            this.refreshing = !shouldRefreshOnStart();
        } else {
            // The search query and open state are read here but not written in
            // onSaveInstanceState, so they come back only if another class stores them under these
            // keys.
            this.searchQuery = savedInstanceState.getString("com.quavodex.STATE_SEARCH_STRING");
            this.searchOpen = savedInstanceState.getBoolean("com.quavodex.STATE_SEARCH_IS_OPEN");
            // A refresh that was running when state was saved is treated as still pending.
            this.refreshing = savedInstanceState.getBoolean("ee.quavodex.fragment.STATE_IS_REFRESHING") || !shouldRefreshOnStart();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.main_menu, menu);
        this.searchMenuItem = menu.findItem(R.id.menu_search);

        if (getActivity() != null) {
            SearchMenuHelper.configureSearchView(getActivity(), this.searchMenuItem, this.searchQuery,
                    this.searchOpen, this.firstLoad, getString(R.string.hint_search_films), false, false,
                    new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextChange(String query) {
                            BaseSearchFragment.this.searchQuery = query;
                            search(searchQuery);
                            // Returning false leaves the change to the SearchView's default
                            // handling; each keystroke runs a search.
                            return false;
                        }

                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            BaseSearchFragment.this.searchQuery = query;
                            search(searchQuery);

                            // close keyboard manually
                            if ((getActivity() != null) && (getView() != null)) {
                                AppUtils.closeKeyboard(getActivity(), getView());
                            }

                            // Returning true marks the submit as handled, so the SearchView takes
                            // no default action.
                            return true;
                        }
                    },
                    new MenuItem.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            searchOpen = false;
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            searchOpen = true;
                            // Opening search resets the area dropdown in MainActivity from state 1
                            // to 0.
                            resetMainNavigation();
                            return true;
                        }
                    }
            );
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (getActivity() instanceof DrawerStateProvider) {
            ((DrawerStateProvider) getActivity()).unsubscribeDrawerStateListener(this);
        }
    }

    public void onDrawerOpened() {
        // Opening the drawer collapses an open search view so both are not shown at once.
        if (isSearchOpen()) {
            collapseSearchView();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save state values
        outState.putBoolean("ee.quavodex.fragment.STATE_IS_REFRESHING", this.refreshing);

        super.onSaveInstanceState(outState);
    }
}
