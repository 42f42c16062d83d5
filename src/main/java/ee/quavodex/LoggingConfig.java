/*
 * Fixes the app's logging type and derives from it whether logging is enabled.
 */
package ee.quavodex;

import ee.syrenor.base.dto.AppLoggingType;

public class LoggingConfig {

    public static final AppLoggingType loggingType = AppLoggingType.None.INSTANCE;
    /**
     * With the type set to None, this is false, so the file-logging branch in the application's
     * onCreate is skipped.
     */
    public static final boolean loggingEnabled = !(loggingType instanceof AppLoggingType.None);
    public static final String logTag = null;
    public static final String logDirectory = null;
}
