/*
 * Each public level method checks the shared static threshold, then calls the matching protected
 * abstract method with the logger's stored tag. Subclasses such as StorageUtils implement only
 * those abstract methods. The many aliases near the end all end in debug, info, warn or error.
 * level is read on every call, so setLevel affects existing loggers too, while setLoggerClass
 * affects only loggers created afterwards.
 */
package app.logging;

import android.content.Context;
import android.util.Log;

/**
 * Logging facade. The static factories create an instance of the class set by setLoggerClass
 * (AndroidLogger unless set) carrying a tag; the public level methods drop lines below the level
 * set by setLevel (android.util.Log level numbers) and pass the rest to the implementation.
 */
public abstract class Logger {

    /**
     * A raw Class: forTag casts the new instance to Logger, so a class that isn't a Logger fails
     * there with ClassCastException.
     */
    private static Class loggerClass = AndroidLogger.class;
    /**
     * VERBOSE, the lowest level, lets every line through until setLevel is called.
     */
    private static int level = Log.VERBOSE;

    /**
     * Set once by forTag right after construction; an instance made directly with new keeps a null
     * tag.
     */
    private String tag;

    public Logger() {
        super();
    }

    /**
     * Affects only loggers created afterwards; the class needs an accessible no-argument
     * constructor.
     */
    public static void setLoggerClass(final Class impl) {
        loggerClass = impl;
    }

    /**
     * @param level the lowest android.util.Log level that is written, e.g. Log.VERBOSE (2)
     */
    public static void setLevel(final int level) {
        Logger.level = level;
    }

    public static Logger forTag(final String tag) {
        final Logger logger;
        try {
            // Both reflective failures become a RuntimeException whose message is the exception's
            // class and message; the original isn't attached as its cause.
            logger = (Logger) loggerClass.newInstance();
        } catch (final IllegalAccessException e) {
            throw new RuntimeException(e.getClass() + " " + e.getMessage());
        } catch (final InstantiationException e) {
            throw new RuntimeException(e.getClass() + " " + e.getMessage());
        }
        logger.tag = tag;
        return logger;
    }

    /**
     * The tag is the simple name of the given class, or of the given object's class.
     */
    public static Logger forClass(final Object o) {
        // For example, forClass(MainActivity.class) and forClass(anActivity) both give the tag
        // "MainActivity"; a null argument throws NullPointerException at getClass.
        return forTag(o instanceof Class ? ((Class) o).getSimpleName() : o.getClass().getSimpleName());
    }

    /**
     * forObject, forInstance, getLogger, getInstance, create and of all just forward to forClass.
     */
    public static Logger forObject(final Object o) {
        return forClass(o);
    }

    public static Logger forInstance(final Object o) {
        return forClass(o);
    }

    public static Logger getLogger(final Object o) {
        return forClass(o);
    }

    public static Logger getInstance(final Object o) {
        return forClass(o);
    }

    public static Logger create(final Object o) {
        return forClass(o);
    }

    public static Logger of(final Object o) {
        return forClass(o);
    }

    /**
     * The tag is the simple name of the context's runtime class, such as the activity subclass.
     */
    public static Logger forContext(final Context context) {
        return forClass(context);
    }

    private static boolean isLoggable(final int lineLevel) {
        // For example, after setLevel(Log.WARN), which is 5, debug (3) and info (4) lines are
        // dropped, while warn (5) and error (6) pass.
        return lineLevel >= level;
    }

    public void verbose(final String msg) {
        if (isLoggable(Log.VERBOSE)) {
            verbose(tag, msg);
        }
    }

    public void debug(final String msg) {
        if (isLoggable(Log.DEBUG)) {
            debug(tag, msg);
        }
    }

    public void debug(final String format, final Object... args) {
        if (isLoggable(Log.DEBUG)) {
            // String.format runs only after the check, so a dropped line costs no formatting.
            debug(tag, String.format(format, args));
        }
    }

    public void info(final String msg) {
        if (isLoggable(Log.INFO)) {
            info(tag, msg);
        }
    }

    public void warn(final String msg) {
        if (isLoggable(Log.WARN)) {
            warn(tag, msg);
        }
    }

    public void warn(final Throwable t, final String msg) {
        if (isLoggable(Log.WARN)) {
            // The argument order flips here: the public form takes the throwable first, the
            // abstract one takes it last.
            warn(tag, msg, t);
        }
    }

    public void error(final String msg) {
        if (isLoggable(Log.ERROR)) {
            error(tag, msg);
        }
    }

    public void error(final Throwable t, final String msg) {
        if (isLoggable(Log.ERROR)) {
            error(tag, msg, t);
        }
    }

    public void error(final String msg, final Throwable t) {
        // The same as error(t, msg) with its arguments swapped.
        error(t, msg);
    }

    // Other names the callers use for the level methods

    public void log(final String msg) {
        // log writes at debug level, not info.
        debug(msg);
    }

    public void logInfo(final String msg) {
        info(msg);
    }

    public void warning(final String msg) {
        warn(msg);
    }

    public void logWarning(final String msg) {
        warn(msg);
    }

    public void logWarning(final Throwable t, final String msg) {
        warn(t, msg);
    }

    public void logError(final String msg) {
        error(msg);
    }

    public void logError(final Throwable t, final String msg) {
        error(t, msg);
    }

    public void logError(final String msg, final Throwable t) {
        error(t, msg);
    }

    public void exception(final Throwable t, final String msg) {
        error(t, msg);
    }

    public void logFailure(final Throwable t, final String msg) {
        error(t, msg);
    }

    public void logException(final Throwable t, final String msg) {
        error(t, msg);
    }

    public void logException(final String msg, final Throwable t) {
        error(t, msg);
    }

    // Written by the implementations

    protected abstract void warn(String tag, String msg);

    protected abstract void warn(String tag, String msg, Throwable t);

    protected abstract void wtf(String tag, String msg);

    protected abstract void wtf(String tag, String msg, Throwable t);

    protected abstract void debug(String tag, String msg);

    protected abstract void debug(String tag, String msg, Throwable t);

    protected abstract void error(String tag, String msg);

    protected abstract void error(String tag, String msg, Throwable t);

    protected abstract void info(String tag, String msg);

    /**
     * Implementations receive the tag set by forTag and a message that has already passed the
     * level check.
     */
    protected abstract void verbose(String tag, String msg);
}
