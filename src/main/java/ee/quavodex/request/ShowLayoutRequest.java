/*
 * Gathers pre-sale data for a show. One request fetches seat availability, sales info and
 * sections, then one price request per section runs in parallel. A single notifyShowPreSales
 * follows once every section has prices. pricesBySection is the shared progress record, seeded
 * with a null entry per section. Each price callback fills its entry under lock and then checks
 * for any remaining null. A failed price request leaves its entry null, so completion is not
 * reported for that run.
 */
package ee.quavodex.request;

import app.markus.api.MarkusApi;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.markus.dto.LayoutSection;
import ee.syrenor.network.api.markus.dto.SeatAvailability;
import ee.syrenor.network.api.markus.dto.Show;
import ee.syrenor.network.api.markus.dto.ShowPrice;
import ee.syrenor.network.api.markus.dto.ShowSalesInfo;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.image.request.ApiCallback;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import retrofit2.Response;

public class ShowLayoutRequest {

    private Logger log = Logger.forObject(this);
    /**
     * Guards writes to pricesBySection and the completion scan, both reached from the parallel
     * price callbacks.
     */
    private Object lock = new Object();
    private ApolloDataManager controller;
    private MarkusApi api;
    private long showId;
    private String requestTag;
    /**
     * Keeps the section order of the show response; a null value marks a section whose prices have
     * not arrived yet.
     */
    private volatile LinkedHashMap<LayoutSection, ArrayList<ShowPrice>> pricesBySection;
    private long startTime;
    private SeatAvailability seatAvailability;
    private ShowSalesInfo salesInfo;

    /**
     * Returns at the first null entry. For example, with sections A, B and C, once A and C have
     * arrived B is still null, so it returns. When B arrives all three are non-null and
     * notifyCompletion runs after the lock is released.
     */
    private void notifyIfAllPricesLoaded() {
        synchronized (lock) {
            for (LayoutSection section : pricesBySection.keySet()) {
                ArrayList<ShowPrice> prices = pricesBySection.get(section);
                if (prices == null) {
                    log.logInfo("checkAndNotifySuccess - not done yet");
                    return;
                }
            }
        }
        log.logInfo("checkAndNotifySuccess - done");
        notifyCompletion();
    }

    private void reportError(RetrofitError error) {
        controller.showError(new ErrorResponse(requestTag, error));
    }

    private void notifyCompletion() {
        // Logs the seconds elapsed since the price requests began; 1500 ms, for example, prints as
        // 1.5.
        log.logInfo("notifySuccess: " + ((System.currentTimeMillis() - startTime) / 1000.0) + ", sections: " + pricesBySection.size());
        controller.notifyShowPreSales(showId, pricesBySection, seatAvailability, salesInfo, requestTag);
    }

    private void requestPrices(final LayoutSection section) {
        log.logInfo("requestPrices");
        // The second argument is a fixed string passed as is; each call covers one section's id.
        api.getShowPrices(showId, "0x0001", section.getID()).enqueue(new ApiCallback<ArrayList<ShowPrice>>() {
            @Override
            public void onError(RetrofitError error) {
                log.logError(error, "requestPrices failure");
                reportError(error);
            }

            @Override
            public void onSuccess(ArrayList<ShowPrice> showPrices, Response<ArrayList<ShowPrice>> response) {
                log.logInfo("requestPrices success");
                synchronized (lock) {
                    // Stores the list as returned. An empty list still counts as loaded, because
                    // only null marks a section as pending.
                    pricesBySection.put(section, showPrices);
                }
                notifyIfAllPricesLoaded();

            }
        });
    }

    private void requestAllPrices() {

        // Requests only the sections that are still null, which on this first pass is every
        // section.
        for (LayoutSection section : pricesBySection.keySet()) {
            if (pricesBySection.get(section) == null) {
                requestPrices(section);
            }
        }
    }

    private void requestShowExtraInfo() {
        log.logInfo("requestShowExtraInfo");
        api.getShow(showId, "SeatAvailability,SalesInfo,Sections").enqueue(new ApiCallback<Show>() {
            @Override
            public void onError(RetrofitError error) {
                log.logError(error, "requestShowExtraInfo failure");
                reportError(error);
            }

            @Override
            public void onSuccess(Show show, Response response) {
                log.logInfo("requestShowExtraInfo success");
                // A null or empty section list ends the run with an error. With no entries, no
                // price callback would ever fire, and completion would never be reported.
                if (show.getSections() != null && show.getSections().size() != 0) {
                    // The map is replaced on each show response, so calling start again begins
                    // with a fresh progress record.
                    pricesBySection = new LinkedHashMap<>();
                    for (LayoutSection section : show.getSections()) {
                        pricesBySection.put(section, null);
                    }
                    seatAvailability = show.getSeatAvailability();
                    salesInfo = show.getSalesInfo();
                    // Timing starts just before the price requests, so the logged duration
                    // excludes the show request.
                    startTime = System.currentTimeMillis();
                    requestAllPrices();
                } else {
                    reportError(RetrofitError.unexpectedError(new Exception("No active layout sectionsAndPrices found!")));
                }
            }
        });
    }

    public void start(ApolloDataManager controller, MarkusApi api, long showId, String requestTag) {
        this.controller = controller;
        this.showId = showId;
        this.api = api;
        this.requestTag = requestTag;
        requestShowExtraInfo();
    }
}
