/*
 * Contract for turning a list of loyalty memberships into a filtered, ordered list.
 */
package app.loyalty.api;

import ee.syrenor.base.dto.loyalty.LoyaltyProgramMembership;

import java.util.ArrayList;
import java.util.List;

public interface LoyaltyMembershipSelector {
  List<LoyaltyProgramMembership> filterAndSort(ArrayList<LoyaltyProgramMembership> loyaltyMemberships);
}
