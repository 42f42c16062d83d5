/*
 * Turns alarm broadcasts into notifications. onReceive checks the action with
 * AppUtils.containsTextMatchingCase against a ticket prefix and a voucher-expiration prefix, and a
 * null intent or an unmatched action is ignored. The ticket path shows a notification for the show
 * named in the extras and then asks the background work manager to run follow-up work when ticket
 * or events data is missing. The voucher path runs only for a logged-in customer.
 */
package ee.quavodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.NotificationHelper;

import app.logging.Logger;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    private Logger log = Logger.forObject(this);
	
	@Override
	public void onReceive(Context context, Intent intent) {

        log.logInfo("onReceive: " + intent);

		// The ticket prefix is tested first, so an action matching both prefixes takes the ticket
		// path.
		if (intent != null && AppUtils.containsTextMatchingCase(intent.getAction(), "ee.quavodex.NOTIFICATION_TICKET_ACTION_PREFIX_"))
        {
            showTicketNotification(context, intent);
        }
        else if (intent != null && AppUtils.containsTextMatchingCase(intent.getAction(), "ee.quavodex.NOTIFICATION_VOUCHER_EXPIRATION_ACTION_PREFIX_"))
        {
            showVoucherExpirationNotification(context, intent);
        }
	}

    private void showTicketNotification(Context context, Intent intent)
    {
        log.logInfo("showTicketNotification");

        Bundle extras = intent.getExtras();

        // Without extras there is no notification id or show id, so no notification is shown.
        if (extras == null)
        {
            return;
        }

        String notificationId = extras.getString("ee.quavodex.EXTRA_NOTIFICATION_ID_");
        String showId = extras.getString("ee.quavodex.EXTRA_SHOW_WITH_TICKETS");

        // show stays null when the show id is missing or empty, and NotificationHelper then
        // receives null.
        Show show = null;
        if (!TextUtils.isEmpty(showId))
        {
            show = ApolloDataManager.getInstance(context).getDataStore().findShow(showId);
        }

        String action = intent.getAction();
        NotificationHelper.getInstance(context).showTicketNotification(context, notificationId, action, show);

        // Runs after the notification is shown, and only when ticket data is absent; it passes 1
        // to scheduleAlarms.
        if (!ApolloDataManager.getInstance(context).hasMyTicketsData())
        {
            ApolloDataManager.getInstance(context.getApplicationContext()).getBackgroundWorkManager().scheduleAlarms(context.getApplicationContext(), 1);
        }
        // This check runs whatever the ticket check found, so both follow-ups can fire for one
        // broadcast.
        if (!ApolloDataManager.getInstance(context).hasEventsData())
        {
            ApolloDataManager.getInstance(context.getApplicationContext()).getBackgroundWorkManager().showNewVouchersNotification(context.getApplicationContext(), 3);
        }
    }

    private void showVoucherExpirationNotification(Context context, Intent intent)
    {
        log.logInfo("showVoucherExpirationNotification");

        // Without a customer it logs and returns before the account status handler or work manager
        // is touched.
        if (!ApolloDataManager.getInstance(context).hasCustomer())
        {
            log.logWarning("showVoucherExpirationNotification - user not logged in");
            return;
        }

        // onLoadStarted is signalled on the account status handler before the expiry notification
        // work is requested.
        ApolloDataManager.getInstance(context.getApplicationContext()).getAccountStatusHandler().onLoadStarted();
        ApolloDataManager.getInstance(context.getApplicationContext()).getBackgroundWorkManager().showVoucherExpiryNotification(context.getApplicationContext(), 3);
    }
}
