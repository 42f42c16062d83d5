/*
 * Supplies the app's date patterns, and formats and parses calendars with them. Server patterns
 * are built in English with the server time zone, and the two weekday patterns use the data
 * language. Both kinds live in a keyed map that the constructor fills and resetFormatters refills
 * in place. The date, date-time, time and short-date getters instead return the fixed shared specs
 * from the DateFormats holder, so a reset does not change them. parseServerDateTime reads server
 * date-time text, and formatRelativeDay builds labels for today, tomorrow or any other day.
 */
package app.format;

import android.content.Context;
import android.text.TextUtils;

import app.ids.StringIds;
import app.hooks.DateFormats;
import app.logging.Logger;
import app.util.CalendarUtils;
import app.util.DateFormatCache.DateFormatSpec;
import app.util.UiUtils;
import app.util.VoucherFormat;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class DateFormatter implements DateFormats {
    /**
     * Keyed by fixed names, and initFormatters is the only place that fills it. A reset puts the
     * same seven keys again, so entries are replaced and the map never holds more than seven
     * specs.
     */
    private final Map<String, DateFormatSpec> formatters = new LinkedHashMap<String, DateFormatSpec>();
    private final Logger log;

    public DateFormatter(TimeZone serverTimeZone, String currentDataLanguage) {
        Logger logger = Logger.getInstance(this);
        this.log = logger;
        // Must run before any map-backed getter is used, because the map starts empty and a lookup
        // on it would return null.
        this.initFormatters(serverTimeZone, currentDataLanguage);
    }

    public String formatDate(Calendar cal) {
        return CalendarUtils.formatCalendar(cal, this.getDateFormat());
    }

    public DateFormatSpec getDateTimeFormat() {
        return app.hooks.DateFormats.holder.getDateTime();
    }

    public DateFormatSpec getDayMonthTimeFormat() {
        return app.hooks.DateFormats.holder.getDayMonthTime();
    }

    /**
     * Two-digit-year dd.MM.yy pattern in English with the server zone, separate from the holder's
     * short-date spec that uses the same pattern.
     */
    public DateFormatSpec getServerShortDateFormat() {
        return this.formatters.get("formatServer3");
    }

    public DateFormatSpec getDateFormat() {
        return app.hooks.DateFormats.holder.getDate();
    }

    public DateFormatSpec getServerDateFormat() {
        return this.formatters.get("formatServer1");
    }

    public DateFormatSpec getTimeFormat() {
        return app.hooks.DateFormats.holder.getTime();
    }

    public DateFormatSpec getShortDateFormat() {
        return app.hooks.DateFormats.holder.getShortDate();
    }

    /**
     * Returns the abbreviated-weekday pattern (EEE dd.MM.yy) built with the data-language locale,
     * not one of the English server-zone specs.
     */
    public DateFormatSpec getServerWeekdayFormat() {
        return this.formatters.get("formatLocal7");
    }

    public DateFormatSpec getLocalWeekdayLongFormat() {
        return this.formatters.get("formatLocal8");
    }

    /**
     * For today and for tomorrow, the caller's label is appended first and then the holder's
     * dd.MM.yyyy date, each with the separator string resource. Any other day, past or future,
     * gets the full weekday name plus dd.MM.yyyy in the data language, passed through
     * VoucherFormat.capitalize.
     */
    public String formatRelativeDay(Context context, Calendar cal, String strToday, String strTomorrow) {
        StringBuilder datePrefixBuilder;
        String result;
        if (CalendarUtils.isToday(cal)) {
            datePrefixBuilder = new StringBuilder();
            UiUtils.companion.appendWithSeparator(datePrefixBuilder, strToday, context.getString(StringIds.thirdStringId));
            UiUtils.companion.appendWithSeparator(datePrefixBuilder, this.formatDate(cal), context.getString(StringIds.thirdStringId));
            result = datePrefixBuilder.toString();
        } else if (CalendarUtils.isTomorrow(cal)) {
            datePrefixBuilder = new StringBuilder();
            UiUtils.companion.appendWithSeparator(datePrefixBuilder, strTomorrow, context.getString(StringIds.thirdStringId));
            UiUtils.companion.appendWithSeparator(datePrefixBuilder, this.formatDate(cal), context.getString(StringIds.thirdStringId));
            result = datePrefixBuilder.toString();
        } else {
            VoucherFormat voucherFormat = VoucherFormat.INSTANCE;
            String formattedDate = CalendarUtils.formatCalendar(cal, this.getLocalWeekdayLongFormat());
            result = voucherFormat.capitalize(context, formattedDate);
        }

        return result;
    }

    /**
     * Returns null for null or empty input. Otherwise the text is parsed with the
     * yyyy-MM-dd'T'HH:mm:ss server spec, and the resulting instant is copied into a calendar that
     * uses the default locale and the device's default zone.
     */
    public Calendar parseServerDateTime(String timeString) {
        if (TextUtils.isEmpty(timeString)) {
            return null;
        } else {
            Calendar cal = Calendar.getInstance(Locale.getDefault());

            try {
                Date date = this.getServerDateTimeFormat().create().parse(timeString);
                cal.setTimeInMillis(date.getTime());
            } catch (ParseException e) {
                this.log.logWarning(e, "parseServerEstonianTimeToLocal");
            }

            return cal;
        }
    }

    /**
     * Call this after the server zone or the data language changes. Existing keys are overwritten,
     * so references fetched earlier still point to the previous spec objects and only new lookups
     * see the rebuilt ones.
     */
    public void resetFormatters(TimeZone serverTimeZone, String currentDataLanguage) {
        this.log.debug("resetFormatters");
        this.initFormatters(serverTimeZone, currentDataLanguage);
    }

    private final void initFormatters(TimeZone zone, String language) {
        // Built from the bare language code with no country, and used only by the two weekday
        // patterns.
        Locale locale = new Locale(language);
        this.log.debug("initFormatters: " + locale);
        // Server patterns pin English so their output does not depend on the user's locale, and
        // they take the server zone rather than the device zone.
        this.formatters.put("formatServer1", new DateFormatSpec("yyyy-MM-dd", Locale.ENGLISH, zone, false));
        this.formatters.put("formatServer2", new DateFormatSpec("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH, zone, false));
        this.formatters.put("formatServer3", new DateFormatSpec("dd.MM.yy", Locale.ENGLISH, zone, false));
        this.formatters.put("formatServer4", new DateFormatSpec("yyyy-MM-dd HH:mm", Locale.ENGLISH, zone, false));
        this.formatters.put("formatServer5", new DateFormatSpec("dd.MM.yyyy HH:mm", Locale.ENGLISH, zone, false));
        this.formatters.put("formatLocal7", new DateFormatSpec("EEE dd.MM.yy", locale));
        this.formatters.put("formatLocal8", new DateFormatSpec("EEEE dd.MM.yyyy", locale));
    }

    public DateFormatSpec getServerDateTimeFormat() {
        return this.formatters.get("formatServer2");
    }
}
