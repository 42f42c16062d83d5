/*
 * Reads and writes app settings and session data in the default SharedPreferences of the given
 * Context, under string keys built from fixed constants, with every write applied asynchronously
 * through apply(). Most values are plain typed getter and setter pairs. The two session user
 * objects are kept as JSON through AppUtils. The voucher lists are stored as one Gson JSON array
 * string, while the other alarm list is stored as numbered keys plus a stored count. Getters
 * return null, false, an empty list or a fixed default when nothing has been stored, so callers
 * can read before any write has happened.
 */
package ee.quavodex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ee.syrenor.network.api.magento.dto.SessionMagento;
import ee.syrenor.network.api.markus.dto.AuthenticatedUser;

import java.util.ArrayList;
import java.util.TimeZone;

public class AppPreferences {

    /**
     * Every accessor goes through the package-wide default preferences file, so a value written
     * from one component is read back by any other that passes a Context from the same app.
     */
    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static final String PREF_LAST_SUCCESSFUL_LOGIN_USERNAME = "ee.quavodex.PREF_LAST_SUCCESSFUL_LOGIN_USERNAME";

    public static void setLastSuccessfulLoginUsername(Context context, String username) {
        getPreferences(context).edit().putString(PREF_LAST_SUCCESSFUL_LOGIN_USERNAME, username).apply();
    }

    public static String getLastSuccessfulLoginUsername(Context context) {
        return getPreferences(context).getString(PREF_LAST_SUCCESSFUL_LOGIN_USERNAME, null);
    }

    private static final String PREF_LAST_LOGGED_OUT_PAYMENT_EMAIL = "ee.quavodex.PREF_LAST_LOGGED_OUT_PAYMENT_EMAIL";

    public static void setLastLoggedOutPaymentEmail(Context context, String email) {
        getPreferences(context).edit().putString(PREF_LAST_LOGGED_OUT_PAYMENT_EMAIL, email).apply();
    }

    public static String getLastLoggedOutPaymentEmail(Context context) {
        return getPreferences(context).getString(PREF_LAST_LOGGED_OUT_PAYMENT_EMAIL, null);
    }

    private static final String PREF_LOGIN_TYPE = "ee.quavodex.PREF_LOGIN_TYPE";

    @SuppressWarnings("unused")
    public static void setLoginType(Context context, int type) {
        getPreferences(context).edit().putInt(PREF_LOGIN_TYPE, type).apply();
    }

    private static final String PREF_LAST_AREA_CHOICE_ID = "ee.quavodex.PREF_LAST_AREA_CHOICE_ID";

    /**
     * The area ID and the choice ID are written in one editor and one apply(), so they are stored
     * together; they are read back separately through getLastTheatreAreaId and
     * getLastAreaChoiceId.
     */
    public static void setLastTheatreAreaAndChoice(Context context, long areaId, String choiceId) {
        getPreferences(context).edit().putLong(PREF_LAST_THEATRE_AREA_ID, areaId)
                .putString(PREF_LAST_AREA_CHOICE_ID, choiceId).apply();
    }

    public static String getLastAreaChoiceId(Context context) {
        return getPreferences(context).getString(PREF_LAST_AREA_CHOICE_ID, null);
    }

    private static final String PREF_LAST_THEATRE_AREA_ID = "ee.quavodex.PREF_LAST_THEATRE_AREA_ID";

    public static long getLastTheatreAreaId(Context context) {
        // Falls back to 1004 when no area has been saved yet.
        return getPreferences(context).getLong(PREF_LAST_THEATRE_AREA_ID, 1004L);
    }

    private static final String PREF_LANGUAGE = "ee.quavodex.PREF_LANGUAGE";

    public static boolean hasLanguage(Context context) {
        // True only after setLanguage has stored a non-null value; until then, getLanguage hands
        // back whatever default its caller passes in.
        return null != getPreferences(context).getString(PREF_LANGUAGE, null);
    }

    public static void setLanguage(Context context, String language) {
        getPreferences(context).edit().putString(PREF_LANGUAGE, language).apply();
    }

    static String getDefaultLanguage(Context context) {
        // Returns the stored language, or "et" when none has been set.
        return getLanguage(context, "et");
    }

    public static String getLanguage(Context context, String defaultLang) {
        return getPreferences(context).getString(PREF_LANGUAGE, defaultLang);
    }

    /**
     * Kept apart from PREF_SESSION_TOKEN_MAGENTO; only this token is consulted by
     * getSessionUserMarkus when no user JSON is stored.
     */
    private static final String PREF_SESSION_TOKEN = "ee.quavodex.PREF_SESSION_TOKEN";

    public static void setSessionToken(Context context, String token) {
        getPreferences(context).edit().putString(PREF_SESSION_TOKEN, token).apply();
    }

    public static String getSessionToken(Context context) {
        return getPreferences(context).getString(PREF_SESSION_TOKEN, null);
    }

