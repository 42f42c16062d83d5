package app.logging;

import java.io.File;

/**
 * Strategy that picks log files of one app id, tag and extension in a directory, e.g. the ones
 * StorageUtils.deleteExpired removes.
 */
public abstract class FileFinder {

    /**
     * @return the chosen files, or null when the directory can't be scanned
     */
    protected abstract File[] findFiles(File directory, String appId, String tag, String ext);
}
