/*
 * Gathers the user's tickets from the server and from local storage, merges them per show, drops
 * old shows and hands the result to the data manager. init stores its collaborators and resets the
 * ticket list. A logged-in customer's shows are requested online first and local ones appended
 * after; a guest gets local ones only. Local tickets are a Gson JSON list of shows kept under one
 * storage key, read and rewritten under a lock. Merging and filtering run off the main thread, and
 * notifyMyTicketsData is then called on the main thread.
 */
package ee.quavodex.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.logging.Logger;
import app.magento.client.MagentoServiceFactory;
import app.markus.api.MarkusApi;
import app.storage.StorageAccess;
import app.util.CalendarUtils;

import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.markus.dto.Show;

import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.image.request.CachingApiCallback;
import ee.quavodex.util.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Response;

public class TicketStore {
    
    /**
     * Tag lists passed through MagentoServiceFactory.join to build the two tag arguments of
     * getShowsWithTickets.
     */
    private static ArrayList<String> allTags = new ArrayList<String>();
    private static ArrayList<String> ticketTags = new ArrayList<String>();
    
    static {
        allTags.add("All");
        ticketTags.add("Tickets");
        ticketTags.add("EventImages");
    }
    
    private static Logger log = Logger.getLogger(TicketStore.class);
    
    private static volatile TicketStore instance = null;
    
    /**
     * Whether the delivered list came from cache; set by the online callbacks and passed on to
     * notifyMyTicketsData.
     */
    private boolean fromCache;
    /**
     * Working list for one load: created empty by init, replaced by online results, then extended
     * with the local shows.
     */
    private ArrayList<Show> tickets;
    
    private MarkusApi markusApi;
    private ApolloDataManager dataManager;
    private String requestTag;
    /**
     * Whether a customer was logged in when init ran, so an online answer arriving after a logout
     * can be dropped.
     */
    private boolean loggedInAtStart;
    private boolean useCache;
    private String tagPrefix;
    private Context appContext;
    private StorageAccess storage;
    private final Object lock = new Object();
    
    /**
     * Lazy singleton with double-checked locking over a volatile field; the first caller's
     * application context is kept.
     */
    public static TicketStore getInstance(Context context) {

        if (instance == null) {
            synchronized (TicketStore.class) {
                if (instance == null) {
                    instance = new TicketStore(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * Keeps shows whose start is not before a limit: the end of today with its hour set to 0,
     * moved back 30 days. A show that started 31 days ago is dropped; one that started 29 days ago
     * is kept. Null or empty input is returned unchanged.
     */
    private ArrayList<Show> filterOldShows(ArrayList<Show> shows) {

        if (shows == null || shows.size() == 0) {
            return shows;
        }

        ArrayList<Show> filteredShows = new ArrayList<Show>(shows.size());
        Calendar limit = CalendarUtils.endOfDay();
        limit.set(Calendar.HOUR_OF_DAY, 0);
        limit.add(Calendar.DAY_OF_MONTH, -30);
        
        for (Show show : shows) {
            Calendar startDate = CalendarUtils.parseDate(show.getDttmShowStart());
            if (startDate.before(limit)) {
                log.info("limitTicketAmountIfNeeded - hiding: " + show);
            } else {
                filteredShows.add(show);
            }
        }
        
        return filteredShows;
    }
    
    /**
     * Folds shows with equal ids into the first one seen, adding the later shows' tickets through
     * addTicketsIfNotExists, so that first instance is changed in place. Example: shows with ids
     * 1, 2, 1 give two shows, the id 1 show holding both sets of tickets. The output order follows
     * HashMap iteration, not input order.
     */
    public static ArrayList<Show> mergeShows(ArrayList<Show> shows) {
        
        HashMap<Object, Show> showsById = new HashMap<Object, Show>();
        for(Show show : shows) {
            if (showsById.containsKey(show.getID())) {
                Show show2 = showsById.get(show.getID());
                show2.addTicketsIfNotExists(show.getTickets());
            } else {
                showsById.put(show.getID(), show);
            }
        }
        
        ArrayList<Show> merged = new ArrayList<Show>();
        merged.addAll(showsById.values());
        
        return merged;
    }
    
    private void loadTicketsAsync() {
    
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
    
            @Override
            public void run() {
                // Merging and date parsing run on this worker thread; only the notification goes
                // back to the main thread.
                final ArrayList<Show> clean = filterOldShows(mergeShows(tickets));
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        dataManager.notifyMyTicketsData(clean, fromCache, loggedInAtStart, requestTag);
                    }
                });
            }
        });
        
        thread.start();
    }

