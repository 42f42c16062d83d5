package app.logging;

import android.text.TextUtils;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Simply write to the android system log with default log levels
 */
public class AndroidLogger extends Logger {

    /**
     * Returns null for a null throwable; the stack trace text ends with a line break.
     */
    private String stackTraceToString(final Throwable tr) {
        if (tr == null) {
            return null;
        }
        final StringWriter sw = new StringWriter(256);
        final PrintWriter pw = new PrintWriter(sw, false);
        tr.printStackTrace(pw);
        pw.flush();
        final String stackTraceString = sw.toString();
        pw.close();
        return stackTraceString;
    }

    /**
     * Builds the message from text and throwable and writes it to the system log,
     * splitting long messages into several lines
     *
     * @param level The Log.x level
     * @param tag   tag for the logcat line
     * @param msg   Message
     * @param t     Throwable if any
     */
    private void printLog(final int level, final String tag, final String msg, final Throwable t) {
        // Nothing is written when there is neither text nor a throwable.
        if (TextUtils.isEmpty(msg) && t == null) {
            return;
        }

        String message = "";
        if (TextUtils.isEmpty(msg)) {
            message = stackTraceToString(t);
        } else if (t == null) {
            message = msg;
        } else {
            message = msg + "\n" + stackTraceToString(t);
        }
        // Guards the case where msg is empty and the stack trace text came out empty too.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // Long messages are split at line breaks into chunks of at most 4000 characters
        if (message.length() < 4000) {
            Log.println(level, tag, message);
        } else {
            // Each line is written separately, and a line longer than 4000 characters is cut into
            // 4000-character pieces; for example a single 9000-character line becomes pieces of
            // 4000, 4000 and 1000.
            int pos = 0;
            while (pos < message.length()) {
                int end = message.indexOf('\n', pos);
                if (end == -1) {
                    end = message.length();
                }
                // Runs at least once so an empty line between two line breaks is still written as
                // an empty entry.
                do {
                    final int nextPos = Math.min(end, pos + 4000);
                    Log.println(level, tag, message.substring(pos, nextPos));
                    pos = nextPos;
                } while (pos < end);
                // Skips the line break itself, which is never written; when end is the message
                // length this ends the outer loop.
                pos++;
            }
        }
    }

    @Override
    protected void warn(final String tag, final String msg) {
        printLog(Log.WARN, tag, msg, null);
    }

    @Override
    protected void warn(final String tag, final String msg, final Throwable t) {
        printLog(Log.WARN, tag, msg, t);
    }

    @Override
    protected void wtf(final String tag, final String msg) {
        printLog(Log.ASSERT, tag, msg, null);
    }

    @Override
    protected void wtf(final String tag, final String msg, final Throwable t) {
        printLog(Log.ASSERT, tag, msg, t);
    }

    @Override
    protected void debug(final String tag, final String msg) {
        printLog(Log.DEBUG, tag, msg, null);
    }

    @Override
    protected void debug(final String tag, final String msg, final Throwable t) {
        printLog(Log.DEBUG, tag, msg, t);
    }

    @Override
    protected void error(final String tag, final String msg) {
        printLog(Log.ERROR, tag, msg, null);
    }

    @Override
    protected void error(final String tag, final String msg, final Throwable t) {
        printLog(Log.ERROR, tag, msg, t);
    }

    @Override
    protected void info(final String tag, final String msg) {
        printLog(Log.INFO, tag, msg, null);
    }

    @Override
    protected void verbose(final String tag, final String msg) {
        printLog(Log.VERBOSE, tag, msg, null);
    }
}
