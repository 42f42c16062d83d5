/*
 * Checks whether the stored sessions are still valid by fetching the Markus session and then the
 * Magento customer info. When both succeed, onSessionChecked receives the session and the
 * customer. A Markus 404 or a Magento 401 reports onLoggedOut(requestId, true). Other errors, and
 * a response without customer data, are only logged or ignored, so in those cases the HomeView
 * gets no callback for this requestId.
 */
package ee.quavodex.request;

import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.magento.dto.CustomerInfoData;
import ee.syrenor.network.api.markus.dto.MarkusSession;
import ee.quavodex.home.view.HomeView;
import ee.quavodex.image.request.ApiCallback;

import app.logging.Logger;
import retrofit2.Response;

public class SessionStateChecker
{
	private Logger log = Logger.forClass(SessionStateChecker.class);
	private HomeView service;

	public SessionStateChecker(HomeView service)
	{
		this.service = service;
	}

	private void checkMagentoSession(MarkusSession session, String requestId)
	{
		log.debug("startMagentoSessionStateCheck");

		service.getMagentoApi().getCustomerInfo().enqueue(new ApiCallback<CustomerInfoData>()
		{
			@Override
			public void onSuccess(CustomerInfoData data, Response response)
			{
				// Missing customer data sends no callback at all.
				if (data == null || data.getCustomer() == null)
				{
					log.warn("startMagentoSessionStateCheck: Check failed, invaild object");
					return;
				}
				service.onSessionChecked(session, data.getCustomer(), requestId);
			}

			@Override
			public void onError(RetrofitError error)
			{
				// Only an HTTP 401 counts as logged out, while network and other HTTP errors leave
				// the session state unchanged.
				if (error.getKind() == RetrofitError.Kind.HTTP && error.getResponse().code() == 401)
				{
					log.warn("startMagentoSessionStateCheck onFailure: " + error);
					service.onLoggedOut(requestId, true);
				}
			}
		});
	}

	private void checkMarkusSession(String requestId)
	{
		log.debug("startMarkusSessionStateCheck");
		service.getMarkusApi().getSession().enqueue(new ApiCallback<MarkusSession>()
		{
			@Override
			public void onError(RetrofitError error)
			{
				// Only an HTTP 404 from Markus counts as logged out, and then the Magento check is
				// never made.
				if (error.getKind() == RetrofitError.Kind.HTTP && error.getResponse().code() == 404)
				{
					log.warn("startMarkusSessionStateCheck onFailure: " + error);
					service.onLoggedOut(requestId, true);
				}
			}

			@Override
			public void onSuccess(MarkusSession session, Response response)
			{
				checkMagentoSession(session, requestId);
			}
		});
	}

	/**
	 * Checks only local state, with no network call. Both a Markus login and a Magento session are
	 * required.
	 */
	public boolean hasValidSession()
	{
		return service.isLoggedIn() && service.hasMagentoSession();
	}

	public void checkSessionState(String requestId)
	{
		log.debug("requestSessionState");
		checkMarkusSession(requestId);
	}
}
