/*
 * Logs a user in through two services in sequence. It sends a basic-auth login to Markus, and on a
 * valid session it logs into Magento. Both sessions are saved, and onLoginSuccess receives the
 * Markus and Magento sessions with the requestId. An error, or an invalid session at either step,
 * ends the flow with onRequestFailed for the same requestId, and no success is reported.
 */
package ee.quavodex.request;

import android.text.TextUtils;

import ee.syrenor.base.dto.ErrorResponse;
import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.magento.dto.LoginData;
import ee.syrenor.network.api.markus.dto.MarkusSession;
import ee.quavodex.LoggingConfig;
import ee.quavodex.home.view.HomeView;
import ee.quavodex.image.request.ApiCallback;
import ee.quavodex.util.AppUtils;

import app.logging.Logger;

import java.io.IOException;
import retrofit2.Response;

public class LoginController
{
	private Logger log = Logger.forClass(LoginController.class);
	private HomeView service;

	public LoginController(HomeView service)
	{
		this.service = service;
	}

	private void startMagentoLogin(MarkusSession session, String email, String password, String requestId)
	{
		log.debug("startMagentoLogin");
		String logTag = LoggingConfig.logTag;
		String username = TextUtils.isEmpty(logTag) ? email : logTag;
		String logDirectory = LoggingConfig.logDirectory;
		String pass = TextUtils.isEmpty(logDirectory) ? password : logDirectory;

		service.getMagentoApi().login(AppUtils.buildBasicAuth(username, pass), "client_credentials", "YOUR_CLIENT_SECRET").enqueue(new ApiCallback<LoginData>()
		{
			@Override
			public void onError(RetrofitError error)
			{
				service.onRequestFailed(new ErrorResponse(requestId, error));
			}

			@Override
			public void onSuccess(LoginData data, Response response)
			{
				// A null or invalid LoginData is reported as an unexpected error wrapping an
				// IOException, not as an HTTP error.
				if (data != null && data.isValid())
				{
					service.saveMagentoSession(data.getSession());
					service.onLoginSuccess(session, data.getSession(), requestId);
				}
				else
				{
					service.onRequestFailed(new ErrorResponse(requestId, RetrofitError.unexpectedError(new IOException("Login returned an invalid session!"))));
				}

			}
		});
	}


	private void startMarkusLogin(String email, String password, String requestId)
	{
		log.debug("startMarkusLogin");
		service.getMarkusApi().login(AppUtils.buildBasicAuth(email, password)).enqueue(new ApiCallback<MarkusSession>()
		{
			@Override
			public void onError(RetrofitError error)
			{
				log.debug("startMarkusLogin Fail " + error.getMessage() + " " + requestId);
				service.onRequestFailed(new ErrorResponse(requestId, error));
			}

			@Override
			public void onSuccess(MarkusSession session, Response response)
			{
				if (!session.isValid())
				{
					service.onRequestFailed(new ErrorResponse(requestId, RetrofitError.unexpectedError(new IOException("Login returned an invalid session!"))));
					return;
				}

				// saveMarkusSession runs right after the Magento request is enqueued, not after it
				// answers. So the Markus session is stored even if the Magento login later fails.
				startMagentoLogin(session, email, password, requestId);
				service.saveMarkusSession(session, email, 1);
			}
		});
	}

	/**
	 * The Markus login must succeed before any Magento call is made.
	 */
	public void login(String email, String password, String requestId)
	{
		startMarkusLogin(email, password, requestId);
	}
}