    private static final String PREF_SESSION_USER = "ee.quavodex.PREF_SESSION_USER";

    public static void setSessionUser(Context context, SessionMagento user) {
        // A null user writes a null string, which removes the entry, so getSessionUser then
        // returns null.
        String s = user != null ? AppUtils.toJson(user) : null;
        getPreferences(context).edit().putString(PREF_SESSION_USER, s).apply();
    }

    public static SessionMagento getSessionUser(Context context) {
        String s = getPreferences(context).getString(PREF_SESSION_USER, null);
        // A missing or empty entry gives null without calling the JSON parser.
        return TextUtils.isEmpty(s) ? null : AppUtils.fromJson(s, SessionMagento.class);
    }

    private static final String PREF_SESSION_TOKEN_MAGENTO = "ee.quavodex.PREF_SESSION_TOKEN_MAGENTO";

    public static void setSessionTokenMagento(Context context, String token) {
        getPreferences(context).edit().putString(PREF_SESSION_TOKEN_MAGENTO, token).apply();
    }

    public static String getSessionTokenMagento(Context context) {
        return getPreferences(context).getString(PREF_SESSION_TOKEN_MAGENTO, null);
    }

    private static final String PREF_SESSION_USER_MARKUS = "ee.quavodex.PREF_SESSION_USER_MARKUS";

    public static void setSessionUserMarkus(Context context, AuthenticatedUser user) {
        // As with setSessionUser, a null user removes the stored JSON rather than writing an empty
        // object.
        String s = user != null ? AppUtils.toJson(user) : null;
        getPreferences(context).edit().putString(PREF_SESSION_USER_MARKUS, s).apply();
    }

    public static AuthenticatedUser getSessionUserMarkus(Context context) {
        String s = getPreferences(context).getString(PREF_SESSION_USER_MARKUS, null);
        // With no stored user JSON but a non-empty session token, a blank AuthenticatedUser is
        // returned, so the result is non-null whenever getSessionToken has a value; with neither,
        // the result is null.
        if (TextUtils.isEmpty(s)) {
            return TextUtils.isEmpty(getSessionToken(context)) ? null : new AuthenticatedUser();
        } else {
            return AppUtils.fromJson(s, AuthenticatedUser.class);
        }
    }

    private static final String PREF_NEW_VOUCHERS = "ee.quavodex.PREF_NEW_VOUCHERS";

    public static ArrayList<String> getNewVouchers(Context context) {
        // A new Gson is built on each call; the TypeToken below tells it the element type, which
        // it could not otherwise know for a generic list.
        final Gson gson = new GsonBuilder().create();
        String s = getPreferences(context).getString(PREF_NEW_VOUCHERS, null);
        // A missing or empty entry yields a fresh empty list, never null, so callers can add to
        // the result and save it back.
        if (TextUtils.isEmpty(s)) {
            return new ArrayList<String>();
        } else {
            return gson.fromJson(s, new TypeToken<ArrayList<String>>() {}.getType());
        }
    }

    public static void saveNewVouchers(Context context, ArrayList<String> vouchers) {
        SharedPreferences.Editor editor;
        // A null or empty list clears the key instead of storing an empty JSON array, so a later
        // getNewVouchers returns a new empty list.
        if (vouchers == null || vouchers.size() == 0) {
            getPreferences(context).edit().putString(PREF_NEW_VOUCHERS, null).apply();
            editor = getPreferences(context).edit().remove(PREF_NEW_VOUCHERS);
        } else {
            final Gson gson = new GsonBuilder().create();
            editor = getPreferences(context).edit().putString(PREF_NEW_VOUCHERS, gson.toJson(vouchers));
        }
        editor.apply();
    }

    private static final String PREF_LOCATION_DROPDOWN_SHOWN = "ee.quavodex.PREF_LOCATION_DROPDOWN_SHOWN";

    public static void setLocationDropdownShown(Context context, boolean locationDropdownShown) {
        getPreferences(context).edit().putBoolean(PREF_LOCATION_DROPDOWN_SHOWN, locationDropdownShown).apply();
    }
    public static boolean isLocationDropdownShown(Context context) {
        return getPreferences(context).getBoolean(PREF_LOCATION_DROPDOWN_SHOWN, false);
    }

    /**
     * One flag per time zone: the key is this prefix followed by the zone ID, so for example the
     * prefix plus "Europe/Tallinn" holds the flag for that zone alone.
     */
    private static final String PREF_TIMEZONE_WARINING_FOR_X = "ee.quavodex.PREF_TIMEZONE_WARINING_FOR_X_";
    public static void setTimezoneWarningShown(Context context, TimeZone timezone, boolean alertShown) {
        // Without a zone there is no key to write, so the call does nothing.
        if (timezone == null) {
            return;
        }
        getPreferences(context).edit().putBoolean(PREF_TIMEZONE_WARINING_FOR_X + timezone.getID(), alertShown).apply();
    }

