/*
 * Logs out of Markus and then Magento, and reports onLoggedOut(requestId, false) at the end. At
 * either step, only a network error stops the flow, with onRequestFailed. Any other error is
 * treated as a session that is already invalid, and the flow continues. If no Magento API is
 * available, the Magento step is skipped and the logout is reported at once.
 */
package ee.quavodex.request;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.magento.dto.LogoutData;
import ee.quavodex.home.view.HomeView;
import ee.quavodex.image.request.ApiCallback;

import app.logging.Logger;
import retrofit2.Response;
import okhttp3.ResponseBody;

public class LogoutController
{
	private Logger log = Logger.forClass(LogoutController.class);
	private HomeView service;

	public LogoutController(HomeView service)
	{
		this.service = service;
	}

	private void logoutMagento(String requestId)
	{
		log.debug("startMagentoLogout");
		// With no Magento API there is no Magento session to end, so the logout is reported
		// straight away.
		if (service.getMagentoApi() != null)
		{
			service.getMagentoApi().logout().enqueue(new ApiCallback<LogoutData>()
			{
				@Override
				public void onError(RetrofitError error)
				{
					// A network error leaves the server session's state unknown, so it is reported
					// as a failure and the user is not logged out.
					if (error.getKind() == RetrofitError.Kind.NETWORK)
					{
						service.onRequestFailed(new ErrorResponse(requestId, error));
						return;
					}
					// any other error: count the session as no longer valid
					log.warn("requestLogout onFailure: " + error + " (counting as invalid session)");
					service.onLoggedOut(requestId, false);
				}

				@Override
				public void onSuccess(LogoutData data, Response response)
				{
					service.onLoggedOut(requestId, false);
				}
			});
		}
		else
		{
			service.onLoggedOut(requestId, false);
		}
	}

	private void logoutMarkus(String requestId)
	{
		log.debug("startMarkusLogout");
		service.getMarkusApi().logout().enqueue(new ApiCallback<ResponseBody>()
		{
			@Override
			public void onError(RetrofitError error)
			{
				if (error.getKind() == RetrofitError.Kind.NETWORK)
				{
					service.onRequestFailed(new ErrorResponse(requestId, error));
					return;
				}
				// any other error: count the session as no longer valid
				log.warn("requestLogout onFailure: " + error + " (counting as invalid session)");
				// The Magento logout still runs after a non-network Markus error, so the local
				// logout is completed.
				logoutMagento(requestId);
			}

			@Override
			public void onSuccess(ResponseBody responseBody, Response response)
			{
				logoutMagento(requestId);
			}
		});
	}

	public void logout(String requestId)
	{
		logoutMarkus(requestId);
	}
}
