/*
 * Holds one compile-time Android resource id constant named as a style reference.
 */
package app.ids;

public final class StyleIds {

    public static final int styleId = 0x7f120009;
}
