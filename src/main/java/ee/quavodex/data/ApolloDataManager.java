/*
 * Acts as the one process-wide gateway between the screens and the Markus, Magento, booking and
 * YouTube backends, and also serves as the model-access object other modules reach through
 * ModelAccessHolder. The constructor builds each API client once and wires up helpers that receive
 * the manager itself. A screen calls a request method with a tag, which either hands the work to a
 * request class or enqueues a Retrofit call. The result comes back through a notify, on, show or
 * save method, which keeps what screens reuse and posts a response or ErrorResponse carrying that
 * tag on one static Otto bus. Session state lives in AppPreferences, while schedule, ticket,
 * discount, profile, address, location and loyalty data live in fields that login, logout and
 * language changes partly reset, and the @Produce methods replay the latest schedule, film, ticket
 * and location responses to screens that subscribe later.
 */
package ee.quavodex.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.gson.GsonBuilder;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import app.api.apollo.ApolloApi;
import app.api.youtube.YoutubeApi;
import app.core.network.api.common.access.ApiClientProvider;
import app.core.settings.SettingsProvider;
import app.format.DateFormatter;
import app.hooks.ActivityHighlighter;
import app.hooks.DateFormats;
import app.hooks.DeviceInfo;
import app.hooks.ErrorMessages;
import app.hooks.TextFormatter;
import app.logging.Logger;
import app.loyalty.api.LoyaltyMembershipSelector;
import app.loyalty.impl.LoyaltyMembershipSelectorImpl;
import app.loyalty.impl.QrCodePresenter;
import app.magento.api.MagentoApi;
import app.magento.client.MagentoServiceFactory;
import app.markus.api.MarkusApi;
import app.model.access.ModelAccessHolder;
import app.model.access.ModelAccessProvider;
import app.model.api.ExtendedModelAccess;
import app.model.apollo.ApplicationTypeProvider;
import app.model.apollo.LanguageProvider;
import app.model.apollo.PriceFormatter;
import app.model.apollo.StringResolver;
import app.model.apollo.TokenProvider;
import app.network.client.ApolloApiClient;
import app.network.factory.NetworkClientFactory;
import app.network.service.ApiServiceFactory;
import app.service.client.LoggedServiceFactory;
import app.storage.StorageAccess;
import app.youtube.api.VideoInfoApi;
import app.youtube.thumbnail.ThumbnailProvider;
import app.youtube.thumbnail.YoutubeThumbnailProvider;

import ee.syrenor.base.dto.AppLoggingType;
import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.base.dto.loyalty.LoyaltyStatus;
import ee.syrenor.network.api.google.dto.YoutubeDashUrlResp;
import ee.syrenor.network.api.google.dto.YoutubeVideoInfoV3;
import ee.syrenor.network.api.magento.dto.CustomerMagento;
import ee.syrenor.network.api.magento.dto.Locations;
import ee.syrenor.network.api.magento.dto.SessionMagento;
import ee.syrenor.network.api.magento.dto.StoreAndCinemaLocationsResp;
import ee.syrenor.network.api.markus.dto.AddShoppingCartPaymentResponse;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.GiftCertificate;
import ee.syrenor.network.api.markus.dto.LayoutSection;
import ee.syrenor.network.api.markus.dto.MarkusSession;
import ee.syrenor.network.api.markus.dto.PurchaseConfirmation;
import ee.syrenor.network.api.markus.dto.SeatAvailability;
import ee.syrenor.network.api.markus.dto.ShoppingCart;
import ee.syrenor.network.api.markus.dto.ShoppingCartAddItems;
import ee.syrenor.network.api.markus.dto.ShoppingCartAddPaymentItem;
import ee.syrenor.network.api.markus.dto.ShoppingCartStatusInfo;
import ee.syrenor.network.api.markus.dto.ShoppingCartStatusInfoResp;
import ee.syrenor.network.api.markus.dto.Show;
import ee.syrenor.network.api.markus.dto.ShowPrice;
import ee.syrenor.network.api.markus.dto.ShowSalesInfo;
import ee.syrenor.network.api.markus.dto.TheatreArea;
import ee.syrenor.network.api.markus.dto.TransactionCommitResult;
import ee.syrenor.network.api.markus.dto.Voucher;
import ee.syrenor.network.api.markus.dto.news.MarkusNewsArticle;
import ee.quavodex.LanguageConfig;
import ee.quavodex.LoggingConfig;
import ee.quavodex.CinemaConstants;
import ee.quavodex.ServerConfig;
import ee.quavodex.applinks.AppLinkerImpl;
import ee.quavodex.applinks.api.AppLinkHandler;
import ee.quavodex.dto.AddShoppingCartSimplePaymentResp;
import ee.quavodex.dto.AddressData;
import ee.quavodex.dto.AddressDataResp;
import ee.quavodex.dto.AreaChoice;
import ee.quavodex.dto.BeginPaymentResp;
import ee.quavodex.dto.Cancelable;
import ee.quavodex.dto.CreateShoppingCartResp;
import ee.quavodex.dto.CustomerCreateInput;
import ee.quavodex.dto.CustomerCreateResp;
import ee.quavodex.dto.DeleteShoppingCartLineResp;
import ee.quavodex.dto.DeleteShoppingCartResp;
import ee.quavodex.dto.FilmPrint;
import ee.quavodex.dto.GetPaymentGatewaysResp;
import ee.quavodex.dto.GetShoppingCartResp;
import ee.quavodex.dto.MoviesEventDataResp;
import ee.quavodex.dto.MyDiscountsResp;
import ee.quavodex.dto.MyTicketsResponse;
import ee.quavodex.dto.ProfilePreEditResp;
import ee.quavodex.dto.RemoveShoppingCartSimplePaymentResp;
import ee.quavodex.dto.ScheduleEventDataResp;
import ee.quavodex.dto.SeatsImageResp;
import ee.quavodex.dto.SellWithSimplePaymentResp;
import ee.quavodex.dto.SessionResp;
import ee.quavodex.dto.ShowPreSalesResp;
import ee.quavodex.dto.ShowResp;
import ee.quavodex.dto.UserProfile;
import ee.quavodex.dto.VerifyPaymentResp;
import ee.quavodex.dto.YoutubeVideoInfoResp;
import ee.quavodex.home.view.AlarmScheduler;
import ee.quavodex.home.view.HomeView;
import ee.quavodex.home.view.ListStore;
import ee.quavodex.home.view.LoadingListener;
import ee.quavodex.home.view.LocationGroupSource;
import ee.quavodex.home.view.TimeSource;
import ee.quavodex.image.request.ApiCallback;
import ee.quavodex.image.request.CancelableApiCallback;
import ee.quavodex.image.request.RequestTracker;
import ee.quavodex.loyalty.notification.LoyaltyStatusRequester;
import ee.quavodex.loyalty.notification.VoucherExpirationAlarms;
import ee.quavodex.loyalty.notification.VoucherReceivedNotifier;
import ee.quavodex.request.AddPaymentRequest;
import ee.quavodex.request.CountryLoader;
import ee.quavodex.request.CreateShoppingCartRequest;
import ee.quavodex.request.CustomerRegistrar;
import ee.quavodex.request.DeleteShoppingCartRequest;
import ee.quavodex.request.FilmListLoader;
import ee.quavodex.request.GiftVoucherLoader;
import ee.quavodex.request.HomeLoader;
import ee.quavodex.request.LocationLoader;
import ee.quavodex.request.PaymentFacade;
import ee.quavodex.request.PaymentGatewayLoader;
import ee.quavodex.request.PaymentStarter;
import ee.quavodex.request.PaymentVerifier;
import ee.quavodex.request.PurchaseSubmitRequest;
import ee.quavodex.request.RemoteLocationsLoader;
import ee.quavodex.request.SeatImageCache;
import ee.quavodex.request.SessionRequests;
import ee.quavodex.request.ShoppingCartLineRequest;
import ee.quavodex.request.ShoppingCartPoller;
import ee.quavodex.request.ShowLayoutRequest;
import ee.quavodex.request.TicketQrSizer;
import ee.quavodex.request.TicketStore;
import ee.quavodex.serialization.ErrorMessageBuilder;
import ee.quavodex.serialization.ErrorMessageFormatter;
import ee.quavodex.serialization.ShowJsonCodec;
import ee.quavodex.util.AppPreferences;
import ee.quavodex.util.AppUtils;
import ee.quavodex.util.CinemaDisplayUtils;
import ee.quavodex.util.LocaleHelper;
import ee.quavodex.util.NotificationHelper;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * The process-wide model every screen talks to the backend through. It owns the API clients, the
 * cache, the session state and the event bus. Each request method starts the request class that
 * does the work; the request classes report back through the notify and on methods, which keep
 * the data and post the matching response on the bus, where it is matched to its request by tag.
 */
