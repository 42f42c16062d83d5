/*
 * Holds a single integer resource ID as a compile-time constant.
 */
package app.resid;

public final class MiscIds {
    public static final int resourceId = 2131230896;
}
