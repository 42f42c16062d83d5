/*
 * Builds the error text shown to the user for failed requests. forErrorResponse and forServerError
 * substitute the HomeView context when given null, then go through buildErrorMessage or
 * forNetworkError. forNetworkError starts with the caller's message or a generic text. It then
 * adds a connection hint for network errors, a parsed or truncated error body for HTTP errors, or
 * the error's own message otherwise. Error bodies are parsed with the request factory's Gson into
 * one of two error shapes, whose two fields are joined with a localised template.
 */
package ee.quavodex.serialization;

import android.content.Context;
import android.text.TextUtils;

import app.hooks.ErrorMessages;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.magento.dto.ErrorData;
import ee.syrenor.network.api.magento.dto.MagentoAuthenticationError;
import ee.syrenor.network.api.magento.dto.MagentoError;
import ee.quavodex.R;
import ee.quavodex.home.view.HomeView;
import ee.quavodex.util.AppUtils;

import app.logging.Logger;

/**
 * Create error messages for request failures
 */
public class ErrorMessageBuilder implements ErrorMessages {

    /**
     * DELIMITER puts a blank line between sections; the single delimiter is used only for the
     * connection hint. ErrorMessageFormatter also uses DELIMITER.
     */
    public static final String DELIMITER = "\n\n";
    public static final String DELIMITER_SINGLE = "\n";

    private final HomeView services;
    private Logger log = Logger.forObject(this);

    public ErrorMessageBuilder(HomeView services) {
        this.services = services;
    }

    /**
     * If both texts are non-empty they are combined through the text_x_y_2 template; if only one
     * is, that one is returned; if neither is, the result is null.
     */
    private String joinTexts(Context context, String s1, String s2) {
        String text;
        if (!TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2))
            text = context.getString(R.string.text_x_y_2, s1, s2);
        else if (!TextUtils.isEmpty(s1))
            text = s1;
        else if (!TextUtils.isEmpty(s2))
            text = s2;
        else
            text = null;
        return text;
    }

    /**
     * Strings of 100 characters or more are cut to the first 100 and followed by " ..". For
     * example, a 150-character body becomes 103 characters.
     */
    private String truncate(String value) {
        if (value.length() < 100)
            return value;

        return value.substring(0, 100) + " ..";
    }

    /**
     * The body is checked for substrings to choose a shape: "code" and "message" select the
     * wrapped MagentoError, and otherwise "authentication_error" and "error_description" select
     * the authentication error. Anything else, or a failed parse, returns null, so the caller
     * falls back to the truncated raw body.
     */
    private String parseApiError(Context context, String message) {
        String title = null;
        String desc = null;

        if (!TextUtils.isEmpty(message)
                && AppUtils.containsTextMatchingCase(message, "code")
                && AppUtils.containsTextMatchingCase(message, "message")) {

            MagentoError error = parseMagentoError(message);
            if (error == null)
                return null;

            title = error.getCode();
            desc = error.getMessage();

        } else if (!TextUtils.isEmpty(message)
                && AppUtils.containsTextMatchingCase(message, "authentication_error")
                && AppUtils.containsTextMatchingCase(message, "error_description")) {

            MagentoAuthenticationError error = parseAuthError(message);
            if (error == null)
                return null;

            title = error.getAuthenticationError();
            desc = error.getAuthenticationErrorDescription();
        } else {
            return null;
        }

        return joinTexts(context, title, desc);
    }

    private MagentoAuthenticationError parseAuthError(String message) {
        try {
            // Catching Throwable turns malformed JSON into a logged null instead of a crash.
            return services.getRequestFactory().getGson().fromJson(message, MagentoAuthenticationError.class);
        } catch (Throwable e) {
            log.exception(e, "parseMagentoAuthError");
            return null;
        }
    }

    private MagentoError parseMagentoError(String message) {
        try {
            // An empty or null parse result makes getError() throw, which the catch below turns
            // into null.
            return services.getRequestFactory().getGson().fromJson(message, ErrorData.class).getError();
        } catch (Throwable e) {
            log.exception(e, "parseMagentoError");
            return null;
        }
    }

    @Override
    public String forErrorResponse(Context context, String message, ErrorResponse response) {
        if (context == null)
            context = services.getContext();

        return buildErrorMessage(context, message, response);
    }

    @Override
    public String forNetworkError(Context context, String message, RetrofitError networkError) {
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(message))
            builder.append(message);
        else
            builder.append(context.getString(R.string.err_unexpected_error_occurred));

        if (networkError != null && networkError.getKind() == RetrofitError.Kind.NETWORK) {
            // Skips the connection hint when the message already contains it, so it is not shown
            // twice.
            if (!AppUtils.containsTextMatchingCase(message, context.getString(R.string.err_check_your_connection)))
                AppUtils.appendSeparated(builder, context.getString(R.string.err_check_your_connection), DELIMITER_SINGLE);

        } else if (networkError != null && networkError.getResponse() != null && networkError.getResponse().errorBody() != null) {
            // HTTP errors with a body: a parsed "code: message" form is preferred, and the raw
            // body is truncated to 100 characters as a fallback.
            String source = AppUtils.getErrorMessage(networkError);
            String parsed = parseApiError(context, source);
            if (!TextUtils.isEmpty(parsed)) {
                AppUtils.appendSeparated(builder, context.getString(R.string.err_message_is, parsed), DELIMITER);

            } else if (!TextUtils.isEmpty(source)) {
                AppUtils.appendSeparated(builder, context.getString(R.string.err_message_is, truncate(source)), DELIMITER);
            }
        } else if (networkError != null && !TextUtils.isEmpty(networkError.getMessage())) {
            AppUtils.appendSeparated(builder, context.getString(R.string.err_message_is, truncate(networkError.getMessage())), DELIMITER);
        }

        return builder.toString();
    }

    @Override
    public String forServerError(Context context, String message, RetrofitError networkError) {
        if (context == null)
            context = services.getContext();

        return forNetworkError(context, message, networkError);
    }

    /**
     * Without a MagentoError, the message falls back to forNetworkError using the response's
     * wrapped RetrofitError, or null when there is no response. With one, the title (or the
     * generic text) is followed by the joined code and message after a blank line.
     */
    public String buildErrorMessage(Context context, String text, ErrorResponse response) {
        if (response == null || response.getMagentoError() == null)
            return forNetworkError(context, text, response != null ? response.getError() : null);

        StringBuilder builder = new StringBuilder();

        String title;
        if (TextUtils.isEmpty(text))
            title = context.getString(R.string.err_unexpected_error_occurred);
        else
            title = text;

        builder.append(title);
        AppUtils.appendSeparated(builder, context.getString(R.string.err_message_is, joinTexts(context, response.getMagentoError().getCode(), response.getMagentoError().getMessage())), DELIMITER);

        return builder.toString();
    }
}
