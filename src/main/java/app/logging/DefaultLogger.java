/*
 * Sets up the file logging kept in LogEngine's shared static fields. setup fixes the file suffix,
 * creates an engine and starts it on the app's files directory, and StorageUtils then reads those
 * fields.
 */
package app.logging;

import android.content.Context;

import java.io.File;

/**
 * The log engine used unless LogEngine.setFactoryClass names another: start keeps the app id and
 * output directory that the log files are named and placed by.
 */
public class DefaultLogger extends LogEngine {

    /**
     * Sets the engine up to keep ".log" files in the app's files directory.
     *
     * @param appId the app id that starts every log file name
     */
    public static void setup(final Context context, final String appId) {
        // StorageUtils reads this suffix when naming, listing and expiring files, giving names
        // like appId_tag_yyyyMMdd.log.
        setFileSuffix(".log");
        create().start(context, appId, logcatTag, context.getFilesDir(), null);
    }

    @Override
    public void start(final Context context, final String appId, final String logcatTag, final File outputRoot,
                      final LogCallback callback) {
        setAppId(appId);
        // Kept as an absolute path string; StorageUtils.getDirectory turns it back into a File.
        setLogDirectory(outputRoot.getAbsolutePath());
    }
}
