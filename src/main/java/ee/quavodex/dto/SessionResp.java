/*
 * Describes session state: a has-session flag, two optional session objects and a request tag,
 * plus a mutable flag marking login events. getEmail and getUserName prefer the session object
 * passed third and fall back to the one passed second, and both handle the case where neither is
 * present.
 */
package ee.quavodex.dto;

import android.content.Context;
import android.text.TextUtils;

import ee.syrenor.base.dto.BaseObject;
import ee.syrenor.network.api.magento.dto.SessionMagento;
import ee.syrenor.network.api.markus.dto.MarkusSession;
import ee.quavodex.R;
import ee.quavodex.util.CinemaDisplayUtils;

public class SessionResp extends BaseObject {
  private static final long serialVersionUID = -176893883062604049L;

  private final boolean hasSession;
  private final MarkusSession markusSession;
  private final SessionMagento sessionMagento;

  /**
   * Not set by the constructor, so it stays false until setIsLogInEvent is called.
   */
  private boolean isLogInEvent;
  private final String tag;

  public SessionResp(boolean hasSession, final MarkusSession markusSession, final SessionMagento sessionMagento, String tag) {
    this.hasSession = hasSession;
    this.markusSession = markusSession;
    this.sessionMagento = sessionMagento;
    this.tag = tag;
  }

  public String getEmail() {
    if (sessionMagento != null) {
      return sessionMagento.getEmail();
    } else if (markusSession != null) {
      // Only the two session objects are null-checked; this branch reads the user inside the
      // session without a check.
      return markusSession.getUser().getEmail();
    }
    return null;
  }

  public String getGuid() {
    return markusSession == null ? null : markusSession.getUser().getGUID();
  }

  public String getUserName(Context ctx) {
    if (sessionMagento != null) {
      return CinemaDisplayUtils.buildCustomerName(ctx, sessionMagento).toString();
    } else if (markusSession != null) {
      final CharSequence tmp = CinemaDisplayUtils.buildUserName(ctx, markusSession);
      return tmp.toString();
    }
    // When neither session is present, this returns the localized not-available string rather than
    // null, unlike getEmail and getGuid.
    return ctx.getString(R.string.text_na);
  }

  public boolean hasSession() {
    return hasSession;
  }

  public boolean isFor(final String tag) {
    return TextUtils.equals(tag, this.tag);
  }

  public boolean isLogInEvent() {
    return isLogInEvent;
  }

  public void setIsLogInEvent(boolean logInEvent) {
    isLogInEvent = logInEvent;
  }

  @Override
  public String toString() {
    return "SessionResp{" +
            "hasSession=" + hasSession +
            ", session=" + markusSession +
            ", isLogInEvent=" + isLogInEvent +
            ", sessionMagento=" + sessionMagento +
            ", tag='" + tag + '\'' +
            '}';
  }
}
