/*
 * Callbacks for an account being saved, and for an account update succeeding or failing.
 */
package ee.quavodex.home.view.loyalty;

 public interface AccountListener {
  public void onAccountSaved(String str);
  public void onAccountUpdated(String str,boolean isSuccess);

 }
