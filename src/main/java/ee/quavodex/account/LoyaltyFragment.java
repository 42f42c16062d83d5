/*
 * Shows the user's loyalty status as a list, with pull-to-refresh and an empty view, as one page
 * of the account pager. loadLoyaltyData asks ApolloDataManager for the status under a request tag.
 * The answer arrives on the event bus in onLoyaltyStatusUpdate or onRequestFailed, which clear
 * isRefreshing and redraw. While isRefreshing is set, loadLoyaltyData starts no further request.
 * The scroll methods report and set the list's vertical offset, so the header shared above the
 * pager can follow it.
 */
package ee.quavodex.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.otto.Subscribe;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import app.util.ScreenUtils;

import common.ui.adapter.LoyaltyAdapter;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.loyalty.LoyaltyStatus;
import ee.syrenor.base.dto.loyalty.LoyaltyStatusResp;
import ee.syrenor.base.dto.loyalty.LoyaltyVoucher;
import ee.quavodex.R;
import ee.quavodex.activity.VoucherDetailsActivity;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.decoration.ItemSpacingDecoration;
import ee.quavodex.decoration.LastItemSpacingDecoration;
import ee.quavodex.dto.NamedFragment;

/**
 * Displays loyalty info in recycler view.
 */
public class LoyaltyFragment extends HeaderScrollFragment implements NamedFragment, LoyaltyAdapter.OnVoucherClickListener {

    /**
     * Bundle key under which the refresh state is saved. A recreated fragment starts with no
     * refresh running, as the result of an earlier request may never arrive.
     */
    private static final String STATE_IS_REFRESHING = "com.apollo.STATE_IS_REFRESHING";

    /**
     * Shown when the status has no data, or when the first load fails.
     */
    private ScrollView emptyView; // Empty list

    private LoyaltyStatus loyaltyStatus;
    private LoyaltyAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ObservableRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Last scroll position received from the recycler. It is passed on as the old value with the
     * next scroll callback.
     */
    private int scrollY;
    /**
     * True from sending a tagged request until its answer or error arrives. It blocks repeated
     * loads and restores the spinner in onCreateView.
     */
    private boolean isRefreshing;

    /**
     * Expects recyclerView and emptyView to exist. That holds for callers that run between
     * onCreateView and onDestroyView.
     */
    private void displayLoyaltyStatus() {
        log.logInfo("display");

        if (adapter == null) {
            this.adapter = new LoyaltyAdapter(getActivity(), getDataManager(), loyaltyStatus,this);
            recyclerView.setAdapter(adapter);
        }
        else {
            // The adapter is created once per view and only updated afterwards, which keeps the
            // recycler's adapter instance stable.
            adapter.updateStatus(loyaltyStatus, true);
        }

        emptyView.setVisibility(loyaltyStatus.hasAnyData() ? View.GONE : View.VISIBLE);
    }

    /**
     * Pull-to-refresh always forces a new request.
     */
    private void onRefresh() {
        log.logInfo("Refreshing");
        loadLoyaltyData(true);
    }

    public static LoyaltyFragment newInstance() {
        return new LoyaltyFragment();
    }

    // Helpers

