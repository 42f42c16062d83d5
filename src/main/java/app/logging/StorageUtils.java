/*
 * Implements Logger by sending every line through one synchronized static write. It also offers
 * static helpers that the logging package uses to name, list, read and expire log files. All of
 * them read the shared LogEngine fields (appId, defaultTag, fileSuffix and logDirectory), so
 * DefaultLogger.setup must have run first. LogViewer and LogReportActivity rely on getLogFiles and
 * readLog.
 */
package app.logging;

import app.logging.util.FileMatcher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Logger that appends every line to the day's log file in the log directory set up by
 * DefaultLogger; a new file is started each day so that old ones can expire.
 */
public class StorageUtils extends Logger {

    /**
     * Deletes the log files in the directory that the finder picks.
     */
    public static void deleteExpired(final File directory, final FileFinder finder) {
        // The finder decides which files count as expired; a null result deletes nothing, and a
        // file that can't be deleted is left without notice.
        final File[] files = finder.findFiles(directory, LogEngine.appId, LogEngine.defaultTag, LogEngine.fileSuffix);
        if (files != null) {
            for (final File file : files) {
                file.delete();
            }
        }
    }

    public static File getDirectory() {
        // Null until a log directory has been set.
        return LogEngine.logDirectory == null ? null : new File(LogEngine.logDirectory);
    }

    /**
     * @return the name of today's log file
     */
    public static String getFileName() {
        // SimpleDateFormat isn't thread-safe, so each call builds its own. The day follows the
        // device's time zone: with appId app, tag main and suffix .log, today's file is app_main_
        // followed by the yyyyMMdd date and .log.
        final String date = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return LogEngine.appId + "_" + LogEngine.defaultTag + "_" + date + LogEngine.fileSuffix;
    }

    /**
     * @return the log files in the log directory, oldest first
     */
    public static File[] getLogFiles() {
        // Throws NullPointerException when no directory is set, or when listFiles returns null
        // because the directory is missing or can't be read.
        final File[] files = getDirectory().listFiles((dir, name) ->
                FileMatcher.matches(name, LogEngine.appId, LogEngine.defaultTag, LogEngine.fileSuffix));
        // File sorts by path; the names share one prefix and differ only in the yyyyMMdd date, so
        // path order is date order.
        Arrays.sort(files);
        return files;
    }

    /**
     * @return the whole text of a log file
     */
    public static String readLog(final File file) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(file)) {
            // Copies in 8 KB chunks until read returns -1, so the whole file ends up in memory.
            final byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        // Decoded as UTF-8 whatever the platform default is.
        return out.toString("UTF-8");
    }

    /**
     * Appends one line, and the stack trace if any, to today's log file. A failed write is dropped
     * because there is nowhere left to report it.
     */
    private static synchronized void write(final String level, final String tag, final String msg, final Throwable t) {
        // The file is opened in append mode on every call, so the first line after midnight starts
        // the next day's file. Because write is synchronized on the class, lines from different
        // threads never interleave.
        try (PrintWriter pw = new PrintWriter(new FileWriter(new File(getDirectory(), getFileName()), true))) {
            final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // Each line reads as the time, the level letter, a slash, the tag, a colon and the
            // message.
            pw.println(time + " " + level + "/" + tag + ": " + msg);
            if (t != null) {
                t.printStackTrace(pw);
            }
        } catch (final IOException e) {
            // dropped, see above
        }
    }

    @Override
    protected void warn(final String tag, final String msg) {
        write("W", tag, msg, null);
    }

    @Override
    protected void warn(final String tag, final String msg, final Throwable t) {
        write("W", tag, msg, t);
    }

    @Override
    protected void wtf(final String tag, final String msg) {
        // A is the letter logcat uses for assert-level lines.
        write("A", tag, msg, null);
    }

    @Override
    protected void wtf(final String tag, final String msg, final Throwable t) {
        write("A", tag, msg, t);
    }

    @Override
    protected void debug(final String tag, final String msg) {
        write("D", tag, msg, null);
    }

    @Override
    protected void debug(final String tag, final String msg, final Throwable t) {
        write("D", tag, msg, t);
    }

    @Override
    protected void error(final String tag, final String msg) {
        write("E", tag, msg, null);
    }

    @Override
    protected void error(final String tag, final String msg, final Throwable t) {
        write("E", tag, msg, t);
    }

    @Override
    protected void info(final String tag, final String msg) {
        write("I", tag, msg, null);
    }

    @Override
    protected void verbose(final String tag, final String msg) {
        write("V", tag, msg, null);
    }
}