    public static boolean isTimezoneWarningShown(Context context, TimeZone timezone) {
        if (timezone == null) {
            // A null zone cannot have a flag, so it reports the warning as not shown.
            return false;
        }
        return getPreferences(context).getBoolean(PREF_TIMEZONE_WARINING_FOR_X + timezone.getID(), false);
    }

    private static final String PREF_PENDING_VOUCHER_EXPIRATION_ALARMS = "ee.quavodex.PREF_PENDING_VOUCHER_EXPIRATION_ALARMS";

    public static void savePendingVoucherAlarms(Context context, ArrayList<String> alarmStrings) {
        SharedPreferences.Editor editor;
        // Uses the same scheme as saveNewVouchers: a null or empty list clears the key, and any
        // other list is stored as one JSON array string.
        if (alarmStrings == null || alarmStrings.size() == 0) {
            getPreferences(context).edit().putString(PREF_PENDING_VOUCHER_EXPIRATION_ALARMS, null).apply();
            editor = getPreferences(context).edit().remove(PREF_PENDING_VOUCHER_EXPIRATION_ALARMS);
        } else {
            final Gson gson = new GsonBuilder().create();
            editor = getPreferences(context).edit().putString(PREF_PENDING_VOUCHER_EXPIRATION_ALARMS, gson.toJson(alarmStrings));
        }
        editor.apply();
    }

    public static ArrayList<String> getPendingVoucherAlarms(Context context) {
        final Gson gson = new GsonBuilder().create();
        String s = getPreferences(context).getString(PREF_PENDING_VOUCHER_EXPIRATION_ALARMS, null);
        // A missing or empty entry yields a new empty list, matching how savePendingVoucherAlarms
        // clears the key.
        if (TextUtils.isEmpty(s)) {
            return new ArrayList<>();
        } else {
            return gson.fromJson(s, new TypeToken<ArrayList<String>>() {}.getType());
        }
    }

    private static final String PREF_PENDING_ALARM_COUNT = "ee.quavodex.PREF_PENDING_ALARM_COUNT";
    private static final String PREF_PENDING_ALARM = "ee.quavodex.PREF_PENDING_ALARM";

    /**
     * Stores each string under PREF_PENDING_ALARM followed by its index, and the list size under
     * PREF_PENDING_ALARM_COUNT; for ["a", "b"] that writes keys ending in 0 and 1 and a count of
     * 2. A null list removes the entries up to the previously stored count and resets the count to
     * 0.
     */
    static void savePendingAlarms(Context context, ArrayList<String> alarmStrings) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (alarmStrings == null) {
            final int count = preferences.getInt(PREF_PENDING_ALARM_COUNT, 0);
            for (int i = 0; i < count; i++) {
                editor.remove(PREF_PENDING_ALARM + i);
            }
            editor.putInt(PREF_PENDING_ALARM_COUNT, 0);
        } else {
            // A list shorter than the previous one leaves higher-index entries from the earlier
            // save in place, but the new count keeps getPendingAlarms from reading them.
            for (int i = 0; i < alarmStrings.size(); i++) {
                editor.putString(PREF_PENDING_ALARM + i, alarmStrings.get(i));
            }
            editor.putInt(PREF_PENDING_ALARM_COUNT, alarmStrings.size());
        }
        editor.apply();
    }

    static ArrayList<String> getPendingAlarms(Context context) {
        final SharedPreferences preferences = getPreferences(context);
        final ArrayList<String> result = new ArrayList<>();
        // Only indices below the stored count are read, and missing or empty entries are dropped,
        // so the result can be shorter than the count.
        final int count = preferences.getInt(PREF_PENDING_ALARM_COUNT, 0);
        for (int i = 0; i < count; i++) {
            String alarm = preferences.getString(PREF_PENDING_ALARM + i, null);
            if (!TextUtils.isEmpty(alarm)) {
                result.add(alarm);
            }
        }
        return result;
    }

    private static final String PREF_ONE_TIME_LOYALTY_STATUS_SCHEDULE_CREATION_DONE = "ee.quavodex.PREF_ONE_TIME_LOYALTY_STATUS_SCHEDULE_CREATION_DONE";

    /**
     * A one-time flag: it reads false until setLoyaltyStatusScheduleCreationDone runs, and nothing
     * in this class sets it back to false afterwards.
     */
    public static boolean isLoyaltyStatusScheduleCreationDone(Context context) {
        return getPreferences(context).getBoolean(PREF_ONE_TIME_LOYALTY_STATUS_SCHEDULE_CREATION_DONE, false);
    }

    public static void setLoyaltyStatusScheduleCreationDone(Context context) {
        getPreferences(context).edit().putBoolean(PREF_ONE_TIME_LOYALTY_STATUS_SCHEDULE_CREATION_DONE, true).apply();
    }
}
