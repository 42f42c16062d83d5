/*
 * Shows the tickets of one show, chosen by the show id in the intent, as swipeable pages. After
 * setup it registers with ApolloDataManager's event bus and waits behind a progress dialog;
 * onMyTicketsDataUpdated picks the matching show and its tickets, sorts them, then refreshes the
 * menu and the pager. When the show is missing and there is no customer it starts LoginActivity
 * with request code 1, and onActivityResult finishes the screen if still nothing can be shown. The
 * screen orientation and the login-requested flag survive recreation through the saved state.
 */
package ee.quavodex.activity;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;

import app.util.CalendarUtils;
import app.util.ScreenUtils;

import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.Show;
import ee.syrenor.network.api.markus.dto.Ticket;
import ee.quavodex.LoggingConfig;
import ee.quavodex.R;
import ee.quavodex.adapter.TicketPagerAdapter;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dto.MyTicketsResponse;
import ee.quavodex.dialog.ProgressDialogFragment;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.CinemaDisplayUtils;
import ee.quavodex.util.NotificationHelper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shows the tickets of one show and allows to scroll between them.
 *
 * It also allows adding the show to the phone's calendar.
 */
public class MyTicketDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Holds the orientation captured at first creation so the lock stays the same across
     * recreation.
     */
    private static final String STATE_ORIENTATION = "ee.quavodex.STATE_ORIENTATION";
    private static final String STATE_LOGIN_FOR_TICKET = "ee.quavodex.STATE_LOGIN_FOR_TICKET";

    private ViewPager pager;
    private TicketPagerAdapter adapter;

    private ArrayList<Ticket> tickets;
    private Show show;

    /**
     * Long.MIN_VALUE marks that no id came with the intent; onCreate finishes in that case.
     */
    private long showId = Long.MIN_VALUE;
    /**
     * Set by forceLogin before the login screen starts and cleared in onActivityResult, so
     * repeated triggers launch only one login.
     */
    private boolean loginRequested;
    private static final String TAG_PROGRESS_WAIT_FOR_DATA = "ee.quavodex.MyTicketDetailsActivity.TAG_PROGRESS_WAIT_FOR_DATA";

    /**
     * Needs the view and loaded data; the first call creates the adapter and listener, later calls
     * hand new tickets to the same adapter so the pager keeps it.
     */
    private void updateTicketPager() {
        if (pager == null || tickets == null || show == null) {
            return;
        }

        if (adapter == null) {
            adapter = new TicketPagerAdapter(getSupportFragmentManager(), tickets, show);
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(this);
        } else {
            adapter.updateTickets(tickets, show);
        }

        // The title is formatted with page 1 and the ticket count, e.g. 3 tickets gives arguments
        // 1 and 3.
        getSupportActionBar().setTitle(getResources().getString(R.string.title_tickets_details, 1, tickets.size()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Do nothing
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // Do nothing
    }

    @Override
    public void onPageSelected(final int position) {
        // Pager positions start at 0, so the second of three pages (position 1) formats as 2 and
        // 3.
        getSupportActionBar().setTitle(getResources().getString(R.string.title_tickets_details, position + 1, tickets.size()));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 is the request code forceLogin uses. If the login returns without a customer and
        // no show was found, there is nothing to display; otherwise the flag is cleared so a later
        // invalidation can ask for login again.
        if (requestCode == 1) {
            if (show == null && !ApolloDataManager.getInstance(this).hasCustomer()) {
                log.logInfo("onActivityResult: Still not ticket data, escaping ..");
                finish();
            } else if (requestCode == 1) {
                loginRequested = false;
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenUtils.setScreenBrightnessToMax(this);

        setContentView(R.layout.my_tickets_details_activity_layout);


        if (savedInstanceState != null) {
            loginRequested = savedInstanceState.getBoolean(STATE_LOGIN_FOR_TICKET, false);
        }

        // A fresh start reads the current orientation and a recreation reuses the saved one, so
        // turning the device does not rotate the ticket view.
        final int orientation = savedInstanceState != null ? savedInstanceState.getInt(STATE_ORIENTATION)
                : ScreenUtils.getScreenOrientation(this);
        log.logInfo("onCreate locking Ticket details to " + orientation);
        setRequestedOrientation(orientation);

        setupToolbar(getString(R.string.title_tickets), true);

        if (getIntent().getExtras() != null) {
            showId = getIntent().getExtras().getLong("ee.quavodex.EXTRA_SHOW_WITH_TICKETS_ID", Long.MIN_VALUE);
        }

        // Without an id no show can be matched; the return keeps the pager setup and bus
        // registration from running.
        if (showId == Long.MIN_VALUE) {
            log.logError("No EXTRA_SHOW_WITH_TICKETS_ID specified");
            finish();
            return;
        }

        pager = (ViewPager) this.findViewById(R.id.pager_ticket);

        // Padding with clipToPadding off lets neighbouring tickets show at the edges; the page
        // margin is half the gap, e.g. 16 px gives 8 px.
        final int pagerGap = getResources().getDimensionPixelSize(R.dimen.ticket_item_gap);
        // Up to three pages on each side of the current one stay created while swiping.
        pager.setOffscreenPageLimit(3);
        pager.setPadding(pagerGap, pagerGap, pagerGap, pagerGap);
        pager.setClipToPadding(false);
        pager.setPageMargin(pagerGap / 2);

        showWaitForDataDialog();

        // Registers for data events; it is undone in onDestroy by unregister.
        ApolloDataManager.getInstance(this).register(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Called again after invalidateOptionsMenu in onMyTicketsDataUpdated, so the calendar item
        // appears only once a show with a future end time is loaded.
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.my_tickets_detail_menu, menu);

        // not without a show or on past event
        if (show == null || CalendarUtils.isPastString(show.getDttmShowEnd())) {
            menu.removeItem(R.id.menu_add_to_calendar);
        }

        if (LoggingConfig.loggingEnabled) {
            // Item id 41 at order 98 is matched in onOptionsItemSelected.
            menu.add(0, 41, 98, "DBG: Show notification in 10s");
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Balances the register call in onCreate so the bus stops delivering events to this
        // activity.
        ApolloDataManager.getInstance(this).unregister(this);
    }

    @Subscribe
    public void onEventDataUpdateFailed(final ErrorResponse errorResponse) {
        // Errors on the shared bus for other requests are ignored; only the background ticket
        // update counts.
        if (!errorResponse.isFor("ee.quavodex.TAG_TICKET_DATA_BACKGROUND_UPDATE")) {
            return;
        }

        // Update failed
        if (DialogUtil.isShowing(this, TAG_PROGRESS_WAIT_FOR_DATA)) {
            log.logInfo("onEventDataUpdateFailed - dismissing the progress dialog");
            DialogUtil.dismissDialogFragment(this, TAG_PROGRESS_WAIT_FOR_DATA);
        }

        // Any old data
        if (!ApolloDataManager.getInstance(this).hasMyTicketsData()) {
            log.logInfo("onEventDataUpdateFailed: We have no data and the requestAdd failed, escaping!");
            finish();
        }
    }

    @Subscribe
    public void onMyTicketsDataUpdated(final MyTicketsResponse myTicketsResponse) {
        log.logInfo("onMyTicketsDataUpdated");

        // Both fields are reset before scanning so data from an earlier update never survives. If
        // several entries share the id, show stays the first match while tickets come from the
        // last.
        show = null;
        tickets = new ArrayList<>();

        for (Show s : myTicketsResponse.getShowsWithTickets()) {
            if (s.getID() == showId) {
                tickets = s.getTickets();

                if (show == null) {
                    show = s;
                }
            }
        }

        // Sorting before the pager update makes the page order follow the seats.
        AppUtils.sortTicketsBySeat(tickets);

        // Without a customer the login is forced; onActivityResult finishes if there is still no show afterwards.
        if (show == null && !ApolloDataManager.getInstance(this).hasCustomer()) {
            log.logInfo("onMyTicketsDataUpdated - no such show found, will force login ..");
            forceLogin();
            return;
        } else if (show == null) {
            log.logInfo("onMyTicketsDataUpdated - no such show found, escaping ..");
            finish();
            return;
        }

        // The dialog is dismissed only once the show is found, so it stays up while a login is
        // pending.
        DialogUtil.dismissDialogFragment(this, TAG_PROGRESS_WAIT_FOR_DATA);

        invalidateOptionsMenu();

        updateTicketPager();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (LoggingConfig.loggingEnabled && show != null && item.getItemId() == 41) {
            // Adds 10000 ms to the elapsed-realtime clock, giving the 10 seconds named in the
            // debug item.
            final long showNotificationAt = SystemClock.elapsedRealtime() + 10000L;
            NotificationHelper.getInstance(this)
                    .setTicketAlarm(this, (AlarmManager) getSystemService(Context.ALARM_SERVICE), show, showNotificationAt);
        } else if (item.getItemId() == R.id.menu_add_to_calendar) {
            addToCalendar();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Because the orientation was locked in onCreate, this stores the locked value.
        outState.putInt(STATE_ORIENTATION, ScreenUtils.getScreenOrientation(this));
        outState.putBoolean(STATE_LOGIN_FOR_TICKET, loginRequested);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean isReady() {
        // Any call here starts the login flow, subject to the loginRequested guard, and always
        // reports true.
        log.logInfo("onSessionInvalidated");
        forceLogin();
        return true;
    }

    private void showWaitForDataDialog() {
        // The wait dialog is skipped when the data manager already has the show, which suggests it
        // arrives straight after register, and never shown twice.
        if (show == null && !ApolloDataManager.getInstance(this).hasShow(showId) && !DialogUtil
                .isShowing(this, TAG_PROGRESS_WAIT_FOR_DATA)) {
            final ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance();
            DialogUtil.showDialogFragment(this, progressDialogFragment, TAG_PROGRESS_WAIT_FOR_DATA);
        }
    }

    private void addToCalendar() {
        // The later tickets.get(0) needs at least one ticket, and the show supplies the event,
        // times and location.
        if (show == null || tickets == null || tickets.size() == 0) {
            return;
        }

        log.logInfo("startAddCalendarEvent");
        final String eventTitle;
        final String locationName;
        final Event event = show.getEvent();

        eventTitle = event.getTitle();
        locationName = show.getLocation().getTheatre().getName();

        // Both times come from server date strings parsed with the shared date formats.
        final Calendar startTime = getSharingController().getDateFormats().parseServerDateTime(show.getDttmShowStart());
        final Calendar endTime = getSharingController().getDateFormats().parseServerDateTime(show.getDttmShowEnd());

        // Set description ..
        final StringBuilder description = new StringBuilder();
        // Movie title
        {
            AppUtils.appendSeparated(description, event.getTitle(), getString(R.string.text_separator_7));

            if (!TextUtils.isEmpty(event.getOriginalTitle()) && !TextUtils.equals(event.getTitle(), event.getOriginalTitle())) {
                AppUtils.appendSeparated(description, event.getOriginalTitle(), getString(R.string.text_separator_7));
            }
        }

        // Theatre name
        {
            // The theatre name is followed by a doubled separator, unlike the single separator
            // used elsewhere.
            AppUtils.appendSeparated(description, show.getTheatreName(), getString(R.string.text_separator_7)
                    + getString(R.string.text_separator_7));
        }

        // Hall/Seats ..
        for (Ticket ticket : tickets) {
            // Each ticket adds the hall name followed by its row and seat labels, joined with the
            // shorter separator.
            AppUtils.appendSeparated(description, show.getHallName(), getString(R.string.text_separator_7));

            // Row
            AppUtils.appendSeparated(description, getString(R.string.text_row_x, ticket.getSeat().getRowLabel()),
                    getString(R.string.text_separator_4));
            // Seat
            AppUtils.appendSeparated(description, getString(R.string.text_seat_x, ticket.getSeat().getSeatLabel()),
                    getString(R.string.text_separator_4));
        }

        // rating .. age
        description.append(getString(R.string.text_separator_7));
        StringBuilder rating = CinemaDisplayUtils.buildRatingText(show.getEvent());

        // An empty rating text adds nothing beyond the separator appended just before.
        if (rating.length() > 0) {
            AppUtils.appendSeparated(description, rating.toString(), getString(R.string.text_separator_7));
        }

        // Ticket type .. Adults, Children, etc.
        AppUtils.appendSeparated(description, tickets.get(0).getTicketCategory().getName(), getString(R.string.text_separator_7));

        final String addToCalendar = getString(R.string.menu_add_to_calendar);

        AppUtils.addCalendarEvent(this, addToCalendar, eventTitle, description.toString(), startTime, endTime, locationName);
    }

    private void forceLogin() {
        // A login already requested and not yet answered is not started again.
        if (loginRequested) {
            return;
        }

        log.logInfo("startLoginForTicket");
        loginRequested = true;
        // Exit mode 0, request code 1 so onActivityResult sees it, and the invalidation flag so
        // the login opens single-top.
        LoginActivity.startLogin(this, 0, 1, true);
    }

}
