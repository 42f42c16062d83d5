/*
 * Holds an authentication key together with the user it belongs to, and isValid reports whether
 * both are present.
 */
package ee.syrenor.network.api.markus.dto;

import android.text.TextUtils;

import ee.syrenor.base.dto.BaseObject;

public class MarkusSession extends BaseObject {
	
	private static final long serialVersionUID = 6900500683359908538L;

	private String AuthenticationKey;
	private AuthenticatedUser User;

    /**
     * The no-argument constructor leaves both fields null, so such a session reports invalid.
     */
    public MarkusSession() {}

    public MarkusSession(String authenticationKey, AuthenticatedUser user) {
        this.AuthenticationKey = authenticationKey;
        this.User = user;
    }

	public String getAuthenticationKey(){
		return AuthenticationKey;
	}

	public AuthenticatedUser getUser(){
		return User;
	}

	// returns true if session has an authentication key and a user
	public boolean isValid() {
		// TextUtils.isEmpty treats a null key and a zero-length key alike, so a session with a
		// user but no key text is still invalid.
		return !TextUtils.isEmpty(AuthenticationKey) && User != null;
	}

	@Override
	public String toString() {
		return "MarkusSession{"
				+ "AuthenticationKey='" + AuthenticationKey + '\''
				+ ", User=" + User
				+ '}';
	}
}