    // Loading finished, hide the refresh indicator
    private void stopRefreshing() {
        this.isRefreshing = false;
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Returns how far the list can scroll past the header. For an estimated content height of 900
     * and a header of 200 it returns 700. Content of 150 gives 0, as does a recycler without a
     * LoyaltyAdapter. A result below the header height makes the account screen reset its header.
     */
    @Override
    public int getScrollRange() {
        int maxHeaderScrollY = 0;

        if (recyclerView != null && recyclerView.getAdapter() instanceof  LoyaltyAdapter) {
            int estimatedViewSize = ((LoyaltyAdapter) recyclerView.getAdapter()).getEstimatedHeight();
            // We shall scroll till the items visible bottom and top match
            // scrollSize less than contained view until we have only header bar shown

            maxHeaderScrollY = Math.max(0,estimatedViewSize -  this.getHeaderHeight());
            this.log.logInfo("getMaxFragmentScrollY - estimatedViewSize: " + estimatedViewSize +  ", scrollSize: " +  maxHeaderScrollY);
        }

        return maxHeaderScrollY;
    }

    @Override
    public int getScrollOffset() {
        return recyclerView != null ? recyclerView.computeVerticalScrollOffset() : 0;
    }

    /**
     * Selecting the page starts a non-forced load, unless a request is already pending.
     */
    @Override
    protected void onFragmentSelectedChanged(boolean isSelected) {
        super.onFragmentSelectedChanged(isSelected);

        if (isSelected && !isRefreshing) {
            loadLoyaltyData(false);
        }
    }

    /**
     * Only takes effect after onCreateView has created the recycler. Each callback subtracts the
     * controller's header offset (0 without a controller) from the recycler's scroll. With an
     * offset of -200 and a scroll of 50, the listener receives 250. The stored previous position
     * is passed as the old value, and the view argument is null.
     */
    @Override
    protected void setScrollListener(NestedScrollView.OnScrollChangeListener listener) {
        // Forward recycler scroll changes to the header listener

        if (recyclerView != null) {
            recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {

                @Override
                public void onScrollChanged(final int scrollY, final boolean firstScroll, final boolean dragging) {
                    if (listener != null) {
                        log.logInfo("recyclerView.setScrollViewCallbacks onScrollChanged: " + (scrollY - (getHeaderController() != null ? getHeaderController().getHeaderOffset() : 0)));

                        listener.onScrollChange(null, 0, scrollY - (getHeaderController() != null ? (int) getHeaderController().getHeaderOffset() : 0), 0, LoyaltyFragment.this.scrollY);
                    }

                    // Updated after the listener call, so the listener sees the previous position
                    // as old.
                    LoyaltyFragment.this.scrollY = scrollY;
                }

                @Override
                public void onDownMotionEvent() {
                }

                @Override
                public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                }
            });
        }
    }

    /**
     * Places item 0 so that its top sits scrollY pixels above the list's top. For example, 120
     * becomes an offset of -120. Nothing happens until the list has an adapter and a layout
     * manager.
     */
    @Override
    public void setScrollOffset(int scrollY) {
        log.logInfo("setScrollY: " + scrollY);

        if (this.recyclerView != null && recyclerView.getAdapter() != null && layoutManager != null) {
            this.layoutManager.scrollToPositionWithOffset(0, scrollY * -1);
        }
    }

    // Data loading

    public void loadLoyaltyData(boolean forceUpdate) {
        log.logInfo("startLoadLoyaltyDataIfNeeded");

        // Only the selected page loads. Unselected pages wait for onFragmentSelectedChanged.
        if (!isSelected()) {
            log.logInfo("startLoadLoyaltyDataIfNeeded - no need, not a selected fragment!");
            return;
        }

        if (isRefreshing) {
            log.logInfo("startLoadLoyaltyDataIfNeeded - no need, already refreshing ..");
            return;
        }

        ApolloDataManager dataManager = ApolloDataManager.getInstance(getActivity());

        boolean isUpToDate = dataManager.hasLoyaltyStatus(true);

        // The request is skipped only if the data manager reports current data, the caller did not
        // force, and this fragment already holds a status.
        if (isUpToDate && !forceUpdate && this.loyaltyStatus != null) {
            log.logInfo("startLoadLoyaltyDataIfNeeded - no need, we have up to date in Model ..");
            return;
        }

        log.logInfo("startLoadLoyaltyDataIfNeeded - loading data, forceUpdate: " + forceUpdate);

        if (swipeRefresh != null && isSelected()) {
            swipeRefresh.setRefreshing(true);
        }

        this.isRefreshing = true;

        // The tag must match the one checked in onLoyaltyStatusUpdate and onRequestFailed, or the
        // refresh state is never cleared.
        ApolloDataManager.getInstance(getActivity()).requestLoyaltyStatus("ee.quavodex.TAG_REQUEST_GET_LOYALTY_STATUS", true);
    }

    // Interaction

    @Override
    public void onVoucherPressed(LoyaltyVoucher voucher) {
        this.log.logInfo("onLoyaltyVoucherPressed: " + voucher);
        // Request code 1 is matched in onActivityResult to reload after the voucher screen closes.
        VoucherDetailsActivity.startVoucherDetails(this, voucher, 1);
    }

    // Names

    @Override
    public String getName(Context context) {
        return context.getString(R.string.text_apollo_club);
    }

    // Callbacks

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request code 1 triggers a forced reload, whatever the resultCode is.
        switch (requestCode) {
            case 1:
                // Voucher action taken reload loyalty data
                loadLoyaltyData(true);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated fragment starts with no pending request, so loading is not blocked by a flag
        // whose answer may never come.
        if (savedInstanceState != null) {
            isRefreshing = false;
        }
    }

    // Layout creation

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // We display data from model - even if empty. Data will be loaded as soon as fragment selected

        // inflate the view
        View view = inflater.inflate(R.layout.account_loyalty_fragment_layout, container, false);

        emptyView = view.findViewById(R.id.layout_account_loyalty_empty);
        emptyView.setVisibility(View.GONE); // No data initially

        // RecyclerView

        recyclerView = view.findViewById(R.id.recycler_account_loyalty);
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The first spacing decoration is built from the header height, and the second from the
        // extra bottom padding. The variable is reused for both values.
        int topMargin = getResources().getDimensionPixelSize(R.dimen.account_header_height);
        RecyclerView.ItemDecoration itemDecoration = new ItemSpacingDecoration(topMargin);
        recyclerView.addItemDecoration(itemDecoration);

        topMargin = getResources().getDimensionPixelSize(R.dimen.loyalty_list_bottom_padding_extra);
        itemDecoration = new LastItemSpacingDecoration(topMargin);
        recyclerView.addItemDecoration(itemDecoration);

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefresh = view.findViewById(R.id.swipe_account_loyalty);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent);
        // The subscription lasts for the view's lifetime, so bus events that call
        // displayLoyaltyStatus arrive only while the recycler and empty view exist.
        ApolloDataManager.subscribeFragment(this);

        // We need to accommodate custom header.
        swipeRefresh.setProgressViewOffset(false, 0, ScreenUtils.getToolBarHeight(getActivity()) * 3); // We pull bit down

        swipeRefresh.setOnRefreshListener(this::onRefresh);
        // Restores the spinner when a request was still pending as the view was rebuilt.
        swipeRefresh.setRefreshing(isRefreshing);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ApolloDataManager.unsubscribeFragment(this);
        // Cleared so that the next view creates a new adapter and attaches it to its new recycler.
        adapter = null;
    }

    /**
     * Only a response carrying this fragment's tag ends the refresh. Any loyalty response replaces
     * the shown status and redraws the list.
     */
    @Subscribe
    public void onLoyaltyStatusUpdate(LoyaltyStatusResp resp) {
        log.logInfo("onLoyaltyStatusUpdate: " + resp);

        if (resp.isFor("ee.quavodex.TAG_REQUEST_GET_LOYALTY_STATUS")) {
            stopRefreshing();
        }

        loyaltyStatus = resp.getLoyaltyStatus();
        displayLoyaltyStatus();
    }

    @Subscribe
    public void onRequestFailed(ErrorResponse errorResp) {

        // Errors for other requests are ignored. For this one the spinner stops, and the empty
        // view appears if nothing was loaded yet.
        if (errorResp.isFor("ee.quavodex.TAG_REQUEST_GET_LOYALTY_STATUS")) {
            stopRefreshing();
            this.log.logInfo("onRequestFailed: " + errorResp);

            if (loyaltyStatus == null) {
                emptyView.setVisibility(View.VISIBLE); // Empty
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume tries a non-forced load, which the guards in loadLoyaltyData usually skip.
        loadLoyaltyData(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(STATE_IS_REFRESHING, this.isRefreshing);
    }
}
