/*
 * Describes a video by location, title, thumbnail, format and type code. getTypeIndex turns a type
 * code into a rank taken from the order of TYPES, so videos can be ordered by type with trailers
 * first.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class Video extends BaseObject {

    private static final long serialVersionUID = 6611938620405066293L;

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_GENERAL = 1;

    public static final int TYPE_EVENT_TRAILER = 9;

    // order used by getTypeIndex
    public static final int TYPES [] = {
            TYPE_EVENT_TRAILER,
            TYPE_GENERAL,
            TYPE_UNKNOWN};

    private long ID;

    private String Location;
    private String Title;

    private int Format;
    private int VideoType;

    private String ThumbnailLocation;

    /**
     * Returns the code's position in TYPES: 9 gives 0, 1 gives 1 and 0 gives 2. Any other code
     * gives Integer.MAX_VALUE and sorts last. Compare ranks with Integer.compare, because
     * subtracting MAX_VALUE from a small rank overflows.
     */
    public static int getTypeIndex(int type) {
        for (int i = 0; i < TYPES.length; i ++) {
            if (TYPES[i] == type) {
                return i;
            }
        }

        return Integer.MAX_VALUE;
    }

    public int getFormat() {
        return Format;
    }

    public long getID() {
        return ID;
    }

    public String getLocation() {
        return Location;
    }

    public String getThumbnailLocation() {
        return ThumbnailLocation;
    }

    public String getTitle() {
        return Title;
    }

    public int getVideoType() {
        return VideoType;
    }

    @Override
    public String toString() {
        // Format and VideoType are wrapped in quotes here even though they are ints.
        return "Video{" + "ID=" + ID + ", Location='" + Location + '\'' + ", Title='" + Title +
                '\'' + ", Format='" + Format + '\'' + ", VideoType='" + VideoType + '\'' +
                ", ThumbnailLocation='" + ThumbnailLocation + '\'' + '}';
    }
}
