/*
 * Sorts a video list in place, first by Video.getTypeIndex of each video's type and then by
 * location; a null list is ignored, and a null element or an empty location makes a pair compare
 * as equal.
 */
package app.markus.video;

import android.text.TextUtils;

import ee.syrenor.network.api.markus.dto.Video;

import java.util.ArrayList;
import java.util.Collections;

public class VideoSorter {

    public static void sortVideos(ArrayList<Video> data) {
        if (data == null) {
            return;
        }
        Collections.sort(data, (o1, o2) -> {
            if (o1 == null || o2 == null)
                return 0;
            // A negative difference puts o1 first, so a video whose type index is 0 sorts ahead of
            // one whose index is 2.
            int r = Video.getTypeIndex(o1.getVideoType()) - Video.getTypeIndex(o2.getVideoType());
            if (r != 0) {
                return r;
            }
            if (TextUtils.isEmpty(o1.getLocation()) || TextUtils.isEmpty(o2.getLocation())) {
                return 0;
            }
            // String.compareTo compares character codes, so the order is case-sensitive.
            return o1.getLocation().compareTo(o2.getLocation());
        });
    }

}
