/*
 * Loads the current user's gift certificates and then their vouchers, and reports both together. A
 * failed certificate request is not fatal: it still moves on to vouchers, with certificates left
 * null. A failed voucher request reports the certificates with null vouchers if certificates were
 * loaded, and otherwise reports onRequestFailed with the voucher error. The callback and API are
 * set by start, which must be called before either request.
 */
package ee.quavodex.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import app.markus.api.MarkusApi;
import app.storage.StorageAccess;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.markus.dto.GiftCertificate;
import ee.syrenor.network.api.markus.dto.Voucher;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.image.request.CachingApiCallback;

import app.logging.Logger;

import java.util.ArrayList;
import retrofit2.Response;

public class GiftVoucherLoader
{
	private Logger log = Logger.forInstance(this);
	/**
	 * The application context is kept so the loader does not keep an Activity alive.
	 */
	private final Context context;
	private ApolloDataManager callback;
	private MarkusApi api;
	private ArrayList<GiftCertificate> certificates;

	public GiftVoucherLoader(Context context)
	{
		this.context = context.getApplicationContext();
	}

	private void requestGiftCertificates(String requestId)
	{
		log.debug("startGetMyGiftCertificates");
		// The cache key combines the user key and the locale key, so cached certificates are kept
		// per user and per language.
		api.getGiftCertificates(true).enqueue(new CachingApiCallback<ArrayList<GiftCertificate>>(requestId, callback, new StorageAccess(context), new TypeToken<ArrayList<GiftCertificate>>() {}.getType(), callback.getUserKey() + "_" + callback.getLocaleKey(), null)
		{
			@Override
			public void onFailure(RetrofitError error)
			{
				log.warn("startGetMyGiftCertificates - onFailure");
				requestVouchers(requestId);
			}

			@Override
			public void onResponse(ArrayList<GiftCertificate> result, Response response, boolean fromCache)
			{
				log.debug("startGetMyGiftCertificates - onSuccess");
				certificates = result;
				requestVouchers(requestId);
			}
		});
	}

	private void requestVouchers(String requestId)
	{
		log.debug("startGetMyVouchers");
		api.getVouchers(true).enqueue(new CachingApiCallback<ArrayList<Voucher>>(requestId, callback, new StorageAccess(context), new TypeToken<ArrayList<Voucher>>() {}.getType(), callback.getUserKey() + "_" + callback.getLocaleKey(), null)
		{
			@Override
			public void onFailure(RetrofitError error)
			{
				log.warn("startGetMyVouchers - onFailure");
				if (certificates != null)
				{
					callback.onGiftCertificatesLoaded(certificates, null, requestId);
				}
				else
				{
					callback.onRequestFailed(new ErrorResponse(requestId, error));
				}
			}

			@Override
			public void onResponse(ArrayList<Voucher> result, Response response, boolean fromCache)
			{
				log.debug("startGetMyVouchers - onSuccess");
				// Certificates may be null here if their request failed.
				callback.onGiftCertificatesLoaded(certificates, result, requestId);
			}
		});
	}

	public void start(ApolloDataManager callback, MarkusApi api, String requestId)
	{
		this.callback = callback;
		this.api = api;
		requestGiftCertificates(requestId);
	}
}
