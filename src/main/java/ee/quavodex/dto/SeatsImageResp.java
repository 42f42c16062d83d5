/*
 * Immutable result holding a bitmap together with the GUID, show ID, layout section ID and request
 * tag it belongs to. Unlike the other responses here, it does not extend the base response type
 * and keeps its own tag field.
 */
package ee.quavodex.dto;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class SeatsImageResp {
  private final String guid;
  private final long showId;
  private final long layoutSectionId;
  private final String tag;
  private final Bitmap loadedImage;

  public SeatsImageResp(final String guid, final long showId, final long layoutSectionId, final String tag, final Bitmap loadedImage) {
    this.guid = guid;
    this.showId = showId;
    this.layoutSectionId = layoutSectionId;
    this.tag = tag;
    this.loadedImage = loadedImage;
  }

  public String getGuid() {
    return guid;
  }

  public long getLayoutSectionId() {
    return layoutSectionId;
  }

  public Bitmap getLoadedImage() {
    return loadedImage;
  }

  public String getRequestTag() {
    return tag;
  }

  public long getShowId() {
    return showId;
  }

  /**
   * TextUtils.equals is null-safe, so a null tag matches a response that was created with a null
   * tag.
   */
  public boolean isFor(final String tag) {
    return TextUtils.equals(tag, this.tag);
  }

  @Override
  public String toString() {
    return "SeatsImageResp{" +
            "guid='" + guid + '\'' +
            ", showId=" + showId +
            ", layoutSectionId=" + layoutSectionId +
            ", tag='" + tag + '\'' +
            ", loadedImage=" + (loadedImage != null) +
            '}';
  }
}
