/*
 * Decides which locale the app UI should use and applies it. The locale comes from the language
 * stored in AppPreferences, falling back to the device default. Static helpers map codes to
 * display names from LanguageConfig, check whether the current UI configuration matches the
 * expected language, and wrap a Context in a configuration with that locale. The instance methods
 * serve the LanguageProvider interface through the HomeView given to the constructor, whose
 * context supplies the preferences.
 */
package ee.quavodex.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import ee.quavodex.LanguageConfig;
import ee.quavodex.home.view.HomeView;
import app.logging.Logger;

public class LocaleHelper implements app.model.apollo.LanguageProvider {
    private final HomeView provider;

    public LocaleHelper(HomeView provider) {
        this.provider = provider;
    }

    static public Locale getCurrentLocale(Context context) {
        // An empty or null stored value means no choice was saved, so the device default locale is
        // used.
        String currentLanguage = AppPreferences.getDefaultLanguage(context);
        if (TextUtils.isEmpty(currentLanguage)) {
            return Locale.getDefault();
        }
        try {
            return new Locale(currentLanguage);
        } catch (Exception e) {
            Logger.forClass(LocaleHelper.class).error(e, "getCurrentLanguage");
        }
        // Reached only when building the Locale threw.
        Logger.forClass(LocaleHelper.class).warn("getCurrentLanguage: Fallback to device default lang!");
        return Locale.getDefault();
    }

    static public String getLanguageNameForSelection(Context context) {
        String currentLanguageName = null;
        String[] languageNames = getLanguageNames();
        String[] languageCodes = getLanguageCodes();

        // -1 marks no match. The search assumes languageCodes and languageNames are index-aligned,
        // and the method returns null when the stored language is not in the list.
        int langPos = -1;
        // Reads AppPreferences.getLanguage with a null default, not getDefaultLanguage as
        // getCurrentLocale does.
        String currentLanguage = AppPreferences.getLanguage(context, null);
        for (int index = 0; index < languageCodes.length; index++) {
            if (TextUtils.equals(languageCodes[index], currentLanguage)) {
                langPos = index;
                break;
            }
        }
        if (langPos != -1) {
            currentLanguageName = languageNames[langPos];
        }
        return currentLanguageName;
    }

    static public String[] getLanguageCodes() {
        return LanguageConfig.languageCodes;
    }

    static public String[] getLanguageNames() {
        return LanguageConfig.languageNames;
    }

    static public boolean isDeviceLanguageSupported() {
        // Only the bare language code is compared, so a device set to de-AT matches the entry
        // "de".
        String deviceLanguageCode = Locale.getDefault().getLanguage();

        if (TextUtils.isEmpty(deviceLanguageCode)) {
            return false;
        }
        String[] languageCodes = LocaleHelper.getLanguageCodes();
        for (String languageCode : languageCodes) {
            if (TextUtils.equals(languageCode, deviceLanguageCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the UI locale is as it should be or was changed to something else by someone
     * @param context current context
     * @return true if the UI locale is as it should be, otherwise false
     */
    public static boolean isUiLocaleCorrect(Context context) {
        // In case of we can't do the check we return "true" as if the app is fine
        if (context == null) {
            // The null-context and null-configuration cases return true, so a check that cannot be
            // made is never reported as a mismatch.
            return true;
        }
        Locale expectedLocale = getCurrentLocale(context);
        if (expectedLocale == null) {
            return true;
        }
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration == null) {
            return true;
        }

        Locale currentLocale = configuration.locale;
        // Only the language part is compared, so a region difference such as et-EE against et
        // still counts as correct.
        return TextUtils.equals(currentLocale.getLanguage(), expectedLocale.getLanguage());
    }

    /**
     * Check if the UI locale is as it should be or was changed to something else by someone
     * - this method logs the result
     * @param context current context
     */
    public static void logUiLocaleCheck(Context context) {
        Locale expectedLocale = getCurrentLocale(context);
        Configuration configuration = context.getResources().getConfiguration();
        if (expectedLocale == null || configuration == null || configuration.locale == null) {
            return;
        }

        // isUiLocaleCorrect reads the locale and configuration again rather than reusing the
        // values fetched above.
        if (isUiLocaleCorrect(context)) {
            Logger.forClass(LocaleHelper.class).debug( "UI locale is correct - " + expectedLocale.getLanguage());
        }
        else {
            Locale currentLocale = configuration.locale;
            Logger.forClass(LocaleHelper.class).warn("UI locale is not correct - should be " + expectedLocale.getLanguage() + ", is " + currentLocale.getLanguage());
        }
    }

    public static Context overrideLanguage(Context context) {
        if (context == null) {
            return context;
        }
        try {
            Resources resources = context.getResources();
            // Changes a copy of the configuration, so the original resources stay untouched. The
            // result is a new Context, and only callers that use the returned value see the
            // override.
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(getCurrentLocale(context));
            return context.createConfigurationContext(configuration);
        } catch (IllegalStateException e) {
            Logger.forClass(LocaleHelper.class).warn(e, "overrideLanguage");
            return context;
        }
    }

    /**
     * Null input gives null. Anything else goes through overrideLanguage.
     */
    static public Context setUserSelectedLanguage(Context context) {
        if (context == null) {
            return null;
        }
        Logger.forClass(LocaleHelper.class).debug("setUserSelectedLanguage called, using the API for 17 and up");
        return overrideLanguage(context);
    }

    /**
     * When no override is required, the same context is returned as is.
     */
    public static Context applyLanguageIf(Context context, boolean languageOverrideRequired) {
        if (languageOverrideRequired) {
            return setUserSelectedLanguage(context);
        }
        return context;
    }

    /**
     * Returns a fixed code. getLanguage and g both use this value.
     */
    public String a() {
        return "et";
    }

    public Context b(Context context) {
        return setUserSelectedLanguage(context);
    }

    public String c() {
        return "lt";
    }

    public String d() {
        return "lv";
    }

    @Override
    public String getLanguage() {
        // Reads the stored language from the HomeView's context, with the value of a() as the
        // default when none is stored.
        return AppPreferences.getLanguage(provider.getContext(), a());
    }

    public String f() {
        return "et";
    }

    public boolean g() {
        Locale currentLocale = getCurrentLocale(provider.getContext());
        // True when the locale from getCurrentLocale has the same language code as a().
        return TextUtils.equals(currentLocale.getLanguage(), a());
    }

}
