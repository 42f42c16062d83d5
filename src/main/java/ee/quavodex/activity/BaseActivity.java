/*
 * Shared base for the app's activities: it applies the locale before creation, hooks each screen
 * into the ApolloDataManager session between onStart and onStop, and settles the loading state in
 * onResume. On a restored creation it can force data refreshes. On a fresh launch from an intent
 * that carries a show with tickets, it skips one loading reset. When LoggingConfig.loggingEnabled
 * is set it adds a debug menu, and onOptionsItemSelected maps those items to session, polling,
 * voucher, logging and crash actions. Values that must survive recreation go through a
 * RetainFragment held by the support fragment manager.
 */
package ee.quavodex.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.logging.LogReportBuilder;
import app.logging.LogViewer;
import app.logging.Logger;
import app.logging.StorageUtils;

import ee.syrenor.base.dialog.util.DialogUtil;
import ee.syrenor.fullscreen.YoutubePlayerFullscreenActivity;
import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.LoggingConfig;
import ee.quavodex.R;
import ee.quavodex.applink.AppLink;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.data.HomeCheck;
import ee.quavodex.home.view.HomeView;
import ee.quavodex.request.TicketStore;
import ee.quavodex.loyalty.notification.VoucherExpirationAlarms;
import ee.quavodex.fragment.RetainFragment;
import ee.quavodex.util.AppPreferences;
import ee.quavodex.util.CrashReporter;
import ee.quavodex.util.DemoShows;
import ee.quavodex.util.LocaleHelper;
import androidx.appcompat.app.ActionBar;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity
        implements HomeCheck {

    /**
     * Logger bound to this instance; subclasses log through it too.
     */
    protected Logger log = Logger.getLogger(this);

    /**
     * True only between a fresh onCreate started with a show-with-tickets intent and the first
     * onResume, which skips setLoading(false) once and then clears the flag.
     */
    protected boolean openingTickets;
    /**
     * Cached by getToolbar; null until first looked up, and it stays null when the layout has no
     * R.id.toolbar.
     */
    protected Toolbar toolbar;

    /**
     * Every path returns true. Outside LoginActivity it also starts the login screen through
     * LoginActivity.startLogin, so a LoginActivity never opens a second one.
     */
    @Override
    public boolean isReady() {
        if (this instanceof LoginActivity) {
            log.debug("onSessionInvalidated - no need, LoginActivity already");
            return true;
        }
        log.debug("onSessionInvalidated for " + this.getClass().getSimpleName());
        LoginActivity.startLogin(this, 0, Integer.MIN_VALUE, true);
        return true;
    }

    /**
     * Returns whatever was stored under the key through the RetainFragment of getSupportFragmentManager(), so the value
     * outlives recreation of the activity.
     */
    public Object getRetainedObject(String key) {
        return RetainFragment.getInstance(getSupportFragmentManager()).get(key);
    }

    /**
     * If the RetainFragment throws IllegalStateException, the value is not stored and the error is
     * only logged, so the caller gets no signal that the put failed.
     */
    public void setRetainedObject(String key, Object object) {
        try {
            RetainFragment.getInstance(getSupportFragmentManager()).put(key, object);
        } catch (IllegalStateException ise) {
            log.error(ise, "setRetainObject");
        }
    }

    /**
     * A null result is not cached, so a call made before the content view is set returns null and
     * a later call looks the view up again.
     */
    public Toolbar getToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
        }
        return toolbar;
    }

    @Override
    public ActionBar getSupportActionBar() {
        return super.getSupportActionBar();
    }

    /**
     * Does nothing when there is no toolbar. The title and its text style are set before
     * setSupportActionBar installs the toolbar as the action bar. The back icon is only added when
     * showAsBack is true; it is never cleared when showAsBack is false.
     */
    protected void setupToolbar(String title, boolean showAsBack) {
        Toolbar toolbar = getToolbar();
        if (toolbar == null) {
            return;
        }
        toolbar.setTitleTextAppearance(this, R.style.Theme_TitleTextStyle);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (showAsBack) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        }
    }

    protected void setToolbarTitle(String title) {
        setupToolbar(title, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated activity (saved state present) refreshes here. MainActivity is left
        // out, and nothing happens until a language has been saved in AppPreferences.
        if (savedInstanceState != null) {

            if (!(this instanceof MainActivity)) {

                if (AppPreferences.hasLanguage(this)) {

                    // Both refreshes are forced only when isNetworkAvailable() returns true.
                    if (getAppSession().isNetworkAvailable()) {
                        getAppSession().updateBaseDataIfNeeded(true);
                        getAppSession().updateTicketsIfNeeded(true);
                    }
                }
            }
        }

        // Example: a fresh launch of any activity other than MyTicketDetailsActivity, with
        // EXTRA_SHOW_WITH_TICKETS in the intent, gives true; the same activity recreated after a
        // rotation gives false because savedInstanceState is non-null.
        openingTickets = (savedInstanceState == null)
                && !(this instanceof MyTicketDetailsActivity)
                && hasShowWithTickets(getIntent());

        CrashReporter.Companion.logMessage(getClass().getName(), "onCreate");
    }

    /**
     * Runs before onCreate, so the locale flag cannot depend on anything set there. MainActivity
     * decides through isLocationAvailable(base); every other activity uses useSystemLocale(),
     * which is true unless a subclass overrides it.
     */
    @Override
    protected void attachBaseContext(Context base) {
        boolean locationAvailable = false;
        if (this instanceof MainActivity) {
            locationAvailable = ((MainActivity) this).isLocationAvailable(base);
        } else if (useSystemLocale()) {
            locationAvailable = true;
        }
        super.attachBaseContext(LocaleHelper.applyLanguageIf(base, locationAvailable));
    }

    /**
     * Hook for subclasses; the value feeds LocaleHelper.applyLanguageIf in attachBaseContext for
     * every activity except MainActivity.
     */
    public boolean useSystemLocale() {
        return true;
    }

    /**
     * True when the intent action matches either of the two voucher notification actions; a null
     * intent or a null action gives false.
     */
    protected boolean isVoucherNotification(Intent intent) {
        return intent != null
                && (TextUtils.equals(intent.getAction(), "ee.quavodex.NOTIFICATION_NEW_VOUCHER_ACTION")
                || TextUtils.equals(intent.getAction(), "ee.quavodex.NOTIFICATION_EXPIRATION_VOUCHER_ACTION")
        );
    }

    /**
     * Checks only that the extra key is present, whatever its value, including a stored null.
     */
    protected boolean hasSeenTickets(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            return intent.getExtras().containsKey("ee.quavodex.EXTRA_SEEN_TICKETS");
        }
        return false;
    }

    /**
     * Same presence-only check as hasSeenTickets, here for the show-with-tickets extra that drives
     * openingTickets in onCreate.
     */
    protected boolean hasShowWithTickets(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            return intent.getExtras().containsKey("ee.quavodex.EXTRA_SHOW_WITH_TICKETS");
        }
        return false;
    }

    /**
     * Subclasses return true to stop the toolbar home button from finishing the activity; the
     * click is still consumed.
     */
    protected boolean isUpNavigationBlocked() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The debug items use ids 42 to 56, which onOptionsItemSelected matches. The Logout and
        // App Link error items appear only in MainActivity.
        if (LoggingConfig.loggingEnabled) {
            menu.add(0, 42, 99, "DBG: Post current log");
            menu.add(0, 43, 100, "DBG: View logs");
            menu.add(0, 44, 101, "DBG: Invalidate session");
            menu.add(0, 45, 102, "DBG: Force base data reload");
            menu.add(0, 46, 103, "DBG: Force ticket data reload");
            menu.add(0, 47, 104, "DBG: Insert local ticket");
            if (this instanceof MainActivity) {
                menu.add(0, 48, 105, "DBG: Logout");
            }
            menu.add(0, 49, 106, "DBG: Poll Tickets");
            menu.add(0, 50, 107, "DBG: Poll Events");
            menu.add(0, 51, 107, "DBG: Clear known vouchers and poll");

            menu.add(0, 52, 108, "DBG: Show voucher exp in 10s");
            menu.add(0, 53, 109, "DBG: Crash the app in 10 seconds");
            menu.add(0, 54, 110, "DBG: Open Discount scanner");
            menu.add(0, 55, 111, "DBG: Open New Youtube Player");
            if (this instanceof MainActivity) {
                menu.add(0, 56, 112, "DBG: Show App Link error");
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any dialog actions DialogUtil still holds pending, after the superclass teardown.
        DialogUtil.removeAllPendingActionsIfAny();
        CrashReporter.Companion.logMessage(getClass().getName(), "onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Home is consumed even when up navigation is blocked, so the superclass never sees it.
        // Every matched id below ends by returning true; only unknown ids reach super.
        if (itemId == android.R.id.home) {
            if (!isUpNavigationBlocked()) {
                finish();
            }
            return true;
        } else if (itemId == 42) {
            if (LoggingConfig.loggingEnabled) {
                LogReportBuilder logReportBuilder = new LogReportBuilder();
                logReportBuilder.addPostTags("manual_post");
                logReportBuilder.setConfirm(true);
                logReportBuilder.setDisplayResult(true);
                logReportBuilder.launch(getApplicationContext());
            }

        } else if (itemId == 43) {
            if (LoggingConfig.loggingEnabled) {
                LogViewer logViewer = new LogViewer();
                logViewer.setLogFiles(StorageUtils.getLogFiles());
                logViewer.addPostTags("manual_post");
                logViewer.show(this);
            }

        } else if (itemId == 44) {
            if (LoggingConfig.loggingEnabled) {
                // Overwrites the stored session token with a fixed string, then marks the session
                // as loading.
                AppPreferences.setSessionToken(this, "Woot");
                getAppSession().setLoading(true);
            }

        } else if (itemId == 45) {
            if (LoggingConfig.loggingEnabled) {
                getAppSession().updateBaseDataIfNeeded(true);
            }

        } else if (itemId == 46) {
            if (LoggingConfig.loggingEnabled) {
                getAppSession().updateTicketsIfNeeded(true);
            }

        } else if (itemId == 47) {
            if (LoggingConfig.loggingEnabled) {
                // Adds a generated demo show to the ticket store; the callback passed here forces
                // a ticket refresh.
                TicketStore.getInstance(this).addTickets(
                        DemoShows.createDemoShow(),
                        show -> refreshTicketsOnShow(show));
            }

        } else if (itemId == 53) {

            // Unlike most items, this branch has no loggingEnabled check, although the item is
            // only added to the menu when logging is enabled. It posts ThrowingRunnable.instance
            // on the decor view with a 10,000 ms delay, as the menu label says.
            getWindow().getDecorView().postDelayed(ThrowingRunnable.instance, 10_000L);

        } else if (itemId == 48) {
            // Only acts when a customer is present; the request is tagged DEBUG_LOGOUT.
            if (LoggingConfig.loggingEnabled && getAppSession().hasCustomer()) {
                getAppSession().requestAccountInfo("DEBUG_LOGOUT");
            }

        } else if (itemId == 49) {
            if (LoggingConfig.loggingEnabled) {
                // Schedules ticket polling with the value 15, as the Poll Events item does for
                // events.
                getAppSession().getBackgroundWorkManager().scheduleTicketPolling(this, 15);
            }
        } else if (itemId == 50) {
            if (LoggingConfig.loggingEnabled) {
                getAppSession().getBackgroundWorkManager().scheduleEventPolling(this, 15);
            }
        } else if (item.getItemId() == 51) {
            if (LoggingConfig.loggingEnabled) {
                // Saving null clears the known vouchers before the loyalty status request,
                // matching the menu label.
                AppPreferences.saveNewVouchers(this, null);
                getAppSession().requestLoyaltyStatus("TAG_DEBUG_LOGS_LOYALTY_STATUS_UPDATE", false);
            }
        } else if (itemId == 52) {
            // Runs only when the session's account status handler is a VoucherExpirationAlarms. It
            // schedules an expiration alarm with 10,000 ms through the system AlarmManager.
            if (LoggingConfig.loggingEnabled
                    && getAppSession().getAccountStatusHandler() instanceof VoucherExpirationAlarms) {
                ((VoucherExpirationAlarms) getAppSession().getAccountStatusHandler()).
                        scheduleVoucherExpirationAlarm(
                                this,
                                (AlarmManager) getSystemService(ALARM_SERVICE),
                                10000L);
            }

        } else if (itemId == 54) {
            // Request code 109; the third argument is an absolute time 180,000 ms (three minutes)
            // from now.
            DiscountScannerActivity.startForResult(
                    this,
                    109,
                    System.currentTimeMillis() + 180_000);
        } else if (itemId == 55) {
            YoutubePlayerFullscreenActivity.Companion.start(this,
                    "dQw4w9WgXcQ",
                    0L,
                    "Rick Astley - Never Gonna Give You Up");
        } else if (itemId == 56) {
            if (this instanceof MainActivity) {

                // Builds an app-link event and saves it into a bundle through the handler. That
                // bundle is fed back as result data with request code 1987 and result code 19871,
                // so the handler's result path runs without any activity having been launched.
                AppLink.AppLinkEvent appLinkEvent = new AppLink.AppLinkEvent(4064L, "https://www.cinema.example/event/4064/");

                Bundle b = new Bundle();
                getSharingController().getAppLinkHandler().saveAppLinkState(b, appLinkEvent);

                Intent appLinkIntent = new Intent();
                appLinkIntent.putExtras(b);

                getSharingController().getAppLinkHandler().handleActivityResult(this, 1987, 19871, appLinkIntent);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the resume that follows a ticket-opening launch, the loading flag is left as it is.
        // openingTickets is then cleared, so every later resume resets loading.
        if (!openingTickets) {
            getAppSession().setLoading(false);
        } else {
            log.debug("onResume: Skipping auth check, isOpeningTickets: " + openingTickets);
        }
        openingTickets = false;
        // Runs any dialog actions DialogUtil holds pending, now that the activity is resumed.
        DialogUtil.executePendingActionsIfAny(this);
        LocaleHelper.logUiLocaleCheck(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with removeSessionListener in onStop, so the activity receives session callbacks
        // only while it is started.
        getAppSession().addSessionListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getAppSession().removeSessionListener(this);
    }

    /**
     * getAppSession and getSharingController return the same ApolloDataManager singleton, typed
     * for different uses.
     */
    protected ApolloDataManager getAppSession() {
        return ApolloDataManager.getInstance(this);
    }

    protected HomeView getSharingController() {
        return ApolloDataManager.getInstance(this);
    }

    /**
     * Package-level helper that always throws a RuntimeException.
     */
    static void throwFatalError() {
        throw new RuntimeException("Test crash event, manually triggered, IGNORE IT");
    }

    /**
     * The show argument is ignored; any added show forces a full ticket refresh.
     */
    private void refreshTicketsOnShow(Show show) {
        getAppSession().updateTicketsIfNeeded(true);
    }
}
