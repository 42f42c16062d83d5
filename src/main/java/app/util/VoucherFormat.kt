/*
 * Prepares loyalty vouchers for display. It splits a label into two lines with the second line
 * bold, converts dp to pixels, sorts voucher lists in place, and upper-cases a string's first
 * letter. capitalize reads the device language through the ModelAccessHolder singleton, so with a
 * non-null context that holder needs its delegate set first.
 */
package app.util

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.TypedValue
import app.hooks.DateFormats
import app.model.access.ModelAccessHolder
import ee.syrenor.base.dto.loyalty.LoyaltyVoucher
import java.util.Calendar
import java.util.Collections
import java.util.Locale

/**
 * Voucher format Helper
 *
 */
object VoucherFormat {

    /**
     * Create two line string out of one line string
     * The first space will be replaced with newline character.
     * Everything after that space will be bold.
     */
    fun formatTwoLines(raw: String): CharSequence {
        if (TextUtils.isEmpty(raw)) {
            return raw
        }
        val firstSpace = raw.indexOf(" ")
        // With no space in the text, the input comes back unchanged as a plain String with no
        // styling.
        if (firstSpace == -1 || firstSpace == raw.length) {
            return raw
        }
        val firstLine = raw.substring(0, firstSpace)
        // For "Gift 10 EUR" the first space is at 4, giving the lines "Gift" and "10 EUR", joined
        // as "Gift\n10 EUR".
        val secondLine = raw.substring(firstSpace + 1, raw.length)
        val resultString = firstLine + "\n" + secondLine

        val result = SpannableStringBuilder(resultString)

        // The first line is exactly firstSpace characters long, so the newline sits at index
        // firstSpace. The bold span therefore starts at the newline and covers the whole second
        // line, 4 to 11 in the example.
        result.setSpan(StyleSpan(Typeface.BOLD), firstSpace, result.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return result
    }

    /**
     * toInt drops the fraction, so 10 dp at density 2.75 gives 27.5, which becomes 27 px.
     */
    fun dpToPx(context: Context, dp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dp, context.resources.displayMetrics).toInt()
    }

    /**
     * Sorts the given list in place; a null or empty list is left alone.
     */
    fun sortVouchers(timeFormatter: DateFormats, vouchers: ArrayList<LoyaltyVoucher>?) {
        if (vouchers == null || vouchers.size == 0) {
            return
        }
        Collections.sort(vouchers, VoucherComparator(timeFormatter))
    }

    // Comparator that sorts by expiration date first and by number secondly
    private class VoucherComparator(private val timeFormatter: DateFormats) : Comparator<LoyaltyVoucher> {

        override fun compare(lhs: LoyaltyVoucher?, rhs: LoyaltyVoucher?): Int {
            // A null voucher compares equal to anything, so it keeps no defined place in the
            // order.
            if (lhs == null || rhs == null) {
                return 0
            }
            val date1: Calendar? = timeFormatter.parseServerDateTime(lhs.validUntil)
            val date2: Calendar? = timeFormatter.parseServerDateTime(rhs.validUntil)
            var result = 0
            // If either date fails to parse, result stays 0 and the order falls back to the
            // voucher numbers.
            if (date1 != null && date2 != null) {
                result = date1.compareTo(date2)
            }
            // If dates are equal then compare numbers
            if (result != 0) {
                return result
            }
            // If either number is empty, the two vouchers count as equal.
            if (TextUtils.isEmpty(lhs.voucherNumber) || TextUtils.isEmpty(rhs.voucherNumber)) {
                return result
            }
            // This is plain string order, so "10" sorts before "9".
            result = lhs.voucherNumber.compareTo(rhs.voucherNumber)
            return result
        }
    }

    fun capitalize(context: Context?, string: String?): String {
        // Null and empty input both return an empty string.
        if (string == null || TextUtils.isEmpty(string)) {
            return ""
        }
        // The context is only checked for null; when it is set, the locale comes from the device's
        // language3 value.
        val locale = if (context != null)
            Locale(ModelAccessHolder.obtain().deviceInfo.language3)
        else Locale.ENGLISH
        // Only the first character changes case and the rest is kept as given, so "voucher"
        // becomes "Voucher".
        return (string.substring(0, 1).toUpperCase(locale)
                + string.substring(1))
    }

}
