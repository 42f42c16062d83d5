/*
 * Collects static helpers used across the app: URL and query-string decoding, release and
 * selling-state rules for films and shows, in-place comparator sorts for network DTO lists,
 * device, network and memory checks, keyboard, calendar and alarm helpers, and Gson conversion.
 * The class keeps no fields, so calls need no setup and no order, beyond the network-state
 * permission annotated on the connectivity checks. The film sorts chain together:
 * sortPrintsByRelease uses compareRelease, which ranks prints by the triple that getReleaseInfo
 * derives, then falls back to compareUserRating and compareTitle. The seat and string sorts share
 * compareSimpleNumAlpha, which tries a leading-number comparison through parseIntLocalized before
 * plain text order, and parseYoutubeDashUrl reads its JSON through getRawParamValue.
 */
package ee.quavodex.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ee.syrenor.base.dto.RetrofitError;
import ee.syrenor.network.api.markus.dto.Discount;
import ee.syrenor.network.api.markus.dto.DiscountWithValueAndExpiration;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.GalleryImage;
import ee.syrenor.network.api.markus.dto.GiftCertificate;
import ee.syrenor.network.api.markus.dto.LayoutSection;
import ee.syrenor.network.api.markus.dto.Line;
import ee.syrenor.network.api.markus.dto.Link;
import ee.syrenor.network.api.markus.dto.PaymentGateway;
import ee.syrenor.network.api.markus.dto.Seat;
import ee.syrenor.network.api.markus.dto.Show;
import ee.syrenor.network.api.markus.dto.ShowDate;
import ee.syrenor.network.api.markus.dto.ShowPrice;
import ee.syrenor.network.api.markus.dto.Ticket;
import ee.syrenor.network.api.markus.dto.Video;
import ee.syrenor.network.api.markus.dto.Voucher;
import ee.syrenor.network.api.markus.dto.VoucherGroup;
import ee.quavodex.R;
import ee.syrenor.network.api.markus.dto.MarkusAddressCountry;
import ee.quavodex.dto.FilmPrint;
import ee.quavodex.dto.ShowState;
import ee.quavodex.dto.ThreeValues;

import app.logging.Logger;
import app.util.CalendarUtils;
import app.util.UiUtils;
import app.util2.Strings;
import app.markus.video.VideoSorter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

@SuppressWarnings({"unused", "WeakerAccess"})
public class AppUtils {

