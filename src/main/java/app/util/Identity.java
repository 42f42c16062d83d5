/*
 * Returns its argument unchanged, for use wherever a pass-through function is needed.
 */
package app.util;

public final class Identity {
    public static final <T> T identity(T t) {
        return t;
    }
}
