/*
 * Declares the date formatting and parsing contract that DateFormatter implements, and holds a
 * process-wide set of fixed English patterns. The holder's specs are built once in a static
 * initializer and reached through the holder constant. Callers therefore get the same objects
 * whatever the server zone or the data language.
 */
package app.hooks;

import android.content.Context;

import app.util.DateFormatCache.DateFormatSpec;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public interface DateFormats {
    String formatDate(Calendar cal);
    Calendar parseServerDateTime(String dateString);
    /**
     * Rebuilds the specs that depend on zone and language; specs from the holder are not affected.
     */
    void resetFormatters(TimeZone serverTimeZone, String custom);
    DateFormatSpec getServerDateFormat();
    DateFormatSpec getDateFormat();
    DateFormatSpec getDateTimeFormat();
    DateFormatSpec getDayMonthTimeFormat();
    DateFormatSpec getTimeFormat();
    DateFormatSpec getServerWeekdayFormat();
    DateFormatSpec getServerShortDateFormat();
    DateFormatSpec getShortDateFormat();
    DateFormatSpec getLocalWeekdayLongFormat();
    String formatRelativeDay(Context context, Calendar cal, String strToday, String strTomorrow);

    /**
     * The private constructor plus the static INSTANCE make this a single shared object. Its
     * fields are final and are assigned only in the static block.
     */
    public static final class DateFormatHolder {
        private static final DateFormatSpec dateFormat;
        private static final DateFormatSpec dateTimeFormat;
        private static final DateFormatSpec dayMonthTimeFormat;
        private static final DateFormatSpec timeFormat;
        private static final DateFormatSpec shortDateFormat;
        static final DateFormatHolder INSTANCE;

        public final DateFormatSpec getDate() {
            return dateFormat;
        }

        public final DateFormatSpec getDateTime() {
            return dateTimeFormat;
        }

        public final DateFormatSpec getDayMonthTime() {
            return dayMonthTimeFormat;
        }

        public final DateFormatSpec getTime() {
            return timeFormat;
        }

        public final DateFormatSpec getShortDate() {
            return shortDateFormat;
        }

        private DateFormatHolder() {
        }

        static {
            // These specs take no time zone argument and pass true as the last constructor
            // argument, unlike the server specs in DateFormatter.
            dateTimeFormat = new DateFormatSpec("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH, true);
            timeFormat = new DateFormatSpec("HH:mm", Locale.ENGLISH, true);
            dateFormat = new DateFormatSpec("dd.MM.yyyy", Locale.ENGLISH, true);
            new DateFormatSpec("dd.MM.yyyy HH:mm", Locale.ENGLISH, true);
            dayMonthTimeFormat = new DateFormatSpec("dd.MM HH:mm", Locale.ENGLISH, true);
            shortDateFormat = new DateFormatSpec("dd.MM.yy", Locale.ENGLISH, true);

            INSTANCE = new DateFormatHolder();
        }
    }

    /**
     * Alias for the single holder instance, read by DateFormatter's date, date-time,
     * day-month-time, time and short-date getters.
     */
    public static final DateFormatHolder holder = DateFormatHolder.INSTANCE;
}
