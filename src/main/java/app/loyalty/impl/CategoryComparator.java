/*
 * Orders loyalty memberships by their program's category, descending, by swapping the arguments to
 * Kotlin's compareValues.
 */
package app.loyalty.impl;

import ee.syrenor.base.dto.loyalty.LoyaltyProgramMembership;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class CategoryComparator<T> implements Comparator<T> {
  public final int compare(T t1, T t2) {
    // Because t2 comes first, a null category sorts after non-null ones, and any element that is
    // not a LoyaltyProgramMembership throws ClassCastException.
    return ComparisonsKt.compareValues(((LoyaltyProgramMembership) t2).getLevel().getLoyaltyProgram().getCategory(), ((LoyaltyProgramMembership) t1).getLevel().getLoyaltyProgram().getCategory());
  }
}
