/*
 * Delays data-manager refresh requests by posting them to a Handler after a delay in seconds. Each
 * public method logs its call, then posts a lambda that calls ApolloDataManager with a fixed
 * background tag. The two loyalty methods post the same request. Nothing is ever removed from the
 * Handler, so each call queues one more request.
 */
package ee.quavodex.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.logging.Logger;

import ee.quavodex.request.HomeLoader;

/**
 * Runs the data manager's background refreshes after a delay in seconds: ticket data (which also
 * re-creates the ticket reminder alarms), base data, and the loyalty status (which drives the new
 * voucher notification and the voucher expiry alarms).
 */
public class BackgroundWorkManager {

    /**
     * Fixed tags handed to the data manager with each background request; both ticket methods
     * share the first and both loyalty methods share the third.
     */
    private static final String TAG_TICKET_DATA_BACKGROUND_UPDATE = "ee.quavodex.TAG_TICKET_DATA_BACKGROUND_UPDATE";
    private static final String TAG_BASE_DATA_BACKGROUND_UPDATE = "ee.quavodex.TAG_BASE_DATA_BACKGROUND_UPDATE";
    private static final String TAG_LOYALTY_STATUS_BACKGROUND_UPDATE = "ee.quavodex.TAG_LOYALTY_STATUS_BACKGROUND_UPDATE";

    private final Logger log = Logger.forClass(BackgroundWorkManager.class);
    private final ApolloDataManager dataManager;
    /**
     * Bound to the main looper, so every posted request runs on the UI thread whatever thread
     * scheduled it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    BackgroundWorkManager(ApolloDataManager dataManager) {
        this.dataManager = dataManager;
    }

    private void runLater(int delaySeconds, Runnable work) {
        // The 1000L literal makes the product a long, so large delays cannot overflow int, e.g. 30
        // becomes 30000 ms; a zero or negative delay runs as soon as the looper gets to it.
        handler.postDelayed(work, delaySeconds * 1000L);
    }

    /**
     * Fetches the tickets again, bypassing the cache.
     */
    public void scheduleTicketPolling(Context context, int delaySeconds) {
        log.info("scheduleTicketPolling in " + delaySeconds + " s");
        runLater(delaySeconds, () -> dataManager.requestTicketData(true, TAG_TICKET_DATA_BACKGROUND_UPDATE));
    }

    public void scheduleEventPolling(Context context, int delaySeconds) {
        log.info("scheduleEventPolling in " + delaySeconds + " s");
        runLater(delaySeconds, () -> dataManager.requestBaseData(TAG_BASE_DATA_BACKGROUND_UPDATE, HomeLoader.RequestMode.REQUEST_ALL));
    }

    /**
     * The ticket reminder alarms are set up from the ticket data once it arrives.
     */
    public void scheduleAlarms(Context context, int delaySeconds) {
        log.info("scheduleAlarms in " + delaySeconds + " s");
        // Same request as ticket polling but with false, so the cache is not bypassed and the
        // alarms are built from whatever ticket data arrives.
        runLater(delaySeconds, () -> dataManager.requestTicketData(false, TAG_TICKET_DATA_BACKGROUND_UPDATE));
    }

    /**
     * The notification is shown from the loyalty status once it arrives, if it has new vouchers.
     */
    public void showNewVouchersNotification(Context context, int delaySeconds) {
        log.info("showNewVouchersNotification in " + delaySeconds + " s");
        runLater(delaySeconds, () -> dataManager.requestLoyaltyStatus(TAG_LOYALTY_STATUS_BACKGROUND_UPDATE, false));
    }

    /**
     * The expiry alarms are set again from the loyalty status once it arrives.
     */
    public void showVoucherExpiryNotification(Context context, int delaySeconds) {
        log.info("showVoucherExpiryNotification in " + delaySeconds + " s");
        runLater(delaySeconds, () -> dataManager.requestLoyaltyStatus(TAG_LOYALTY_STATUS_BACKGROUND_UPDATE, false));
    }
}
