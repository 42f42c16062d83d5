/*
 * The caller sets the files, for example from StorageUtils.getLogFiles, and the tags, then calls
 * show. show lists the file names in a dialog. A tap opens a second dialog with that file's whole
 * text, and Post hands the file and the tags to LogReportBuilder.
 */
package app.logging;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Builder for the log viewer: a dialog listing the log files; picking one shows its text, from
 * where it can be posted through LogReportBuilder with the post tags.
 */
public class LogViewer {
    private File[] logFiles;
    /**
     * A set, so a tag added twice is posted once; it becomes an array only when Post is pressed,
     * so tags added after show still count.
     */
    private final Set<String> postTags = new HashSet<String>();

    public LogViewer setLogFiles(File[] logFiles) {
        this.logFiles = logFiles;
        return this;
    }

    public LogViewer addPostTags(String... postTags) {
        this.postTags.addAll(Arrays.asList(postTags));
        return this;
    }

    public void show(final Activity activity) {
        // setLogFiles must have run: a null array throws here, and an empty one gives an empty
        // list.
        final String[] names = new String[logFiles.length];
        for (int i = 0; i < logFiles.length; i++) {
            names[i] = logFiles[i].getName();
        }
        new AlertDialog.Builder(activity)
                .setTitle("Logs")
                .setItems(names, (dialog, which) -> showFile(activity, logFiles[which]))
                .setNegativeButton("Close", null)
                .show();
    }

    private void showFile(final Activity activity, final File file) {
        String text;
        try {
            text = StorageUtils.readLog(file);
        } catch (IOException e) {
            // A read failure is shown in place of the text, so the dialog still opens and Post
            // stays offered.
            text = e.toString();
        }
        new AlertDialog.Builder(activity)
                .setTitle(file.getName())
                .setMessage(text)
                .setPositiveButton("Post", (dialog, which) -> new LogReportBuilder()
                        .setLogFile(file)
                        .addPostTags(postTags.toArray(new String[0]))
                        .launch(activity))
                .setNegativeButton("Close", null)
                .show();
    }
}
