/*
 * Holds a single fixed integer resource identifier as a public constant.
 */
package app.scanner;

public final class ScannerIdSingleC {

    public static final int resourceId = 2131492906;
}
