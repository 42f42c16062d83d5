/*
 * A single style resource ID held as an integer constant.
 */
package app.resid;

public final class StyleIds {
    public static final int resourceId = 2131886320;
}
