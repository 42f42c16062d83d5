/*
 * Holds one compile-time Android resource id constant named as a layout reference.
 */
package app.ids;

public final class LayoutIds {

    public static final int layoutId = 0x7f040003;
}
