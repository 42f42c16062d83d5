package app.util;

import android.content.Context;

import app.ids.StringIds;
import app.model.access.ModelAccessHolder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class PriceFormatter {
    private static int DEFAULT_DECIMAL_PLACES  = 2;
    public static final RoundingMode DEFAULT_ROUNDING_MODE = RoundingMode.HALF_UP;

    /**
     * Formats a price as a decimal string without any unit suffix.
     * @param amount - amount to be formatted, maximum 4 decimal places will be used
     * @return decimal representation of the number
     */
    public static String formatDecimal(Context context, BigDecimal amount, int numDecimalPlaces, RoundingMode roundingMode) {
        // Amount goes through a double, so precision beyond roughly 15 significant digits is lost;
        // null formats as zero.
        return getNumberFormat(context, numDecimalPlaces, roundingMode).format(toRoundedDouble(amount));
    }

    /** Formats a price as a decimal string, tries to localise the dot/comma as the decimal separator */
    public static String formatPrice(Context context, BigDecimal amount) {
        return formatPriceWithUnit(context, amount, StringIds.firstStringId);
    }

    /** Formats a price as a decimal string, tries to localize the dot/comma as the decimal separator, and suffix it with
     * the specified unit string, eg. "10,00 €"
     * @param amount the amount of money to format
     * @param unitStringId the string resource id of the unit to suffix the price with
     * @return string representation of the amount and suffixed with the unit */
    public static String formatPriceWithUnit(Context context, BigDecimal amount, int unitStringId) {
        // Uses 2 decimal places with HALF_UP, e.g. 10.005 becomes "10.01".
        return formatPriceWithSuffix(context, amount, unitStringId, DEFAULT_DECIMAL_PLACES, DEFAULT_ROUNDING_MODE);
    }
    public static String formatPriceWithSuffix(Context context, BigDecimal amount, int unitStringId, int numDecimalPlaces, RoundingMode roundingMode) {
        String decimalString = formatDecimal(context, amount, numDecimalPlaces, roundingMode);
        String suffixString = context.getString(unitStringId);

        // The second string resource is a format taking the number and the unit, e.g. "10,00 €".
        return context.getString(StringIds.secondStringId, decimalString, suffixString);
    }

    public static NumberFormat getNumberFormat(Context context, int numFractionDigits, RoundingMode roundingMode) {
        // The locale is built from getLanguage(), so separators follow that value rather than the
        // device locale.
        NumberFormat formatter = DecimalFormat.getInstance(new Locale(ModelAccessHolder.Singleton.obtain().getLanguage()));
        formatter.setRoundingMode(roundingMode!= null ? roundingMode : DEFAULT_ROUNDING_MODE);
        // Max and min are equal, so 2 always yields exactly two digits, e.g. 5 becomes "5.00".
        formatter.setMaximumFractionDigits(numFractionDigits);
        formatter.setMinimumFractionDigits(numFractionDigits);
        if (formatter instanceof DecimalFormat) {
            ((DecimalFormat) formatter).setDecimalSeparatorAlwaysShown(numFractionDigits > 0); // if decimals to show; then show separator
        }
        else app.logging.Logger.forClass(PriceFormatter.class).warn("getNumberFormat - DecimalFormat.getInstance() didn't return a DecimalFormat instance!");

        return formatter;
    }

    public static NumberFormat getDefaultNumberFormat(Locale locale) {
        // Two fixed decimals with the separator always shown.
        return getNumberFormat(locale, DEFAULT_DECIMAL_PLACES, DEFAULT_DECIMAL_PLACES, true);
    }

    public static NumberFormat getNumberFormat(Locale locale, int maxFractionDigits, int minFractionDigits, boolean decimalSeparatorAlwaysShown) {
        NumberFormat formatter = DecimalFormat.getInstance(locale);
        formatter.setRoundingMode(DEFAULT_ROUNDING_MODE);
        formatter.setMaximumFractionDigits(maxFractionDigits);
        formatter.setMinimumFractionDigits(minFractionDigits);
        if (formatter instanceof DecimalFormat)
            ((DecimalFormat) formatter).setDecimalSeparatorAlwaysShown(decimalSeparatorAlwaysShown);
        else app.logging.Logger.forClass(UiUtils.class).warn("getNumberFormat - DecimalFormat.getInstance() didn't return a DecimalFormat instance!");

        return formatter;
    }

    public static boolean isNonNegative(BigDecimal amount) {
        // BigDecimal never converts to NaN, but a huge value can become infinity; positive
        // infinity passes this check.
        return amount != null && !Double.isNaN(amount.doubleValue()) && amount.doubleValue() >= 0.0;
    }

    public static boolean isPositive(BigDecimal amount) {
        return amount != null && !Double.isNaN(amount.doubleValue()) && amount.doubleValue() > 0;
    }

    /** Converts the decimal money value to a double. The decimal value
     * is limited to 4 decimal places before actually converting it to a double */
    public static double toRoundedDouble(BigDecimal howMuch) {
        if (howMuch == null) return 0.0;
        // Rounds to 4 places first, e.g. 1.23456 becomes 1.2346 before conversion.
        return howMuch.setScale(4, DEFAULT_ROUNDING_MODE).doubleValue();
    }
}
