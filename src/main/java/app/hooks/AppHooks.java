package app.hooks;

import android.content.Context;

import f.a.l_2;

import java.math.BigDecimal;

/**
 * Callbacks this module needs from the hosting app.
 */
public interface AppHooks {

    BigDecimal getAmount();

    DeviceInfo getDeviceInfo();

    b.f.a.b_2 getAnalytics();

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

    <T> l_2<T, T> getRxTransformer();
}
