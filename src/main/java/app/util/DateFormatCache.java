/*
 * Hands out SimpleDateFormat instances cached per thread and keyed by pattern, locale display name
 * and time-zone ID, so repeated requests on one thread reuse one formatter. DateFormatSpec stores
 * a pattern and a locale plus either a fixed zone or a flag to use the device default. Its create
 * method resolves the default zone at call time and then goes through the cache.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class DateFormatCache {
    /**
     * Each thread gets its own map, so a cached formatter is never handed to two threads.
     */
    private static final ThreadLocal<Map<String, SimpleDateFormat>> formatCache = new ThreadLocal<Map<String, SimpleDateFormat>>() {
        @Override
        public Map<String, SimpleDateFormat> initialValue() {
            return new ConcurrentHashMap<String, SimpleDateFormat>();
        }
    };

    public static SimpleDateFormat getDateFormat(String formatPattern, Locale locale, TimeZone timeZone) {
        Map<String, SimpleDateFormat> formatMap = formatCache.get();
        // For example, pattern HH:mm with zone UTC on a device whose language is English gives the
        // key HH:mm_English_UTC. The same pattern in another zone gets its own entry.
        SimpleDateFormat dateFormat = formatMap.get(cacheKey(formatPattern, locale, timeZone));

        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(formatPattern, locale);
            dateFormat.setTimeZone(timeZone);
            // Save to cache
            formatMap.put(cacheKey(formatPattern, locale, timeZone), dateFormat);
        }

        return dateFormat;
    }

    /**
     * Cache key. Because of time zones we could possibly have duplicates
     * if we use the date format pattern alone.
     */
    private static String cacheKey(String formatPattern, Locale locale, TimeZone timeZone) {
        return formatPattern + "_" + locale.getDisplayName() + "_" + timeZone.getID();
    }

    public static class DateFormatSpec {
        private String pattern;
        private Locale locale;
        private TimeZone zone;
        private boolean useDefaultTimeZone;

        public DateFormatSpec(String pattern, Locale locale) {
            this(pattern, locale, TimeZone.getDefault(), true); // use default TimeZone
        }

        public DateFormatSpec(String pattern, Locale locale, boolean useDefaultTimeZone) {
            this(pattern, locale, TimeZone.getDefault(), useDefaultTimeZone);
        }

        public DateFormatSpec(String pattern, Locale locale, TimeZone zone, boolean useDefaultTimeZone) {
            this.pattern = pattern;
            this.locale = locale;
            // When the default zone is requested, the given zone is dropped. create then picks up
            // TimeZone.getDefault() as it is when create runs, not as it was when the spec was
            // built.
            this.zone = useDefaultTimeZone ? null : zone;
            this.useDefaultTimeZone = useDefaultTimeZone;
        }

        public SimpleDateFormat create() {
            return getDateFormat(this.pattern, this.locale, useDefaultTimeZone ? TimeZone.getDefault() : this.zone);
        }
    }
}
