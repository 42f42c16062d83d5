/*
 * Response wrapping one show and a request tag; the no-argument constructor leaves show null, so
 * getShow returns null for such instances.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.markus.dto.Show;

public class ShowResp extends BaseResp {
  private static final long serialVersionUID = 4846915188327509804L;
  private Show show;

  public ShowResp() {
  }

  public ShowResp(Show show, String tag) {
    this.show = show;
    this.tag = tag;
  }

  public Show getShow() {
    return show;
  }

  public String getTag() {
    return tag;
  }

  @Override
  public String toString() {
    return "ShowResp{" +
            "show=" + show +
            '}';
  }

}
