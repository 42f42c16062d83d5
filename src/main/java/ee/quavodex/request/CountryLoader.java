/*
 * Fetches the country list from the Magento API, converts it to AddressData and hands it to a
 * profile callback. The enqueued Retrofit call is bridged into an RxJava Single: a failure becomes
 * onError, and any response, cached or fresh, becomes onSuccess. The value is then mapped,
 * switched onto the HomeView's UI scheduler and delivered to onAddressLoaded or onError. A null
 * callback is allowed, and then the result is only logged.
 */
package ee.quavodex.request;

import android.annotation.SuppressLint;

import com.google.gson.reflect.TypeToken;

import app.storage.StorageAccess;

import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.magento.dto.MagentoCountries;
import ee.quavodex.dto.AddressData;
import ee.quavodex.home.view.HomeView;
import ee.quavodex.image.request.CachingApiCallback;
import ee.quavodex.image.request.RequestTracker;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import app.logging.Logger;
import retrofit2.Response;

public class CountryLoader
{
	private Logger log = Logger.forClass(CountryLoader.class);
	private HomeView service;

	public CountryLoader(HomeView service)
	{
		this.service = service;
	}

	private void notifyCountries(HomeView.ProfileCallback callback, AddressData data)
	{
		log.debug("requestCountryList success, data:" + data);
		if (callback != null)
		{
			callback.onAddressLoaded(data);
		}
	}

	@SuppressLint("CheckResult")
	public void loadCountries(String requestId, RequestTracker requestTracker, HomeView.ProfileCallback callback)
	{
		Single.create(new SingleOnSubscribe<MagentoCountries>()
		{
			@Override
			public void subscribe(final SingleEmitter<MagentoCountries> emitter)
			{
				// The requestId and tracker go to the caching callback. Each override calls super
				// before signalling the emitter, so the base callback's own handling always runs
				// first.
				service.getMagentoApi().getCountries().enqueue(new CachingApiCallback<MagentoCountries>(requestId, requestTracker, new StorageAccess(service.getContext()), new TypeToken<MagentoCountries>() {}.getType(), null, null)
				{
					@Override
					public void onFailure(RetrofitError error)
					{
						super.onFailure(error);
						emitter.onError(error);
					}

					@Override
					public void onResponse(MagentoCountries data, Response response, boolean fromCache)
					{
						super.onResponse(data, response, fromCache);
						emitter.onSuccess(data);
					}
				});
			}
		})
		.flatMap(data -> Single.just(AddressData.fromMagento(data)))
		.compose(service.getUiScheduler()).
		subscribe(data ->
			{
				notifyCountries(callback, data);
			},
			error ->
			{
				if (callback != null)
				{
					// The cast relies on errors reaching this point coming from the Retrofit
					// bridge above.
					callback.onError((RetrofitError) error);
				}
			});
	}
}