    // Reads versionName of the app's own package from PackageManager; if the lookup fails it logs
    // and returns the localized text_na string rather than null.
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.forClass(AppUtils.class).error(e, "getAppVersionName");
            return context.getString(R.string.text_na);
        }
    }

    // Decodes repeatedly until a pass changes nothing, so text that was encoded more than once is
    // fully unwrapped: "%2520" becomes "%20", then " ", and the third pass leaves " " unchanged,
    // so it is returned. Null or empty input is returned as given.
    @SuppressWarnings("HardCodedStringLiteral")
    public static String urlDecodeFully(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }

        try {
            String decodedValue = URLDecoder.decode(value, "UTF-8");
            // Recursion ends once a pass yields empty text or the same text it was given.
            if (!TextUtils.isEmpty(decodedValue) && !TextUtils.equals(value, decodedValue)) {
                return urlDecodeFully(decodedValue);
            }

            return decodedValue;
        } catch (UnsupportedEncodingException e) {
            Logger.forClass(AppUtils.class).error(e, "urlDecode");
            return value;
        } catch (IllegalArgumentException e) {
            Logger.forClass(AppUtils.class).error(e, "urlDecode");
            return value;
        }
    }

    // Builds a (date, code, flag) triple from two dates: the start of the event's first show date
    // and the event's local release date. The code is 1 or 2 when the date is the first show
    // start, and 0 when it is the local release date or absent. The flag marks the print as
    // released, and compareRelease sorts on all three. A null print gives (null, 0, false), and so
    // does any case that no branch below returns for.
    public static ThreeValues<Calendar, Integer, Boolean> getReleaseInfo(FilmPrint print) {
        if (print == null) {
            return new ThreeValues<>(null, 0, false);
        }
        Calendar releaseDate = null;
        // Only element 0 of getShowDates is read, cast to ShowDate; an empty list or an empty
        // start text leaves releaseDate null.
        if (print.getEvent().getShowDates().size() > 0 && !TextUtils.isEmpty(((ShowDate) print.getEvent().getShowDates().get(0)).getDttmFirstShowStart())) {
            releaseDate = CalendarUtils.parseDate(((ShowDate) print.getEvent().getShowDates().get(0)).getDttmFirstShowStart());
        }
        Calendar dtRelease = null;
        if (!TextUtils.isEmpty(print.getEvent().getDtLocalRelease())) {
            dtRelease = CalendarUtils.parseDate(print.getEvent().getDtLocalRelease());
        }

        // Local release still in the future: a first show today counts as released; with no show
        // dates the local release date is returned as not released; otherwise the first show date
        // is returned as not released.
        if (dtRelease != null && CalendarUtils.isAfterNow(dtRelease)) {
            if (releaseDate != null && CalendarUtils.isToday(releaseDate)) {
                return new ThreeValues<>(releaseDate, 1, true);
            } else if (print.getEvent().getShowDates().size() == 0) {
                return new ThreeValues<>(dtRelease, 0, false);
            } else if (!CalendarUtils.isToday(releaseDate)) {
                return new ThreeValues<>(releaseDate, 1, false);
            }
        } else if (dtRelease != null && CalendarUtils.isBeforeNow(dtRelease)) {
            if (CalendarUtils.isToday(releaseDate)) {
                return new ThreeValues<>(releaseDate, 1, true);
            } else if (!CalendarUtils.isToday(releaseDate)) {
                return new ThreeValues<>(releaseDate, 2, true);
            }
        } else if (releaseDate != null) {
            return new ThreeValues<>(releaseDate, 1, CalendarUtils.isToday(releaseDate) || CalendarUtils.isBeforeNow(releaseDate));
        }
        return new ThreeValues<>(null, 0, false);
    }

    // Returns the heap limit in megabytes: 268435456 bytes / 1024 / 1024 = 256. Long.MAX_VALUE
    // means the runtime reports no limit, so the ActivityManager memory class is used instead.
    public static int getDeviceMaxMemory(Context context) {
        long memBytes = Runtime.getRuntime().maxMemory();
        if (Long.MAX_VALUE == memBytes) {
            Logger.forClass(AppUtils.class).debug("getDeviceMaxMemory: Long.MAX_VALUE == memBytes!");
            return getMemoryClass(context);
        }
        return (int) (memBytes / 1024d / 1024d);
    }

    // ActivityManager.getMemoryClass gives the per-app heap budget in megabytes.
    public static int getMemoryClass(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return 0x01000000; // 16MB
        } else {
            return activityManager.getMemoryClass();
        }
    }

    // errorContains builds on this to search the error body.
    public static String getErrorMessage(RetrofitError retrofitError) {
        return Strings.getErrorBody(retrofitError);
    }

    // Splits str on delim, which String.split treats as a regular expression, then trims each
    // piece and drops blank ones: "a, ,b," split on "," gives [a, b]. Delimiters such as "." or
    // "|" must be escaped for that reason. Empty str gives an empty list, and an empty delim gives
    // the untrimmed str as the only element.
    @NonNull
    public static ArrayList<String> splitTrimmed(final String str, final String delim) {
        ArrayList<String> result = new ArrayList<String>();

        if (TextUtils.isEmpty(str)) {
            return result;
        }

        if (TextUtils.isEmpty(delim)) {
            result.add(str);
            return result;
        }

        String[] spl = str.split(delim);
        // A single non-blank piece returns early; a single blank piece falls through to the loop,
        // which adds nothing, so "   " gives an empty list.
        if (spl.length == 1 && !TextUtils.isEmpty(spl[0].trim())) {
            result.add(spl[0].trim());
            return result;
        }

        for (String s : spl) {
            if (!TextUtils.isEmpty(s.trim())) {
                result.add(s.trim());
            }
        }

        return result;
    }

    // Reads "message" from the query part of a payment result URL. It falls back to
    // err_payment_failed when the URL is empty, has no "?", or never mentions "message", and it
    // returns null when the text appears but no key after "?" contains it.
    public static String getPaymentErrorMessage(final Context context, final String url) {
        final String value = getUrlParamValue(url, "message", context.getString(R.string.err_payment_failed));
        return value;
    }

    // Same lookup as getPaymentErrorMessage, for the "title" key with title_payment_failed as
    // fallback.
    public static String getPaymentErrorTitle(final Context context, final String url) {
        final String value = getUrlParamValue(url, "title", context.getString(R.string.title_payment_failed));
        return value;
    }

    // Raw lookup with no percent-decoding and no "?" handling: the whole text is split on "&" and
    // the value is read from the first part that contains "param=", e.g.
    // "a=1&player_response={...}" gives "{...}". Empty url or param returns defaultValue, but no
    // matching part returns null.
    public static String getRawParamValue(final String url, final String param, final String defaultValue) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(param)) {
            return defaultValue;
        }

        String[] spl = url.split("&");
        // Text made only of "&" characters splits into zero parts and reaches this guard.
        if (spl.length < 1) {
            return defaultValue;
        }
        String searchFor = param + "=";

        for (String s : spl) {
            if (s.contains(searchFor)) {
                // The value is cut at offset searchFor.length(), which is the text after "=" when
                // the part begins with "param=".
                return s.substring(searchFor.length(), s.length());
            }
        }

        return null;
    }

    // Derives the flags of a ShowState from the show's seat availability and the given start and
    // end times; any one of started, passed, sold out or undetermined disables the show.
    public static ShowState getShowState(final Show show, final Calendar now, final Calendar sellingStart, final Calendar sellingEnd) {
        ShowState ss = new ShowState();
        // The clone keeps the caller's now unchanged. Start counts only once it lies more than ten
        // minutes before now: with now 18:00 and start 17:55, the shifted 17:50 is not after
        // 17:55, so the show is not started.
        final Calendar fixedPrecisionNow = (Calendar) now.clone();
        fixedPrecisionNow.setTimeInMillis(now.getTimeInMillis() - 10 * 60 * 1000 /*10 min*/);

        ss.isStarted = fixedPrecisionNow.after(sellingStart);
        // With an end time, passed compares the unshifted now against it; without one, passed
        // simply equals started.
        ss.isPassed = (sellingEnd != null && now.after(sellingEnd)) || (sellingEnd == null && ss.isStarted);
        // Null availability, or zero available with zero total, counts as undetermined. Sold out
        // is judged only when the counts are known, so 0 of 120 is sold out while 0 of 0 is not.
        ss.isUndetermined = show.getSeatAvailability() == null || (show.getSeatAvailability().getAvailable() == 0 && show.getSeatAvailability().getTotal() == 0 /*Markus 0 tähendab teadmatust*/);
        ss.isSoldOut = !ss.isUndetermined && show.getSeatAvailability().getAvailable() < 1;
        ss.isDisabled = ss.isStarted || ss.isPassed || ss.isSoldOut || ss.isUndetermined;

        return ss;
    }

    public static int dpToPx(final Context context, final int dp) {
        return app.util.ScreenUtils.dpToPixels(context, dp);
    }

    // Looks up a query parameter by decoded key and returns its decoded value;
    // getPaymentErrorMessage and getPaymentErrorTitle rely on it.
    public static String getUrlParamValue(String url, String param, String defaultValue) {
        // containsText is a case-insensitive substring test on the whole URL, so a URL that never
        // mentions the name returns the default without splitting.
        if (TextUtils.isEmpty(url) || !containsText(url, param)) {
            return defaultValue;
        }

        try {
            // Only the text between the first and second "?" is searched, so in "a?b?c" only "b"
            // is examined.
            String[] ksv = url.split("\\?");
            if (ksv.length < 2) {
                return defaultValue;
            }
            String[] spl = ksv[1].split("&");
            for (String s : spl) {
                // Splitting on "=" keeps only val[1], so "k=a=b" yields "a"; pairs without a value
                // are skipped, and key and value are percent-decoded before matching.
                String[] val = s.split("=");
                if (val.length < 2) continue;

                String key = URLDecoder.decode(val[0], "UTF-8");
                String keyValue = URLDecoder.decode(val[1], "UTF-8");

                // The key test is case-insensitive and by substring, so "id" also matches a key
                // "eventId", and the first matching pair wins. Example:
                // "pay/fail?title=Oops&message=Card%20declined" with "message" gives "Card
                // declined".
                if (containsText(key, param)) {
                    return keyValue;
                }
            }
            // Reached when the URL mentions the name but no decoded key after "?" contains it; the
            // result is null, not defaultValue.
            return null;
        } catch (UnsupportedEncodingException e) {
            Logger.forClass(AppUtils.class).error(e, "getUrlParamValue");
            return defaultValue;
        } catch (Exception e) {
            Logger.forClass(AppUtils.class).error(e, "getUrlParamValue");
            return defaultValue;
        }
    }

    // True as soon as one price has positive availableForSales and isSellable; null or empty lists
    // give false.
    public static boolean hasSellablePrice(final ArrayList<ShowPrice> list) {
        if (list == null || list.size() == 0) {
            return false;
        }

        for (ShowPrice showPrice : list) {
            if (showPrice.getAvailableForSales() > 0 && showPrice.isSellable()) {
                return true;
            }
        }
        return false;
    }

    // AudioManager.isMusicActive reports whether any music stream is currently playing, not only
    // this app's; a missing AudioManager gives false.
    public static boolean isMusicPlaying(final Activity activity) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            return audioManager.isMusicActive();
        }
        return false;
    }

    // Reads the "always finish activities" system setting, defaulting to 0 (off) when it is
    // absent.
    public static boolean isAlwaysFinishActivities(final Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
    }

    // Roaming check through the older NetworkInfo API; no ConnectivityManager or no active network
    // counts as not roaming.
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private static boolean isRoaming(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        }

        return ni.isRoaming();
    }

    // Treats a metered or roaming network as limited. On API 23 and later both are checked through
    // NetworkCapabilities; older versions check roaming only.
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isNetworkLimited(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return isNetworkLimitedModern(context);
        } else {
            return isRoamingLegacy(context);
        }
    }

    @TargetApi(23)
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private static boolean isNetworkLimitedModern(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        Network n = cm.getActiveNetwork();
        if (n == null) {
            return false;
        }

        NetworkCapabilities nc = cm.getNetworkCapabilities(n);
        if (nc == null) {
            return false;
        }
        // A network without NOT_METERED is metered, as mobile data usually is.
        boolean isMetered = !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        boolean isRoaming;
        // NOT_ROAMING exists from API 28, so API 23 to 27 fall back to the NetworkInfo roaming
        // flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            isRoaming = !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
        } else {
            isRoaming = isRoaming(context);
        }

        return isMetered || isRoaming;
    }

    // Kept as the pre-API-23 branch of isNetworkLimited, where only roaming is checked.
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private static boolean isRoamingLegacy(Context context) {
        return isRoaming(context);
    }

    // A heap limit of 64 MB or less, as reported by getDeviceMaxMemory, counts as low memory.
    public static boolean isLowMemoryDevice(Context context) {
        int heapLimit = AppUtils.getDeviceMaxMemory(context);
        return heapLimit <= 64;
    }

    // When the ConnectivityManager or the capabilities cannot be read, the checks below report
    // connected; only a missing active network reports disconnected.
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    public static boolean isNetworkConnected(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return isConnectedModern(context);
        } else {
            return isConnectedLegacy(context);
        }
    }

    @TargetApi(23)
    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private static boolean isConnectedModern(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }

        Network n = cm.getActiveNetwork();
        if (n == null) {
            return false;
        }

        NetworkCapabilities nc = cm.getNetworkCapabilities(n);
        if (nc == null) {
            return true;
        }
        // NET_CAPABILITY_INTERNET says the network is meant to reach the internet, not that
        // reachability was validated.
        return nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    @RequiresPermission(Manifest.permission.ACCESS_NETWORK_STATE)
    private static boolean isConnectedLegacy(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return true;
        }

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        }

        // A network that is still connecting already counts as connected.
        return ni.isConnectedOrConnecting();
    }

    // smallestScreenWidthDp ignores orientation, so a device is classed the same in portrait and
    // landscape; 600 dp is the threshold.
    public static boolean isTablet(final Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    // A null list is reported as "0" rather than failing.
    public static String getListSizeText(ArrayList list) {
        return list != null ? String.valueOf(list.size()) : "0";
    }

    // Null context or view is logged and ignored.
    public static void openKeyboard(Context context, View view, boolean isSoftKeyboard) {
        if (context == null || view == null) {
            Logger.forClass(AppUtils.class).debug("openKeyboard: context == null || view== null");
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // isSoftKeyboard selects SHOW_FORCED, otherwise SHOW_IMPLICIT; because the call
            // toggles, it hides a keyboard that is already shown.
            int kbdFlag = isSoftKeyboard ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT;
            imm.toggleSoftInputFromWindow(view.getWindowToken(), kbdFlag, 0);
        }
    }

    public static void openPrivacyPolicy(Context activityContext) {
        // Opens the link held in the link_privacy_policy string resource through
        // IntentLauncher.instance.startBrowser.
        IntentLauncher.instance.startBrowser(activityContext, null, activityContext.getString(R.string.link_privacy_policy));
    }

    // Opens a calendar app's insert screen prefilled as a busy, private, timed event; nothing
    // happens without a title or a start. Times go in as epoch milliseconds, so the Calendar's
    // time zone is already applied.
    public static void addCalendarEvent(
            final Context context,
            final String chooserTitle,
            final String title,
            final String description,
            final Calendar startDateTime,
            final Calendar endDateTime,
            final String location) {

        if (TextUtils.isEmpty(title)) return;
        if (startDateTime == null) return;

        try {
            Intent cal = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDateTime.getTimeInMillis())
                    .putExtra(CalendarContract.Events.ALL_DAY, false)
                    .putExtra(CalendarContract.Events.TITLE, title)
                    .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
                    .putExtra(CalendarContract.Events.ACCESS_LEVEL, CalendarContract.Events.ACCESS_PRIVATE);
            // An end time is sent only when it is strictly after the start; otherwise no end extra
            // is added.
            if (endDateTime != null && endDateTime.after(startDateTime)) {
                cal.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDateTime.getTimeInMillis());
            }
            if (!TextUtils.isEmpty(description)) {
                cal.putExtra(CalendarContract.Events.DESCRIPTION, description);
            }
            if (!TextUtils.isEmpty(location)) {
                cal.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
            }
            // The chooser lets the user pick a calendar app; any exception raised while building
            // or starting the intent is logged and not rethrown.
            context.startActivity(Intent.createChooser(cal, chooserTitle));
        } catch (Exception e) {
            Logger.forClass(AppUtils.class).error(e, "addCalendarEvent");
        }
    }

    // Builds a format such as "%02d": (5, 2) gives "05", while wider values are not cut, so (123,
    // 2) gives "123".
    private static String formatZeroPadded(int value, int width) {
        return String.format("%0" + width + "d", value);
    }

    public static void appendSeparated(StringBuilder sb, String value, String separator) {
        UiUtils.companion.appendWithSeparator(sb, value, separator);
    }

    // Parses with the default-locale NumberFormat, which reads the leading number and ignores the
    // rest: "12A" gives 12, and text without a leading number throws ParseException.
    private static int parseIntLocalized(String value) throws ParseException {
        return NumberFormat.getInstance().parse(value).intValue();
    }

    // Null context or view is logged and ignored; hiding uses the view's window token.
    public static void closeKeyboard(Context context, View view) {
        if (context == null || view == null) {
            Logger.forClass(AppUtils.class).debug("closeKeyboard: context == null || view== null");
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Reads the player_response parameter and returns its streamingData.dashManifestUrl value
    public static String parseYoutubeDashUrl(String data) {
        // errorMessage records which step failed first; it is logged once at info level before
        // null is returned.
        String errorMessage = null;

        if (TextUtils.isEmpty(data)) {
            errorMessage = "parseYoutubeVideoDashUrl abort, empty decodedUrl";
        } else {
            // data is treated as an "&"-separated body, not a full URL, and the value is taken
            // without percent-decoding, so it must already be plain JSON here.
            final String jsonStr = AppUtils.getRawParamValue(data, "player_response", null);
            if (TextUtils.isEmpty(jsonStr)) {
                errorMessage = "parseYoutubeVideoDashUrl abort, empty player_response";
            } else {
                final JsonObject jsonElement = new GsonBuilder().create().fromJson(jsonStr, JsonObject.class);
                if (jsonElement == null) {
                    errorMessage = "parseYoutubeVideoDashUrl abort, missing parsed player_response";
                } else {
                    final JsonElement streamingDataElement = jsonElement.get("streamingData");
                    if (streamingDataElement == null) {
                        errorMessage = "parseYoutubeVideoDashUrl abort, missing streamingData element";
                    } else {
                        // getAsJsonObject requires streamingData to be a JSON object.
                        final JsonElement urlElement = streamingDataElement.getAsJsonObject().get("dashManifestUrl");
                        if (urlElement == null) {
                            errorMessage = "parseYoutubeVideoDashUrl abort, missing dashManifestUrl element";
                        } else {
                            return urlElement.getAsString();
                        }
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(errorMessage)) {
            Logger.forClass(AppUtils.class).info(errorMessage);
        }
        return null;
    }

    // Sorts ascending by average rating as an int difference: 4 against 7 gives -3, so the
    // lower-rated print comes first. A missing event or rating on either side gives 0.
    public static int compareUserRating(FilmPrint l, FilmPrint r) {
        if (l.getEvent() == null || l.getEvent().getUserRating() == null || r.getEvent() == null || r.getEvent().getUserRating() == null) {
            return 0;
        }
        return l.getEvent().getUserRating().getAverageRating() - r.getEvent().getUserRating().getAverageRating();
    }

    // Applies alpha to every view in the subtree, each group included; null is a no-op because the
    // instanceof View test fails only for null.
    public static void setAlphaRecursive(View view, float alpha) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;

            int childCount = viewGroup.getChildCount();
            if (childCount > 0) {
                // The child count is read again on each pass rather than reusing childCount.
                for (int childIndex = 0; childIndex < viewGroup.getChildCount(); childIndex++) {
                    setAlphaRecursive(viewGroup.getChildAt(childIndex), alpha);
                }
            }
        } else if (!(view instanceof View)) {
            return;
        }
        view.setAlpha(alpha);
    }

    // Orders released prints (flag true) before unreleased ones, then dated before undated. Two
    // unreleased prints go earliest date first, and two released prints go newest local release
    // first.
    public static int compareRelease(FilmPrint l, FilmPrint r) {
        ThreeValues<Calendar, Integer, Boolean> leftInfo = getReleaseInfo(l);
        ThreeValues<Calendar, Integer, Boolean> rightInfo = getReleaseInfo(r);

        // Example: left released and right not gives -1, so left comes first whatever the dates.
        if (leftInfo.getThree() && !rightInfo.getThree()) {
            return -1;
        } else if (!leftInfo.getThree() && rightInfo.getThree()) {
            return 1;
        }

        Calendar leftCal = leftInfo.getOne();
        Calendar rightCal = rightInfo.getOne();

        // A print with no date from getReleaseInfo goes after any print that has one.
        if (leftCal != null && rightCal == null) {
            return -1;
        } else if (leftCal == null && rightCal != null) {
            return 1;
        } else if (leftCal == null && rightCal == null) {
            return 0;
        }

        // both upcoming: earlier date first; otherwise newest local release first
        if (!leftInfo.getThree() && !rightInfo.getThree()) {
            return leftCal.compareTo(rightCal);
        } else {
            // Reached when both films count as released, and compares by local release date,
            // newest first. A missing local release date falls back to the date from
            // getReleaseInfo.
            Calendar leftDtRelease = CalendarUtils.parseDate(l.getEvent().getDtLocalRelease());
            Calendar rightDtRelease = CalendarUtils.parseDate(r.getEvent().getDtLocalRelease());
            if (leftDtRelease == null) leftDtRelease = leftCal;
            if (rightDtRelease == null) rightDtRelease = rightCal;

            return rightDtRelease.compareTo(leftDtRelease);
        }
    }

    // From API 23 setExactAndAllowWhileIdle fires at the exact time even in Doze idle; older
    // versions use plain set.
    @TargetApi(23)
    public static void setExactAlarm(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
        } else {
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }

    // Null or empty sorts before non-empty, and two empties are equal; otherwise String.compareTo
    // applies, which is case-sensitive by UTF-16 code, so "Zoo" comes before "apple".
    public static int compareNullableStrings(String left, String right) {
        if (TextUtils.isEmpty(left) && !TextUtils.isEmpty(right)) {
            return -1;
        } else if (!TextUtils.isEmpty(left) && TextUtils.isEmpty(right)) {
            return 1;
        } else if (TextUtils.isEmpty(left) && TextUtils.isEmpty(right)) {
            return 0;
        }

        return left.compareTo(right);
    }

    // Calls the listener when Enter is released in the field; a null EditText is ignored.
    public static void setOnEnterClickListener(EditText editText, final View.OnClickListener clickListener) {
        if (editText == null) return;

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter's ACTION_UP is consumed, and only with a listener; key down and all
                // other keys return false, so the EditText still handles them.
                if (event.getAction() == KeyEvent.ACTION_UP &&
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    // Numeric-aware comparison: both sides are parsed to their leading int, and differing numbers
    // decide, so "9" sorts before "10". Equal numbers or a parse failure fall back to
    // String.compareTo, so "12A" comes before "12B", and "A" before "B" after the failure is
    // logged.
    private static int compareSimpleNumAlpha(String left, String right) {
        if (TextUtils.isEmpty(left) && !TextUtils.isEmpty(right)) {
            return -1;
        } else if (!TextUtils.isEmpty(left) && TextUtils.isEmpty(right)) {
            return 1;
        } else if (TextUtils.isEmpty(left) && TextUtils.isEmpty(right)) {
            return 0;
        }

        try {
            int lv = parseIntLocalized(left);
            int rv = parseIntLocalized(right);

            int diff = lv - rv;
            if (diff != 0) {
                return diff;
            }
        } catch (Exception e) {
            Logger.forClass(AppUtils.class).error("compareSimpleNumAlpha", e);
        }

        return left.compareTo(right);
    }

    // Lowers both the Java priority and the Linux nice value of the calling thread, so it has to
    // run on the worker thread itself.
    public static void setBackgroundThreadPriority() {
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
    }

    // Orders prints by title, with empty titles first; when either event is null the result is 0.
    public static int compareTitle(FilmPrint l, FilmPrint r) {
        if (l.getEvent() == null || r.getEvent() == null) {
            return 0;
        }

        // An empty left title sorts first, and so does an empty or missing right title against a
        // non-empty left title.
        if (TextUtils.isEmpty(l.getEvent().getTitle())) {
            if (TextUtils.isEmpty(r.getEvent().getTitle())) {
                return 0;
            } else {
                return -1;
            }
        }

        return compareNullableStrings(l.getEvent().getTitle(), r.getEvent().getTitle());
    }

    // Sorts in place by type index ascending. Within the same type, except types 0 and 100, the
    // earliest expiration goes first, then display name. Only GiftCertificate has a parsed
    // expiration; other discounts and unparsable dates use the end of today. Collections.sort is
    // stable, so ties keep their input order.
    public static void sortDiscounts(final ArrayList<Discount> list) {
        if (list == null) {
            return;
        }

        Collections.sort(list, new Comparator<Discount>() {
            private int getTypeIndex(Discount d) {
                // A null discount would take Integer.MAX_VALUE, but compare already returns 0 for
                // nulls before this is called.
                if (d == null) return Integer.MAX_VALUE;

                return Discount.getTypeIndex(d.getDiscountType());
            }

            private Calendar getExpiration(Discount d) {
                if (!(d instanceof GiftCertificate)) {
                    return CalendarUtils.endOfDay();
                }

                Calendar calendar = CalendarUtils.parseDate(((GiftCertificate) d).getDtExpiration());
                if (calendar == null) {
                    calendar = CalendarUtils.endOfDay();
                }
                return calendar;
            }

            public int compare(Discount l, Discount r) {
                if (l == null || r == null) {
                    return 0;
                }

                int leftIndex = getTypeIndex(l);
                int rightIndex = getTypeIndex(r);

                int res = leftIndex - rightIndex;

                if (res == 0 && l.getDiscountType() != 100 && l.getDiscountType() != 0) {
                    // within the same type, the one that expires first comes first
                    Calendar leftExpiration = getExpiration(l);
                    Calendar rightExpiration = getExpiration(r);
                    res = leftExpiration.compareTo(rightExpiration);

                    // same expiration: sort by name
                    if (res == 0) {
                        if (!TextUtils.isEmpty(l.getDisplayName()) && !TextUtils.isEmpty(r.getDisplayName())) {
                            res = l.getDisplayName().compareTo(r.getDisplayName());
                        }
                    }
                }

                return res;
            }
        });
    }

    public static final void failUnsupportedMethod() {
        // Passes "This method" as the message to failUnsupported.
        failUnsupported("This method");
    }

    // A match anywhere in the string counts, in the same case; containsText ignores case.
    public static boolean containsTextMatchingCase(final String str, final String text) {
        return Strings.containsText(str, text);
    }

    // Sorts in place by the representative show's start, earliest first, with empty starts first.
    // Equal starts are ordered by theatre name, but only when both names are present.
    public static void sortByShowStart(final ArrayList<FilmPrint> list) {
        if (list == null) {
            return;
        }

        Collections.sort(list, new Comparator<FilmPrint>() {
            public int compare(FilmPrint l, FilmPrint r) {
                if (l == null || r == null || l.getShowRepresentative() == null || r.getShowRepresentative() == null) {
                    return 0;
                }

                if (TextUtils.isEmpty(l.getShowRepresentative().getDttmShowStart())) {
                    if (TextUtils.isEmpty(r.getShowRepresentative().getDttmShowStart())) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else if (TextUtils.isEmpty(r.getShowRepresentative().getDttmShowStart())) {
                    return 1;
                }

                Calendar leftStart = CalendarUtils.parseDate(l.getShowRepresentative().getDttmShowStart());
                Calendar rightStart = CalendarUtils.parseDate(r.getShowRepresentative().getDttmShowStart());
                int res = leftStart.compareTo(rightStart);
                if (res != 0) {
                    return res;
                }

                if (!TextUtils.isEmpty(l.getShowRepresentative().getTheatreName()) && !TextUtils.isEmpty(r.getShowRepresentative().getTheatreName())) {
                    res = l.getShowRepresentative().getTheatreName().compareTo(
                            r.getShowRepresentative().getTheatreName());
                }
                return res;
            }
        });
    }

    public static boolean containsText(final String haystack, final String needle) {
        // Case-insensitive substring test through Strings.containsIgnoreCase.
        return Strings.containsIgnoreCase(haystack, needle);
    }

    // Sorts in place alphabetically by title; an image that is null or untitled compares equal to
    // any other.
    public static void sortGalleryImages(final ArrayList<GalleryImage> list) {
        if (list == null) {
            return;
        }

        Collections.sort(list, new Comparator<GalleryImage>() {
            public int compare(GalleryImage l, GalleryImage r) {
                if (l == null || TextUtils.isEmpty(l.getTitle()) || r == null || TextUtils.isEmpty(r.getTitle())) {
                    return 0;
                }

                return l.getTitle().compareTo(r.getTitle());
            }
        });
    }

    // Builds a Basic authorization header: name and password are joined through appendSeparated
    // with ":" and Base64-encoded with NO_WRAP, so no line break ends up in the header. An empty
    // name or password is left out entirely.
    public static String buildBasicAuth(final String name, final String password) {
        StringBuilder authString = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            appendSeparated(authString, name, ":");
        }
        if (!TextUtils.isEmpty(password)) {
            appendSeparated(authString, password, ":");
        }

        // getBytes uses the platform default charset, which is UTF-8 on Android.
        return "Basic " + Base64.encodeToString(authString.toString().getBytes(), Base64.NO_WRAP);
    }

    // Sorts in place by row label, then seat label, by plain string order, so row "10" comes
    // before row "9"; sortTicketsBySeat uses numeric-aware order instead.
    public static void sortLinesBySeat(final ArrayList<Line> list) {
        if (list == null) {
            return;
        }

        Collections.sort(list, new Comparator<Line>() {
            public int compare(Line l, Line r) {
                if (l == null || l.getSeat() == null || r == null || r.getSeat() == null) {
                    return 0;
                }

                int res = compareNullableStrings(l.getSeat().getRowLabel(), r.getSeat().getRowLabel());
                if (res != 0) {
                    return res;
                }

                res = compareNullableStrings(l.getSeat().getSeatLabel(), r.getSeat().getSeatLabel());

                return res;
            }
        });
    }

    // Replaces null or empty text with text_na; with a null context the value is returned
    // unchanged.
    public static String orNotAvailable(final Context context, @Nullable final String value) {
        if (TextUtils.isEmpty(value) && context != null) {
            return context.getString(R.string.text_na);
        }

        return value;
    }

    // Sorts in place by link type index, then puts titles exactly equal to "imdb" (lower case)
    // first, then orders by location.
    public static void sortLinks(final ArrayList<Link> list) {
        if (list == null) {
            return;
        }

        Collections.sort(list, new Comparator<Link>() {
            public int compare(Link l, Link r) {
                if (l == null || r == null) {
                    return 0;
                }

                int res = Link.getTypeIndex(l.getLinkType()) - Link.getTypeIndex(r.getLinkType());
                if (res != 0) {
                    return res;
                }

                if (TextUtils.equals(l.getTitle(), "imdb") && !TextUtils.equals(r.getTitle(), "imdb")) {
                    return -1;
                }
                if (!TextUtils.equals(l.getTitle(), "imdb") && TextUtils.equals(r.getTitle(), "imdb")) {
                    return 1;
                }

                res = l.getLocation().compareTo(r.getLocation());

                return res;
            }
        });
    }

    // Sorts in place by ascending getSortOrder; lists of fewer than two entries are left
    // untouched.
    public static void sortPaymentGateways(final ArrayList<PaymentGateway> list) {
        if (list == null || list.size() < 2) {
            return;
        }

        Collections.sort(list, new Comparator<PaymentGateway>() {
            public int compare(PaymentGateway l, PaymentGateway r) {
                if (l == null || r == null) {
                    return 0;
                }

                return l.getSortOrder() - r.getSortOrder();
            }
        });
    }

    // Passes the message to UiUtils.companion.checkMethodName.
    public static final void failUnsupported(String message) {
        UiUtils.companion.checkMethodName(message);
    }

    // Sorts in place by user rating ascending first, then by title, and only then by presentation
    // method and spoken language text.
    public static void sortPrintsByPresentation(final ArrayList<FilmPrint> list) {
        if (list == null) {
            return;
        }

        Collections.sort(list, new Comparator<FilmPrint>() {
            private int comparePresentation(FilmPrint l, FilmPrint r) {
                // An empty left text sorts first, and two empty texts are equal.
                if (TextUtils.isEmpty(l.getPresentationMethodAndSpokenLanguageName())) {
                    if (TextUtils.isEmpty(r.getPresentationMethodAndSpokenLanguageName())) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
                return l.getPresentationMethodAndSpokenLanguageName().compareTo(r.getPresentationMethodAndSpokenLanguageName());
            }

            public int compare(FilmPrint l, FilmPrint r) {
                if (l == null || r == null) {
                    return 0;
                }

                int diffAverageRating = compareUserRating(l, r);
                if (diffAverageRating != 0) {
                    return diffAverageRating;
                }

                int diffTitle = compareTitle(l, r);
                if (diffTitle != 0) {
                    return diffTitle;
                }

                return comparePresentation(l, r);
            }
        });
    }

    public static boolean equalsText(String one, String two) {
        // Case-insensitive equality through Strings.equalsIgnoreCase.
        return Strings.equalsIgnoreCase(one, two);
    }

    // Sorts in place by compareRelease, then by user rating ascending, then by title.
    public static void sortPrintsByRelease(final ArrayList<FilmPrint> list) {
        if (list == null) {
            return;
        }

        Collections.sort(list, new Comparator<FilmPrint>() {
            public int compare(FilmPrint l, FilmPrint r) {
                if (l == null || r == null) {
                    return 0;
                }

                int diffReleaseDate = compareRelease(l, r);
                if (diffReleaseDate != 0) {
                    return diffReleaseDate;
                }

                int diffAverageRating = compareUserRating(l, r);
                if (diffAverageRating != 0) {
                    return diffAverageRating;
                }

                return compareTitle(l, r);
            }
        });
    }

    // False when str is empty or the error has no body; otherwise a case-insensitive substring
    // search of the body.
    public static boolean errorContains(final String str, final RetrofitError retrofitError) {
        if (TextUtils.isEmpty(str)) return false;

        String errorMessage = getErrorMessage(retrofitError);
        if (TextUtils.isEmpty(errorMessage)) return false;

        return containsText(errorMessage, str);
    }

    // Sorts in place chronologically, earliest first; lists of fewer than two are untouched and
    // null entries compare equal.
    public static void sortCalendars(final ArrayList<Calendar> list) {
        if (list != null && list.size() >= 2)
            Collections.sort(list, new Comparator<Calendar>() {
                public int compare(Calendar l, Calendar r) {
                    if (l == null || r == null) {
                        return 0;
                    }

                    return l.compareTo(r);
                }
            });
    }

    // Returns a new list without expired valued discounts, product-scoped vouchers and vouchers
    // bound to another event.
    public static ArrayList<Discount> filterDiscounts(final ArrayList<Discount> list, final long forEventId) {
        // Null or empty input is returned as the same instance; any other input yields a new list,
        // so callers get no in-place change.
        if (list == null || list.size() == 0) return list;

        ArrayList<Discount> result = new ArrayList<>();
        for (Discount discount : list) {
            if (discount instanceof DiscountWithValueAndExpiration) {
                DiscountWithValueAndExpiration withExpiration = (DiscountWithValueAndExpiration) discount;
                // A DiscountWithValueAndExpiration whose expiration text is in the past is
                // dropped.
                if (CalendarUtils.isPastString(withExpiration.getDtExpiration())) {
                    Logger.forClass(CinemaDisplayUtils.class).info("filterDiscounts: Discount2 has expired: " + withExpiration.getDtExpiration());
                    continue;
                }
            }
            if (discount instanceof Voucher) {
                Voucher voucher = (Voucher) discount;
                if (voucher.getVoucherGroup() != null) {
                    VoucherGroup group = voucher.getVoucherGroup();
                    // Vouchers whose group has scope 3 are dropped whatever event is given.
                    if (group.getScope() == 3) {
                        Logger.forClass(CinemaDisplayUtils.class).info("filterDiscounts: VoucherGroup (" + discount.getCode() + ") is for products");
                        continue;
                    } else if (forEventId != Long.MIN_VALUE) {
                        if (group.getEvent() != null && group.getEvent().getID() != forEventId) {
                            Logger.forClass(CinemaDisplayUtils.class).info("filterDiscounts: VoucherGroup (" + discount.getCode() + ") not for current event (" + forEventId + "): " + group);
                            continue;
                        }
                    }
                }
            }

            result.add(discount);
        }
        return result;
    }

    // Sorts in place by ascending getSortOrder; lists of fewer than two are untouched.
    public static void sortShowPrices(final ArrayList<ShowPrice> list) {
        if (list != null && list.size() >= 2)
            Collections.sort(list, new Comparator<ShowPrice>() {
                public int compare(ShowPrice l, ShowPrice r) {
                    if (l == null || r == null) {
                        return 0;
                    }

                    return l.getSortOrder() - r.getSortOrder();
                }
            });
    }

    // Keeps shows whose start is not judged one day or older by CalendarUtils.isOneDayOrOlder;
    // null or empty input is returned as given.
    public static ArrayList<Show> filterNotPast(ArrayList<Show> list) {
        if (list == null || list.size() == 0) return list;

        ArrayList<Show> result = new ArrayList<>();
        for (Show show : list) {
            Calendar showStart = CalendarUtils.parseDate(show.getDttmShowStart());
            boolean isPast = CalendarUtils.isOneDayOrOlder(showStart);
            if (!isPast) {
                result.add(show);
            }
        }
        return result;
    }

    public static String cleanText(final String text) {
        // Lower-cases the text through Strings.toLowerEnglish.
        return Strings.toLowerEnglish(text);
    }

    // Sorts each section's price list in place; the map's key order stays as it was.
    public static void sortPricesBySection(LinkedHashMap<LayoutSection, ArrayList<ShowPrice>> data) {
        if (data == null || data.size() == 0) return;

        for (LayoutSection section : data.keySet()) {
            sortShowPrices(data.get(section));
        }
    }

    // Returns the first country whose id equals countryId by TextUtils.equals, so a null id
    // matches a country whose id is also null.
    public static MarkusAddressCountry findCountry(ArrayList<MarkusAddressCountry> list, String countryId) {
        for (MarkusAddressCountry country : list) {
            boolean isSelected = TextUtils.equals(country.getCountryId(), countryId);
            if (isSelected) {
                return country;
            }
        }
        return null;
    }

    // Sorts in place by parsed show start, earliest first; a show that is null or has no start
    // compares equal to any other.
    public static void sortShowsByStart(final ArrayList<Show> list) {
        if (list == null) {
            return;
        }

        Collections.sort(list, new Comparator<Show>() {
            public int compare(Show l, Show r) {
                if (l == null || TextUtils.isEmpty(l.getDttmShowStart()) || r == null || TextUtils.isEmpty(r.getDttmShowStart()))
                    return 0;
                return CalendarUtils.parseDate(l.getDttmShowStart()).compareTo(CalendarUtils.parseDate(r.getDttmShowStart()));
            }
        });
    }

    // Returns the position of the first matching country id, or -1 for an empty id, a null list or
    // no match.
    public static int indexOfCountry(ArrayList<MarkusAddressCountry> countries, String currentCountryId) {
        if (TextUtils.isEmpty(currentCountryId)) {
            return -1;
        }

        if (countries != null) {
            for (int i = 0; i < countries.size(); i++) {
                boolean isSelected = TextUtils.equals(countries.get(i).getCountryId(), currentCountryId);
                if (isSelected) {
                    return i;
                }
            }
        }

        return -1;
    }

    // Sorts in place by show start, latest first, logging a warning for each comparison that
    // involves missing data.
    public static void sortShowsByStartDescending(final ArrayList<Show> list) {
        if (list == null) {
            return;
        }

        Collections.sort(list, new Comparator<Show>() {
            public int compare(Show l, Show r) {
                if (l == null || TextUtils.isEmpty(l.getDttmShowStart()) || r == null || TextUtils.isEmpty(r.getDttmShowStart())) {
                    Logger.forClass(AppUtils.class).warn("Empty of missing data! L: " + l + " & R: " + r);
                    return 0;
                }
                // Calendar.compareTo returns -1, 0 or 1, so multiplying by -1 reverses the order.
                return CalendarUtils.parseDate(l.getDttmShowStart()).compareTo(CalendarUtils.parseDate(r.getDttmShowStart())) * -1; // descending order
            }
        });
    }

    // Linear search; the first event with that ID wins, and null or empty lists give null.
    public static Event findEventById(final long eventId, final ArrayList<Event> list) {
        if (list == null || list.size() == 0) return null;

        for (Event event : list) {
            if (event.getID() == eventId) {
                return event;
            }
        }
        return null;
    }

    // Builds a new Gson on each call; empty input or any parse failure gives null, and the failure
    // is logged.
    public static <T> T fromJson(final String json, final Class<T> classOfT) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(json, classOfT);
        } catch (Exception e) {
            Logger.forClass(AppUtils.class).error(e, "fromJson");
            return null;
        }
    }

    // Sorts in place with compareSimpleNumAlpha: ["10", "9", "A"] becomes ["9", "10", "A"], since
    // "A" has no number and "1" and "9" both precede "A" as text.
    public static void sortStrings(String[] strings) {
        if (strings == null || strings.length == 0) return;

        Arrays.sort(strings, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return compareSimpleNumAlpha(o1, o2);
            }
        });
    }

    // Linear search by ID; null list or no match gives null.
    public static ShowPrice findPriceById(final long priceId, final ArrayList<ShowPrice> list) {
        if (list == null) {
            return null;
        }

        for (ShowPrice price : list) {
            if (price.getID() == priceId) {
                return price;
            }
        }
        return null;
    }

    // Null input or a serialization failure gives null, and the failure is logged.
    public static String toJson(final Object object) {
        if (object == null) {
            return null;
        }
        try {
            Gson gson = new GsonBuilder().create();
            return gson.toJson(object);
        } catch (Exception e) {
            Logger.forClass(AppUtils.class).error(e, "toJson");
            return null;
        }
    }

    // Sorts in place by row, then seat, numeric-aware, so row "2" comes before row "10"; lists of
    // fewer than two are untouched.
    public static void sortTicketsBySeat(final ArrayList<Ticket> list) {
        if (list != null && list.size() >= 2)
            Collections.sort(list, new Comparator<Ticket>() {
                public int compare(Ticket l, Ticket r) {
                    if (l == null || l.getSeat() == null || r == null || r.getSeat() == null) {
                        return 0;
                    }

                    Seat ls = l.getSeat();
                    Seat rs = r.getSeat();

                    int diff = compareSimpleNumAlpha(ls.getRowLabel(), rs.getRowLabel());
                    if (diff != 0) {
                        return diff;
                    }

                    return compareSimpleNumAlpha(ls.getSeatLabel(), rs.getSeatLabel());
                }
            });
    }

    // duration needs at least three elements: a negative index 0 gives the infinity sign,
    // otherwise indexes 1 and 2 are zero-padded to two digits. Example: {0, 1, 5} passes "01" and
    // "05" to text_duration_x_y.
    @NonNull
    public static String formatDuration(final Context context, final int[] duration) {
        if (duration[0] < 0) {
            return context.getString(R.string.text_infinity_sign);
        } else {
            return context.getString(R.string.text_duration_x_y, formatZeroPadded(duration[1], 2), formatZeroPadded(duration[2], 2));
        }
    }

    public static void sortVideos(final ArrayList<Video> list) {
        // Hands the list to VideoSorter.sortVideos.
        VideoSorter.sortVideos(list);
    }

    // Reads the int versionCode of the app's own package; if the lookup fails it logs and returns
    // 0.
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.forClass(AppUtils.class).error(e, "getAppVersionCode");
            return 0;
        }
    }

}
