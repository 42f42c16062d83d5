/*
 * Appends extra detail after a blank line, or returns the message unchanged when there is none;
 * for example, formatMessage("Failed", "Timeout") gives "Failed\n\nTimeout".
 */
package ee.quavodex.serialization;

import android.text.TextUtils;

import app.hooks.TextFormatter;

public class ErrorMessageFormatter implements TextFormatter {

    public ErrorMessageFormatter() {
    }

    /**
     * A null error, or one with an empty localised message, adds nothing.
     */
    @Override
    public String formatError(String msg, Throwable error) {
        if (error == null || TextUtils.isEmpty(error.getLocalizedMessage()))
            return msg;

        return msg + ErrorMessageBuilder.DELIMITER + error.getLocalizedMessage();
    }

    @Override
    public String formatMessage(String message, String details) {
        if (TextUtils.isEmpty(details))
            return message;

        return message + ErrorMessageBuilder.DELIMITER + details;
    }
}
