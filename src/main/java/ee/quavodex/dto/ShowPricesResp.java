/*
 * Response pairing a show ID with its price list and the request tag; the list reference is stored
 * and returned as given, so callers share it.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.markus.dto.ShowPrice;

import java.util.ArrayList;

public class ShowPricesResp extends BaseResp {
  private static final long serialVersionUID = 4846915188327509804L;
  private final long showId;
  /**
   * Not final, unlike showId, though nothing here reassigns it after construction.
   */
  private ArrayList<ShowPrice> showPrices;

  public ShowPricesResp(final long showId, ArrayList<ShowPrice> showPrices, String tag) {
    this.showId = showId;
    this.showPrices = showPrices;
    this.tag = tag;
  }

  public long getShowId() {
    return showId;
  }

  public ArrayList<ShowPrice> getShowPrices() {
    return showPrices;
  }

  @Override
  public String getTag() {
    return tag;
  }

  @Override
  public String toString() {
    return "ShowPricesResp{" +
            "showId=" + showId +
            ", showPrices=" + showPrices +
            '}';
  }
}
