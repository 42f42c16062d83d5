/*
 * Reads its settings from the launching intent's extras, then either asks first or posts at once.
 * Posting reads the whole file and builds a plain-text share intent whose subject joins the log
 * type, the tags and the file name. It then opens a chooser and finishes the activity on every
 * path.
 */
package app.logging.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import app.logging.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * Posts a log file, as LogReportBuilder asks: after an optional confirmation its text is handed
 * to a send intent, and the outcome is optionally shown.
 */
public class LogReportActivity extends Activity {

    private String logFilePath;
    private String[] postTags;
    private String logType;
    private boolean displayResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        logFilePath = intent.getStringExtra("com.mobi.scrolls.android.EXTRA_LOG_FILE_PATH");
        postTags = intent.getStringArrayExtra("com.mobi.scrolls.android.EXTRA_POST_TAGS");
        logType = intent.getStringExtra("com.mobi.scrolls.android.EXTRA_LOGTYPE");
        // Showing the result defaults to true when the extra is absent, as confirmation does
        // below.
        displayResult = intent.getBooleanExtra("com.mobi.scrolls.android.EXTRA_DISPLAY_RESULT", true);

        if (intent.getBooleanExtra("com.mobi.scrolls.android.EXTRA_CONFIRM", true)) {
            // Every way out of the dialog ends the activity: Post goes through post(), while
            // Cancel and back both call finish().
            new AlertDialog.Builder(this)
                    .setMessage("Post the log?")
                    .setPositiveButton("Post", (dialog, which) -> post())
                    .setNegativeButton("Cancel", (dialog, which) -> finish())
                    .setOnCancelListener(dialog -> finish())
                    .show();
        } else {
            post();
        }
    }

    private void post() {
        String result;
        try {
            final File file = new File(logFilePath);
            final Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            // For example, type crash, tags a and b, and file x.log give the subject "crash a b
            // x.log".
            send.putExtra(Intent.EXTRA_SUBJECT, logType + " " + TextUtils.join(" ", postTags) + " " + file.getName());
            send.putExtra(Intent.EXTRA_TEXT, StorageUtils.readLog(file));
            startActivity(Intent.createChooser(send, "Post log"));
            // Reported as posted once the chooser opens, before the user has picked a target.
            result = "Log posted: " + file.getName();
        } catch (IOException e) {
            result = "Log not posted: " + e.getMessage();
        }
        if (displayResult) {
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
