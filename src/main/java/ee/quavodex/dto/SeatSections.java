/*
 * Wraps a map from layout sections to their show prices and answers per-section questions: which
 * section to preselect, whether a section can be sold and whether it is sold out. The constructor
 * copies the map's keys into a list in the map's iteration order, and getCount, getItemAt and
 * getDefaultSelection all index or walk that list.
 */
package ee.quavodex.dto;

import android.content.Context;

import ee.syrenor.base.dto.BaseObject;
import ee.syrenor.network.api.markus.dto.LayoutSection;
import ee.syrenor.network.api.markus.dto.ShowPrice;
import ee.quavodex.R;
import ee.quavodex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SeatSections extends BaseObject {
  private static final long serialVersionUID = -1461449340421433165L;

  private List<LayoutSection> sections;
  private Map<LayoutSection, ArrayList<ShowPrice>> sectionsAndPrices;

  /**
   * The map must be non-null here because its key set is read at once; the list is a snapshot, so
   * keys added to the map later do not appear in it.
   */
  public SeatSections(Map<LayoutSection, ArrayList<ShowPrice>> sectionsAndPrices) {
    this.sectionsAndPrices = sectionsAndPrices;
    sections = new ArrayList<>(sectionsAndPrices.keySet());
  }

  public int getCount() {
    return sections.size();
  }

  public LayoutSection getDefaultSelection() {
    for (LayoutSection sec : sections) {
      if (isSectionSellable(sec)) {
        return sec;
      }
    }
    return null;
  }

  public LayoutSection getItemAt(int i) {
    return sections.get(i);
  }

  public int getSectionSeatType(Context ctx, LayoutSection section) {
    final String[] seatTier1Names = ctx.getResources().getStringArray(R.array.seat_tier_1);
    final String[] seatTier2Names = ctx.getResources().getStringArray(R.array.seat_tier_2);
    final String[] seatTier3Names = ctx.getResources().getStringArray(R.array.seat_tier_3);
    return section.getGetSectionSeatType(seatTier1Names, seatTier2Names, seatTier3Names);
  }

  /**
   * A section counts as sellable only when it has more than zero available seats and
   * AppUtils.hasSellablePrice accepts its price list; missing availability gives false.
   */
  public boolean isSectionSellable(final LayoutSection section) {
    boolean sellable = false;
    if (section == null) {
      return false;
    }
    if (sectionsAndPrices == null) {
      return false;
    }
    if (section.getSeatAvailability() != null) {
      if (section.getSeatAvailability().getAvailable() > 0) {
        final ArrayList<ShowPrice> hallSectionPrices = sectionsAndPrices.get(section);
        sellable = AppUtils.hasSellablePrice(hallSectionPrices);
      }
    }
    return sellable;
  }

  /**
   * Sold out means not sellable and exactly zero available seats, so a section with free seats but
   * no sellable price is neither sellable nor sold out.
   */
  public boolean isSectionSoldOut(final LayoutSection section) {
    boolean isSoldOut = false;
    if (isSectionSellable(section) == false && section.getSeatAvailability() != null) {
      if (section.getSeatAvailability().getAvailable() == 0) {
        isSoldOut = true;
      }
    }
    return isSoldOut;
  }

  @Override
  public String toString() {
    return "SeatSections{" +
            "sections=" + sections +
            '}';
  }
}
