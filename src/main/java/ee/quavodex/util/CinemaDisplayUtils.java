/*
 * Turns cinema data (shows, events, tickets, seats, payments and images) into display text and
 * binds it into Android views. Two static tables are built when the class loads and read later: a
 * set of placeholder image URLs that image selection skips, and a map from spoken-language ids to
 * flag drawables. Other state belongs to callers, such as noon-time caches keyed by list index and
 * int arrays of view sizes that are filled in on first use and reused after. Text builders return
 * StringBuilders or spans, and the bind methods pass them to setTextOrHide, whose results decide
 * which rows and layouts stay visible. Image binding first sizes the ImageView, then picks an
 * Image by type, proportion and resolution and loads it, or shows a placeholder drawable.
 */
package ee.quavodex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import ee.syrenor.network.api.magento.dto.SessionMagento;
import ee.syrenor.network.api.markus.dto.AddShoppingCartPaymentResponse;
import ee.syrenor.network.api.markus.dto.AddShoppingCartPaymentResult;
import ee.syrenor.network.api.markus.dto.Event;
import ee.syrenor.network.api.markus.dto.Genre;
import ee.syrenor.network.api.markus.dto.Image;
import ee.syrenor.network.api.markus.dto.Location;
import ee.syrenor.network.api.markus.dto.MarkusSession;
import ee.syrenor.network.api.markus.dto.Rating;
import ee.syrenor.network.api.markus.dto.SeatAvailability;
import ee.syrenor.network.api.markus.dto.ShoppingCartAddPaymentItem;
import ee.syrenor.network.api.markus.dto.ShoppingCartPayment;
import ee.syrenor.network.api.markus.dto.Show;
import ee.syrenor.network.api.markus.dto.Ticket;
import ee.quavodex.CinemaConstants;
import ee.quavodex.R;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.adapter.FilmPrintAdapter;
import ee.quavodex.adapter.TicketAdapter;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dto.FilmPrint;
import ee.quavodex.dto.VerifyPaymentResp;
import ee.quavodex.image.ImageLoaderUtils;
import ee.quavodex.ui.NoUnderlineSpan;
import app.hooks.DateFormats;
import app.logging.Logger;
import app.util.CalendarUtils;
import app.util.DateFormatCache.DateFormatSpec;
import app.util.PriceFormatter;
import app.util.ScreenUtils;
import app.util.VoucherFormat;
import app.util2.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * Every member is static, so callers use the methods directly without creating an instance.
 */
public class CinemaDisplayUtils {

    // Generic placeholder images that are skipped when choosing an event image
    public static final HashSet<String> knownImageUrls;
    static {
        // contains() compares exact strings, so the http and https forms of each placeholder are
        // both listed; any other spelling of the same address would not be skipped.
        knownImageUrls = new HashSet<>();
        knownImageUrls.add("http://media-store.example/images/event_landscape_xlarge.jpg");
        knownImageUrls.add("http://media-store.example/images/event_landscape_hd.jpg");
        knownImageUrls.add("http://media-store.example/images/event_landscape_fullhd.jpg");
        knownImageUrls.add("http://media-store.example/images/event_portrait_fullhd.jpg");
        knownImageUrls.add("http://media-store.example/images/event_portrait_hd.jpg");
        knownImageUrls.add("https://media-store.example/images/event_landscape_xlarge.jpg");
        knownImageUrls.add("https://media-store.example/images/event_landscape_hd.jpg");
        knownImageUrls.add("https://media-store.example/images/event_landscape_fullhd.jpg");
        knownImageUrls.add("https://media-store.example/images/event_portrait_fullhd.jpg");
        knownImageUrls.add("https://media-store.example/images/event_portrait_hd.jpg");
    }


    /**
     * Result holder for buildTicketSeatLabels: the joined row and seat names, plus the singular or
     * plural labels that go before them.
     */
    public static class TicketSeatLabels {
        public String rowNames;
        public String rowCountLabel;
        public String seatNames;
        public String seatCountLabel;
    }

    /**
     * Works on a sorted copy, so the caller's list keeps its order. Tickets without a seat, row
     * label or seat label are skipped. Rows are kept unique in first-seen order, and seats are
     * collected as they come. For example, one row "5" with seats "7","8","9" gives rowNames "5"
     * and seatNames "7" and "9" joined as a range. Two rows always join their seats one by one,
     * because a range across rows would be misleading.
     */
    public static TicketSeatLabels buildTicketSeatLabels(Context context, ArrayList<Ticket> tickets) {
        ArrayList<Ticket> ticketsSorted = new ArrayList<>(tickets);
        AppUtils.sortTicketsBySeat(ticketsSorted);

        TicketSeatLabels labels = new TicketSeatLabels();

        LinkedHashSet<String> rowNames = new LinkedHashSet<>();
        ArrayList<String> seatNames = new ArrayList<>();
        boolean isSequentialRowTmp = true;
        boolean isSequentialSeatsTmp = true;
        String previousSeatName = null;
        String previousRowName = null;
        for (int i = 0; i < ticketsSorted.size(); i++) {
            Ticket ticket = ticketsSorted.get(i);

            // Skipping here leaves both previous values unchanged, so the next included ticket is
            // compared with the last included one.
            if (ticket.getSeat() == null || TextUtils.isEmpty(ticket.getSeat().getRowLabel()) || TextUtils.isEmpty(ticket.getSeat().getSeatLabel())) {
                continue;
            }

            // A row is checked for being next in sequence only when it first appears, so repeated
            // tickets in the same row do not break the row sequence.
            if (!rowNames.contains(ticket.getSeat().getRowLabel())) {
                rowNames.add(ticket.getSeat().getRowLabel());

                if (i > 0) {
                    // Once the flag turns false it stays false. Each new row is compared only with
                    // the row just before it, so "3","4","5" counts as sequential and "3","5" does
                    // not.
                    if (!isSequentialRowTmp || !areSequentialValues(previousRowName, ticket.getSeat().getRowLabel())) {
                        isSequentialRowTmp = false;
                    }
                }
                previousRowName = ticket.getSeat().getRowLabel();
            }

            seatNames.add(ticket.getSeat().getSeatLabel());

            if (i > 0) {
                // Every seat is compared with the previous included seat, including across rows.
                // That is why the result is also limited to a single row below.
                if (!isSequentialSeatsTmp || !areSequentialValues(previousSeatName, ticket.getSeat().getSeatLabel())) {
                    isSequentialSeatsTmp = false;
                }
            }
            previousSeatName = ticket.getSeat().getSeatLabel();
        }

        boolean isSequentialRow = isSequentialRowTmp;
        // Seat names are joined as a first-to-last range only when all of them are consecutive
        // numbers and lie in at most one row.
        boolean isSequentialSeats = isSequentialSeatsTmp && rowNames.size() <= 1;

        labels.rowNames = CinemaDisplayUtils.joinNames(context, rowNames.toArray(new String[rowNames.size()]), isSequentialRow);
        // The plural form is chosen from the number of distinct rows, while the seat label below
        // counts every seat, duplicates included.
        labels.rowCountLabel = context.getResources().getQuantityString(R.plurals.label_row, rowNames.size());

        labels.seatNames = CinemaDisplayUtils.joinNames(context, seatNames.toArray(new String[seatNames.size()]), isSequentialSeats);
        labels.seatCountLabel = context.getResources().getQuantityString(R.plurals.label_seat, seatNames.size());

        return labels;
    }

