/*
 * Turns incoming VIEW intents whose URI matches the cinema site into event or show links and opens
 * the event details screen for result with request code 1987. handleNewIntent parses the link,
 * strips it from the activity's stored intent and calls openAppLink, which records it in
 * currentAppLink. Later, handleShowtimeSelection compares the selected ids with currentAppLink
 * and, on a match, sets result 19871 with the link serialized in the extras. handleActivityResult
 * reads that result back and shows an error dialog whose bundle carries the link.
 * handleDialogResult then opens the link's URL in a browser.
 */
package ee.quavodex.applinks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity

import app.logging.Logger
import shared.util.lang.ext.exhaustive

import ee.syrenor.base.dialog.MessageDialogFragment
import ee.syrenor.base.dialog.event.DialogEvent
import ee.syrenor.base.dialog.util.DialogUtil
import ee.quavodex.R
import ee.quavodex.activity.BaseActivity
import ee.quavodex.activity.EventDetailsActivity
import ee.quavodex.activity.MainActivity
import ee.quavodex.applinks.api.AppLinkHandler
import ee.quavodex.applink.AppLink
import ee.quavodex.applink.AppLink.AppLinkEvent
import ee.quavodex.applink.AppLink.AppLinkNone
import ee.quavodex.applink.AppLink.AppLinkShow
import ee.quavodex.fragment.EventDetailsFragment
import ee.quavodex.request.ShowEventRequest
import ee.quavodex.util.AppUtils
import ee.quavodex.util.CinemaDisplayUtils
import ee.quavodex.util.IntentLauncher

import java.util.Locale

class AppLinkerImpl : AppLinkHandler {
    /**
     * Assigned only in openAppLink, which is only reached for non-NONE links; validateAppLink
     * reads it to decide whether a showtime selection belongs to the opened link.
     */
    private var currentAppLink: AppLink = AppLinkNone.NONE
    private val log: Logger = Logger.getInstance(this)
    // --------------------------------------
    // Interaction methods
    // --------------------------------------
    /**
     * @param activity  Must be an instance of MainActivity.
     */
    override fun handleNewIntent(activity: MainActivity, intent: Intent) {
        // Parsing uses the intent passed in, so it still sees the link even though the activity's
        // stored intent is cleared on the next line.
        val appLink = parseAppLink(intent)
        log.debug("handleAppLink - $appLink")
        // Clears the link from activity.intent so that later reads of the activity's intent no
        // longer find it.
        removeAppLinkFromActivity(activity)

        if (isDirectlyLinkable(appLink)) {
            openAppLink(activity = activity, appLink = appLink)
            log.debug("handleAppLink: App already running and directly linkable")
        }
    }

    override fun handleShowtimeSelection(eventDetailsFragment: EventDetailsFragment, eventId: Long, showId: Long): Boolean {
        // Example: with currentAppLink AppLinkShow(showId 42), showId 42 returns that link and
        // showId 7 returns NONE, so this method returns false.
        val appLink = validateAppLink(eventId, showId)
        if (appLink is AppLinkNone) return false

        // When the fragment has no activity, no result is set, yet the method still returns true
        // because the link matched.
        val fragmentActivity = eventDetailsFragment.activity
        if (fragmentActivity != null) {
            val intent = Intent()

            val bundle = Bundle()
            saveAppLinkState(bundle = bundle, appLink = appLink)
            intent.putExtras(bundle)

            // 19871 is the result code that handleActivityResult accepts together with request
            // code 1987.
            fragmentActivity.setResult(19871, intent)
        }
        log.debug("addOpenFailResultIfNeeded: Added an App Link fail result - " + appLink)
        return true
    }

    /**
     * Request an AppLink passed show if the show is not within an event.
     */
    override fun handleLinkOpen(context: Context, requestTag: String, eventId: Long, showId: Long) {
        // Long.MIN_VALUE is treated as "no show" and 0 as "no event". For example, showId 5 with
        // eventId 0 starts the request, while showId 5 with eventId 12 does nothing.
        if (showId != Long.MIN_VALUE && eventId == 0L) {
            log.debug("requestAnAppLinkedShowIfNeeded: show without event, requesting show")
            ShowEventRequest.getInstance(context).start(requestTag, showId)
        }
    }

