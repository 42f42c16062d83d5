/*
 * Declares the services the core code gets from the host app: date formats, error text, device
 * data, event-bus registration, loyalty requests, UI helpers and a generic Rx transformer.
 */
package app.hooks;

import android.content.Context;

import io.reactivex.SingleTransformer;

import java.math.BigDecimal;

public interface AppHooks {

    BigDecimal getAmount();

    DeviceInfo getDeviceInfo();

    com.squareup.otto.Bus getEventBus();

    void unregister(Object input);

    void register(Object input);

    DateFormats getDateFormats();

    ErrorMessages getErrorMessages();

    String getLanguage();

    ActivityHighlighter getHighlighter();

    TextFormatter getTextFormatter();

    void requestLoyaltyStatus(String requestTag, boolean showErrors);

    /**
     * True once the loyalty status has loaded; the data manager ignores the argument.
     */
    boolean hasLoyaltyStatus(boolean defaultValue);

    Context getContext();

    void requestLoyaltyMemberships(String requestTag);

    ViewMetrics getViewMetrics();

    <T> SingleTransformer<T, T> getRxTransformer();
}
