/*
 * Forwards log lines and boolean custom keys to Firebase Crashlytics through a singleton companion
 * object, so that reporting can never throw into the caller.
 */
package ee.quavodex.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class CrashReporter {

    public final static Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final void logMessage(String tag, String msg) {
            // Any Throwable is swallowed, including one raised while getting the Crashlytics
            // instance, so callers need no try block.
            try {
                FirebaseCrashlytics.getInstance().log(tag + ": " + msg);
            } catch (Throwable ignored) {
            }
        }

        public final void setCustomBoolean(String key, boolean value) {
            try {
                FirebaseCrashlytics.getInstance().setCustomKey(key, value);
            } catch (Throwable ignored) {
            }
        }
    }
}