    /**
     * Adds app link dto to the given bundle.
     */
    override fun saveAppLinkState(bundle: Bundle, appLink: AppLink?): Bundle {
        // A null link leaves the bundle untouched; the same bundle is returned in both cases.
        if (appLink == null) {
            return bundle
        }
        // This key must match the one read in getAppLinkFromBundle and removed in
        // removeAppLinkExtra.
        bundle.putSerializable("AppLinker.EXTRA_APP_LINK", appLink)
        return bundle
    }

    /**
     * @param activity  Activity which has received the activity result.
     */
    override fun handleActivityResult(activity: FragmentActivity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Only accepts results from the details screen started by openAppLinkEvent or
        // openAppLinkShow (request 1987) that carry result 19871 and data.
        if (requestCode == 1987 && resultCode == 19871 && data != null) {
            val appLink = getAppLinkFromBundle(bundle = data.extras)
            // NONE comes back when the extras are null, the key is absent, or the stored value is
            // neither an event link nor a show link.
            if (appLink is AppLinkNone) {
                log.warning("handleOpenFailResultIfNeeded: Invalid app link: " + appLink)
                return
            }

            log.debug("handleOpenFailResultIfNeeded: Found an App Link fail result")
            val title = activity.getString(R.string.title_link_not_found)
            val message = activity.getString(R.string.text_unable_to_open_link_x_use_a_browser, getAppLinkUrl(appLink))
            val btnTxtOk = activity.getString(R.string.btn_use_a_browser)
            val btnTxtCancel = activity.getString(R.string.btn_cancel)
            // The link is copied into the dialog's bundle so that handleDialogResult can recover
            // it from dialogEvent.bundle.
            val bundle = Bundle()
            saveAppLinkState(bundle = bundle, appLink = appLink)

            // This tag must equal the one checked in handleDialogResult and consumeDialogEvent.
            DialogUtil.showDialogFragment(activity,
                    MessageDialogFragment.newInstance(title,
                                                      message,
                                                      btnTxtOk,
                                                      btnTxtCancel,
                                                      null,
                                                      bundle),
                                                      "AppLinkerImpl.TAG_DIALOG_APP_LINK_ERROR")
        }
    }

    /**
     * @param mainActivity  Activity which dialogEvent is for.
     */
    override fun handleDialogResult(mainActivity: BaseActivity, dialogEvent: DialogEvent) {
        log.debug("handleAppLinkOpenErrorDialogEvent - dialogEvent: " + dialogEvent)
        // The check passes 0 as well as the tag, whereas consumeDialogEvent checks the tag alone.
        if (dialogEvent.isFor("AppLinkerImpl.TAG_DIALOG_APP_LINK_ERROR", 0)) {
            val appLink = getAppLinkFromBundle(bundle = dialogEvent.bundle)
            // Invalid app link
            if (appLink is AppLinkNone) {
                return
            }

            // Opens the link's own URL, as returned by getAppLinkUrl.
            IntentLauncher.instance.startChromeOrOtherBrowser(mainActivity,
                                                              mainActivity.getString(R.string.text_open_link),
                                                              getAppLinkUrl(appLink))
        }
    }

    override fun consumeDialogEvent(dialogEvent: DialogEvent): Boolean {
        // Any dialog event carrying this tag is reported as consumed, whichever button produced
        // it.
        if (dialogEvent.isFor("AppLinkerImpl.TAG_DIALOG_APP_LINK_ERROR")) {
            return true
        }
        return false
    }

    // --------------------------------------
    // Internal methods
    // --------------------------------------
    private fun openAppLink(activity: Activity, appLink: AppLink) {
        log.debug("openAppLink: $appLink")
        // Stored before launching, so the details screen's later showtime selection is compared
        // against this link.
        currentAppLink = appLink
        when (appLink) {
            is AppLinkEvent -> {
                openAppLinkEvent(activity, appLink)
            }
            is AppLinkShow -> {
                openAppLinkShow(activity, appLink)
            }
            else -> {
                log.debug("No link to open")
            }
        }.exhaustive
    }

