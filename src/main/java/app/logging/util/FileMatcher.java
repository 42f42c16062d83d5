/*
 * Matches a file name by prefix and ending only: with appId app, tag main and ext .log,
 * app_main_x.log matches but app_mainx.log doesn't.
 */
package app.logging.util;

/**
 * Log files are named appId_tag_date followed by the extension.
 */
public class FileMatcher {

    public static boolean matches(final String filename, final String appId, final String tag, final String ext) {
        return filename.startsWith(appId + "_" + tag + "_") && filename.endsWith(ext);
    }
}