public class ApolloDataManager implements HomeView, RequestTracker, ExtendedModelAccess, ModelAccessProvider {

    /**
     * Tags for requests the manager starts on its own behalf, so subscribers can tell background
     * refreshes and the shared country load apart from responses to their own tags.
     */
    private static final String TAG_SESSION_CHECK = "ee.quavodex.TAG_SESSION_CHECK";
    private static final String TAG_COMING_SOON = "ee.quavodex.TAG_COMING_SOON";
    private static final String TAG_REQUEST_GET_COUNTRIES = "ee.quavodex.TAG_REQUEST_GET_COUNTRIES";
    private static final String TAG_TICKET_DATA_BACKGROUND_UPDATE = "ee.quavodex.TAG_TICKET_DATA_BACKGROUND_UPDATE";
    private static final String TAG_BASE_DATA_BACKGROUND_UPDATE = "ee.quavodex.TAG_BASE_DATA_BACKGROUND_UPDATE";
    /**
     * Handed to TicketStore on every ticket request as the key prefix for the tickets it stores.
     */
    private static final String TICKETS_CACHE_PREFIX = "ee.quavodex.MY_TICKETS";

    /**
     * Key and header values the backends identify the app by; the code gives no real values.
     */
    private static final String MARKUS_API_KEY = "YOUR_MARKUS_API_KEY";
    /**
     * Passed as the key parameter of the YouTube video info call in requestYoutubeVideoInfo.
     */
    private static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * Returned by AppType, which the Magento client is built with.
     */
    private static final String APPLICATION_TYPE = "Android";

    /**
     * Volatile, so the double-checked locking in getInstance cannot hand another thread a
     * reference to a manager whose constructor writes it does not yet see.
     */
    private static volatile ApolloDataManager instance;

    /**
     * Static, so fragments can subscribe through the static methods.
     */
    private static final Bus eventBus = new Bus();

    /**
     * appContext is the application context and does not change after construction; context starts
     * as the same object and is replaced by updateContextLocale with a copy carrying the chosen
     * language, which getContext hands out.
     */
    private final Logger log = Logger.forClass(ApolloDataManager.class);
    private final Context appContext;
    private Context context;

    // API clients
    private final MagentoServiceFactory markusClientBuilder = new MagentoServiceFactory();
    /**
     * Named as it stands, this ApolloApiClient builds magentoApi in the constructor and later
     * supplies the GsonBuilder behind getRequestFactory and getJsonConverter.
     */
    private final ApolloApiClient magentoClientBuilder = new ApolloApiClient();
    /**
     * The five API clients are built once in the constructor and handed out through the getters or
     * used directly by the request methods; they are not rebuilt when the language changes.
     */
    private final MarkusApi markusApi;
    private final MagentoApi magentoApi;
    private final ApolloApi apolloApi;
    private final YoutubeApi youtubeApi;
    private final VideoInfoApi videoInfoApi;
    /**
     * Wraps the application context and is passed to the home, film list, ticket and profile
     * loaders.
     */
    private final StorageAccess storage;

    // Helpers handed out through the hooks
    private final DateFormatter dateFormatter;
    /**
     * Built in the constructor because it needs the manager, unlike the helpers initialised on
     * their own lines below.
     */
    private final ErrorMessageBuilder errorMessages;
    private final ErrorMessageFormatter textFormatter = new ErrorMessageFormatter();
    private final TicketQrSizer viewMetrics = new TicketQrSizer();
    private final QrCodePresenter highlighter;
    private final ShowJsonCodec dataStore = new ShowJsonCodec();
    private final LoyaltyMembershipSelectorImpl loyaltyMembershipSelector;
    private final AppLinkerImpl appLinker = new AppLinkerImpl();
    private final YoutubeThumbnailProvider thumbnailProvider = new YoutubeThumbnailProvider();
    private final RemoteLocationsLoader locationSource = new RemoteLocationsLoader();
    /**
     * These five helpers also receive the manager in the constructor, after the API clients and
     * the date formatter are set.
     */
    private final BackgroundWorkManager backgroundWorkManager;
    private final LoyaltyStatusRequester loyaltyStatusRequester;
    private final VoucherExpirationAlarms voucherExpirationAlarms;
    private final VoucherReceivedNotifier voucherReceivedNotifier;
    /**
     * Field initialisers run before the constructor body, so priceFormatter and deviceInfo already
     * exist when the constructor hands priceFormatter to the Magento client.
     */
    private final AppPriceFormatter priceFormatter = new AppPriceFormatter();
    private final AppDeviceInfo deviceInfo = new AppDeviceInfo();

    // Running requests by tag, and listeners told when the session is invalidated
    private final HashMap<String, Cancelable> trackedJobs = new HashMap<>();
    /**
     * Notified only when onLoggedOut reports an invalidated session; duplicates are allowed, so a
     * listener added twice is told twice.
     */
    private final ArrayList<HomeCheck> sessionListeners = new ArrayList<>();

    // Data held for the screens
    private long areaId;
    /**
     * Set by setAreaData and copied into each ScheduleEventDataResp by notifyEventsData, so
     * setAreaData must run before notifyEventsData for the response to carry the current area
     * list.
     */
    private ArrayList<TheatreArea> areas;
    private ArrayList<AreaChoice> areaChoices;
    /**
     * Each of these cached responses doubles as a "loaded" flag through the has and is methods
     * below; null means not loaded or dropped.
     */
    private ScheduleEventDataResp eventsData;
    private MoviesEventDataResp filmPrintsData;
    private ArrayList<Show> myTickets;
    private MyTicketsResponse myTicketsResponse;
    private MyDiscountsResp discountsData;
    private AddressData addressData;
    private UserProfile profile;
    private Locations locations;
    private StoreAndCinemaLocationsResp locationsResp;
    private LoyaltyStatus loyaltyStatus;
    /**
     * Set by a successful login or session check and cleared on logout; setLoading reads it to
     * skip repeated checks.
     */
    private boolean sessionChecked;

    private ApolloDataManager(Context context) {
        // appContext must be set first, because getLanguage, used two lines below for the date
        // formatter, reads the preferences through it.
        appContext = context.getApplicationContext();
        this.context = appContext;
        storage = new StorageAccess(appContext);
        dateFormatter = new DateFormatter(LanguageConfig.timeZone, getLanguage());
        // Restores the last chosen theatre area so the first schedule request loads the same area
        // as the previous run.
        areaId = AppPreferences.getLastTheatreAreaId(appContext);

        // LoggingConfig.loggingEnabled picks Normal or None logging for all five clients alike.
        AppLoggingType loggingType = LoggingConfig.loggingEnabled ? AppLoggingType.Normal.INSTANCE : AppLoggingType.None.INSTANCE;
        // A method reference rather than a value, so each call reads the language preference anew
        // and a language change reaches later requests without rebuilding the clients.
        LanguageProvider languageProvider = this::getLanguage;
        // Markus gets MarkusTokens, which supplies the session token or the API key; Magento gets
        // MagentoTokens, AppType and the price formatter.
        markusApi = markusClientBuilder.createService(ServerConfig.markusUrl, loggingType, new MarkusTokens(), languageProvider);
        magentoApi = magentoClientBuilder.createApolloApi(ServerConfig.magentoUrl, loggingType, new MagentoTokens(), new AppType(), languageProvider, priceFormatter);
        apolloApi = new ApiServiceFactory().createService(ServerConfig.baseUrl, loggingType);
        youtubeApi = new NetworkClientFactory().createYoutubeApi(ServerConfig.baseUrl, loggingType);
        videoInfoApi = new LoggedServiceFactory().createService(ServerConfig.baseUrl, loggingType);

        // Helpers that receive the manager are created after every final field they could read has
        // been assigned above.
        errorMessages = new ErrorMessageBuilder(this);
        highlighter = new QrCodePresenter(this);
        loyaltyMembershipSelector = new LoyaltyMembershipSelectorImpl(this);
        backgroundWorkManager = new BackgroundWorkManager(this);
        loyaltyStatusRequester = new LoyaltyStatusRequester(this);
        voucherExpirationAlarms = new VoucherExpirationAlarms(this);
        voucherReceivedNotifier = new VoucherReceivedNotifier(this);
        // Registering the manager itself makes Otto pick up its @Produce methods, so later
        // subscribers receive the latest schedule, film, ticket and location responses as they
        // register.
        eventBus.register(this);
    }

