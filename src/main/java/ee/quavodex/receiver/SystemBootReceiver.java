/*
 * Handles only the boot-completed broadcast. It asks the background work manager to schedule
 * alarms and voucher-expiry notifications, passing 27 to each. A null intent or any other action
 * is only logged.
 */
package ee.quavodex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ee.quavodex.data.ApolloDataManager;

import app.logging.Logger;

public class SystemBootReceiver extends BroadcastReceiver {

    private Logger log = Logger.forObject(this);

	@Override
	public void onReceive(Context context, Intent intent) {

        log.logInfo("onReceive - intent: " + intent);

        if (intent != null && TextUtils.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED))
        {
            log.logInfo("onReceive - We got ACTION_BOOT_COMPLETED and are logged in, lets set the ticket alarms ..");

            // The application context is passed rather than the receiver's context.
            ApolloDataManager.getInstance(context.getApplicationContext()).getBackgroundWorkManager().scheduleAlarms(context.getApplicationContext(), 27);
            ApolloDataManager.getInstance(context.getApplicationContext()).getBackgroundWorkManager().showVoucherExpiryNotification(context.getApplicationContext(), 27);
        }
        else
        {
            // The conditional keeps a null intent from being dereferenced while logging.
            log.logInfo("onReceive - event not meant for us: " + (intent != null ? intent.getAction() : "null"));
        }
	}
}
