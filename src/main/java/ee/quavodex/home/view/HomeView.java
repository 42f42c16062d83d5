/*
 * Defines what the home screen host provides to loaders and presenters: API clients, saving
 * sessions and customers, loyalty requests, and display callbacks for profile, errors, loyalty
 * status, locations and loading state. It also provides helpers for JSON, time and alarms. Because
 * it extends ApiClientProvider, SettingsProvider and ApolloConfig, one implementation supplies
 * those contracts as well.
 */
package ee.quavodex.home.view;

import app.model.apollo.ApolloConfig;
import app.loyalty.api.LoyaltyMembershipSelector;
import app.api.apollo.ApolloApi;
import app.core.network.api.common.access.ApiClientProvider;
import app.magento.api.MagentoApi;
import app.markus.api.MarkusApi;
import app.core.settings.SettingsProvider;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.base.dto.loyalty.LoyaltyStatus;
import ee.syrenor.network.api.magento.dto.CustomerMagento;
import ee.syrenor.network.api.magento.dto.Locations;
import ee.syrenor.network.api.magento.dto.SessionMagento;
import ee.syrenor.network.api.markus.dto.MarkusSession;
import ee.quavodex.applinks.api.AppLinkHandler;
import ee.quavodex.dto.AddressData;
import ee.quavodex.dto.CustomerCreateResp;
import ee.quavodex.dto.UserProfile;
import ee.quavodex.image.request.RequestTracker;
import com.google.gson.GsonBuilder;

 public interface HomeView extends ApiClientProvider,SettingsProvider,ApolloConfig {

  public boolean isLoggedIn();

  public boolean isNetworkAvailable();

  public String getSessionToken();

  public String getMarkusUserGuid();

  public MarkusApi getMarkusApi();

  /**
   * ScheduleDatesLoader reads this once in its constructor and uses it for every schedule dates
   * request it makes.
   */
  public ApolloApi getBookingApi();

  public MagentoApi getMagentoApi();

  public RequestTracker getRequestTracker();

  public AppLinkHandler getAppLinkHandler();

  public LoyaltyMembershipSelector getLoyaltyMembershipSelector();

  public LocationGroupSource getLocationSource();

  public void saveSession(MarkusSession markusSession, SessionMagento sessionMagento, final String requestKey);

  public void saveCustomer(MarkusSession markusSession, CustomerMagento customerMagento, final String requestKey);

  public void saveSessionMagento(SessionMagento sessionMagento);

  public void requestLoyaltyStatus(final String requestTag, final boolean showErrors);

  public void saveMarkusSession(MarkusSession markusSession, final String email, final int loginType);

  /**
   * Voucher lists and voucher alarm ID lists are read and replaced through the returned ListStore.
   */
  public ListStore getListStore();

  public boolean hasCustomer();

  public GsonBuilder getJsonConverter();

  public void showCustomerCreated(final CustomerCreateResp customerCreateResp);

  /**
   * Receives the result of an address load, either the AddressData or a RetrofitError, and is
   * registered through setProfileCallback.
   */
  public interface ProfileCallback {
   void onAddressLoaded(final AddressData addressData);

   void onError(final RetrofitError retrofitError);
  }

  public void showProfile(final AddressData addressData,final UserProfile userProfile,final String str);

  public void showError(final ErrorResponse errorResponse);

  public String formatError(final String str, final Throwable throwable);

  public String formatErrorDetails(final String str, final Throwable throwable);

  public void showLoyaltyStatus(final LoyaltyStatus loyaltyStatus);

  public String resolveLocalizedString(final String str);

  public LoadingListener getLoadingListener();

  public void showLocations(String requestKey, Locations locations);

  public void setProfileCallback(final ProfileCallback profileCallback);

  public void setLoading(boolean isLoading);

  public boolean hasMagentoSession();

  /**
   * Time and alarms are reached through the TimeSource and AlarmScheduler interfaces rather than
   * through platform calls on the view itself.
   */
  public TimeSource getTimeSource();

  public AlarmScheduler getAlarmScheduler();

 }
