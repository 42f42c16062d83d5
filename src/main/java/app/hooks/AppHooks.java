package app.hooks;

import android.content.Context;

import io.reactivex.SingleTransformer;

import java.math.BigDecimal;

/**
 * Callbacks this module needs from the hosting app.
 */
public interface AppHooks {

    BigDecimal getAmount();

    DeviceInfo getDeviceInfo();

    com.squareup.otto.Bus getAnalytics();

    void dispatch(Object input);

    void publish(Object input);

    DateFormats getDateFormats();

    ErrorMessages getErrorMessages();

    String getVersion();

    ActivityHighlighter getHighlighter();

    TextFormatter getTextFormatter();

    void setFlag(String flagName, boolean newBooleanValue);

    /**
     * Takes a boolean despite the parameter name; the result depends on the implementation.
     */
    boolean resolveFlag(boolean flagName);

    Context getContext();

    void logInfo(String message);

    ViewMetrics getLog();

    <T> SingleTransformer<T, T> getRxTransformer();
}