    /**
     * Returns "n/a" when there is no data, when total is below 1, or when more seats are available
     * than exist. Otherwise it formats available and total and colours the available count.
     * redDisplayThresholdPercentage is a percentage of total: 10 of 200 gives a cutoff of 20
     * seats.
     */
    public static SpannableStringBuilder buildSeatAvailabilityText(Context context, SeatAvailability availability, int redDisplayThresholdPercentage) {
        if (availability == null || availability.getTotal() < 1 || availability.getTotal() < availability.getAvailable()) {
            return new SpannableStringBuilder(context.getString(R.string.text_na));
        }

        SpannableStringBuilder text = new SpannableStringBuilder();

        String availableSpanText = String.valueOf(availability.getAvailable());
        // The span below covers the first availableSpanText.length() characters, so it depends on
        // this format string placing the available count first.
        text.append(context.getString(R.string.text_x_y_6, availableSpanText, String.valueOf(availability.getTotal())));

        // The cutoff is truncated to an int. For example, 10 percent of 9 seats is 0.9, which
        // becomes 0, and a cutoff of 0 means the first colour below is never used.
        int minPercentageForWhiteText = (int) ((double) redDisplayThresholdPercentage / 100 * availability.getTotal());

        // For example, a cutoff of 20 with 15 seats available uses text_generic_7; with 25 seats
        // available it uses text_generic_9.
        boolean displayAsWhite = minPercentageForWhiteText > 0 && availability.getAvailable() <= minPercentageForWhiteText;
        ForegroundColorSpan span;
        if (displayAsWhite) {
            span = new ForegroundColorSpan(context.getResources().getColor(R.color.text_generic_7));
        } else {
            span = new ForegroundColorSpan(context.getResources().getColor(R.color.text_generic_9));
        }
        text.setSpan(span, 0, availableSpanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }

    /**
     * Convenience wrapper that gives the same "n/a" result for a null show as for missing
     * availability.
     */
    public static SpannableStringBuilder buildShowSeatAvailabilityText(Context context, Show show, int redDisplayThresholdPercentage) {
        if (show == null) {
            return new SpannableStringBuilder(context.getString(R.string.text_na));
        }
        return buildSeatAvailabilityText(context, show.getSeatAvailability(), redDisplayThresholdPercentage);
    }

    /**
     * Moves the show's start to 12:00:00.000 on the same calendar day, so shows on one day share a
     * single key. Returns Long.MAX_VALUE, which is larger than any real timestamp, when the show
     * is null or its start cannot be parsed.
     */
    public static long getNoonMillis(Show show) {
        Calendar noonTime = show != null ? CalendarUtils.parseDate(show.getDttmShowStart()) : null;
        if (noonTime == null) {
            return Long.MAX_VALUE;
        }
        noonTime.set(Calendar.HOUR_OF_DAY, 12);
        noonTime.set(Calendar.MINUTE, 0);
        noonTime.set(Calendar.SECOND, 0);
        noonTime.set(Calendar.MILLISECOND, 0);
        return noonTime.getTimeInMillis();
    }

    /**
     * Memoises getNoonMillis by list position. The cache is keyed by index, not by show, so the
     * caller must clear it whenever showList is reordered or replaced. Unparseable starts are
     * cached as Long.MAX_VALUE like any other value.
     */
    public static long getCachedNoonMillis(HashMap<Integer, Long> cache, ArrayList<Show> showList, int index) {
        if (!cache.containsKey(index)) {
            long noonTime = getNoonMillis(showList.get(index));
            cache.put(index, noonTime);
        }
        return cache.get(index);
    }

    /**
     * Same noon rounding as getNoonMillis, but for a print's first show, with results cached in a
     * SparseArray keyed by list index. The print must have at least one show.
     */
    public static long getCachedPrintNoonMillis(SparseArray<Long> cache, ArrayList<FilmPrint> filmPrintList, int index) {
        int cacheIndex = cache.indexOfKey(index);
        if (cacheIndex < 0) {
            Calendar noonTime = CalendarUtils.parseDate(filmPrintList.get(index).getShows().get(0).getDttmShowStart());
            // A failed parse returns Integer.MAX_VALUE, widened to long, and is not cached, so the
            // parse is tried again on the next call for that index.
            if (noonTime == null) {
                return Integer.MAX_VALUE;
            }
            noonTime.set(Calendar.HOUR_OF_DAY, 12);
            noonTime.set(Calendar.MINUTE, 0);
            noonTime.set(Calendar.SECOND, 0);
            noonTime.set(Calendar.MILLISECOND, 0);
            cache.put(index, noonTime.getTimeInMillis());
        }
        return cache.get(index);
    }

    /**
     * Maps spoken-language ids to flag drawable resource ids. Entries holding -1 have no flag, and
     * getLanguageFlagResId returns -1 for them just as for ids that are not in the map.
     */
    private static final LongSparseArray<Integer> languageFlagIcons;
    static {
        // Boxed once so every no-flag entry stores the same Integer value, -1.
        Integer noLanguage = -1;
        languageFlagIcons = new LongSparseArray<>();
        // append() is meant for keys in ascending order, and the keys below keep that order.
        languageFlagIcons.append((long) 1, noLanguage);
        languageFlagIcons.append((long) 1000, R.drawable.ic_lang_english_1000);
        languageFlagIcons.append((long) 1001, R.drawable.ic_lang_estonian_1001);
        languageFlagIcons.append((long) 1002, R.drawable.ic_lang_latvian_1002);
        languageFlagIcons.append((long) 1003, R.drawable.ic_lang_lithuanian_1003);
        languageFlagIcons.append((long) 1004, R.drawable.ic_lang_russian_1004);
        languageFlagIcons.append((long) 1005, R.drawable.ic_lang_finnish_1005);
        languageFlagIcons.append((long) 1006, R.drawable.ic_lang_arabic_1006);
        languageFlagIcons.append((long) 1007, R.drawable.ic_lang_german_1007);
        languageFlagIcons.append((long) 1008, R.drawable.ic_lang_spanish_1008);
        languageFlagIcons.append((long) 1009, R.drawable.ic_lang_french_1009);
        languageFlagIcons.append((long) 1010, R.drawable.ic_lang_swedish_1010);
        languageFlagIcons.append((long) 1011, R.drawable.ic_lang_italian_1011);
        languageFlagIcons.append((long) 1012, R.drawable.ic_lang_polish_1012);
        languageFlagIcons.append((long) 1013, R.drawable.ic_lang_japanese_1013);
        languageFlagIcons.append((long) 1014, R.drawable.ic_lang_chinese_1014);
        languageFlagIcons.append((long) 1015, R.drawable.ic_lang_farsi_persian_1025);
        languageFlagIcons.append((long) 1016, R.drawable.ic_lang_korean_1016);
        languageFlagIcons.append((long) 1017, R.drawable.ic_lang_hebrew_1017);
        languageFlagIcons.append((long) 1018, R.drawable.ic_lang_turkish_1018);
        languageFlagIcons.append((long) 1019, R.drawable.ic_lang_hungarian_1019);
        languageFlagIcons.append((long) 1020, R.drawable.ic_lang_hindi_kannada_1021);
        languageFlagIcons.append((long) 1021, R.drawable.ic_lang_hindi_kannada_1021);
        languageFlagIcons.append((long) 1022, R.drawable.ic_lang_danish_1022);
        languageFlagIcons.append((long) 1023, noLanguage);
        languageFlagIcons.append((long) 1024, R.drawable.ic_lang_romanian_1024);
        languageFlagIcons.append((long) 1025, R.drawable.ic_lang_farsi_persian_1025);
        languageFlagIcons.append((long) 1026, R.drawable.ic_lang_czech_1026);
        languageFlagIcons.append((long) 1027, noLanguage);
        languageFlagIcons.append((long) 1028, R.drawable.ic_lang_dutch_1028);
        languageFlagIcons.append((long) 1029, R.drawable.ic_lang_icelandic_1029);
        languageFlagIcons.append((long) 1030, R.drawable.ic_lang_norwegian_1030);
        languageFlagIcons.append((long) 1031, R.drawable.ic_lang_slovenian_1031);
        languageFlagIcons.append((long) 1032, R.drawable.ic_lang_norwegian_1030);
    }


    /**
     * Shrinks a size to 65 percent and truncates it, e.g. 1000 becomes 650 and 607.5 becomes 394.
     */
    private static int scaleDown(double value) {
        return (int) (value * 0.65);
    }

    /**
     * Caps a height at 65 percent of maxSize. With maxSize 800 the cap is 520, so 608 becomes 520
     * and 400 stays 400.
     */
    private static int clampScaledHeight(int scaledHeight, int maxSize) {
        return scaledHeight > scaleDown(maxSize) ? scaleDown(maxSize) : scaledHeight;
    }

    /**
     * Joins first and last name with separator_4 and skips empty parts. If both are empty it falls
     * back to the customer group name, and if that is empty too, to "n/a". The builder is returned
     * so callers can keep appending.
     */
    public static StringBuilder buildCustomerName(Context context, SessionMagento user) {
        StringBuilder customerName = new StringBuilder();

        if (!TextUtils.isEmpty(user.getFirstname())) {
            AppUtils.appendSeparated(customerName, user.getFirstname(), context.getString(R.string.text_separator_4));
        }

        if (!TextUtils.isEmpty(user.getLastname())) {
            AppUtils.appendSeparated(customerName, user.getLastname(), context.getString(R.string.text_separator_4));
        }

        // The group name is used only when no personal name was added; the else branch adds "n/a"
        // only when the group name is empty as well.
        if (customerName.length() < 1 && !TextUtils.isEmpty(user.getCustomerGroupName())) {
            customerName.append(user.getCustomerGroupName());
        } else if (customerName.length() < 1) {
            customerName.append(context.getString(R.string.text_na));
        }

        return customerName;
    }

    /**
     * Same joining as buildCustomerName but for a session user, with no group-name fallback.
     * session.getUser() must not be null.
     */
    public static StringBuilder buildUserName(Context context, MarkusSession session) {
        StringBuilder userName = new StringBuilder();
        if (!TextUtils.isEmpty(session.getUser().getFirstName())) {
            AppUtils.appendSeparated(userName, session.getUser().getFirstName(), context.getString(R.string.text_separator_4));
        }
        if (!TextUtils.isEmpty(session.getUser().getLastName())) {
            AppUtils.appendSeparated(userName, session.getUser().getLastName(), context.getString(R.string.text_separator_4));
        }
        if (userName.length() < 1) {
            userName.append(context.getString(R.string.text_na));
        }
        return userName;
    }

    /**
     * Returns an empty builder, not "n/a", when the rating is missing or its label is blank,
     * "(none)" or "-", so setTextOrHide can hide the view.
     */
    public static StringBuilder buildRatingText(Event event) {
        StringBuilder ratingBuilder = new StringBuilder();
        Rating rating = event.getRating();
        if (rating != null && !isBlankOrNone(rating.getLabel())) {
            ratingBuilder.append(rating.getLabel());
        }
        return ratingBuilder;
    }

    /**
     * Uses the event's own length when it is positive. Otherwise it uses the representative show's
     * start-to-end span in whole minutes, so 19:00 to 21:05 gives 125. The result stays empty when
     * neither gives a positive value.
     */
    public static StringBuilder buildDurationText(Context context, Event event, Show showRepresentative) {
        StringBuilder durationBuilder = new StringBuilder();
        int lengthMinutes = 0;
        if (event.getLengthInMinutes() > 0) {
            lengthMinutes = event.getLengthInMinutes();
        } else {
            if (showRepresentative != null) {
                Calendar startTime = CalendarUtils.parseDate(showRepresentative.getDttmShowStart());
                Calendar endTime = CalendarUtils.parseDate(showRepresentative.getDttmShowEnd());
                if (startTime != null && endTime != null) {
                    // Integer division truncates, so a span of 125 minutes 59 seconds still counts
                    // as 125.
                    lengthMinutes = (int) (CalendarUtils.millisBetween(startTime, endTime) / 1000 / 60);
                }
            }
        }
        if (lengthMinutes > 0) {
            // The count is passed both to pick the plural form and as the format argument.
            durationBuilder.append(context.getResources().getQuantityString(R.plurals.text_x_minutes, lengthMinutes, String.valueOf(lengthMinutes)));
        }
        return durationBuilder;
    }

    /**
     * The print's representative show is used only when the event has no length of its own.
     */
    public static StringBuilder buildPrintDurationText(Context context, Event event, FilmPrint print) {
        return buildDurationText(context, event, print.getShowRepresentative());
    }

    /**
     * Sizes headerImage first so it has its final dimensions before the load, then loads the
     * chosen event image at a 16:9 size taken from availableSpaceSize. With no suitable image it
     * shows a placeholder. optSizeForOrientation selects the view proportion, the image kind
     * (landscape when true) and the placeholder drawable together.
     */
    public static void setHeaderImage(Context context, ViewGroup layoutResizeParent, ImageView headerImage,
                                      int[] screenAndDefaultSize, int[] availableSpaceSize,
                                      Event event, boolean optSizeForOrientation, boolean resizeImageView) {

        double screenProportion = optSizeForOrientation ? 1.7777777777777777 : 2.70158730159;
        // screenAndDefaultSize is filled in here if it still holds -1, so later calls with the
        // same array skip measuring.
        setImageViewSize(layoutResizeParent, headerImage, screenAndDefaultSize, availableSpaceSize, screenProportion);

        ImageLoaderUtils.display(context, headerImage);

        Image bestImage = findBestHeaderImage(event.getImages(), optSizeForOrientation);

        // Reads availableSpaceSize[2], so this array needs at least three entries; the view size
        // above only uses the first two.
        int[] imageLoadSize = computeAspectFittedSize(availableSpaceSize, 1.7777777777777777);

        Logger.forClass(CinemaDisplayUtils.class).debug("setHeaderImage Image View size: " + Arrays.toString(screenAndDefaultSize) + ", loading image for: " + Arrays.toString(imageLoadSize));

        if (bestImage != null) {
            ImageLoaderUtils.loadUrlIntoView(
                    context,
                    bestImage.getLocation(),
                    imageLoadSize[0],
                    imageLoadSize[1],
                    headerImage,
                    optSizeForOrientation ? R.drawable.placeholder_now_playing_2 : R.drawable.placeholder_now_playing,
                    true,
                    true,
                    true,
                    null,
                    false, new ImageLoaderUtils.ImageLoadListener() {
                        @Override
                        public void onLoaded(Bitmap loadedImage) {
                        }

                        @Override
                        public void onFailed() {
                            Logger.forClass(CinemaDisplayUtils.class).error("setHeaderImage onError");
                            // Redraws the view so it keeps showing the placeholder after a failed
                            // load.
                            headerImage.invalidate();
                        }
                    });
        } else {
            headerImage.setImageResource(optSizeForOrientation ? R.drawable.placeholder_now_playing_2 : R.drawable.placeholder_now_playing);
        }
    }

    /**
     * Maps the landscape flag to the image kinds findBestImage knows: 1 when true, 0 when false.
     */
    public static Image findBestHeaderImage(ArrayList<Image> images, boolean optForLandscape) {
        return CinemaDisplayUtils.findBestImage(images, optForLandscape ? 1 : 0);
    }

    /**
     * Keeps the image with the highest resolution among those matching the requested kind, and on
     * equal resolution the one with the lower ID, so the choice does not depend on list order.
     * Placeholder URLs in knownImageUrls are never chosen. An optImageType other than 0, 1 or 2
     * matches nothing and gives null, as does a null or empty list.
     */
    public static Image findBestImage(ArrayList<Image> images, int optImageType) {
        if (images == null || images.size() == 0) {
            return null;
        }
        Image bestImage = null;
        int bestResolution = -1;
        long bestImageID = Long.MAX_VALUE;
        for (Image image : images) {
            if (knownImageUrls.contains(image.getLocation())) {
                continue;
            }
            // Every kind requires proportion 3. Kinds 1 and 2 need image type 43, and kind 2 also
            // needs a non-empty location. Kind 0 needs image type 22 and resolution of at most 6,
            // so larger type-22 images are ignored even when they are the only ones.
            if ((optImageType == 1
                    && image.getImageType() == 43
                    && image.getProportion() == 3
                    && (image.getResolution() > bestResolution || image.getResolution() == bestResolution && image.getID() < bestImageID))
                    ||
                    (optImageType == 0
                            && image.getImageType() == 22
                            && image.getProportion() == 3
                            && image.getResolution() <= 6
                            && (image.getResolution() > bestResolution || image.getResolution() == bestResolution && image.getID() < bestImageID)
                    ) ||
                    (optImageType == 2
                            && image.getImageType() == 43
                            && image.getProportion() == 3
                            && (image.getResolution() > bestResolution || image.getResolution() == bestResolution && image.getID() < bestImageID)
                            && !TextUtils.isEmpty(image.getLocation()))) {
                // Resolution and ID are updated together with bestImage, so the next comparison is
                // always against the image currently kept.
                bestResolution = image.getResolution();
                bestImage = image;
                bestImageID = image.getID();
            }
        }
        Logger.forClass(CinemaDisplayUtils.class).debug("findTheBestImage: " + bestImage);
        return bestImage;
    }

    /**
     * Looks at the show's own images first and falls back to its event's images only when none of
     * the show's images match.
     */
    public static Image findShowImage(Show show, int imageType) {
        if (show == null) {
            return null;
        }

        Image image = CinemaDisplayUtils.findBestImage(show.getImages(), imageType);
        if (image == null && show.getEvent() != null) {
            image = CinemaDisplayUtils.findBestImage(show.getEvent().getImages(), imageType);
        }

        return image;
    }

    /**
     * Width is 1.4 times the screen's shorter side, so it is the same in portrait and landscape;
     * e.g. 1080 gives 1512. Height is that width divided by the fixed ratio. The log line
     * estimates bitmap memory at four bytes per pixel, next to the device maximum.
     */
    public static int[] computeSeatsImageDisplaySize(Activity activity) {
        int[] sizeOut = new int[2];
        int[] screenSize = ScreenUtils.getScreenSize(activity);
        // Smallest side of the screen
        int deviceKindSpecificImageWidth = Math.min(screenSize[0], screenSize[1]);
        sizeOut[0] = (int) (deviceKindSpecificImageWidth * 1.4f);
        sizeOut[1] = (int) ((float) sizeOut[0] / 1.5753846f);
        Logger.forClass(CinemaDisplayUtils.class).debug("getSeatsImageDisplaySize: "
                + Arrays.toString(sizeOut) + ", screen size: "
                + Arrays.toString(screenSize) + ", "
                + (sizeOut[0] * 4f
                * sizeOut[1]) / 1024f / 1024f
                + " megabytes, max available: " + AppUtils.getDeviceMaxMemory(activity)
                + " megabytes"
        );
        return sizeOut;
    }

    /**
     * Starts from defaultSize[2] as the width and derives the height from the proportion, then
     * shrinks the height to 65 percent and recomputes the width to keep the ratio. For example,
     * 1080 at 16:9 gives height 608, then 395, then width 702.
     */
    public static int[] computeAspectFittedSize(int[] defaultSize, double proportion) {
        int[] sizeOut = new int[2];

        sizeOut[0] = defaultSize[2];
        sizeOut[1] = (int) Math.round((double) sizeOut[0] / (double) proportion);
        if (sizeOut[1] > scaleDown(sizeOut[1])) {
            sizeOut[1] = scaleDown(sizeOut[1]);
            sizeOut[0] = (int) Math.round((double) sizeOut[1] * proportion);
        }

        return sizeOut;
    }

    /**
     * Height is width divided by proportion, rounded, and then capped at 65 percent of maxHeight.
     * For example, 1080 at 16:9 gives 608, and with maxHeight 800 the cap of 520 applies.
     */
    private static int computeImageHeight(int imageWidth, int maxHeight, double proportion) {
        double imageHeight = (double)imageWidth / proportion;
        Logger.forClass(FilmPrintAdapter.class).debug("setImageViewSize - height:" + imageHeight);
        return clampScaledHeight((int) Math.round(imageHeight), maxHeight);
    }
    /**
     * imageViewSize works as a caller-owned cache: a -1 in either slot means it has not been
     * computed yet. In that case the parent is measured at exactly maxSize, the ImageView's
     * measured width is taken, and the height is derived from the proportion, both written back
     * into the array. After that, the stored size is applied to the layout params.
     */
    public static void setImageViewSize(ViewGroup layoutResizeParent,ImageView imageView,
                                        int[] imageViewSize,int[] maxSize,double proportion) {
        if (imageViewSize[0] == -1 || imageViewSize[1] == -1) {
            // The parent has to be measured before getMeasuredWidth() can return a real value,
            // because the view may not have been laid out yet.
            layoutResizeParent.measure(
                    View.MeasureSpec.makeMeasureSpec(maxSize[0], View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(maxSize[1], View.MeasureSpec.EXACTLY));
            // Use ImageView width

            imageViewSize[0] = imageView.getMeasuredWidth();
            imageViewSize[1] = computeImageHeight(imageView.getMeasuredWidth(), maxSize[1], proportion);
        }

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The same params object is changed in place, so the new size applies on the next layout
        // of the view.
        params.width = imageViewSize[0];
        params.height = imageViewSize[1];

        Logger.forClass(FilmPrintAdapter.class).debug("setImageViewSize: " + imageViewSize[0] + "x" + imageViewSize[1] + ", ratio: " + (double)imageViewSize[0] / (double)imageViewSize[1]);
    }

    /**
     * Groups shows into one FilmPrint per event id. The first show of an event creates the print
     * and later shows are added to it. Shows whose event is not in events are skipped and logged.
     * Events with no shows still get a print with a null show. The returned order follows HashMap
     * iteration, so callers that need an order must sort the list.
     */
    public static ArrayList<FilmPrint> createFilmPrints(ArrayList<Event> events, ArrayList<Show> shows) {
        Logger.forClass(CinemaDisplayUtils.class).debug("createFilmPrints");
        long startTime = System.currentTimeMillis();
        ArrayList<Show> showList = shows == null ? new ArrayList<>() : shows;
        HashSet<Object> eventIdsWithShows = new HashSet<>();
        HashMap<String, FilmPrint> printsById = new HashMap<>();
        for (Show show : showList) {
            // The print id depends only on the event id, so all shows of one event share a print.
            String printId = toFilmPrintId(show.getEventID());
            if (printsById.containsKey(printId)) {
                printsById.get(printId).addShow(show);
                continue;
            }
            Event event = AppUtils.findEventById(show.getEventID(), events);
            if (event == null) {
                Logger.forClass(CinemaDisplayUtils.class).debug("createFilmPrints: Skipping " + printId + ", unable to find an event for this!");
                continue;
            }
            printsById.put(printId, new FilmPrint(printId, event, show));
            // Recorded only when a print is actually created, so an event whose shows were all
            // skipped is still given a show-less print in the second loop.
            eventIdsWithShows.add(event.getID());
        }
        for (Event event : events) {
            if (eventIdsWithShows.contains(event.getID())) {
                continue;
            }
            String printId = toFilmPrintId(event.getID());
            Logger.forClass(CinemaDisplayUtils.class).debug("createFilmPrints: No show for event " + event.getID() + ", " + event.getTitle()
                    + "; Created a print for .." + printId);
            printsById.put(printId, new FilmPrint(printId, event, null));
        }
        ArrayList<FilmPrint> prints = new ArrayList<>();
        prints.addAll(printsById.values());
        // Shows within a print are sorted by start only when there are two or more, so each
        // print's shows are in chronological order.
        for (FilmPrint print : prints) {
            if (print.getShows() != null && print.getShows().size() > 1) {
                AppUtils.sortShowsByStart(print.getShows());
            }
        }
        Logger.forClass(CinemaDisplayUtils.class).debug("createFilmPrints done, time taken: " + (double) (System.currentTimeMillis() - startTime) / 1000.0 + " sec");
        return prints;
    }

    /**
     * Decimal text of the event id, e.g. 4521 gives "4521". createFilmPrints uses it both when
     * grouping shows and for show-less events, so the two paths produce the same key.
     */
    public static String toFilmPrintId(long eventId) {
        return String.valueOf(eventId);
    }

    /**
     * Returns "n/a" for a null show or a start time that cannot be parsed; otherwise it formats
     * the start with the given spec.
     */
    public static String formatShowStartDate(Context context, DateFormatSpec dateFormat, Show show) {
        if (show == null) {
            return context.getString(R.string.text_na);
        }

        Calendar calendar = CalendarUtils.parseDate(show.getDttmShowStart());
        if (calendar == null) {
            return context.getString(R.string.text_na);
        }

        return CalendarUtils.formatCalendar(calendar, dateFormat);
    }



    /**
     * Coupon types 2, 3 and 4 have their own plural strings. Type 1 and every unknown id share the
     * cinema-ticket plural.
     */
    public static int getGiftPluralResId(int couponTypeId) {
        switch (couponTypeId) {
            case 2:
                return R.plurals.text_x_blender_drink_as_a_gift;

            case 3:
                return R.plurals.text_x_icecafe_ice_cream_as_a_gift;

            case 4:
                return R.plurals.text_x_olearys_chicken_wings_as_a_gift;

            case 1:
            default:
                return R.plurals.text_x_cinema_ticket_as_a_gift;
        }
    }

    /**
     * Starts from the club gift card name, so -1, 0 and any id not listed all produce it; only 1
     * to 4 replace it.
     */
    public static String getGiftTypeName(Context context, int couponTypeId) {
        String giftTypeName = context.getString(R.string.text_club_gift_card);
        switch (couponTypeId) {
            case -1:
            case 0:
                giftTypeName = context.getString(R.string.text_club_gift_card);
                break;

            case 2:
                giftTypeName = context.getString(R.string.text_blender_drink);
                break;

            case 3:
                giftTypeName = context.getString(R.string.text_icecafe_icecream);
                break;

            case 4:
                giftTypeName = context.getString(R.string.text_olearys_chicken_wings);
                break;

            case 1:
                giftTypeName = context.getString(R.string.text_cinema_ticket);
                break;
        }

        return giftTypeName;
    }

    /**
     * Does nothing without a typeface. Either target can be null, and the other is still updated.
     */
    public static void applyTypeface(Typeface typeface, EditText editText, TextInputLayout textInputLayout) {
        if (typeface == null) {
            return;
        }
        if (editText != null) {
            editText.setTypeface(typeface);
        }
        if (textInputLayout != null) {
            textInputLayout.setTypeface(typeface);
        }
    }

    /**
     * Sets the text and hides the view with GONE, so it takes no layout space, when the text is
     * null or empty. The returned flag lets callers decide whether an enclosing layout has
     * anything to show. A null view returns false and is left untouched.
     */
    public static boolean setTextOrHide(TextView textView, String text) {
        if (textView == null) {
            return false;
        }
        textView.setText(text);
        boolean hasText = !TextUtils.isEmpty(text);
        textView.setVisibility(!hasText ? View.GONE : View.VISIBLE);
        return hasText;
    }

    /**
     * Returns null for a print with no shows list; otherwise it reads the representative show.
     */
    public static String getTheatreName(Context context, FilmPrint print) {
        if (print.getShows() == null) {
            return null;
        }
        return print.getShowRepresentative().getTheatreName();
    }

    /**
     * Same null rule as getTheatreName, for the hall name.
     */
    public static String getHallName(Context context, FilmPrint print) {
        if (print.getShows() == null) {
            return null;
        }
        return print.getShowRepresentative().getHallName();
    }

    /**
     * Parses with the app's server date formats. If parsing fails it logs the problem and uses the
     * current time, so the header then reads as today instead of failing.
     */
    public static StringBuilder buildShowSmartDateHeaderText(Context context, Show show) {
        DateFormats dateFormats = ApolloDataManager.getInstance(context).getDateFormats();
        Calendar serverStartTime = dateFormats.parseServerDateTime(show.getDttmShowStart());

        if (serverStartTime == null) {
            serverStartTime = Calendar.getInstance(Locale.getDefault());
            Logger.forClass(FilmPrintAdapter.class).error("createShowSmartDateHeaderText: invalid start datetime: " + show.getDttmShowStart());
        }

        return buildSmartDateText(context, serverStartTime);
    }

    /**
     * Uses the relative words for today, tomorrow and yesterday, and the full date for any other
     * day. Only one of these is ever appended.
     */
    public static StringBuilder buildSmartDateText(Context context, Calendar cal) {
        StringBuilder timeHeader = new StringBuilder();

        String timeText;
        if (CalendarUtils.isToday(cal)) {
            timeText = context.getString(R.string.text_today_2);
        } else if (CalendarUtils.isTomorrow(cal)) {
            timeText = context.getString(R.string.text_tomorrow_2);
        } else if (CalendarUtils.isYesterday(cal)) {
            timeText = context.getString(R.string.text_yesterday_2);
        } else {
            timeText = CalendarUtils.formatFullDate(context, cal);
        }

        AppUtils.appendSeparated(timeHeader, timeText, context.getString(R.string.text_separator_4));

        return timeHeader;
    }

    /**
     * Only positive sums are formatted; zero or negative gives null. With isUseDiscount the sum is
     * negated, so 5.00 is shown as -5.00.
     */
    public static String formatPaymentSum(ShoppingCartPayment payment, Context context, boolean isUseDiscount) {
        if (PriceFormatter.isPositive(payment.getPaymentSum())) {
            return PriceFormatter.formatPrice(context, (isUseDiscount && payment.getPaymentSum().compareTo(BigDecimal.valueOf(0.0)) > 0) ?
                    payment.getPaymentSum().negate() : payment.getPaymentSum());
        } else {
            return null;
        }
    }

    /**
     * Returns "n/a" for null or empty input and a single name as it is. Otherwise the names are
     * sorted. In sequential mode only the first and last are joined with separator_5 as a range,
     * e.g. "7","8","9" shows 7 and 9. In the other mode every name is joined with separator_6.
     */
    public static String joinNames(Context context, String[] names, boolean isJoinAsSequential) {
        if (names == null || names.length == 0) {
            return context.getString(R.string.text_na);
        }

        if (names.length == 1) {
            return names[0];
        }

        AppUtils.sortStrings(names);

        StringBuilder namesStr = new StringBuilder();

        if (isJoinAsSequential) {
            namesStr.append(names[0]);
            AppUtils.appendSeparated(namesStr, names[names.length - 1], context.getString(R.string.text_separator_5));
        } else {
            for (String name : names) {
                AppUtils.appendSeparated(namesStr, name, context.getString(R.string.text_separator_6));
            }
        }

        return namesStr.toString();
    }

    /**
     * Fills a film print header with the titles, the presentation and language line, a background
     * and the header image. Its resizeImageView argument goes to setHeaderImage as
     * optSizeForOrientation, so it selects the 16:9 proportion and landscape image there.
     */
    public static void bindFilmPrintHeader(Context context, final ViewGroup layoutResizeParent, TextView title, TextView originalTitle, TextView subTitle, ImageView headerImage, TextView subHeadingInfo, ViewGroup headerBackgroundLayout, int[] imageViewSize, int[] imageLoadSize, FilmPrint print, Event event, boolean resizeImageView, boolean displaySubHeading) {
        setEventTitles(context, title, originalTitle, event, View.GONE);

        StringBuilder subHeadingString = buildPresentationLanguageText(context, print);
        // INVISIBLE keeps the subtitle's space in the layout, so the header height stays the same
        // whether or not the line is shown.
        if (displaySubHeading) {
            subTitle.setText(subHeadingString.toString());
            subTitle.setVisibility(View.VISIBLE);
        } else {
            subTitle.setVisibility(View.INVISIBLE);
        }

        // && binds tighter than ||, so the gradient is used when a visible info view exists or
        // when the sub-heading is shown and not empty. The gradient is then set behind that text.
        if (subHeadingInfo != null && subHeadingInfo.getVisibility() == View.VISIBLE || displaySubHeading && subHeadingString.length() != 0) {
            headerBackgroundLayout.setBackgroundResource(R.drawable.event_header_background_gradient);
        } else {
            headerBackgroundLayout.setBackgroundDrawable(null);
        }

        setHeaderImage(context, layoutResizeParent, headerImage, imageViewSize, imageLoadSize, event, resizeImageView, true);
    }

    /**
     * Fills the genre, duration, language and rating rows, hiding each empty one. infoLayout is
     * shown only when duration or language has text. subHeadingLayout is shown when any of the
     * four has text.
     */
    public static void updateEventInfoVisibility(Context context, LinearLayout infoLayout, ViewGroup subHeadingLayout, TextView genres, TextView duration, TextView language, TextView rating, FilmPrint print, Event event) {
        boolean displayInfoLayout = setTextOrHide(genres, buildGenreText(context, event).toString());
        boolean isHasGenre = displayInfoLayout;

        boolean isHasDuration = setTextOrHide(duration, buildPrintDurationText(context, event, print).toString());
        displayInfoLayout = isHasDuration || isHasGenre;

        boolean isHasLanguage = setTextOrHide(language, buildPresentationLanguageText(context, print).toString());
        displayInfoLayout = isHasLanguage || displayInfoLayout;

        if (infoLayout != null) {
            infoLayout.setVisibility(isHasDuration || isHasLanguage ? View.VISIBLE : View.GONE);
        }

        // The setTextOrHide call is the left operand so it always runs; as the right operand it
        // would be skipped by short-circuiting once displayInfoLayout was already true, and the
        // rating would not be set.
        displayInfoLayout = setTextOrHide(rating, buildRatingText(event).toString()) || displayInfoLayout;
        subHeadingLayout.setVisibility(displayInfoLayout ? View.VISIBLE : View.GONE);
    }

    /**
     * The original title is shown only when it is non-empty and differs from the title. Otherwise
     * it gets the caller's visibility, e.g. GONE to remove it or INVISIBLE to keep its space.
     */
    public static void setEventTitles(Context context, TextView title, TextView originalTitle, Event event, int nonAvailableOriginalTitleVisibility) {
        title.setText(AppUtils.orNotAvailable(context, event.getTitle()));

        if (!TextUtils.isEmpty(event.getOriginalTitle()) && !TextUtils.equals(event.getOriginalTitle(), event.getTitle())) {
            originalTitle.setText(event.getOriginalTitle());
            originalTitle.setVisibility(View.VISIBLE);

        } else {
            originalTitle.setVisibility(nonAvailableOriginalTitleVisibility);
        }
    }

    /**
     * Treats null, empty, whitespace-only, the exact strings "(none)" and "-" as no value. The
     * comparison is case-sensitive.
     */
    public static boolean isBlankOrNone(String text) {
        return TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim()) || TextUtils.equals(text, "(none)") || TextUtils.equals(text, "-");
    }

    /**
     * Sets "n/a" for a missing theatre or auditorium. The separator goes before the auditorium
     * only when a theatre name was shown, so the two views read as one line without a leading
     * separator.
     */
    public static void setTheatreAndAuditorium(Context context, TextView theatreName, TextView auditorium, Show show, boolean stripChainPrefix) {
        Location location = show.getLocation();

        boolean isHasTheatre;
        if (location != null && location.getTheatre() != null && !TextUtils.isEmpty(location.getTheatre().getName())) {
            theatreName.setText(stripChainPrefix ? CinemaDisplayUtils.stripCinemaChainPrefix(location.getTheatre().getName()) : location.getTheatre().getName());
            isHasTheatre = true;
        } else {
            theatreName.setText(context.getString(R.string.text_na));
            isHasTheatre = false;
        }

        if (location != null && location.getTheatreAuditorium() != null && !TextUtils.isEmpty(location.getTheatreAuditorium().getName())) {
            auditorium.setText((isHasTheatre ? context.getString(R.string.text_separator_3) : "") + location.getTheatreAuditorium().getName());
        } else {
            auditorium.setText((isHasTheatre ? context.getString(R.string.text_separator_3) : "") + context.getString(R.string.text_na));
        }
    }

    /**
     * Same rules as setTheatreAndAuditorium, but builds a single string and leaves out missing
     * parts instead of writing "n/a", so it is empty when neither name exists.
     */
    public static StringBuilder buildTheatreAndAuditoriumText(Context context, Show show, boolean stripChainPrefix) {
        StringBuilder theatreAuditorium = new StringBuilder();
        Location location = show.getLocation();
        boolean isHasTheatre = false;
        if (location != null && location.getTheatre() != null && !TextUtils.isEmpty(location.getTheatre().getName())) {
            theatreAuditorium.append(stripChainPrefix ? CinemaDisplayUtils.stripCinemaChainPrefix(location.getTheatre().getName()) : location.getTheatre().getName());
            isHasTheatre = true;
        }

        if (location != null && location.getTheatreAuditorium() != null && !TextUtils.isEmpty(location.getTheatreAuditorium().getName())) {
            theatreAuditorium.append((isHasTheatre ? context.getString(R.string.text_separator_3) : "") + location.getTheatreAuditorium().getName());
        }

        return theatreAuditorium;
    }

    /**
     * Binds one purchased-show row: date and time, title with a passed mark, ticket count, place,
     * row and seat labels, and header image. If the start time cannot be parsed it logs and
     * returns before setting anything, so a reused row keeps its old content.
     */
    public static void bindMyTicketItem(Context context, ViewGroup layoutResizeParent, ViewGroup ticketItemLayout, TextView eventName, TextView dateText, TextView startTime, TextView numberOfTickets, ImageView headerImage, TextView place, TextView rowNumber, TextView rowNames, TextView seatNumber, TextView seatNames, int[] imageViewSize, int[] imageLoadSize, Show show) {
        Event event = show.getEvent();

        Calendar startTimeCal = CalendarUtils.parseDate(show.getDttmShowStart());

        if (startTimeCal == null) {
            Logger.forContext(context).warn("displayMyTickets: Invalid show, no start time!");
            return;
        }

        DateFormats dateFormats = ApolloDataManager.getInstance(context).getDateFormats();
        startTime.setText(CalendarUtils.formatCalendar(startTimeCal, dateFormats.getTimeFormat()));
        dateText.setText(CalendarUtils.formatCalendar(startTimeCal, dateFormats.getDateFormat()));

        dateFormats.parseServerDateTime(show.getDttmShowEnd());

        StringBuilder eventText = new StringBuilder(AppUtils.orNotAvailable(context, event.getTitle()));

        // A show counts as passed when its end, not its start, is in the past.
        boolean isPassedIn = CalendarUtils.isPastString(show.getDttmShowEnd());
        if (isPassedIn) {
            AppUtils.appendSeparated(eventText, context.getString(R.string.text_show_passed_in_pr), context.getString(R.string.text_separator_4));
        }
        eventName.setText(eventText.toString());

        numberOfTickets.setText(String.valueOf(show.getTicketCount()));

        // The chain prefix is stripped before combining, so the place reads as theatre and hall
        // without the repeated prefix.
        String theatreName = CinemaDisplayUtils.stripCinemaChainPrefix(show.getTheatreName());

        StringBuilder placeText = new StringBuilder();
        // Theatre and hall together use the two-value format. Only a hall uses the hall alone.
        // Neither gives "n/a". A theatre without a hall is kept as it is.
        if (!TextUtils.isEmpty(theatreName) && !TextUtils.isEmpty(show.getHallName())) {
            theatreName = context.getString(R.string.text_x_y_3, theatreName, show.getHallName());
        } else if (TextUtils.isEmpty(theatreName)) {
            if (!TextUtils.isEmpty(show.getHallName())) {
                theatreName = show.getHallName();
            } else {
                theatreName = context.getString(R.string.text_na);
            }
        }
        placeText.append(theatreName);

        place.setText(AppUtils.orNotAvailable(context, placeText.toString()));

        CinemaDisplayUtils.TicketSeatLabels labels = CinemaDisplayUtils.buildTicketSeatLabels(context, show.getTickets());
        rowNumber.setText(labels.rowCountLabel);
        rowNames.setText(labels.rowNames);
        seatNumber.setText(labels.seatCountLabel);
        seatNames.setText(labels.seatNames);

        // Sizes the view with TicketAdapter's helper and a fixed wide proportion before loading,
        // so the image is fitted to the final view size.
        TicketAdapter.sizeImageView(layoutResizeParent, headerImage, imageViewSize, imageLoadSize, 4.538116591928251);

        ImageLoaderUtils.display(context, headerImage);

        // Kind 0 is asked for, so only the type-22 images within the resolution cap are
        // considered.
        Image bestImage = findShowImage(show, 0);

        if (bestImage != null) {
            ImageLoaderUtils.loadIntoViewWithOptions(context, bestImage.getLocation(), headerImage, R.drawable.placeholder_now_playing, true, true, true, null, false, new ImageLoaderUtils.ImageLoadListener() {
                @Override
                public void onLoaded(Bitmap loadedImage) {
                }

                @Override
                public void onFailed() {
                    Logger.forClass(TicketAdapter.class).error("ImageUtil.load onError");
                }
            });
        } else {
            headerImage.setImageResource(R.drawable.placeholder_now_playing);
        }

        // Past shows are disabled so the row no longer reacts as an active ticket.
        ticketItemLayout.setEnabled(!isPassedIn);
    }

    /**
     * Parses with CalendarUtils.parseDate rather than the server formats, and on failure logs and
     * falls back to now, as buildShowSmartDateHeaderText does.
     */
    public static StringBuilder buildShowDateHeader(Context context, Show show) {
        Calendar serverStartTime = CalendarUtils.parseDate(show.getDttmShowStart());

        if (serverStartTime == null) {
            serverStartTime = Calendar.getInstance(Locale.getDefault());
            Logger.forClass(FilmPrintAdapter.class).error("createShowSmartDateHeaderText: invalid start datetime: " + show.getDttmShowStart());
        }

        return buildSmartDateWithSeparator(context, serverStartTime, R.string.text_separator_4);
    }

    /**
     * A relative word is added first when it applies. With a word present, the date format follows
     * it; without one, the long weekday format is used instead. The date part is capitalised
     * through localizeString.
     */
    public static StringBuilder buildSmartDateWithSeparator(Context context, Calendar cal, int separatorResId) {
        StringBuilder dateStr = new StringBuilder();

        if (CalendarUtils.isToday(cal)) {
            AppUtils.appendSeparated(dateStr, context.getString(R.string.text_today_2), context.getString(separatorResId));
        } else if (CalendarUtils.isTomorrow(cal)) {
            AppUtils.appendSeparated(dateStr, context.getString(R.string.text_tomorrow_2), context.getString(separatorResId));
        } else if (CalendarUtils.isYesterday(cal)) {
            AppUtils.appendSeparated(dateStr, context.getString(R.string.text_yesterday_2), context.getString(separatorResId));
        }

        // dateStr.length() is read before the append, so it shows whether a relative word was
        // added.
        AppUtils.appendSeparated(dateStr, localizeString(context, CalendarUtils.formatCalendar(cal, dateStr.length() == 0 ? ApolloDataManager.getInstance(context).getDateFormats().getLocalWeekdayLongFormat() : ApolloDataManager.getInstance(context).getDateFormats().getDateFormat())), context.getString(separatorResId));

        return dateStr;
    }

    /**
     * Delegates capitalisation to VoucherFormat with the context, so the result follows the app's
     * locale handling.
     */
    public static String localizeString(Context context, String inStr) {
        return VoucherFormat.INSTANCE.capitalize(context, inStr);
    }

    /**
     * Returns a drawable resource id, or -1 for a null show, a missing language, an unknown id, or
     * an id mapped to no flag. Checking indexOfKey first avoids unboxing a null from get() for
     * missing keys.
     */
    public static int getLanguageFlagResId(Show show) {
        if (show == null || show.getSpokenLanguage() == null || languageFlagIcons.indexOfKey(show.getSpokenLanguage().getID()) < 0) {
            return -1;
        }
        return languageFlagIcons.get(show.getSpokenLanguage().getID());
    }

    /**
     * Removes the cinema chain's name from the start of a theatre name, ignoring case.
     */
    public static String stripCinemaChainPrefix(String theatreName) {
        return stripPrefix("Starlight Cinema", theatreName);
    }

    /**
     * Removes the prefix, ignoring case, and trims what follows, so a name made of the prefix plus
     * " Downtown" becomes "Downtown". A text exactly as long as the prefix is kept whole, so a
     * name that is only the prefix never turns into an empty string. Null or empty text is
     * returned unchanged.
     */
    public static String stripPrefix(String prefix, String text) {
        if (!TextUtils.isEmpty(text) && text.length() != prefix.length() && text.toLowerCase(Locale.getDefault()).startsWith(prefix.toLowerCase(Locale.getDefault()))) {
            text = text.substring(prefix.length()).trim();
        }
        return text;
    }

    /**
     * Hides the view when there is no representative show, no details, or no usable subtitle name.
     * Otherwise it shows the subtitle title, then the first name, then the second name after ", "
     * when the first is present or after a space when it is not.
     */
    public static void displaySubtitles(Context context, TextView subtitle, FilmPrint print) {
        StringBuilder subtitleInfo = new StringBuilder();
        Show showRepresentative = print.getShowRepresentative();

        if (showRepresentative == null || showRepresentative.getDetails() == null) {
            subtitle.setVisibility(View.GONE);
            return;
        }

        String subtitle1 = showRepresentative.getDetails().getSubtitleLanguage1().getName();
        String subtitle2 = showRepresentative.getDetails().getSubtitleLanguage2().getName();

        if ((subtitle1 == null && subtitle2 == null) || (CinemaDisplayUtils.isBlankOrNone(subtitle1) && CinemaDisplayUtils.isBlankOrNone(subtitle2))) {
            subtitle.setVisibility(View.GONE);
            return;
        }

        AppUtils.appendSeparated(subtitleInfo, context.getString(R.string.title_sub_title), " ");
        if (!CinemaDisplayUtils.isBlankOrNone(subtitle1)) {
            AppUtils.appendSeparated(subtitleInfo, subtitle1, " ");
        }
        if (!CinemaDisplayUtils.isBlankOrNone(subtitle2)) {
            AppUtils.appendSeparated(subtitleInfo, subtitle2, !CinemaDisplayUtils.isBlankOrNone(subtitle1) ? ", " : " ");
        }
        subtitle.setText(subtitleInfo.toString());
        subtitle.setVisibility(View.VISIBLE);

    }

    /**
     * Splits the print's comma-separated presentation and language text into trimmed parts and
     * joins them again with separator_2. The result is empty when the source is blank, "(none)" or
     * "-".
     */
    public static StringBuilder buildPresentationLanguageText(Context context, FilmPrint print) {
        StringBuilder text = new StringBuilder();
        if (!CinemaDisplayUtils.isBlankOrNone(print.getPresentationMethodAndSpokenLanguageName())) {
            ArrayList<String> items = AppUtils.splitTrimmed(print.getPresentationMethodAndSpokenLanguageName(), ",");
            for (String item : items) {
                AppUtils.appendSeparated(text, item, context.getString(R.string.text_separator_2));
            }
        }
        return text;
    }

    /**
     * Joins the names of genres that pass hasValidName with separator_1; an empty result lets
     * callers hide the genre view.
     */
    public static StringBuilder buildGenreText(Context context, Event event) {
        StringBuilder genreBuilder = new StringBuilder();
        if (event.getGenres() != null) {
            for (Genre genre : event.getGenres()) {
                if (!genre.hasValidName()) {
                    continue;
                }
                AppUtils.appendSeparated(genreBuilder, genre.getName(), context.getString(R.string.text_separator_1));
            }
        }
        return genreBuilder;
    }

    /**
     * Binds the ticket cart summary views found by id under view. It returns without doing
     * anything if any argument other than updatedSeatAvailability is null.
     */
    public static void bindTicketCart(Context context, View view, Event event, Show show, SeatAvailability updatedSeatAvailability) {

        if (context == null || view == null || event == null || show == null) {
            return;
        }

        DateFormats dateFormats = ApolloDataManager.getInstance(context).getDateFormats();

        TextView title = (TextView) view.findViewById(R.id.text_ticket_cart_title);
        TextView originalTitle = (TextView) view.findViewById(R.id.text_ticket_cart_title_original);
        TextView genre = (TextView) view.findViewById(R.id.text_ticket_cart_genre);
        TextView rating = (TextView) view.findViewById(R.id.text_ticket_cart_rating);
        TextView cinemaHall = (TextView) view.findViewById(R.id.text_ticket_cart_cinema_hall_line);
        TextView date = (TextView) view.findViewById(R.id.text_ticket_cart_date);
        TextView availableSeats = (TextView) view.findViewById(R.id.text_ticket_cart_available_seats);
        TextView startTime = (TextView) view.findViewById(R.id.text_ticket_cart_start_time);
        TextView endTime = (TextView) view.findViewById(R.id.text_ticket_cart_end_time);
        TextView displayFormat = (TextView) view.findViewById(R.id.text_ticket_cart_3d);
        TextView language = (TextView) view.findViewById(R.id.text_ticket_cart_language);
        TextView duration = (TextView) view.findViewById(R.id.text_ticket_cart_duration);

        ViewGroup seriesLayout = (ViewGroup) view.findViewById(R.id.layout_ticket_cart_series);
        TextView series = (TextView) view.findViewById(R.id.text_ticket_cart_series);

        CinemaDisplayUtils.setTitles(context, event, title, originalTitle, View.GONE);

        cinemaHall.setText(CinemaDisplayUtils.buildTheatreAndAuditoriumText(context, show, false));

        Calendar showDate = dateFormats.parseServerDateTime(show.getDttmShowStart());
        Calendar showEndTime = dateFormats.parseServerDateTime(show.getDttmShowEnd());

        date.setText(CalendarUtils.formatCalendar(showDate, dateFormats.getDateFormat()));
        startTime.setText(CalendarUtils.formatCalendar(showDate, dateFormats.getTimeFormat()));
        endTime.setText(CalendarUtils.formatCalendar(showEndTime, dateFormats.getTimeFormat()));

        displayFormat.setVisibility(show.is3D() ? View.VISIBLE : View.GONE);

        setTextOrHide(duration, CinemaDisplayUtils.buildDurationText(context, event, show).toString());

        StringBuilder genreBuilder = new StringBuilder();
        if (event.getGenres() != null) {
            for (Genre genreDto : event.getGenres()) {
                if (!genreDto.hasValidName()) {
                    continue;
                }
                AppUtils.appendSeparated(genreBuilder, genreDto.getName(), context.getString(R.string.text_separator_1));
            }
        }
        setTextOrHide(genre, genreBuilder.toString());

        // Fresh availability, when given, takes priority over the show's stored value. The fixed
        // threshold of 10 switches colour once at most a tenth of the seats remain.
        availableSeats.setText(buildSeatAvailabilityText(context, updatedSeatAvailability != null ? updatedSeatAvailability : show.getSeatAvailability(), 10));

        if (show.getSpokenLanguage() == null || TextUtils.isEmpty(show.getSpokenLanguage().getName())) {
            language.setVisibility(View.GONE);

        } else {
            language.setText(show.getSpokenLanguage().getName());

            // The flag drawable is loaded only for a real resource id, because -1 means no flag.
            int langResId = CinemaDisplayUtils.getLanguageFlagResId(show);
            Drawable languageIcon = null;
            if (langResId != -1) {
                languageIcon = ContextCompat.getDrawable(context, langResId);
            }

            language.setCompoundDrawablesWithIntrinsicBounds(languageIcon, null, null, null);
            // Padding is added only when an icon is shown, so text without a flag is not indented.
            language.setCompoundDrawablePadding(languageIcon != null ? context.getResources().getDimensionPixelSize(R.dimen.padding_screening_drawable_1) : 0);

            language.setVisibility(View.VISIBLE);
        }

        if (show.getDetails() == null || TextUtils.isEmpty(show.getDetails().getEventSeriesNames())) {
            seriesLayout.setVisibility(View.GONE);
        } else {
            series.setText(show.getDetails().getEventSeriesNames());
            seriesLayout.setVisibility(View.VISIBLE);
        }

        Rating ratingDto = event.getRating();
        StringBuilder ratingBuilder = new StringBuilder();
        if (ratingDto != null) {
            ratingBuilder.append(ratingDto.getLabel());
        }
        setTextOrHide(rating, ratingBuilder.toString());
    }

    /**
     * Shows a success toast, opens the tickets screen for the paid show, then finishes the current
     * activity so the payment screen is closed.
     */
    public static void finishPaymentWithSuccess(Activity activity, VerifyPaymentResp response) {
        Logger.forClass(CinemaDisplayUtils.class).debug("finishPaymentWithSuccess");
        Toast.makeText(activity, activity.getString(R.string.text_payment_successful), Toast.LENGTH_SHORT).show();

        MainActivity.startNavigateToTickets(activity, response.getShowWithTicketsOnly());

        activity.finish();
    }

    /**
     * Types 1 and 3 share the gift card wording and 2 uses gift ticket wording; any other id is
     * treated as a code the user typed. isPlural selects the plural form of each.
     */
    public static String getDiscountTypeLabel(Context context, int discountTypeId, boolean isPlural) {
        switch (discountTypeId) {
            case 1:
            case 3:
                return context.getString(isPlural ? R.string.text_gift_cards : R.string.text_club_gift_card);

            case 2:
                return context.getString(isPlural ? R.string.text_gift_tickets : R.string.text_gift_ticket);

            default:
                return context.getString(isPlural ? R.string.text_user_entered_discount_codes : R.string.text_custom_discount_code);
        }
    }

    /**
     * Recognises one case, a promotion payment below the allowed minimum, by its exact default
     * message and localised message, and replaces it with text that states the minimum cart
     * amount. Any other result uses its message text, or the default text when the message is
     * empty.
     */
    public static String getPaymentResultMessage(Context context, AddShoppingCartPaymentResult paymentResult) {

        boolean isMinimumNotMetError = paymentResult.getPaymentType() == ShoppingCartAddPaymentItem.PAYMENT_TYPE_PROMOTION
                && TextUtils.equals(paymentResult.getDefaultMessageText(), "Target value is less than promotion's allowed minimum")
                && TextUtils.equals(paymentResult.getMessageText(), context.getString(R.string.err_server_promotion_could_not_be_applied));

        if (isMinimumNotMetError) {
            String amountString = PriceFormatter.formatPriceWithSuffix(context, CinemaConstants.DEFAULT_AMOUNT, R.string.text_currency_euro_1, 0, PriceFormatter.DEFAULT_ROUNDING_MODE);
            // A gift card can not be applied because of the minimum order size rule, so tell the user the minimum cart amount
            return context.getString(R.string.err_gift_certificated_can_only_be_applied_to_cart_x_and_up, amountString);
        }

        return !TextUtils.isEmpty(paymentResult.getMessageText()) ? paymentResult.getMessageText() : paymentResult.getDefaultMessageText();
    }

    /**
     * Returns null when there are no results. Otherwise it starts with a header chosen by whether
     * every payment failed, then adds one bullet line per payment that was not added, separated by
     * newlines. If all payments were added, only the header remains.
     */
    public static String buildPaymentErrorMessage(Context context, AddShoppingCartPaymentResponse shoppingCartAddPaymentResponse) {
        if (shoppingCartAddPaymentResponse.getPaymentResults() == null || shoppingCartAddPaymentResponse.getPaymentResults().size() == 0) {
            return null;
        }

        StringBuilder errorMessageBuilder = new StringBuilder(context.getString(shoppingCartAddPaymentResponse.isTotalFail() ? R.string.err_failed_to_apply_the_discount : R.string.err_failed_to_apply_one_or_more_discounts));

        for (AddShoppingCartPaymentResult paymentResult : shoppingCartAddPaymentResponse.getPaymentResults()) {
            if (paymentResult.isPaymentAdded()) {
                continue;
            }

            String paymentResultMessage = CinemaDisplayUtils.getPaymentResultMessage(context, paymentResult);

            Strings.appendField(errorMessageBuilder, context.getString(R.string.text_bullet_1) + paymentResultMessage, "\n");
        }

        return errorMessageBuilder.toString();
    }

    /**
     * Posting defers the scroll until after the pending layout pass, so the scroll reaches the
     * bottom of newly added content.
     */
    public static void scrollToBottom(final ScrollView scrollView) {
        if (scrollView == null) {
            return;
        }

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * True only when both labels are integers that differ by exactly one, in either direction:
     * "7","8" and "8","7" are true, "7","9" is false. Non-numeric labels such as "A" are logged
     * and give false, so lettered rows never form a range.
     */
    public static boolean areSequentialValues(String previousSeatName, String nextSeatName) {
        if (TextUtils.isEmpty(previousSeatName) || TextUtils.isEmpty(nextSeatName)) {
            return false;
        }
        try {
            return Math.abs(Integer.parseInt(previousSeatName) - Integer.parseInt(nextSeatName)) == 1;
        } catch (NumberFormatException e) {
            Logger.forClass(CinemaDisplayUtils.class).logException("areSequentialValues", e);
            return false;
        }
    }

    /**
     * Replaces the last space with a line break, so "Gift card balance" becomes "Gift card" on one
     * line and "balance" on the next. Text without a space, or null or empty text, is returned
     * unchanged.
     */
    public static String wrapAtLastSpace(String textForWrap) {
        if (TextUtils.isEmpty(textForWrap)) {
            return textForWrap;
        }

        int spaceIndex = textForWrap.lastIndexOf(" ");
        if (spaceIndex != -1 && spaceIndex != textForWrap.length()) {
            textForWrap = textForWrap.substring(0, spaceIndex) + "\n" + textForWrap.substring(spaceIndex + 1);
        }

        return textForWrap;
    }

    /**
     * Same title rules as setEventTitles, with the event passed before the views.
     */
    public static void setTitles(Context context, Event event, TextView title, TextView originalTitle, int nonAvailableOriginalTitleVisibility) {
        title.setText(AppUtils.orNotAvailable(context, event.getTitle()));

        if (!TextUtils.isEmpty(event.getOriginalTitle()) && !TextUtils.equals(event.getOriginalTitle(), event.getTitle())) {
            originalTitle.setText(event.getOriginalTitle());
            originalTitle.setVisibility(View.VISIBLE);

        } else {
            originalTitle.setVisibility(nonAvailableOriginalTitleVisibility);
        }
    }

    /**
     * clickableSpanTexts and spanListeners are parallel arrays, so spanListeners must be at least
     * as long. Each text gets its span on its first occurrence only, and texts not found are
     * skipped.
     */
    public static void setClickableSpans(TextView textView, String[] clickableSpanTexts, NoUnderlineSpan[] spanListeners) {
        SpannableString clickableSubText = new SpannableString(textView.getText());
        for (int i = 0; i < clickableSpanTexts.length; i++) {
            NoUnderlineSpan span = spanListeners[i];
            String clickableSpanText = clickableSpanTexts[i];
            int clickableSpanStartIndex = textView.getText().toString().indexOf(clickableSpanText);
            if (clickableSpanStartIndex >= 0) {
                int clickableSpanLength = clickableSpanText.length();
                clickableSubText.setSpan(span, clickableSpanStartIndex, clickableSpanStartIndex + clickableSpanLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // LinkMovementMethod makes the TextView pass touches to the clickable spans; without it
        // the spans would show but could not be tapped.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(clickableSubText, TextView.BufferType.SPANNABLE);
    }

}
