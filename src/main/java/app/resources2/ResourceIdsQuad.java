/*
 * Holds four fixed integer resource identifiers as public constants, with no other state or
 * behavior.
 */
package app.resources2;

public final class ResourceIdsQuad {

    public static final int firstResourceId = 2131689481;
    public static final int secondResourceId = 2131689482;
    public static final int thirdResourceId = 2131689483;
    public static final int fourthResourceId = 2131689484;
}
