/*
 * Fetches the schedule dates for one theatre area through the booking API taken from a HomeView
 * and reports the outcome to a ScheduleDatesCallback. Caching and request tracking are left to
 * CachingApiCallback, whose handlers run before the callback is told. HomeLoader uses it as the
 * first step of its schedule chain and falls back to default dates on failure.
 */
package ee.quavodex.request;

import app.storage.StorageAccess;
import app.api.apollo.ApolloApi;
import com.google.gson.reflect.TypeToken;
import app.logging.Logger;

import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.apolloweb.dto.ApolloScheduleDates;
import ee.quavodex.home.view.HomeView;
import ee.quavodex.image.request.CachingApiCallback;
import ee.quavodex.image.request.RequestTracker;
import retrofit2.Response;

 public class ScheduleDatesLoader {
  private final Logger log;
  private final ApolloApi api;

  /**
   * Receives the dates together with the raw Response and the cache flag, or receives the error.
   */
  public interface ScheduleDatesCallback {
   public void onDatesLoaded(ApolloScheduleDates apolloScheduleDates,Response rVar,final boolean fromCache);

   public void onDatesFailed(RetrofitError retrofitError);
  }

  public ScheduleDatesLoader(final HomeView view) {
   log = Logger.create(this);
   api = view.getBookingApi();
  }

  /**
   * sessionId becomes the caching callback's request tag. A null callback is allowed, in which
   * case the outcome is only logged.
   */
  public void loadScheduleDates(final String sessionId,final RequestTracker requestTracker,final StorageAccess storageAccess,final long areaId,final String languageCode,final ScheduleDatesCallback callback) {
   log.debug("requestScheduleDates, areaId: " + areaId);
   api.getScheduleDates(areaId).enqueue(new CachingApiCallback<ApolloScheduleDates>(sessionId,requestTracker,storageAccess,new TypeToken<ApolloScheduleDates>() {}.getType(),languageCode) {
    @Override
    public void onFailure(RetrofitError retrofitError) {
     super.onFailure(retrofitError);
     log.error(retrofitError,"requestScheduleDates onFailure");
     if(callback != null) {
      callback.onDatesFailed(retrofitError);
     }
    }

    @Override
    public void onResponse(ApolloScheduleDates response,Response rVar,final boolean fromCache) {
     super.onResponse(response,rVar,fromCache);
     log.debug("requestScheduleDatesForScheduleEvents onSuccess - " + response);
     log.debug("requestScheduleDates onSuccess - " + response);
     if(callback != null) {
      // The callback gets a new ApolloScheduleDates built from the response's date list, not the
      // response object itself.
      callback.onDatesLoaded(new ApolloScheduleDates(response.getDates()),rVar,fromCache);
     }
    }

   });
  }
 }
