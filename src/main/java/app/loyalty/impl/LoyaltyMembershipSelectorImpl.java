/*
 * Selects the loyalty memberships that are active now and orders them. filterAndSort first keeps
 * each membership whose parsed start and end times bracket the current time, as judged by
 * CalendarUtils.isBetween. It then sorts the survivors by category, descending, with program ID
 * ascending as the tie-break. Date parsing goes through the date formats of the AppHooks given at
 * construction.
 */
package app.loyalty.impl;

import app.hooks.AppHooks;
import app.loyalty.api.LoyaltyMembershipSelector;
import app.util.CalendarUtils;

import ee.syrenor.base.dto.loyalty.LoyaltyProgramMembership;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class LoyaltyMembershipSelectorImpl implements LoyaltyMembershipSelector {
  private final AppHooks modelAccess;

  public LoyaltyMembershipSelectorImpl(AppHooks modelAccess) {
    Intrinsics.checkNotNullParameter(modelAccess, "modelAccess");
    this.modelAccess = modelAccess;
  }

  @Override
  public List<LoyaltyProgramMembership> filterAndSort(ArrayList<LoyaltyProgramMembership> loyaltyMemberships) {
    Intrinsics.checkNotNullParameter(loyaltyMemberships, "loyaltyMemberships");
    return sortByLevel(filterActive(loyaltyMemberships));
  }

  public final List<LoyaltyProgramMembership> filterActive(ArrayList<LoyaltyProgramMembership> loyaltyMemberships) {
    Intrinsics.checkNotNullParameter(loyaltyMemberships, "loyaltyMemberships");
    ArrayList list = new ArrayList();
    for (Object element : loyaltyMemberships) {
      LoyaltyProgramMembership loyaltyProgramMembership = (LoyaltyProgramMembership) element;
      // A fresh current Calendar is built for each element, and dtStart and dtEnd are parsed with
      // the server date-time format on every check.
      if (CalendarUtils.isBetween(CalendarUtils.newCalendar(), modelAccess.getDateFormats().parseServerDateTime(loyaltyProgramMembership.getDtStart()), modelAccess.getDateFormats().parseServerDateTime(loyaltyProgramMembership.getDtEnd()))) {
        list.add(element);
      }
    }
    // Returns a new list and leaves the argument unchanged; an empty input yields an empty list.
    return list;
  }

  public final List<LoyaltyProgramMembership> sortByLevel(List<LoyaltyProgramMembership> loyaltyMemberships) {
    Intrinsics.checkNotNullParameter(loyaltyMemberships, "loyaltyMemberships");
    // Category is the primary key, and CategoryThenIdComparator falls back to program ID only when
    // categories are equal.
    CategoryComparator categoryComparator = new CategoryComparator();
    // Returns the result of CollectionsKt.j rather than sorting the argument in place.
    return CollectionsKt.sortedWith(loyaltyMemberships, new CategoryThenIdComparator(categoryComparator));
  }
}
