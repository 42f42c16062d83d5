/*
 * Integer resource IDs for two layouts, which the view-binding classes inflate.
 */
package app.resid;

public final class LayoutIds {
    public static final int frameLayoutResId = 2131493096;

    public static final int constraintLayoutResId = 2131493097;
}
