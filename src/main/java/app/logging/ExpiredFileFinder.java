/*
 * Lists the files in a directory whose names match the app id, tag and extension pattern and whose
 * last modification is older than the configured maximum age. findFiles reads the clock once and
 * hands that instant to isExpired through the filename filter, so every file is judged against the
 * same time.
 */
package app.logging;

import app.logging.util.FileMatcher;

import java.io.File;

public class ExpiredFileFinder extends FileFinder {

    private final long maxAgeMillis;

    public ExpiredFileFinder(long maxAgeMillis) {
        super();
        this.maxAgeMillis = maxAgeMillis;
    }

    private boolean isExpired(final String appId, final String tag, final String ext,
                              long now, File dir, String filename) {
        boolean retVal = false;
        if (FileMatcher.matches(filename, appId, tag, ext)) {
            File f = new File(dir, filename);
            if (!f.isDirectory()) {
                // The comparison is strict, so with maxAgeMillis 1000 a file modified exactly 1000
                // ms ago is kept.
                if (now - f.lastModified() > maxAgeMillis) {
                    retVal = true;
                }
            }
        }
        return retVal;
    }

    @Override
    protected File[] findFiles(final File directory, final String appId, final String tag, final String ext) {
        // A missing or non-directory path, or a negative maximum age, yields null rather than an
        // empty array.
        if (directory != null && directory.exists() && directory.isDirectory() && maxAgeMillis >= 0) {
            final long now = System.currentTimeMillis();
            return directory.listFiles((file, s) -> isExpired(appId, tag, ext, now, file, s));
        }
        return null;
    }
}
