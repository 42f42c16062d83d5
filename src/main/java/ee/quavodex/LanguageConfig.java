/*
 * Lists the supported language codes with their display names at matching indexes, so "en" pairs
 * with "English", plus the country codes and a fixed Europe/Tallinn time zone.
 */
package ee.quavodex;

import java.util.TimeZone;

public final class LanguageConfig {

    public static final String[] languageCodes = new String[]{"et", "en", "ru"};
    public static final String[] languageNames = new String[]{"Eesti", "English", "Русский"};
    public static final String[] countryCodes = new String[]{"EE"};
    public static final TimeZone timeZone = TimeZone.getTimeZone("Europe/Tallinn");
}
