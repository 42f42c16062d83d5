/*
 * Loads a show and then its event, attaches the event to the show and hands the result to
 * ApolloDataManager. A shared instance comes from getInstance, and start looks up the controller
 * and API using the stored context. requestShow fetches the show, then requestEvent fetches the
 * event named by the show's event id. Both calls ask for the expansions in eventTypes. Failures at
 * either step go to showError under the tag captured when the show request began.
 */
package ee.quavodex.request;

import android.content.Context;

import app.markus.api.MarkusApi;
import app.magento.client.MagentoServiceFactory;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.image.request.ApiCallback;

import app.logging.Logger;

import java.util.ArrayList;
import retrofit2.Response;

public class ShowEventRequest {

    /**
     * Holds the single value "ALL", which is joined into the expansion argument of both calls.
     */
    private static ArrayList<String> eventTypes = new ArrayList<>();

    static {
        eventTypes.add("ALL");
    }

    private static Logger log = Logger.forClass(ShowEventRequest.class);
    private Show show;
    private ApolloDataManager controller;
    private MarkusApi api;
    private String requestTag;

    /**
     * Created once with double-checked locking; volatile makes the instance visible to other
     * threads.
     */
    private static volatile ShowEventRequest instance;
    private Context context;

    public ShowEventRequest() {
    }

    /**
     * Keeps the application context, which start later uses to look up the controller.
     */
    public ShowEventRequest(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ShowEventRequest getInstance(Context context) {
        if (instance == null) {
            synchronized (TicketStore.class) {
                if (instance == null) {
                    instance = new ShowEventRequest(context);
                }
            }
        }
        return instance;
    }

    private void reportError(RetrofitError error, String tag) {
        controller.showError(new ErrorResponse(tag, error));
    }

    /**
     * The show and tag arrive as parameters, so the result belongs to the call that started it and
     * not to whatever the shared fields hold by then.
     */
    private void requestEvent(long eventId, final Show show, final String requestTag) {
        api.getEvent(eventId, MagentoServiceFactory.join(eventTypes)).enqueue(new ApiCallback<Event>() {
            @Override
            public void onError(RetrofitError error) {
                reportError(error, requestTag);
            }

            @Override
            public void onSuccess(Event event, Response response) {
                show.setEvents(event);
                controller.notifyShowResponse(show, requestTag);
            }
        });
    }

    private void requestShow(long showId) {
        // Captured in a local so that a later start on the shared instance, which overwrites
        // requestTag, does not change this chain's tag.
        final String tag = requestTag;
        api.getShow(showId, MagentoServiceFactory.join(eventTypes)).enqueue(new ApiCallback<Show>() {
            @Override
            public void onError(RetrofitError error) {
                reportError(error, tag);
            }

            @Override
            public void onSuccess(Show response, Response r) {
                // Also stored on the shared instance; the event is attached to this call's own
                // show and reported under this call's tag.
                show = response;
                requestEvent(response.getEventID(), response, tag);
            }
        });
    }

    public void start(String requestTag, long showId) {
        // The controller and API are looked up again on every start and stored in fields shared by
        // all callers of the singleton.
        this.controller = ApolloDataManager.getInstance(context);
        api = this.controller.getMarkusApi();
        this.requestTag = requestTag;
        requestShow(showId);
    }
}
