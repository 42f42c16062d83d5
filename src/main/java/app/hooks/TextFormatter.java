/*
 * Contract for formatting a message against a base URL, or an error message with its throwable.
 */
package app.hooks;

public interface TextFormatter {
    String formatMessage(String message, String baseUrl);

    String formatError(String message, Throwable throwable);
}
