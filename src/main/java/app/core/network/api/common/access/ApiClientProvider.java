/*
 * Sets out the contract between the request classes and their host. The host supplies two API
 * clients, a Gson setup, an Otto event bus, a request tracker and a transformer that moves work
 * onto the UI thread. The request classes report back through the callbacks below. Logins come
 * back with both sessions at once, and session checks with the session and the customer. A caller
 * that implements this interface carries both roles at once, so one object both serves the
 * requests and receives what they produce.
 */
package app.core.network.api.common.access;

import com.google.gson.Gson;
import com.squareup.otto.Bus;

import app.magento.api.MagentoApi;
import app.markus.api.MarkusApi;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.network.api.magento.dto.CustomerMagento;
import ee.syrenor.network.api.magento.dto.Locations;
import ee.syrenor.network.api.magento.dto.SessionMagento;
import ee.syrenor.network.api.markus.dto.MarkusSession;
import ee.quavodex.home.view.HomeView;
import ee.quavodex.image.request.RequestTracker;

import io.reactivex.SingleTransformer;

/**
 * Hands out the API clients, the event bus, the request tracker and the UI scheduler that the
 * request classes work with, and takes their results back.
 */
public interface ApiClientProvider {

    /**
     * The Markus (ticketing) client.
     */
    MarkusApi getMarkusApi();

    /**
     * The Magento (customer account) client.
     */
    MagentoApi getMagentoApi();

    /**
     * Requests use it only for its Gson; see RequestFactory at the end.
     */
    RequestFactory getRequestFactory();

    Bus getEventBus();

    RequestTracker getRequestTracker();

    /**
     * Moves the result of background work to the UI thread.
     */
    <T> SingleTransformer<T, T> getUiScheduler();

    /**
     * Hands the address data (the countries) to the callback, loading it first if needed.
     */
    void setShowResolver(HomeView.ProfileCallback callback);

    void saveMarkusSession(MarkusSession session, String email, int loginType);

    void saveMagentoSession(SessionMagento session);

    void onLoginSuccess(MarkusSession markusSession, SessionMagento sessionMagento, String tag);

    void onSessionChecked(MarkusSession markusSession, CustomerMagento customer, String tag);

    /**
     * invalidated is set when the backend ended the session, rather than the user.
     */
    void onLoggedOut(String tag, boolean invalidated);

    void onLocationsLoaded(String tag, Locations locations);

    /**
     * Unlike the result callbacks, a failure carries no tag, only the ErrorResponse.
     */
    void onRequestFailed(ErrorResponse errorResponse);

    /**
     * The Gson setup that the customer account client parses its responses with.
     */
    interface RequestFactory {
        Gson getGson();
    }
}
