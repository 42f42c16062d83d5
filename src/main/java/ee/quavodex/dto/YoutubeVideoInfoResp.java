/*
 * Response pairing a YouTube video info result with a location string and a tag. Its helpers read
 * the content details and the duration of the first item only, returning null whenever something
 * along that path is missing.
 */
package ee.quavodex.dto;

import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.google.dto.ContentDetails;
import ee.syrenor.network.api.google.dto.Item;
import ee.syrenor.network.api.google.dto.YoutubeVideoInfoV3;

public class YoutubeVideoInfoResp extends BaseResp {
   private static final long serialVersionUID = 485517575102583784L;

   private final YoutubeVideoInfoV3 videoInfo;
   private final String location;

   public YoutubeVideoInfoResp( String location, YoutubeVideoInfoV3 videoInfo, String tag ) {
      this.location = location;
      this.videoInfo = videoInfo;
      this.tag = tag;
   }

   /**
    * Returns null when videoInfo is null or has no items. Any items after the first are ignored.
    */
   public ContentDetails getContentDetails() {
      if ( (videoInfo != null) && (videoInfo.getItems().size() > 0) ) {
         Item item = videoInfo.getItems().get( 0 );

         return item.getContentDetails();
      } else
         return null;
   }

   /**
    * Null passes through: missing info, an empty item list or missing details all give null.
    * Otherwise the duration string is returned as getDuration supplies it.
    */
   public String getContentDuration() {
      ContentDetails contentDetails = getContentDetails();
      if ( contentDetails != null )
         return contentDetails.getDuration();
      else
         return null;
   }

   public String getLocation() {
      return location;
   }

   @Override
   public String getTag() {
      return tag;
   }

   public YoutubeVideoInfoV3 getVideoInfo() {
      return videoInfo;
   }

   /**
    * As in the other responses, the tag is not included in the text.
    */
   @Override
   public String toString() {
      return "YoutubeVideoInfoResp{" +
              "videoInfo=" + videoInfo +
              ", location='" + location + '\'' +
              '}';
   }
}