    private fun openAppLinkEvent(activity: Activity, appLink: AppLinkEvent) {
        log.debug("openAppLinkEvent: " + appLink)
        // An event link passes its event id twice (once converted by toFilmPrintId) and no show
        // id; a show link passes only the show id and true.
        EventDetailsActivity.startForResult(activity,
                                            1987,
                                            CinemaDisplayUtils.toFilmPrintId(appLink.eventId),
                                            appLink.eventId,
                                            null,
                                            false)
    }

    private fun openAppLinkShow(activity: Activity, appLink: AppLinkShow) {
        log.debug("openAppLinkShow: " + appLink)
        EventDetailsActivity.startForResult(activity,
                                            1987,
                                            null,
                                            null,
                                            appLink.showId,
                                            true)
    }

    fun isDirectlyLinkable(appLink: AppLink): Boolean {
        // Compares against the NONE singleton, so any parsed event or show link counts as
        // linkable.
        val isLinkable = appLink != AppLinkNone.NONE
        log.debug("Is directly linkable: $isLinkable")
        return isLinkable
    }

    fun removeAppLinkFromActivity(activity: Activity) {
        // The system link is removed first; when it matches, the intent becomes a fresh
        // ACTION_MAIN intent with no extras, so the extra removal that follows finds nothing.
        removeSystemAppLinkFromIntent(activity)
        removeAppLinkExtra(activity)
    }

    fun isSystemAppLinkIntentEvent(intent: Intent): Boolean {
        val action = intent.action
        val data = intent.data
        val isValidById = TextUtils.equals(action, Intent.ACTION_VIEW) && isEventLink(uri = data)
        log.debug("isSystemAppLinkIntentEvent - $isValidById, data: $data")
        return isValidById
    }

    @SuppressWarnings("SimplifiableIfStatement")
    fun isSystemAppLinkIntentShow(intent: Intent): Boolean {
        val action = intent.action
        val data = intent.data
        val isValidById = TextUtils.equals(action, Intent.ACTION_VIEW) && isShowLink(data)
        log.debug("isSystemAppLinkIntentShow - $isValidById, data: $data")
        return isValidById
    }

    /**
     * @param uri - a data URI of an event link
     */
    private fun isEventLink(uri: Uri?): Boolean {
        return uri != null &&
                AppUtils.containsText(uri.toString(), "https://www.cinema-site.example/") &&
                AppUtils.containsText(uri.toString(), "event")
    }

    /**
     * @param uri - a data URI of a websales show link
     */
    private fun isShowLink(uri: Uri?): Boolean {
        // All three substrings must appear, so a URI can satisfy both this test and isEventLink.
        return uri != null &&
                AppUtils.containsText(uri.toString(), "https://www.cinema-site.example/") &&
                AppUtils.containsText(uri.toString(), "websales") &&
                AppUtils.containsText(uri.toString(), "show")
    }

    private fun isLinkIntent(intent: Intent): Boolean {
        val isLinkIntent = isSystemAppLinkIntentEvent(intent) || isSystemAppLinkIntentShow(intent)
        log.debug("isLinkIntent - $isLinkIntent")
        return isLinkIntent
    }

    fun parseEventAppLink(intent: Intent): AppLink {
        if (isSystemAppLinkIntentEvent(intent)) {
            // data is non-null here because isEventLink rejects a null URI.
            val uri = intent.data!!
            val eventId = parseLinkId(uri, "event")
            if (eventId != null) {
                return AppLinkEvent(eventId, uri.toString())
            }
        }
        return AppLinkNone.NONE
    }

    fun parseShowAppLink(intent: Intent): AppLink {
        if (isSystemAppLinkIntentShow(intent)) {
            val uri = intent.data!!
            // Holds the id that follows the "show" segment.
            val eventId = parseLinkId(uri, "show")
            if (eventId != null) {
                return AppLinkShow(eventId, uri.toString())
            }
        }
        return AppLinkNone.NONE
    }

    fun parseAppLink(intent: Intent): AppLink {
        // The event test runs first. A URI that passes both tests is parsed only as an event, and
        // if that parse fails the result is NONE without trying the show form.
        return if (isSystemAppLinkIntentEvent(intent)) {
            parseEventAppLink(intent)
        } else if (isSystemAppLinkIntentShow(intent)) {
            parseShowAppLink(intent)
        } else {
            AppLinkNone.NONE
        }
    }

