/*
 * Holds how many ratings there are and their average. Both are ints, so the average carries no
 * fraction here.
 */
package ee.syrenor.network.api.markus.dto;

import ee.syrenor.base.dto.BaseObject;

public class UserRating extends BaseObject {

    private static final long serialVersionUID = 3563952271996824440L;

    private int NumberOfRatings;
    private int AverageRating;

    /**
     * Exposes the serialization id through a static method. It is unrelated to the rating data.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public int getAverageRating() {
        return AverageRating;
    }

    public int getNumberOfRatings() {
        return NumberOfRatings;
    }

    @Override
    public String toString() {
        return "UserRating{" + "NumberOfRatings=" + NumberOfRatings + ", AverageRating=" +
                AverageRating + '}';
    }
}
