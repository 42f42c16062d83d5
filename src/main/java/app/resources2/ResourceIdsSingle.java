/*
 * Holds a single fixed integer resource identifier as a public constant.
 */
package app.resources2;

public final class ResourceIdsSingle {

    public static final int resourceId = 2131558400;
}
