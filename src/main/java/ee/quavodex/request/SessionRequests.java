/*
 * Gives callers one entry point for session work, creating a new SessionStateChecker,
 * LoginController or LogoutController for each call and handing it the controller; it keeps no
 * session state itself.
 */
package ee.quavodex.request;

import ee.quavodex.data.ApolloDataManager;

import app.logging.Logger;

public class SessionRequests {
    private Logger log = Logger.forClass(SessionRequests.class);

    public boolean isSessionValid(final ApolloDataManager controller) {
        SessionStateChecker checker = new SessionStateChecker(controller);
        return checker.hasValidSession();
    }

    /**
     * Performs a login with the given credentials, tagged with requestTag.
     */
    public void updateRequest(final ApolloDataManager controller, String login, String password, String requestTag) {
        LoginController loginController = new LoginController(controller);
        loginController.login(login, password, requestTag);
    }

    public void logout(final ApolloDataManager controller, String requestTag) {
        log.logInfo("requestLogout");
        LogoutController logoutController = new LogoutController(controller);
        logoutController.logout(requestTag);
    }

    public void refreshSession(final ApolloDataManager controller, String requestTag) {
        new SessionStateChecker(controller).checkSessionState(requestTag);
    }
}
