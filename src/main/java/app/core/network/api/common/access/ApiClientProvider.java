package app.core.network.api.common.access;

import com.google.gson.Gson;
import com.squareup.otto.Bus;

import app.magento.api.MagentoApi;
import app.markus.api.MarkusApi;

import ee.quavodex.image.request.RequestTracker;

import io.reactivex.Scheduler;

/**
 * Hands out the API clients, the event bus, the request tracker and the UI scheduler that the
 * request classes work with.
 */
public interface ApiClientProvider {

    /**
     * The Markus (ticketing) client.
     */
    MarkusApi getCacheStore();

    /**
     * The Magento (customer account) client.
     */
    MagentoApi getDataCache();

    RequestFactory getRequestFactory();

    Bus getEventBus();

    RequestTracker getHandler();

    /**
     * Results of background work are observed on this scheduler.
     */
    Scheduler getUiScheduler();

    /**
     * The Gson setup that the customer account client parses its responses with.
     */
    interface RequestFactory {
        Gson getGson();
    }
}
