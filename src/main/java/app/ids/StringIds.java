/*
 * Android string resource ids; DateFormatter loads thirdStringId as the separator in its
 * relative-day labels.
 */
package app.ids;

public final class StringIds {

    public static final int firstStringId = 0x7f110139;
    public static final int secondStringId = 0x7f11013a;
    public static final int thirdStringId = 0x7f11019b;
    public static final int fourthStringId = 0x7f1101c0;
}