    private void requestMyTickets(final Context context) {
        log.info("requestMyTickets");
        String ths = MagentoServiceFactory.join(ticketTags);
        String that = MagentoServiceFactory.join(allTags);
        Type type = new TypeToken<ArrayList<Show>>() {}.getType();
        String prefs = tagPrefix + "_" + dataManager.getMarkusUserGuid();
        markusApi.getShowsWithTickets(ths, that, useCache).enqueue(new CachingApiCallback<ArrayList<Show>>(requestTag, dataManager, storage, type, prefs, new String[]{"refresh=true", "refresh=false"}) {

            @Override
            public void onFailure(RetrofitError error) {
                super.onFailure(error);
                log.warn("requestMyTickets onFailure " + error.getResponse());
                // After a failure, only local tickets are appended to the list, and the result is
                // flagged as coming from cache.
                fromCache = true;
                requestLocalTickets(context);
            }
            
            @Override
            public void onResponse(ArrayList<Show> result, Response rawResponse, boolean fromCache) {
                super.onResponse(result, rawResponse, fromCache);
                // stop displaying orders if user was logged out while waiting for response..
                if (!dataManager.hasCustomer() && loggedInAtStart) {
                    log.debug("requestMyTickets: dropping the online tickets, we are not logged in anymore!");
                    requestLocalTickets(context);
                    return;
                }
                log.info("requestMyTickets onSuccess - " + AppUtils.getListSizeText(result));
                // The parameter shadows the field, hence the explicit TicketStore.this; the online
                // result replaces the list before local shows are appended.
                TicketStore.this.fromCache = fromCache;
                TicketStore.this.tickets = new ArrayList<Show>();
                TicketStore.this.tickets.addAll(result);
                requestLocalTickets(context);
            }
        });
    }

    /**
     * Shows without tickets are refused with a warning. new Handler() binds to the caller's
     * looper, so the caller needs one, and the listener runs back on that thread after the save
     * runs on a new thread.
     */
    public void addTickets(Show show, TicketSaveListener listener) {
        if (show == null || show.getTickets() == null || show.getTickets().size() < 1) {
            log.warn("addTicketsAsync - no tickets to save!");
            return;
        }
        Handler handler = new Handler();
        Thread thread = new Thread(new AddTicketTask(this, show, handler, listener));
        thread.start();
    }
    
    final void saveTicket(Show show, Handler handler) {
        AppUtils.failUnsupportedMethod();
        // Reading, appending and rewriting happen under one lock, so two saves cannot both read
        // the old list and lose each other's show.
        synchronized (lock) {
            try {
                log.info("addTicketsAsync");
                ArrayList<Show> tickets = getTickets();
                tickets.add(show);
                // adds the new tickets to an already stored entry of the same show
                mergeShows(tickets);
                Gson gson = new GsonBuilder().create();
                String json = gson.toJson(tickets);
                byte[] bytes = json.getBytes("UTF-8");
                new StorageAccess(appContext).saveObject("ee.quavodex.ID_ANONYMOUS_TICKETS", "1", 0L, bytes);
            }
            catch (Exception exc) {
                log.error(exc, "addTicketsAsync");
            }
        }
    }
    
    public void appendTickets(ArrayList<Show> shows) {
        // init must run first, since it creates the list this appends to.
        tickets.addAll(shows);
    }
    
    /**
     * Returns an empty list when nothing is stored or reading fails, because result is only
     * replaced after parsing succeeds.
     */
    public ArrayList<Show> getTickets() {
        AppUtils.failUnsupportedMethod();
        synchronized (lock) {
            log.info("getTickets");
            ArrayList<Show> result = new ArrayList<Show>();
            try {
                byte[] bytes = new StorageAccess(appContext).loadObject("ee.quavodex.ID_ANONYMOUS_TICKETS", "1");
                if (bytes == null) {
                    return result;
                }
                Gson gson = new GsonBuilder().create();
                String json = new String(bytes);
                Type type = new TypeToken<ArrayList<Show>>() {}.getType();
                result = gson.fromJson(json, type);
            }
            catch (Exception exc) {
                log.error(exc, "getTickets");
            }
            return result;
        }
    }
    
    public void loadLocalTickets(final TicketsLoadListener listener) {
        // Bound to the caller's looper, so the listener runs on the calling thread after storage
        // is read on a new one.
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Show> tickets = getTickets();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTicketsLoaded(tickets);
                        }
                    }
                });
            }
        });
        thread.start();
    }
    
    public TicketStore(){}
    
    public TicketStore(Context context) {
        appContext = context.getApplicationContext();
    }
    
    /**
     * Each call resets the ticket list and overwrites the request settings, so the last call's tag
     * and flags are what notifyMyTicketsData reports.
     */
    public void init(final Context context, final ApolloDataManager dataManager, final MarkusApi markusApi, final StorageAccess storage, String tagPrefix, boolean useCache, final String requestTag) {
        this.dataManager = dataManager;
        this.markusApi = markusApi;
        this.tagPrefix = tagPrefix;
        this.useCache = useCache;
        this.requestTag = requestTag;
        this.storage = storage;
        this.tickets = new ArrayList<Show>();
        if (dataManager.hasCustomer()) {
            loggedInAtStart = true;
            requestMyTickets(context);
        } else {
            loggedInAtStart = false;
            requestLocalTickets(context);
        }
    }

    /**
     * Loaded local shows are appended to whatever the online step left, then merged and filtered.
     */
    public void requestLocalTickets(final Context context) {
        log.info("requestLocalTickets");
        loadLocalTickets(new TicketsLoadListener() {
            @Override
            public void onTicketsLoaded(ArrayList<Show> shows) {
                appendTickets(shows);
                loadTicketsAsync();
            }
        });
    }
    
    public interface TicketsLoadListener {
        void onTicketsLoaded(ArrayList<Show> shows);
    }
    
    public interface TicketSaveListener {
        void onTicketSaved(Show show);
    }
}
