/*
 * Fetches loyalty data for the logged-in customer when account events arrive, using the APIs and
 * helpers that HomeView supplies. A saved account triggers a memberships request, and the result
 * is posted on the event bus as a Success or Failure tagged with the login id. An updated account
 * triggers a loyalty status request, and the result is shown and then posted. Both requests use a
 * CachingApiCallback keyed by language and user GUID, and both check the login state before
 * sending.
 */
package ee.quavodex.loyalty.notification;

import android.text.TextUtils;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.base.dto.loyalty.LoyaltyProgramMembership;
import ee.syrenor.base.dto.loyalty.LoyaltyProgramMembershipsResp;
import ee.syrenor.base.dto.loyalty.LoyaltyStatus;
import ee.syrenor.base.dto.loyalty.LoyaltyStatusResp;
import ee.quavodex.home.view.HomeView;
import ee.quavodex.home.view.loyalty.AccountListener;
import ee.quavodex.image.request.CachingApiCallback;

import app.api.apollo.ApolloApi;
import app.storage.StorageAccess;
import app.logging.Logger;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Response;

public class LoyaltyStatusRequester implements AccountListener {

    private Logger logger = Logger.forClass(this);

	private HomeView serviceLocator;

	public LoyaltyStatusRequester(HomeView serviceLocator) {
		this.serviceLocator = serviceLocator;
	}

	// ------------------------------------------------------------------------
	// Public - Overrides: AccountListener
	// ------------------------------------------------------------------------

	@Override
	public void onAccountSaved(final String loginId) {
		// Without a customer, an error tied to loginId is shown and no request is sent, so no
		// memberships event is posted on this path.
		if (!serviceLocator.hasCustomer()) {
			logger.info("requestGetLoyaltyMemberships failed, user is not logged in");
			serviceLocator.showError(
					new ErrorResponse(loginId,
							RetrofitError.unexpectedError(new IOException("User is not logged in, unable to get the loyalty membership information."))));
			return;
		}

		// The response is cached under a key made from the data language and the user's GUID, so
		// switching either one keeps responses apart.
		serviceLocator.getMarkusApi().getMemberships("all",
				serviceLocator.getDeviceInfo().getLanguage3()).enqueue(new CachingApiCallback<ArrayList<LoyaltyProgramMembership>>(loginId, serviceLocator.getRequestTracker(),
				new StorageAccess(serviceLocator.getContext()),
				new TypeToken<ArrayList<LoyaltyProgramMembership>>(){}.getType(),
				serviceLocator.getLanguage() + "_" + serviceLocator.getMarkusUserGuid(), null) {
			// The memberships are posted the same way whether they came from the cache or the
			// network, because isFromCache is not passed to subscribers.
			@Override
			public void onResponse(ArrayList<LoyaltyProgramMembership> loyaltyProgramMemberships, Response response, boolean isFromCache) {
				super.onResponse(loyaltyProgramMemberships, response, isFromCache);
				serviceLocator.getEventBus().post(new LoyaltyProgramMembershipsResp.Success(loginId, loyaltyProgramMemberships));
			}

			// The Failure carries the same loginId as a Success would, so a subscriber can match
			// either outcome to its request.
			@Override
			public void onFailure(RetrofitError error) {
				super.onFailure(error);
				logger.logFailure(error, "getLoyaltyProgramMemberships");
				serviceLocator.getEventBus().post(new LoyaltyProgramMembershipsResp.Failure(loginId, error));
			}
		});
	}

	/**
	 * This also requires a non-empty user GUID, because the GUID is both the last request argument
	 * and part of the cache key.
	 */
	@Override
	public void onAccountUpdated(final String loginId, final boolean startingUp) {
		if (!serviceLocator.hasCustomer() || TextUtils.isEmpty(serviceLocator.getMarkusUserGuid())) {
			logger.info("requestGetLoyaltyStatus failed, userMarkusGUID == null.");

			// No user logged in => nothing to retrieve
			if (startingUp)
				serviceLocator.showError(new ErrorResponse(loginId,
						RetrofitError.unexpectedError(new IOException("User is not logged in, unable to get the person GUID value!"))));
			// When not starting up, a missing user or GUID is ignored silently and no error is
			// shown.
			return;
		}

		ApolloApi api = serviceLocator.getBookingApi();
		api.getLoyaltyStatus(
				serviceLocator.resolveLocalizedString(serviceLocator.getLanguage()),
				"YOUR_LOYALTY_APP_ID",
				null,
				true,
				serviceLocator.getMarkusUserGuid())
				.enqueue(new CachingApiCallback<LoyaltyStatus>(
						loginId,
						serviceLocator.getRequestTracker(),
						new StorageAccess(serviceLocator.getContext()),
						new TypeToken<LoyaltyStatus>() {
						}.getType(),
						serviceLocator.getLanguage() + "_" + serviceLocator.getMarkusUserGuid(), null) {
					@Override
					public void onResponse(LoyaltyStatus loyaltyStatus, Response response, boolean isFromCache) {
						super.onResponse(loyaltyStatus, response, isFromCache);

						// The login is checked again on arrival, because the user may have logged
						// out while the request was pending; a stale status is then neither shown
						// nor posted.
						if (!serviceLocator.hasCustomer()) {
							logger.debug("requestGetLoyaltyStatus: We are not logged in anymore, ignoring ..");
							return;
						}

						// Locking on the event bus object makes the show and the post a single
						// step with respect to any other code that locks the same object.
						synchronized (serviceLocator.getEventBus()) {
							serviceLocator.showLoyaltyStatus(loyaltyStatus);
							serviceLocator.getEventBus().post(new LoyaltyStatusResp(loyaltyStatus, loginId));
						}
					}

					@Override
					public void onFailure(RetrofitError error) {
						super.onFailure(error);
						logger.logFailure(error, "requestGetLoyaltyStatus");
						// Failures reach the user only during start-up; later updates only log
						// them.
						if (startingUp)
							serviceLocator.showError(new ErrorResponse(loginId, error));
					}
				});
	}
}
