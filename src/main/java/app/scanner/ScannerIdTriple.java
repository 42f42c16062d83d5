/*
 * Holds three integer resource identifiers: the first comes from another class's field, the other
 * two are fixed literals.
 */
package app.scanner;

public final class ScannerIdTriple {

    public static final int firstResourceId = R.id.custom_dot_margin;
    public static final int secondResourceId = 2131296373;
    public static final int thirdResourceId = 2131296374;
}
