/*
 * View IDs that ConstraintLayoutBinding.bind uses to find the toolbar and player view, plus one
 * further resource ID.
 */
package app.resid;

public final class PlayerIds {
    public static final int playerViewId = 2131297103;

    public static final int toolbarId = 2131297063;

    public static final int resourceId = 2131296261;
}
