/*
 * Holds one shared default amount, stored as a BigDecimal with the value 15.0.
 */
package ee.quavodex;

import java.math.BigDecimal;

public final class CinemaConstants {

    public static final BigDecimal DEFAULT_AMOUNT = BigDecimal.valueOf(15.0);

}
