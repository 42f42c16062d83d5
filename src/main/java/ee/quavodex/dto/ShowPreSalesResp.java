/*
 * Immutable pre-sale data for one show: an insertion-ordered map from layout sections to price
 * lists, overall seat availability, sales info and the request tag. hasAnyTickets and
 * hasAnyTicketsInSection decide whether the show or one section has a sellable price by passing
 * price lists to AppUtils.hasSellablePrice; seat availability plays no part in those checks.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.markus.dto.LayoutSection;
import ee.syrenor.network.api.markus.dto.SeatAvailability;
import ee.syrenor.network.api.markus.dto.ShowPrice;
import ee.syrenor.network.api.markus.dto.ShowSalesInfo;
import ee.quavodex.util.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ShowPreSalesResp extends BaseResp {
  private static final long serialVersionUID = -794990978897750356L;
  private final long showId;
  private final LinkedHashMap<LayoutSection, ArrayList<ShowPrice>> sectionsAndPrices;
  private final SeatAvailability showSeatAvailability;
  private final ShowSalesInfo showSalesInfo;

  public ShowPreSalesResp(final long showId,
                          final LinkedHashMap<LayoutSection, ArrayList<ShowPrice>> sectionsAndPrices,
                          final SeatAvailability showSeatAvailability,
                          final ShowSalesInfo showSalesInfo,
                          final String tag) {
    this.showId = showId;
    this.sectionsAndPrices = sectionsAndPrices;
    this.showSeatAvailability = showSeatAvailability;
    this.showSalesInfo = showSalesInfo;
    this.tag = tag;
  }

  public LinkedHashMap<LayoutSection, ArrayList<ShowPrice>> getSectionsAndPrices() {
    return sectionsAndPrices;
  }

  public long getShowId() {
    return showId;
  }

  public ShowSalesInfo getShowSalesInfo() {
    return showSalesInfo;
  }

  public SeatAvailability getShowSeatAvailability() {
    return showSeatAvailability;
  }

  @Override
  public String getTag() {
    return tag;
  }

  /**
   * Walks sections in map order, skips null or empty price lists, and returns true at the first
   * section with a sellable price. Example: section A with no prices and section B with one
   * sellable price give true at B; an empty or null map gives false.
   */
  public boolean hasAnyTickets() {
    if (sectionsAndPrices == null || sectionsAndPrices.size() < 1) {
      return false;
    }
    for (LayoutSection section : sectionsAndPrices.keySet()) {
      final ArrayList<ShowPrice> hallSectionPrices = sectionsAndPrices.get(section);
      if (hallSectionPrices == null || hallSectionPrices.size() == 0) {
        continue;
      }
      if (AppUtils.hasSellablePrice(hallSectionPrices)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A null or empty map, a null section or a section absent from the map all give false; the
   * lookup relies on LayoutSection equality and hashing.
   */
  public boolean hasAnyTicketsInSection(final LayoutSection section) {
    if (sectionsAndPrices == null || sectionsAndPrices.size() < 1) {
      return false;
    }
    if (section == null || sectionsAndPrices.get(section) == null) {
      return false;
    }
    return AppUtils.hasSellablePrice(sectionsAndPrices.get(section));
  }

  @Override
  public String toString() {
    return "ShowPreSalesResp{" +
            "showId=" + showId +
            ", sectionsAndPrices=" + sectionsAndPrices +
            ", showSeatAvailability=" + showSeatAvailability +
            ", showSalesInfo=" + showSalesInfo +
            '}';
  }
}
