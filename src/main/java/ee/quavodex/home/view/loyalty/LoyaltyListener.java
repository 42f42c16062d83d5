/*
 * Callbacks for a loyalty status load: its start, the loaded status, a failure, and its end.
 */
package ee.quavodex.home.view.loyalty;

import ee.syrenor.base.dto.loyalty.LoyaltyStatus;

 public interface LoyaltyListener {
  public void onLoadStarted();
  public void onLoyaltyLoaded(LoyaltyStatus loyaltyStatus);
  public void onLoadFailed();
  public void onLoadFinished();

 }