    // ------------------------------------------------------------------------
    // Instance and bus
    // ------------------------------------------------------------------------

    /**
     * Creates the manager on first use and installs it into the model proxy.
     */
    public static ApolloDataManager getInstance(Context context) {
        // Double-checked locking: the unsynchronised check skips the lock once the instance
        // exists, and the second check inside the lock stops two threads that both saw null from
        // each building a manager.
        if (instance == null) {
            synchronized (ApolloDataManager.class) {
                if (instance == null) {
                    instance = new ApolloDataManager(context);
                    // Runs once per process, right after construction, so ModelAccessHolder's
                    // singleton points at this manager from then on.
                    instance.installModelAccess();
                }
            }
        }
        return instance;
    }

    /**
     * Same as getInstance(Context).
     */
    public static ApolloDataManager dataManager(Context context) {
        return getInstance(context);
    }

    public static ApolloDataManager getInstance(Fragment fragment) {
        return getInstanceForFragment(fragment);
    }

    /**
     * The instance QuavoDexApplication created; fragments may ask before they are attached.
     */
    public static ApolloDataManager getInstanceForFragment(Fragment fragment) {
        // With no instance yet, the fragment must be attached, because requireContext throws
        // IllegalStateException otherwise.
        return instance != null ? instance : getInstance(fragment.requireContext());
    }

    /**
     * Registers the fragment for the responses posted on the bus.
     */
    public static void subscribeFragment(Object fragment) {
        // Otto also calls the fragment's subscriber methods at once with the values of matching
        // @Produce methods that return non-null.
        eventBus.register(fragment);
    }

    public static void unsubscribeFragment(Object fragment) {
        eventBus.unregister(fragment);
    }

    private void installModelAccess() {
        ModelAccessHolder.Singleton.obtain().setMainModelAccess(this);
    }

    /**
     * A default Otto Bus enforces the main thread, so posting from a background thread throws
     * IllegalStateException; callbacks that post must already run on the main thread.
     */
    private void post(Object event) {
        eventBus.post(event);
    }

    /**
     * Registers a subscriber on the bus.
     */
    @Override
    public void register(Object subscriber) {
        eventBus.register(subscriber);
    }

    /**
     * Unregisters a subscriber from the bus. Activities unregister in onDestroy also when onCreate
     * finished them before they registered, so a subscriber never registered is passed over.
     */
    @Override
    public void unregister(Object subscriber) {
        // Otto throws IllegalArgumentException for an object it does not hold; catching it also
        // makes a second unregister of the same subscriber harmless.
        try {
            eventBus.unregister(subscriber);
        } catch (IllegalArgumentException notRegistered) {
            // nothing to undo
        }
    }

    @Override
    public Bus getEventBus() {
        return eventBus;
    }

    // ------------------------------------------------------------------------
    // RequestTracker
    // ------------------------------------------------------------------------

    /**
     * Returns the job that was tracked under the name before, if any.
     */
    @Override
    public synchronized Cancelable track(Cancelable job, String name) {
        // HashMap.put returns the job stored under the name before, or null; that job is handed
        // back to the caller and not cancelled here.
        return trackedJobs.put(name, job);
    }

    @Override
    public synchronized void untrack(String name) {
        // Removes whatever job is stored under the name, so a later cancelCallback with that name
        // finds nothing to cancel.
        trackedJobs.remove(name);
    }

    /**
     * Cancels the running request with the tag, so its result is dropped.
     */
    public void cancelCallback(String tag) {
        // The job is removed under the lock but cancelled outside it, so cancellation code does
        // not run while the lock is held, and removal first means this path cancels a given job
        // once at most.
        Cancelable job;
        synchronized (this) {
            job = trackedJobs.remove(tag);
        }
        if (job != null) {
            job.cancel();
        }
    }

    @Override
    public RequestTracker getRequestTracker() {
        // The manager tracks its own jobs, so the callbacks built with this manager and the
        // helpers that ask for the tracker share the one trackedJobs map.
        return this;
    }

    // ------------------------------------------------------------------------
    // API clients and settings
    // ------------------------------------------------------------------------

    @Override
    public MarkusApi getMarkusApi() {
        return markusApi;
    }

    @Override
    public MagentoApi getMagentoApi() {
        return magentoApi;
    }

    @Override
    public ApolloApi getBookingApi() {
        return apolloApi;
    }

    /**
     * Builds the Markus headers for requests made outside Retrofit (seat images).
     */
    public MagentoServiceFactory getMarkusClientBuilder() {
        return markusClientBuilder;
    }

    @Override
    public RequestFactory getRequestFactory() {
        // Builds a new Gson from the shared builder on each call.
        return () -> magentoClientBuilder.getGsonBuilder().create();
    }

    @Override
    public GsonBuilder getJsonConverter() {
        return magentoClientBuilder.getGsonBuilder();
    }

    @Override
    public <T> SingleTransformer<T, T> getUiScheduler() {
        // The location source waits for the remote config, so it runs off the main thread.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public <T> SingleTransformer<T, T> getRxTransformer() {
        // Identical to getUiScheduler: subscribes on the io pool and delivers the result on the
        // Android main thread, where bus posts must happen.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public LocaleSettings getLocaleSettings() {
        // Reads the language preference on each call, like the provider handed to the clients.
        return this::getLanguage;
    }

    @Override
    public RemoteConfig getRemoteConfig() {
        // Delegates to the location source's getLocationGroups on each call.
        return locationSource::getLocationGroups;
    }

    @Override
    public LocationGroupSource getLocationSource() {
        return locationSource;
    }

    @Override
    public String getCacheKeyPrefix() {
        // Cache keys combine the last successful login name as prefix with the language code as
        // suffix, so cached data is split by user and by language.
        return getUserKey();
    }

    @Override
    public String getCacheKeySuffix() {
        return getLocaleKey();
    }

    public String getUserKey() {
        // onLoggedOut does not clear this preference, so after logout it still returns the last
        // user's login name.
        return AppPreferences.getLastSuccessfulLoginUsername(appContext);
    }

    public String getLocaleKey() {
        return getLanguage();
    }

    /**
     * The current data language, one of LanguageConfig.languageCodes.
     */
    @Override
    public String getLanguage() {
        // Falls back to the first entry of LanguageConfig.languageCodes when no language has been
        // stored.
        return AppPreferences.getLanguage(appContext, LanguageConfig.languageCodes[0]);
    }

