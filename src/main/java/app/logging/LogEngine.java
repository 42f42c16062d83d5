/*
 * Holds process-wide settings in static fields (app id, log directory, file suffix and the engine
 * class to build) next to per-instance state (prefix, enabled flag, callback and tags) for a log
 * engine. create() builds the configured class by reflection, so setFactoryClass only takes effect
 * for calls made after it. Subclasses supply start.
 */
package app.logging;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public abstract class LogEngine {

    public static String defaultTag = "mobilog";
    public static String logcatTag = "logcat";

    protected static String fileSuffix;
    protected static String appId = null;
    protected static String logDirectory = null;

    private static Class factoryClass;

    protected String prefix;
    protected boolean enabled;
    protected LogCallback callback;

    protected String[] tags;

    public static LogEngine create() {
        // The DefaultLogger fallback is stored, so later create calls reuse it even if no factory
        // class is ever set.
        if (factoryClass == null) {
            factoryClass = DefaultLogger.class;
        }
        try {
            // Needs an accessible no-argument constructor. A class that is not a LogEngine fails
            // the cast with a ClassCastException, which is not caught here.
            return (LogEngine) factoryClass.newInstance();
        } catch (InstantiationException ie) {
            throw new RuntimeException(ie.getClass() + " " + ie.getMessage());
        } catch (IllegalAccessException ae) {
            throw new RuntimeException(ae.getClass() + " " + ae.getMessage());
        }
    }

    public static void setLogDirectory(String log) {
        logDirectory = log;
    }

    public static void setAppId(String appId) {
        LogEngine.appId = appId;
    }

    public static void setFactoryClass(Class impl) {
        factoryClass = impl;
    }

    public static void setFileSuffix(String suffix) {
        LogEngine.fileSuffix = suffix;
    }

    public abstract void start(Context context, String appId, String logcatTag, File outputRoot, LogCallback callback);

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setCallback(LogCallback callback) {
        this.callback = callback;
    }


    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public void setPrefix(String prefix) {
        // Null or empty input becomes defaultTag as it is at the time of the call. Changing
        // defaultTag afterwards does not update an existing prefix.
        this.prefix = TextUtils.isEmpty(prefix) ? defaultTag : prefix;
    }

    public interface LogCallback {

        void onFileSaved(String tag, String callSite, File file);

        void onError(String tag, Throwable throwable);
    }
}