    /**
     * Returns the id in the path segment that follows the keyword segment.
     *
     * @param uri - a data URI of an event or a websales show link
     */
    private fun parseLinkId(uri: Uri, keyword: String): Long? {
        // Trace for segments [en, event, 123, details] with keyword "event": "en" does not match,
        // "event" does, and the next segment "123" yields 123. [event, abc] logs the
        // NumberFormatException and returns null. [event] or a path without the keyword returns
        // null.
        val list = uri.pathSegments!!
        val it = list.iterator()
        var previousWasKeyword = false
        var currentPart: String?
        var linkId: Long? = null
        while (true) {
            currentPart = if (it.hasNext()) it.next() else null
            if (currentPart != null && !previousWasKeyword) {
                // The last comparison upper-cases both sides, so "Event" or "EVENT" also count as
                // the keyword.
                previousWasKeyword = TextUtils.equals(currentPart, keyword) ||
                        TextUtils.equals(currentPart, keyword.toUpperCase(Locale.ENGLISH)) ||
                        TextUtils.equals(currentPart.toUpperCase(Locale.ENGLISH), keyword.toUpperCase(Locale.ENGLISH))
                continue
            }
            // Reached either after the keyword (with the next segment) or once the segments run
            // out; a missing or empty segment returns null.
            if (currentPart == null || currentPart.isEmpty()) {
                return null
            }
            try {
                linkId = currentPart.toLong()
            } catch (e: NumberFormatException) {
                log.error(e, "parseLinkId")
            }

            // Stops after the first segment that follows the keyword, whether or not it parsed as
            // a number.
            break
        }
        return linkId
    }

    @SuppressWarnings("SameParameterValue")
    fun removeAppLinkExtra(activity: Activity) {
        try {
            val intent = activity.intent
            if (intent != null) {
                val bundle = intent.extras
                // The extra is only removed when the intent has extras.
                if (bundle != null) {
                    intent.removeExtra("AppLinker.EXTRA_APP_LINK")
                    // The intent is set again so the activity keeps it without the extra.
                    activity.intent = intent
                }
            }
        } catch (throwable: Throwable) {
            log.error(throwable, "removeAppLinkDtoFromBundle")
        }
    }

    fun removeSystemAppLinkFromIntent(activity: Activity) {
        try {
            // An activity with no intent is left as it is.
            val intent = activity.intent ?: return
            if (isLinkIntent(intent)) {
                // Replace the link intent with a plain main intent
                activity.intent = Intent(Intent.ACTION_MAIN)
                log.debug("removeAppLinkFromIntent")
            }
        } catch (throwable: Throwable) {
            log.error(throwable, "removeSystemAppLinkFromIntent")
        }
    }

    @SuppressWarnings("deprecation")
    fun getAppLinkFromBundle(bundle: Bundle?): AppLink {
        // A null bundle, a missing key, or any other AppLink subtype all map to NONE.
        if (bundle == null) return AppLinkNone.NONE

        val value = bundle.getSerializable("AppLinker.EXTRA_APP_LINK")
        return if (value != null) {
            when (val appLink = value as AppLink) {
                is AppLinkEvent -> appLink
                is AppLinkShow -> appLink
                else -> AppLinkNone.NONE
            }.exhaustive
        } else {
            AppLinkNone.NONE
        }
    }

    /**
     * Returns the stored URL of an event or show link, and the site root for anything else.
     */
    private fun getAppLinkUrl(appLink: AppLink) = when(appLink) {
        is AppLinkEvent -> appLink.link
        is AppLinkShow -> appLink.link
        else -> "https://www.cinema-site.example/"
    }.exhaustive

    /**
     * Check link
     */
    private fun validateAppLink(eventId: Long, showId: Long): AppLink {
        // An event link is matched only on eventId and a show link only on showId; the other id is
        // ignored.
        return when(currentAppLink) {
            is AppLinkEvent -> {
                if ((currentAppLink as AppLinkEvent).eventId == eventId) {
                    currentAppLink
                } else {
                    AppLinkNone.NONE
                }
            }
            is AppLinkShow -> {
                if ((currentAppLink as AppLinkShow).showId == showId) {
                    currentAppLink
                } else {
                    AppLinkNone.NONE
                }
            }
            else -> AppLinkNone.NONE.exhaustive
        }
    }
}