    @Override
    public String resolveLocalizedString(String language) {
        // Returns the argument unchanged.
        return language;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Applies the chosen language to the context handed out and to the date formats.
     */
    public void updateContextLocale() {
        // Call after saving a new language preference: the handed-out context and the date formats
        // follow it, while cached texts stay until clearLanguageSpecificData drops them.
        context = LocaleHelper.overrideLanguage(appContext);
        dateFormatter.resetFormatters(LanguageConfig.timeZone, getLanguage());
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    // ------------------------------------------------------------------------
    // Helpers handed out through the hooks
    // ------------------------------------------------------------------------

    @Override
    public DateFormatter getDateFormats() {
        // getDateFormats, getDateFormatter and getDateHelper all return the one DateFormatter, so
        // resetting it in updateContextLocale affects every caller.
        return dateFormatter;
    }

    public DateFormatter getDateFormatter() {
        return dateFormatter;
    }

    @Override
    public DateFormats getDateHelper() {
        return dateFormatter;
    }

    @Override
    public ErrorMessages getErrorMessages() {
        return errorMessages;
    }

    @Override
    public TextFormatter getTextFormatter() {
        return textFormatter;
    }

    @Override
    public TicketQrSizer getViewMetrics() {
        return viewMetrics;
    }

    @Override
    public ActivityHighlighter getHighlighter() {
        return highlighter;
    }

    public ShowJsonCodec getDataStore() {
        return dataStore;
    }

    @Override
    public LoyaltyMembershipSelector getLoyaltyMembershipSelector() {
        return loyaltyMembershipSelector;
    }

    @Override
    public AppLinkHandler getAppLinkHandler() {
        return appLinker;
    }

    @Override
    public ThumbnailProvider createPresenterFactory() {
        return thumbnailProvider;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public PriceFormatter getPriceFormatter() {
        return priceFormatter;
    }

    @Override
    public int getDecimalScale() {
        // Two fraction digits; formatPrice passes this as the maximum, so an amount of 7.5 goes to
        // the formatter with at most 2 digits.
        return 2;
    }

    @Override
    public StringResolver getStringResolver() {
        // An unbound method reference: the resolver takes the Context and the resource id and
        // calls getString on that context.
        return Context::getString;
    }

    @Override
    public BigDecimal getAmount() {
        return CinemaConstants.DEFAULT_AMOUNT;
    }

    /**
     * The plural naming a voucher of the type.
     */
    @Override
    public int resolveIndex(int index) {
        // Maps the index to a plural resource id through CinemaDisplayUtils.
        return CinemaDisplayUtils.getGiftPluralResId(index);
    }

    public BackgroundWorkManager getBackgroundWorkManager() {
        return backgroundWorkManager;
    }

    public VoucherExpirationAlarms getAccountStatusHandler() {
        return voucherExpirationAlarms;
    }

    @Override
    public ListStore getListStore() {
        // A new object on each call, but all four methods read and write AppPreferences, so every
        // instance sees the same lists.
        return new ListStore() {
            @Override
            public ArrayList<String> getKnownVouchers() {
                return AppPreferences.getNewVouchers(appContext);
            }

            @Override
            public void setKnownVouchers(ArrayList<String> vouchers) {
                AppPreferences.saveNewVouchers(appContext, vouchers);
            }

            @Override
            public ArrayList<String> getVoucherAlarmIds() {
                return AppPreferences.getPendingVoucherAlarms(appContext);
            }

            @Override
            public void setVoucherAlarmIds(ArrayList<String> alarmIds) {
                AppPreferences.savePendingVoucherAlarms(appContext, alarmIds);
            }
        };
    }

    /**
     * Shows and hides the voucher notifications.
     */
    @Override
    public LoadingListener getLoadingListener() {
        // Each method forwards to NotificationHelper with the application context; nothing is kept
        // in the object.
        return new LoadingListener() {
            @Override
            public void show(int voucherCount) {
                NotificationHelper.showNewVouchersNotification(appContext, voucherCount);
            }

            @Override
            public void hide() {
                NotificationHelper.cancelNewVouchersNotification(appContext);
            }

            @Override
            public void showExpiringVoucherNotification() {
                NotificationHelper.showVoucherExpiryNotification(appContext);
            }

            @Override
            public void hideExpiringVoucherNotification() {
                NotificationHelper.cancelVoucherReminder(appContext);
            }
        };
    }

    @Override
    public TimeSource getTimeSource() {
        // elapsedRealtime counts from boot and keeps counting during sleep, so it suits intervals;
        // now gives the wall-clock time for calendar checks.
        return new TimeSource() {
            @Override
            public long elapsedRealtime() {
                return SystemClock.elapsedRealtime();
            }

            @Override
            public Calendar now() {
                return Calendar.getInstance();
            }
        };
    }

    @Override
    public AlarmScheduler getAlarmScheduler() {
        // Delegates scheduling to AppUtils.setExactAlarm.
        return AppUtils::setExactAlarm;
    }

    // ------------------------------------------------------------------------
    // Errors
    // ------------------------------------------------------------------------

    /**
     * Posts the failure on the bus, where it is matched to its request by tag.
     */
    @Override
    public void showError(ErrorResponse errorResponse) {
        // showError and onRequestFailed both post the ErrorResponse unchanged; the subscriber for
        // the matching tag decides how to show it.
        post(errorResponse);
    }

    @Override
    public void onRequestFailed(ErrorResponse errorResponse) {
        post(errorResponse);
    }

    /**
     * Both overloads use the ErrorMessageBuilder created with this manager: one for a server error
     * response, the other for a network error.
     */
    public String formatErrorResponse(Context context, String message, ErrorResponse errorResponse) {
        return errorMessages.forErrorResponse(context, message, errorResponse);
    }

    public String formatRetrofitError(Context context, String message, RetrofitError error) {
        return errorMessages.forNetworkError(context, message, error);
    }

    /**
     * The formatting methods down to formatThrowable use the same ErrorMessageFormatter call.
     */
    public String getErrorMessage(String message, IOException error) {
        return textFormatter.formatError(message, error);
    }

    @Override
    public String formatError(String message, Throwable error) {
        return textFormatter.formatError(message, error);
    }

    @Override
    public String formatThrowable(String message, Throwable error) {
        return textFormatter.formatError(message, error);
    }

    @Override
    public String formatErrorDetails(String message, Throwable error) {
        // A null error passes null details instead of failing on toString.
        return textFormatter.formatMessage(message, error != null ? error.toString() : null);
    }

    // ------------------------------------------------------------------------
    // Session and customer
    // ------------------------------------------------------------------------

    /**
     * Logged in to Markus: a session token is stored.
     */
    @Override
    public boolean isLoggedIn() {
        // TextUtils.isEmpty treats null and the empty string alike, so a token cleared by
        // onLoggedOut counts as logged out.
        return !TextUtils.isEmpty(AppPreferences.getSessionToken(appContext));
    }

    /**
     * A customer is logged in once the Magento session is stored as well.
     */
    @Override
    public boolean hasCustomer() {
        // Requires the Markus token and the stored Magento session object; hasMagentoSession
        // checks only the Magento access token.
        return isLoggedIn() && AppPreferences.getSessionUser(appContext) != null;
    }

    @Override
    public boolean hasMagentoSession() {
        return !TextUtils.isEmpty(AppPreferences.getSessionTokenMagento(appContext));
    }

    @Override
    public String getSessionToken() {
        return AppPreferences.getSessionToken(appContext);
    }

    /**
     * The GUID of the logged in Markus user, or null.
     */
    @Override
    public String getMarkusUserGuid() {
        // Reads the stored Markus user twice; null when no user is stored, for example after
        // onLoggedOut cleared it.
        return AppPreferences.getSessionUserMarkus(appContext) != null ? AppPreferences.getSessionUserMarkus(appContext).getGUID() : null;
    }

    public void addSessionListener(HomeCheck listener) {
        // Not synchronised; onLoggedOut iterates a copy, so a listener may remove itself while
        // being notified.
        sessionListeners.add(listener);
    }

    public void removeSessionListener(HomeCheck listener) {
        // ArrayList.remove drops only the first occurrence of the listener.
        sessionListeners.remove(listener);
    }

    /**
     * Checks the session with both backends; unless forced, only until it has been confirmed once.
     */
    @Override
    public void setLoading(boolean force) {
        // Nothing happens while logged out. Right after start sessionChecked is false, so the
        // first call checks; once a check or login succeeds, only force=true checks again.
        if (isLoggedIn() && (force || !sessionChecked)) {
            new SessionRequests().refreshSession(this, TAG_SESSION_CHECK);
        }
    }

    /**
     * Logs in to Markus and then Magento.
     */
    public void requestAccountData(String username, String password, String tag) {
        // Markus, then Magento, as the request class orders it; the result returns through
        // saveMarkusSession, saveMagentoSession and onLoginSuccess, or as an ErrorResponse with
        // the tag.
        new SessionRequests().updateRequest(this, username, password, tag);
    }

    /**
     * Logs out of both backends.
     */
    public void requestAccountInfo(String tag) {
        new SessionRequests().logout(this, tag);
    }

    @Override
    public void saveMarkusSession(MarkusSession session, String email, int loginType) {
        // The email becomes the last successful login name, which getUserKey returns as the cache
        // key prefix, so tickets and other cached data are then keyed by this user.
        AppPreferences.setSessionToken(appContext, session.getAuthenticationKey());
        AppPreferences.setSessionUserMarkus(appContext, session.getUser());
        AppPreferences.setLastSuccessfulLoginUsername(appContext, email);
        AppPreferences.setLoginType(appContext, loginType);
    }

    @Override
    public void saveMagentoSession(SessionMagento session) {
        // The whole session is stored for hasCustomer, and its access token is stored on its own
        // for MagentoTokens to send.
        AppPreferences.setSessionUser(appContext, session);
        AppPreferences.setSessionTokenMagento(appContext, session.getAccessToken());
    }

    @Override
    public void saveSessionMagento(SessionMagento session) {
        // Same as saveMagentoSession.
        saveMagentoSession(session);
    }

    @Override
    public void onLoginSuccess(MarkusSession markusSession, SessionMagento sessionMagento, String tag) {
        log.info("onLoginSuccess");
        // Marks the session as confirmed so setLoading skips the next check unless forced.
        sessionChecked = true;
        // the customer's tickets replace the guest's
        myTickets = null;
        updateTicketsIfNeeded(false);
        SessionResp resp = new SessionResp(true, markusSession, sessionMagento, tag);
        // Marks the response as a login rather than a session check, which carries the same
        // SessionResp type.
        resp.setIsLogInEvent(true);
        post(resp);
    }

    @Override
    public void saveSession(MarkusSession markusSession, SessionMagento sessionMagento, String tag) {
        // Same as onLoginSuccess.
        onLoginSuccess(markusSession, sessionMagento, tag);
    }

    @Override
    public void onSessionChecked(MarkusSession markusSession, CustomerMagento customer, String tag) {
        log.info("onSessionChecked");
        sessionChecked = true;
        // The response carries the Magento session stored in the preferences, not the customer
        // passed in.
        post(new SessionResp(true, markusSession, AppPreferences.getSessionUser(appContext), tag));
    }

    @Override
    public void saveCustomer(MarkusSession markusSession, CustomerMagento customer, String tag) {
        // Same as onSessionChecked.
        onSessionChecked(markusSession, customer, tag);
    }

    /**
     * Drops the session and the customer's data. When the session was invalidated rather than
     * ended by the user, the session listeners are told.
     */
    @Override
    public void onLoggedOut(String tag, boolean invalidated) {
        log.info("onLoggedOut, invalidated: " + invalidated);
        // All four session values are cleared before anything else, so isLoggedIn, hasCustomer and
        // hasMagentoSession are false by the time the ticket reload and the response below run,
        // and MarkusTokens then returns no session token.
        AppPreferences.setSessionToken(appContext, null);
        AppPreferences.setSessionUserMarkus(appContext, null);
        AppPreferences.setSessionUser(appContext, null);
        AppPreferences.setSessionTokenMagento(appContext, null);
        // Lets the next login or setLoading after a new login check the session again.
        sessionChecked = false;
        // the device's tickets replace the customer's
        myTickets = null;
        updateTicketsIfNeeded(false);
        // Customer-only data is dropped, so hasDiscountsData, isProfileFresh and hasLoyaltyStatus
        // report false until loaded again.
        discountsData = null;
        profile = null;
        loyaltyStatus = null;
        // The voucher alarm and voucher notifier helpers are told of the logout before the
        // response goes out.
        voucherExpirationAlarms.onLoadFinished();
        voucherExpirationAlarms.onLoadFailed();
        voucherReceivedNotifier.onRefresh();
        voucherReceivedNotifier.onReset();
        post(new SessionResp(false, null, null, tag));
        if (invalidated) {
            // The list is copied before iterating, so a listener that removes itself does not
            // break the loop.
            for (HomeCheck listener : new ArrayList<>(sessionListeners)) {
                listener.isReady();
            }
        }
    }

    // ------------------------------------------------------------------------
    // Loyalty
    // ------------------------------------------------------------------------

    /**
     * Loads the loyalty memberships; the result comes as LoyaltyProgramMembershipsResp.
     */
    @Override
    public void requestLoyaltyMemberships(String tag) {
        // Delegates to the requester created with this manager, passing the tag on.
        loyaltyStatusRequester.onAccountSaved(tag);
    }

    /**
     * Loads the loyalty status; the result comes as LoyaltyStatusResp. Errors are shown only when
     * showErrors is set.
     */
    @Override
    public void requestLoyaltyStatus(String tag, boolean showErrors) {
        loyaltyStatusRequester.onAccountUpdated(tag, showErrors);
    }

    /**
     * True when the loyalty status is loaded.
     */
    @Override
    public boolean hasLoyaltyStatus(boolean flag) {
        // The flag is not read; the result depends only on whether a status is held, which logout
        // and clearLanguageSpecificData reset.
        return loyaltyStatus != null;
    }

    @Override
    public void showLoyaltyStatus(LoyaltyStatus loyaltyStatus) {
        // Sorted and tagged with the current date formats before it is stored, so the voucher
        // helpers and later readers get the processed status.
        loyaltyStatus.sortAndTagBaseLoyaltyTypes(dateFormatter);
        this.loyaltyStatus = loyaltyStatus;
        voucherReceivedNotifier.onStatusChanged(loyaltyStatus);
        voucherExpirationAlarms.onLoyaltyLoaded(loyaltyStatus);
    }

    // ------------------------------------------------------------------------
    // Schedule, events and film prints
    // ------------------------------------------------------------------------

    public void requestBaseData(String tag, HomeLoader.RequestMode requestMode) {
        // The area chosen in the dropdown is stored in the preferences.
        areaId = AppPreferences.getLastTheatreAreaId(appContext);
        // Uses the language code and the area id just read, so the loaded schedule matches the
        // current choice.
        new HomeLoader().start(this, markusApi, apolloApi, storage, getLocaleKey(), areaId, tag, requestMode);
    }

    public void updateBaseDataIfNeeded(boolean force) {
        // Without force it loads only when no schedule is held; for example after
        // clearLanguageSpecificData, a call with force=false loads again.
        if (force || !hasEventsData()) {
            requestBaseData(TAG_BASE_DATA_BACKGROUND_UPDATE, HomeLoader.RequestMode.REQUEST_ALL);
        }
    }

    /**
     * Loads the coming soon film list; HomeLoader calls it with its own tag, while the list is
     * reported under the coming soon tag.
     */
    public void requestComingSoon(String baseDataTag) {
        // Uses the area held at call time; the result returns through onFilmListLoaded.
        new FilmListLoader().start(this, markusApi, storage, getLocaleKey(), areaId, TAG_COMING_SOON);
    }

    public void setAreaData(long areaId, ArrayList<TheatreArea> areas, ArrayList<AreaChoice> areaChoices) {
        // Keeps the area list so notifyEventsData can put it into the next schedule response.
        this.areaId = areaId;
        this.areas = areas;
        this.areaChoices = areaChoices;
    }

    public void notifyEventsData(long areaId, ArrayList<Event> events, ArrayList<Show> shows, ArrayList<FilmPrint> filmPrints,
                                 ArrayList<FilmPrint> scheduleFilmPrints, ArrayList<MarkusNewsArticle> news, ArrayList<Calendar> scheduleDates,
                                 boolean seatInfoMissing, boolean fromCache, String tag) {
        log.info("notifyEventsData, areaId: " + areaId + ", seatInfoMissing: " + seatInfoMissing);
        // Replaces the held schedule before posting, so produceEventsData hands the same response
        // to screens subscribing later.
        eventsData = new ScheduleEventDataResp(areaId, areas, areaChoices, events, shows, filmPrints, scheduleFilmPrints, news, scheduleDates, fromCache, tag);
        post(eventsData);
    }

    public void onFilmListLoaded(long areaId, ArrayList<Event> events, ArrayList<Show> shows, ArrayList<FilmPrint> filmPrints, boolean fromCache, String tag) {
        // Kept for produceFilmPrintsData and hasFilmPrintsData, then posted.
        filmPrintsData = new MoviesEventDataResp(areaId, events, shows, filmPrints, fromCache, tag);
        post(filmPrintsData);
    }

    /**
     * A page that subscribes after the data came gets the latest data at once.
     */
    @Produce
    public ScheduleEventDataResp produceEventsData() {
        // Otto posts nothing for a producer that returns null, so before the first load or after
        // clearLanguageSpecificData a new subscriber simply gets no schedule.
        return eventsData;
    }

    @Produce
    public MoviesEventDataResp produceFilmPrintsData() {
        return filmPrintsData;
    }

    public boolean hasEventsData() {
        return eventsData != null;
    }

    public boolean hasFilmPrintsData() {
        return filmPrintsData != null;
    }

    public long getAreaId() {
        return areaId;
    }

    public String getSelectedAreaName() {
        // Linear search by area id; returns null when the choices are not loaded or none matches
        // the current id.
        if (areaChoices != null) {
            for (AreaChoice choice : areaChoices) {
                if (choice.getArea().getID() == areaId) {
                    return choice.getName();
                }
            }
        }
        return null;
    }

    /**
     * Drops the data whose texts depend on the language, so it is loaded again.
     */
    public void clearLanguageSpecificData() {
        // Tickets, discounts and profile stay, since they are reloaded on their own paths; each
        // dropped value makes its has or is check false so the next update loads it again.
        eventsData = null;
        filmPrintsData = null;
        addressData = null;
        locations = null;
        loyaltyStatus = null;
    }

    // ------------------------------------------------------------------------
    // Shows and ticket sales
    // ------------------------------------------------------------------------

    public void requestShow(long showId, String include, final String tag) {
        // The callback gets the tag and this manager as tracker, so cancelCallback with the same
        // tag drops the result.
        markusApi.getShow(showId, include).enqueue(new CancelableApiCallback<Show>(tag, this) {
            @Override
            public void handleResponse(Show show, Response response) {
                notifyShowResponse(show, tag);
            }

            @Override
            public void handleError(RetrofitError error) {
                // A failed call reaches the screen as an ErrorResponse with the same tag instead
                // of a ShowResp.
                showError(new ErrorResponse(tag, error));
            }
        });
    }

    public void notifyShowResponse(Show show, String tag) {
        post(new ShowResp(show, tag));
    }

    /**
     * Loads the show's sections and their prices.
     */
    public void requestLocalizedData(long showId, String tag) {
        // The result returns through notifyShowPreSales as one ShowPreSalesResp.
        new ShowLayoutRequest().start(this, markusApi, showId, tag);
    }

    public void notifyShowPreSales(long showId, LinkedHashMap<LayoutSection, ArrayList<ShowPrice>> pricesBySection, SeatAvailability seatAvailability,
                                   ShowSalesInfo salesInfo, String tag) {
        // The LinkedHashMap keeps the sections in the order they were put in.
        post(new ShowPreSalesResp(showId, pricesBySection, seatAvailability, salesInfo, tag));
    }

    /**
     * Creates a shopping cart.
     */
    public void requestCreateShoppingCart(ShoppingCartAddItems items, String include, String cartType, String tag) {
        // The request class reports back through notifyCreateShoppingCart, deleteShoppingCart
        // through notifyDeleteShoppingCart.
        new CreateShoppingCartRequest().start(this, items, include, cartType, tag);
    }

    public void notifyCreateShoppingCart(CreateShoppingCartResp resp) {
        post(resp);
    }

    public void deleteShoppingCart(String shoppingCartGuid, String tag) {
        new DeleteShoppingCartRequest().start(this, shoppingCartGuid, tag);
    }

    public void notifyDeleteShoppingCart(DeleteShoppingCartResp resp) {
        post(resp);
    }

    /**
     * Loads the seat image: the base layer (cached) with the cart's seats drawn over it.
     */
    public void requestScheduleData(String shoppingCartGuid, long showId, long sectionId, int width, int height, String tag) {
        // The same call as requestSeatImage, with both coordinates set to Integer.MIN_VALUE
        // instead of a tapped point.
        SeatImageCache.getInstance(appContext).requestSeatImage(shoppingCartGuid, showId, sectionId, width, height, Integer.MIN_VALUE, Integer.MIN_VALUE, tag);
    }

    /**
     * Moves the cart's seats to the tapped point and loads the seat image again.
     */
    public void requestSeatImage(String shoppingCartGuid, long showId, long sectionId, int width, int height, int x, int y, String tag) {
        // The result comes back through notifySeatsImageData as a SeatsImageResp.
        SeatImageCache.getInstance(appContext).requestSeatImage(shoppingCartGuid, showId, sectionId, width, height, x, y, tag);
    }

    /**
     * Caches the base layer of the seat image before a cart exists.
     */
    public void preCacheSeatImage(String shoppingCartGuid, long showId, long sectionId, int width, int height, String tag) {
        // Uses the same SeatImageCache singleton as the two calls above, so a later request for
        // the same show and section can use what this caches.
        SeatImageCache.getInstance(appContext).preCacheSeatImage(shoppingCartGuid, showId, sectionId, width, height, tag);
    }

    public void notifySeatsImageData(SeatsImageResp resp) {
        post(resp);
    }

    // ------------------------------------------------------------------------
    // Shopping cart and payment
    // ------------------------------------------------------------------------

    public void requestShoppingCart(String shoppingCartGuid, String include, final String tag) {
        // Like requestShow: cancellable by tag, with failures posted as an ErrorResponse under the
        // same tag.
        markusApi.getShoppingCart(shoppingCartGuid, include).enqueue(new CancelableApiCallback<ShoppingCart>(tag, this) {
            @Override
            public void handleResponse(ShoppingCart shoppingCart, Response response) {
                post(new GetShoppingCartResp(shoppingCart, tag));
            }

            @Override
            public void handleError(RetrofitError error) {
                showError(new ErrorResponse(tag, error));
            }
        });
    }

    /**
     * Deletes a ticket line from the cart.
     */
    public void updateProfileSettings(String shoppingCartGuid, long lineId, String tag) {
        // The result comes back through the notifyDeleteShoppingCart overload that takes a
        // DeleteShoppingCartLineResp.
        new ShoppingCartLineRequest().removeLine(this, shoppingCartGuid, lineId, tag);
    }

    /**
     * Java picks this overload or the cart one by the argument type, so the line and whole-cart
     * deletions post different response types.
     */
    public void notifyDeleteShoppingCart(DeleteShoppingCartLineResp resp) {
        post(resp);
    }

    /**
     * Adds discounts or vouchers to the cart as payments.
     */
    public void requestAddPayment(String shoppingCartGuid, ArrayList<ShoppingCartAddPaymentItem> paymentItems, String tag) {
        // Results return through notifyAddShoppingCartPayment with the cart as it stands after the
        // payment.
        new AddPaymentRequest().startSimplePayment(this, markusApi, shoppingCartGuid, paymentItems, tag);
    }

    public void notifyAddShoppingCartPayment(AddShoppingCartPaymentResponse response, ShoppingCart shoppingCart, String tag) {
        post(new AddShoppingCartSimplePaymentResp(response, shoppingCart, tag));
    }

    /**
     * Removes a payment from the cart.
     */
    public void requestPurchaseBegin(String shoppingCartGuid, long paymentId, String tag) {
        // Goes through startPayment with a payment id; the result returns through
        // notifyRemoveShoppingCart.
        new AddPaymentRequest().startPayment(this, markusApi, shoppingCartGuid, paymentId, tag);
    }

    public void notifyRemoveShoppingCart(long paymentId, ShoppingCart shoppingCart, String tag) {
        post(new RemoveShoppingCartSimplePaymentResp(paymentId, shoppingCart, tag));
    }

    /**
     * Loads the payment gateways, confirming the email first when no customer is logged in.
     */
    public void requestRegistration(String shoppingCartGuid, String email, String tag) {
        // Gets the application context as well as the manager; the result returns through
        // notifyPaymentGateways.
        new PaymentGatewayLoader(appContext).start(this, shoppingCartGuid, email, tag);
    }

    public void notifyPaymentGateways(GetPaymentGatewaysResp resp) {
        post(resp);
    }

    /**
     * Sells a cart that is paid in full by discounts.
     */
    public void requestCardPayment(String shoppingCartGuid, String email, String tag) {
        // Results return through notifySellWithSimplePayment as a SellWithSimplePaymentResp.
        new PurchaseSubmitRequest().start(markusApi, this, shoppingCartGuid, email, tag);
    }

    public void notifySellWithSimplePayment(TransactionCommitResult result, PurchaseConfirmation confirmation, String tag) {
        post(new SellWithSimplePaymentResp(result, confirmation, tag));
    }

    /**
     * Begins the payment of the amount.
     */
    public void requestSimplePayment(String shoppingCartGuid, BigDecimal amount, String tag) {
        // The result returns through notifyBeginPayment.
        new PaymentStarter(appContext).start(this, shoppingCartGuid, amount, tag);
    }

    public void notifyBeginPayment(BeginPaymentResp resp) {
        post(resp);
    }

    public void requestShoppingCartStatus(final String shoppingCartGuid, final String tag) {
        // The guid is captured and put into the response, so a subscriber can match the status to
        // its cart as well as its tag.
        markusApi.getShoppingCartStatusInfo(shoppingCartGuid).enqueue(new CancelableApiCallback<ShoppingCartStatusInfo>(tag, this) {
            @Override
            public void handleResponse(ShoppingCartStatusInfo statusInfo, Response response) {
                notifyShoppingCartStatus(new ShoppingCartStatusInfoResp(shoppingCartGuid, statusInfo, tag));
            }

            @Override
            public void handleError(RetrofitError error) {
                showError(new ErrorResponse(tag, error));
            }
        });
    }

    public void notifyShoppingCartStatus(ShoppingCartStatusInfoResp resp) {
        post(resp);
    }

    /**
     * Polls the cart status while the payment is pending, for at most interval milliseconds.
     */
    public void saveCustomerSession(String shoppingCartGuid, long interval, String tag) {
        // Uses the ShoppingCartPoller singleton; removeSavedSession stops the poll started under
        // the same tag.
        ShoppingCartPoller.getInstance(appContext).startPoll(shoppingCartGuid, interval, tag);
    }

    public void removeSavedSession(String tag) {
        ShoppingCartPoller.getInstance(appContext).stopPoll(tag);
    }

    /**
     * Verifies the payment and finds the bought tickets.
     */
    public void requestShowsForArea(String shoppingCartGuid, String tag) {
        // Passes the held schedule's events, or null when no schedule is loaded, for matching the
        // bought tickets.
        new PaymentVerifier(appContext).start(this, shoppingCartGuid, eventsData != null ? eventsData.getEvents() : null, tag);
    }

    public void notifyVerifyPayment(VerifyPaymentResp resp) {
        post(resp);
    }

    // ------------------------------------------------------------------------
    // Tickets
    // ------------------------------------------------------------------------

    /**
     * Loads the user's tickets; refresh bypasses the server-side cache.
     */
    public void requestTicketData(boolean refresh, String tag) {
        // Each call passes the manager, client, storage and cache prefix to the shared
        // TicketStore, which reports through notifyMyTicketsData.
        TicketStore.getInstance(appContext).init(appContext, this, markusApi, storage, TICKETS_CACHE_PREFIX, refresh, tag);
    }

    public void updateTicketsIfNeeded(boolean force) {
        // force both skips the loaded check and asks TicketStore to refresh: force=false with
        // tickets held does nothing, while force=true calls requestTicketData(true,
        // TAG_TICKET_DATA_BACKGROUND_UPDATE).
        if (force || !hasMyTicketsData()) {
            requestTicketData(force, TAG_TICKET_DATA_BACKGROUND_UPDATE);
        }
    }

    /**
     * Keeps the tickets, sets up the reminder alarms for them and posts them.
     */
    public void notifyMyTicketsData(ArrayList<Show> shows, boolean fromCache, boolean loggedInAtStart, String tag) {
        // Kept before posting, so hasShow, hasMyTicketsData and produceMyTickets reflect the new
        // list by the time subscribers react.
        myTickets = shows;
        // Reminder setup follows each ticket load, cached or fresh.
        NotificationHelper.getInstance(appContext).setupTicketNotifications(shows);
        myTicketsResponse = new MyTicketsResponse(shows, fromCache, tag);
        post(myTicketsResponse);
    }

    /**
     * A screen that subscribes after the tickets have loaded gets the last ticket data at once.
     */
    @Produce
    public MyTicketsResponse produceMyTickets() {
        // Checks myTickets rather than the held response, because login and logout clear only
        // myTickets; a late subscriber then gets nothing instead of the previous user's tickets.
        return myTickets != null ? myTicketsResponse : null;
    }

    public boolean hasMyTicketsData() {
        return myTickets != null;
    }

    public boolean hasShow(long showId) {
        // Linear search by show id; false when no tickets are loaded.
        if (myTickets != null) {
            for (Show show : myTickets) {
                if (show.getID() == showId) {
                    return true;
                }
            }
        }
        return false;
    }

    // ------------------------------------------------------------------------
    // Discounts
    // ------------------------------------------------------------------------

    /**
     * Loads the user's gift certificates and vouchers.
     */
    public void requestConfig(String tag) {
        // Results return through onGiftCertificatesLoaded.
        new GiftVoucherLoader(appContext).start(this, markusApi, tag);
    }

    public void onGiftCertificatesLoaded(ArrayList<GiftCertificate> giftCertificates, ArrayList<Voucher> vouchers, String tag) {
        // Kept so hasDiscountsData reports true until logout clears it.
        discountsData = new MyDiscountsResp(giftCertificates, vouchers, tag);
        post(discountsData);
    }

    public boolean hasDiscountsData() {
        return discountsData != null;
    }

    // ------------------------------------------------------------------------
    // Customer account
    // ------------------------------------------------------------------------

    public void createCustomer(CustomerCreateInput input, String tag) {
        // The manager is passed to the registrar and again to the call; the result returns through
        // showCustomerCreated.
        new CustomerRegistrar(this).createCustomer(input, this, tag);
    }

    @Override
    public void showCustomerCreated(CustomerCreateResp resp) {
        post(resp);
    }

    /**
     * Loads the countries for the address forms; the result comes as AddressDataResp and also
     * goes to the callback, if one is given.
     */
    public void requestAddressData(final ProfileCallback callback) {
        // The address data is posted under the shared countries tag whatever the caller, and is
        // also handed to the given callback if there is one.
        new CountryLoader(this).loadCountries(TAG_REQUEST_GET_COUNTRIES, this, new ProfileCallback() {
            @Override
            public void onAddressLoaded(AddressData data) {
                // Stored before posting, so hasAddressData and setShowResolver see the data when
                // subscribers react.
                addressData = data;
                post(new AddressDataResp(data, TAG_REQUEST_GET_COUNTRIES));
                if (callback != null) {
                    callback.onAddressLoaded(data);
                }
            }

            @Override
            public void onError(RetrofitError error) {
                // Failures are posted as an ErrorResponse under the countries tag as well as
                // passed to the callback.
                showError(new ErrorResponse(TAG_REQUEST_GET_COUNTRIES, error));
                if (callback != null) {
                    callback.onError(error);
                }
            }
        });
    }

    public boolean hasAddressData() {
        return addressData != null;
    }

    /**
     * Hands the address data to the callback, loading it first when it is not held yet.
     */
    @Override
    public void setShowResolver(ProfileCallback callback) {
        // With data held, the callback runs at once on the caller's thread; otherwise it runs when
        // the load finishes or fails.
        if (addressData != null) {
            callback.onAddressLoaded(addressData);
        } else {
            requestAddressData(callback);
        }
    }

    @Override
    public void setProfileCallback(ProfileCallback callback) {
        // Same as setShowResolver.
        setShowResolver(callback);
    }

    /**
     * Loads the profile and the address data for editing.
     */
    public void requestProfilePreEditData(String tag) {
        // Results return through showProfile as a ProfilePreEditResp.
        new PaymentFacade().startSession(this, storage, tag);
    }

    /**
     * Saves the edited profile and loads it again.
     */
    public void requestProfileUpdate(UserProfile profile, String tag) {
        // The result also returns through showProfile.
        new PaymentFacade().startSessionWithProfile(this, storage, profile, tag);
    }

    @Override
    public void showProfile(AddressData addressData, UserProfile profile, String tag) {
        // Both values are kept before posting; the address data also serves later setShowResolver
        // calls.
        this.addressData = addressData;
        this.profile = profile;
        post(new ProfilePreEditResp(addressData, profile, tag));
    }

    public boolean isProfileFresh(boolean flag) {
        // The flag is not read; only whether a profile is held counts.
        return profile != null;
    }

    // ------------------------------------------------------------------------
    // Shop and cinema locations
    // ------------------------------------------------------------------------

    public void requestContent(String tag) {
        // The result returns through onLocationsLoaded.
        new LocationLoader(this).loadLocations(tag);
    }

    @Override
    public void onLocationsLoaded(String tag, Locations locations) {
        this.locations = locations;
        // The response is kept for produceLocations, and the raw locations mark the data as
        // loaded.
        locationsResp = new StoreAndCinemaLocationsResp(locations, tag);
        post(locationsResp);
    }

    /** The shops page subscribes only once its view is laid out, which may be after its locations arrived. */
    @Produce
    public StoreAndCinemaLocationsResp produceLocations() {
        // Returns null after clearLanguageSpecificData cleared the locations, so Otto gives a late
        // subscriber nothing rather than texts in the previous language.
        return locations != null ? locationsResp : null;
    }

    @Override
    public void showLocations(String tag, Locations locations) {
        // Same as onLocationsLoaded.
        onLocationsLoaded(tag, locations);
    }

    public boolean isLocationsFresh(boolean flag) {
        return locations != null;
    }

    // ------------------------------------------------------------------------
    // YouTube
    // ------------------------------------------------------------------------

    /**
     * Loads the video's details (its duration) from the YouTube Data API.
     */
    public void requestYoutubeVideoInfo(final String videoId, final String tag) {
        // Asks only for the contentDetails part, with the YouTube key; success posts a
        // YoutubeVideoInfoResp, failure an ErrorResponse, both with the tag.
        youtubeApi.getVideoInfo(videoId, "contentDetails", YOUTUBE_API_KEY).enqueue(new ApiCallback<YoutubeVideoInfoV3>() {
            @Override
            public void onSuccess(YoutubeVideoInfoV3 info, Response<YoutubeVideoInfoV3> response) {
                post(new YoutubeVideoInfoResp(videoId, info, tag));
            }

            @Override
            public void onError(RetrofitError error) {
                showError(new ErrorResponse(tag, error));
            }
        });
    }

    /**
     * Loads the DASH manifest URL the video is played inline from.
     */
    public void requestYoutubeDashUrl(final String videoId, final String tag) {
        videoInfoApi.getVideoInfo(videoId).enqueue(new ApiCallback<String>() {
            @Override
            public void onSuccess(String info, Response<String> response) {
                // The raw reply is URL-decoded fully before AppUtils pulls the DASH URL out of it.
                post(new YoutubeDashUrlResp(tag, videoId, AppUtils.parseYoutubeDashUrl(AppUtils.urlDecodeFully(info))));
            }

            @Override
            public void onError(RetrofitError error) {
                showError(new ErrorResponse(tag, error));
            }
        });
    }

    // ------------------------------------------------------------------------
    // Values the API clients read on every request
    // ------------------------------------------------------------------------

    /**
     * Markus: the API key always, the session token once logged in.
     */
    private class MarkusTokens implements TokenProvider {
        @Override
        public String getSessionToken() {
            // Read from the preferences on each call, so a login or logout affects the next
            // request without rebuilding the client.
            return AppPreferences.getSessionToken(appContext);
        }

        @Override
        public String getNoSessionToken() {
            // The same key is returned regardless of login state.
            return MARKUS_API_KEY;
        }
    }

    /**
     * Magento: the customer's access token once logged in.
     */
    private class MagentoTokens implements TokenProvider {
        @Override
        public String getSessionToken() {
            // Null or empty until saveMagentoSession stores the access token, and cleared again by
            // onLoggedOut.
            return AppPreferences.getSessionTokenMagento(appContext);
        }

        @Override
        public String getNoSessionToken() {
            // Magento has no value to send without a session.
            return null;
        }
    }

    private static class AppType implements ApplicationTypeProvider {
        @Override
        public String getApplicationType() {
            return APPLICATION_TYPE;
        }
    }

    /**
     * Prices in euros, formatted with the app's number formats.
     */
    private class AppPriceFormatter implements PriceFormatter {
        @Override
        public boolean isWholeNumber(BigDecimal price) {
            // stripTrailingZeros drops zero fraction digits: 12.00 becomes 12 with scale 0, so
            // true; 12.50 becomes 12.5 with scale 1, so false; 1200 becomes 1.2E+3 with scale -2,
            // so true.
            return price.stripTrailingZeros().scale() <= 0;
        }

        @Override
        public String formatPriceWithDecimals(Context context, BigDecimal amount, int currencyResId, int maxFractionDigits, RoundingMode roundingMode) {
            // The caller chooses the maximum fraction digits and rounding mode.
            return app.util.PriceFormatter.formatPriceWithSuffix(context, amount, currencyResId, maxFractionDigits, roundingMode);
        }

        @Override
        public String formatPrice(Context context, BigDecimal amount, int currencyResId, RoundingMode roundingMode) {
            // Same as formatPriceWithDecimals with the maximum fixed at getDecimalScale, which is
            // 2.
            return app.util.PriceFormatter.formatPriceWithSuffix(context, amount, currencyResId, getDecimalScale(), roundingMode);
        }

        @Override
        public NumberFormat getNumberFormat(Locale locale) {
            // The number format and rounding mode come from app.util.PriceFormatter's defaults.
            return app.util.PriceFormatter.getDefaultNumberFormat(locale);
        }

        @Override
        public RoundingMode getRoundingMode() {
            return app.util.PriceFormatter.DEFAULT_ROUNDING_MODE;
        }
    }

    private class AppDeviceInfo implements DeviceInfo {
        @Override
        public String getOsVersion() {
            // The Android release string, not the API level.
            return Build.VERSION.RELEASE;
        }

        @Override
        public String getDeviceId() {
            // Settings.Secure.ANDROID_ID, read through the application context's content resolver.
            return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        @Override
        public String getLanguage3() {
            // Three-letter ISO 639 code of the default locale, for example eng for English; Java
            // throws MissingResourceException when no three-letter code exists.
            return Locale.getDefault().getISO3Language();
        }

        @Override
        public String getCountry() {
            // Country code of the default locale; empty when the locale has no country.
            return Locale.getDefault().getCountry();
        }

        @Override
        public boolean isTablet() {
            // Counts as a tablet from a smallest width of 600dp, the sw600dp threshold.
            return appContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        }

        /**
         * Returns the context with the app's language applied.
         */
        @Override
        public Context getPackageName(Context context) {
            // Applies the language through LocaleHelper, as updateContextLocale does for the
            // manager's own context.
            return LocaleHelper.overrideLanguage(context);
        }

        @Override
        public String getModel() {
            // The device model string from Build.
            return Build.MODEL;
        }
    }
}
