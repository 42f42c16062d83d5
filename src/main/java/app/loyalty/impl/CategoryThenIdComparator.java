/*
 * Chains a supplied comparator with a tie-break on loyalty program ID, ascending.
 */
package app.loyalty.impl;

import ee.syrenor.base.dto.loyalty.LoyaltyProgramMembership;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class CategoryThenIdComparator<T> implements Comparator<T> {
  final Comparator primaryComparator;

  public CategoryThenIdComparator(Comparator comparator) {
    this.primaryComparator = comparator;
  }

  @Override
  public final int compare(T t1, T t2) {
    int previousCompare = primaryComparator.compare(t1, t2);
    // The program ID is compared only when the primary comparator returns 0; for example, equal
    // categories with IDs 3 and 7 put ID 3 first.
    return previousCompare != 0 ? previousCompare : ComparisonsKt.compareValues(((LoyaltyProgramMembership) t1).getLevel().getLoyaltyProgram().getID(), ((LoyaltyProgramMembership) t2).getLevel().getLoyaltyProgram().getID());
  }
}
