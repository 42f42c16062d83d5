/*
 * Told to refresh, to reset, or that the loyalty status has changed to a new value.
 */
package ee.quavodex.home.view.loyalty;

import ee.syrenor.base.dto.loyalty.LoyaltyStatus;

 public interface LoyaltyStatusListener {
  public void onRefresh();

  public void onReset();

  public void onStatusChanged(LoyaltyStatus loyaltyStatus);

 }
