/*
 * Sets up process-wide state when the app starts. attachBaseContext applies the saved language
 * before anything else runs, and onConfigurationChanged applies it again later. onCreate creates
 * notification channels and chooses the logger class from LoggingConfig. It then starts two
 * background threads that wait and clean up expired storage objects and file entries, installs the
 * Play services security provider, and creates the data manager. The class also keeps a time zone
 * ID: setTimeZone writes it and isCurrentTimeZone compares against it.
 */
package ee.quavodex;

import androidx.multidex.MultiDexApplication;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.gms.security.ProviderInstaller;

import app.storage.StorageAccess;
import app.util.FileEntryStore;

import app.logging.AndroidLogger;
import app.logging.CompositeLogger;
import app.logging.DefaultLogger;
import app.logging.ExpiredFileFinder;
import app.logging.Logger;
import app.logging.StorageUtils;

import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.util.AppPreferences;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.LocaleHelper;
import ee.quavodex.util.NotificationHelper;

import java.util.TimeZone;

public class QuavoDexApplication extends MultiDexApplication {

    //
    // FIELDS
    //

    public String timeZoneId;

    //
    // METHODS - Private:
    //

    /**
     * Wait and then perform delayed initializations
     */
    private void startDelayedInit() {
        // Runs on its own thread started in onCreate, so this 5 s sleep delays only the cleanup
        // and does not block the main thread.
        SystemClock.sleep(5000);
        new StorageAccess(this).removeExpiredObjects();
    }

    /**
     * Wait and then remove expired file entries
     */
    private void startDelayedTracking() {
        // Waits 9 s on a separate thread, so this cleanup usually runs after startDelayedInit's 5
        // s wait, since both threads start from onCreate.
        SystemClock.sleep(9000);
        FileEntryStore.removeExpiredFileEntries(this);
    }

    //
    // METHODS - Public:
    //

    /**
     * @return true if given time zone is current time zone
     */
    public boolean isCurrentTimeZone(TimeZone timeZone) {
        // A null zone never matches, even when no time zone ID has been set.
        if (timeZone == null) {
            return false;
        }

        // Only IDs are compared, so two different TimeZone objects with the same ID count as the
        // same zone. When timeZoneId is null, no non-null zone matches.
        return TextUtils.equals(this.timeZoneId, timeZone.getID());
    }

    //
    // METHODS - Overridden:
    //

    @Override
    protected void attachBaseContext(Context base) {
        // The preference is read from the base context because the application's own context is
        // not attached yet at this point.
        boolean hasLanguage = AppPreferences.hasLanguage(base);
        super.attachBaseContext(LocaleHelper.applyLanguageIf(base, hasLanguage));
    }

    public void installSslProvider() {
        // Below API 21 the install runs synchronously on the calling thread, which is the main
        // thread when called from onCreate. From API 21 on it runs asynchronously and reports back
        // through a listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            installSslProviderSync();
        } else {
            installSslProviderAsync();
        }
    }

    public void installSslProviderAsync() {
        final Logger logger = Logger.getInstance(this);
        try {
            logger.info("installSSLProviderAsync");
            // The outcome arrives later through this listener. A failure is only logged with its
            // error code, and startup continues either way.
            ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstalled() {
                    logger.info("installSSLProviderAsyncDone");
                }

                @Override
                public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                    logger.warn("installSSLProviderAsyncDoneFailed - code: " + errorCode);
                }
            });
        } catch (Throwable th) {
            // Any Throwable is caught, so a failure to start the install cannot crash the app
            // during onCreate.
            logger.error("installSSLProviderAsync", th);
        }
    }

    public void installSslProviderSync() {
        Logger logger = Logger.getInstance(this);
        try {
            logger.info("installSSLProviderSync");
            // Blocks until the provider is installed or throws. Errors are logged and not
            // rethrown.
            ProviderInstaller.installIfNeeded(this);
        } catch (Throwable th) {
            logger.error("installSSLProviderSync", th);
        }
    }

    /**
     * @param timeZone Time zone to set or NULL to reset it.
     */
    public void setTimeZone(TimeZone timeZone) {
        // Only the ID is kept. Passing null clears it, after which isCurrentTimeZone returns false
        // for every zone.
        this.timeZoneId = (timeZone != null) ? timeZone.getID() : null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the saved language again after a system configuration change, such as a locale
        // switch.
        LocaleHelper.applyLanguageIf(this, AppPreferences.hasLanguage(this));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationHelper.createNotificationChannels(this);

        //
        // Logging to files is set up only when logging is enabled.
        //
        if (LoggingConfig.loggingEnabled) {
            DefaultLogger.setup(this, "ee.quavodex.logs");
            //
            // Delete log files older than 31 days
            //
            StorageUtils.deleteExpired(getFilesDir(), new ExpiredFileFinder(1000L * 60L * 60L * 24L * 31L));

            // The composite gets its list of logger classes before it becomes the active logger
            // class.
            CompositeLogger.setLoggers(new Class[]{AndroidLogger.class, StorageUtils.class});
            Logger.setLoggerClass(CompositeLogger.class);
        } else {
            Logger.setLoggerClass(AndroidLogger.class);
            Logger.setLevel(2);
        }

        // The tagged logger is created after the logger class is chosen, so it uses the class set
        // above.
        final Logger log = Logger.forTag(this.getClass().getSimpleName());

        // Starts the 5 s delayed storage cleanup without blocking startup.
        new Thread(this::startDelayedInit).start();

        log.info("QuavoDex app started. " +
                "VersionName: " + AppUtils.getAppVersionName(this) + ". " +
                "VersionCode: " + AppUtils.getAppVersionCode(this));

        new Thread(this::startDelayedTracking).start();

        installSslProvider();

        //
        // Initialize data manager early
        //
        ApolloDataManager.getInstance(this);
    }
}
