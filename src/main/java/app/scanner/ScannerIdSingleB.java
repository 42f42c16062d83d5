/*
 * Holds a single fixed integer resource identifier as a public constant.
 */
package app.scanner;

public final class ScannerIdSingleB {

    public static final int resourceId = 2131231019;
}
