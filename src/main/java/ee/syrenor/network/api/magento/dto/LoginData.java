/*
 * Login response whose success part carries the SessionMagento. getSession returns null when
 * success is missing, and isValid returns false then or when the session is null; otherwise
 * isValid defers to the session's own isValid.
 */
package ee.syrenor.network.api.magento.dto;

/** Login data */
@SuppressWarnings("WeakerAccess")
public class LoginData extends BaseMagentoResp {

    private static final long serialVersionUID = 9176989502031963712L;
    private LoginDataSuccess success;

    public SessionMagento getSession() {
        return success == null ? null : success.message;
    }

    public boolean isValid() {
        SessionMagento session = getSession();
        return session != null ? session.isValid() : false;
    }

    /** Login data success object with session info */
    public static class LoginDataSuccess {

        public String code;
        public SessionMagento message;

    }

}
