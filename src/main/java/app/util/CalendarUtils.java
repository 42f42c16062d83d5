/*
 * Provides static helpers for formatting, parsing and comparing Calendar values. Formatting and
 * server-date parsing use DateFormatSpec objects taken from the shared ModelAccessHolder
 * singleton. Relative checks such as today, tomorrow or past build a fresh Calendar for the
 * current moment on every call. Null handling differs between methods: some return null, false or
 * 0 for null input, while others dereference their arguments directly.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.ids.StringIds;
import app.model.access.ModelAccessHolder;
import app.util.DateFormatCache.DateFormatSpec;
import app.logging.Logger;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarUtils {

    /**
     * Used only for the warning that parseCalendar logs.
     */
    private static Logger log = Logger.getLogger(CalendarUtils.class);

    /**
     * Returns null if either argument is null; otherwise it creates a new formatter from the spec
     * on each call.
     */
    public static String formatCalendar(Calendar calendar, DateFormatSpec format) {
        final String date;
        if (null != format && null != calendar) {
            date = format.create().format(calendar.getTime());
        } else {
            date = null;
        }
        return date;
    }

    public static String formatDuration(Context context, long seconds) {
        // Minutes are not wrapped at 60: 3725 seconds gives minute 62 and second 5. These are
        // padded to "62" and "05" and passed as the two arguments of the string resource.
        final int second = (int) (seconds % 60L);
        final int minute = (int) (seconds / 60L);
        return context.getString(StringIds.fourthStringId,
                padNumber(minute, 2), padNumber(second, 2));

    }

    public static Calendar calendarFromMillis(long millis) {
        final Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTimeInMillis(millis);
        return cal;
    }

    /**
     * On a ParseException the warning is logged and the returned calendar still holds the current
     * time, which looks the same as a successful parse.
     */
    public static Calendar parseCalendar(String dateText, DateFormatSpec format) {
        final Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(format.create().parse(dateText));
        } catch (ParseException e) {
            log.warn(e, "getCalendar");
        }
        return cal;
    }

    /**
     * Sets the current day's time to 12:00:00.000 (HOUR_OF_DAY 12) in the default time zone.
     */
    public static Calendar endOfDay() {
        final Calendar cal = newCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public static Calendar newCalendar() {
        final TimeZone tz = TimeZone.getDefault();
        // Uses the device time zone with an English locale, so locale-dependent calendar rules
        // don't follow the device locale.
        return Calendar.getInstance(tz, Locale.ENGLISH);
    }

    /**
     * The context is unused. The result is null when the shared model's format or the date is
     * null.
     */
    public static String formatFullDate(Context context, Calendar date) {
        DateFormatSpec format = ModelAccessHolder.Singleton.obtain().getDateFormats().getDateFormat();
        return formatCalendar(date, format);
    }

    public static String formatShortDate(Context context, Calendar date) {
        DateFormatSpec format = ModelAccessHolder.Singleton.obtain().getDateFormats().getShortDateFormat();
        return formatCalendar(date, format);
    }

    /**
     * Returns end minus start, which is negative when end comes first. It also returns 0 when
     * either argument is null, the same value as for equal instants.
     */
    public static long millisBetween(Calendar start, Calendar end) {
        if (null != start && null != end) {
            return end.getTimeInMillis() - start.getTimeInMillis();
        } else {
            return 0L;
        }
    }

    public static boolean isPastString(String dateStr) {
        // A null or empty string counts as not in the past; anything else is parsed with the
        // shared server date-time format.
        if (TextUtils.isEmpty(dateStr)) {
            return false;
        } else {
            final Calendar date = ModelAccessHolder.Singleton.obtain().getDateFormats().parseServerDateTime(dateStr);
            return isBeforeNow(date);
        }
    }

    public static boolean isBeforeNow(Calendar date) {
        return date.before(Calendar.getInstance(Locale.getDefault()));
    }

    public static boolean isAfterNow(Calendar date) {
        return date.after(Calendar.getInstance(Locale.getDefault()));
    }

    public static boolean isBetween(Calendar date, Calendar start, Calendar end) {
        // Inclusive at both ends: a date equal to start or to end counts as between.
        return !date.before(start) && !date.after(end);
    }

    public static boolean isSameDay(Calendar date1, Calendar date2) {
        final boolean res;

        if (null == date1 || null == date2) {
            // If either of the calendars are null, just return false
            res = false;
        } else {
            // Era, year and day-of-year are each read in the calendar's own time zone, so December
            // 31 and January 1 differ even though their day numbers are adjacent.
            res = date1.get(Calendar.ERA) == date2.get(Calendar.ERA)
                    && date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)
                    && date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR);
        }

        return res;
    }

    public static boolean isToday(Calendar date) {
        return isSameDay(date, Calendar.getInstance(Locale.getDefault()));
    }

    public static boolean isTomorrow(Calendar date) {
        final Calendar tomorrow = Calendar.getInstance(Locale.getDefault());
        // Adding to DAY_OF_MONTH rolls over month and year boundaries, so on December 31 this
        // gives January 1 of the next year.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        return isSameDay(date, tomorrow);
    }

    public static boolean isYesterday(Calendar date) {
        final Calendar yesterday = Calendar.getInstance(Locale.getDefault());
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        return isSameDay(date, yesterday);
    }

    public static boolean isOneDayOrOlder(Calendar date) {
        if (null == date) {
            return false;
        } else if (isYesterday(date)) {
            return true;
        } else {
            final Calendar now = Calendar.getInstance(Locale.getDefault());
            // Otherwise the date must be in the past by at least 86,400,000 ms (24 hours), so an
            // earlier time today returns false.
            return date.before(now) && (now.getTimeInMillis() - date.getTimeInMillis() >= 86400000L);
        }
    }

    @Deprecated
    public static Calendar parseDate(String dateString) {
        return ModelAccessHolder.Singleton.obtain().getDateFormats().parseServerDateTime(dateString);
    }

    /**
     * Returns [hours, minutes, seconds] as raw counts. Null or empty input, or input without "PT",
     * gives [0, 0, 0].
     */
    public static int[] parseIsoDuration(String durationString) {
        final int[] result = new int[]{0, 0, 0};

        if (TextUtils.isEmpty(durationString)) {
            return result;
        }

        String input;

        if (durationString.contains("PT")) {
            input = durationString.substring(2); // skip 'PT'
        } else {
            input = "00M00S";
        }

        // Keys are searched in H, M, S order and each match cuts the text up to and including its
        // letter. For "PT1H30M5S" the input "1H30M5S" becomes "30M5S", then "5S", giving [1, 30,
        // 5]. For "PT45S" only S matches, giving [0, 0, 45].
        final Object[][] components = {
                {"H", 3600},
                {"M", 60},
                {"S", 1}};

        for (int i = 0; i < 3; i++) {
            String key = (String) components[i][0];
            Integer multiplier = (Integer) components[i][1];
            int index = input.indexOf(key);

            if (index != -1) {
                final String sub = input.substring(0, index);
                // Text before a key that isn't an integer throws NumberFormatException, which is
                // not caught here.
                final int val = Integer.parseInt(sub) * multiplier;
                input = input.substring(sub.length() + 1);
                result[i] = Integer.parseInt(sub);
            }
        }

        return result;
    }

    /**
     * Zero-pads to the given width with String.format: padNumber(5, 2) gives "05", while a wider
     * value such as 123 stays "123".
     */
    private static String padNumber(int val, int padding) {
        return String.format("%0" + padding + "d", val);
    }
}
