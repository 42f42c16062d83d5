/*
 * Two string resource IDs held as integer constants.
 */
package app.resid;

public final class StringIds {
    public static final int secondStringId = 2131820698;

    public static final int firstStringId = 2131820603;
}
