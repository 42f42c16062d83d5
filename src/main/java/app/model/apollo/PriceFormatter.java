/*
 * Formats BigDecimal amounts as price strings for a context, with currency position, fraction
 * digits and rounding; the API client parses JSON decimals with its English number format.
 */
package app.model.apollo;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public interface PriceFormatter {
    boolean isWholeNumber(BigDecimal price);
    String formatPriceWithDecimals(Context context, BigDecimal amount, int currencyPosition, int maxFractionDigits, RoundingMode roundingMode);
    String formatPrice(Context context, BigDecimal amount, int currencyPosition, RoundingMode roundingMode);
    NumberFormat getNumberFormat(Locale l);
    RoundingMode getRoundingMode();
}
