/*
 * Opens the event details screen for a film print, an event or a show. The static starters all
 * build the intent through createIntent, which adds only the IDs that are present. onCreate
 * requires a film print ID or a show ID. It passes the values to EventDetailsFragment, adding that
 * fragment only once, and finishes immediately when neither ID is given.
 */
package ee.quavodex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ee.syrenor.network.api.markus.dto.Show;
import ee.quavodex.R;
import ee.quavodex.dto.FilmPrint;
import ee.quavodex.fragment.EventDetailsFragment;

public class EventDetailsActivity extends BaseActivity {

    /**
     * Null or empty IDs are left out of the intent, so onCreate can use containsKey to tell which
     * IDs were given.
     */
    private static Intent createIntent(Activity activity, String filmPrintId, Long eventId, Long showId, boolean isFromScheduled) {
        Intent i = new Intent(activity, EventDetailsActivity.class);

        if (!TextUtils.isEmpty(filmPrintId)) {
            i.putExtra("ee.quavodex.EXTRA_FILM_PRINT_ID", filmPrintId);
        }
        i.putExtra("ee.quavodex.EXTRA_IS_FROM_SCHEDULED", isFromScheduled);
        if (eventId != null) {
            i.putExtra("ee.quavodex.EXTRA_EVENT_ID", eventId.longValue());
        }
        if (showId != null) {
            i.putExtra("ee.quavodex.EXTRA_SHOW_ID", showId.longValue());
        }
        return i;
    }

    private void showDetailsFragment(String filmPrintId, boolean isFromScheduled, long showId, long eventId) {
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the restored fragment is kept, and no second one is added.
        EventDetailsFragment fragment = (EventDetailsFragment) fm.findFragmentByTag("ee.quavodex.TAG_FRAGMENT_EVENT_DETAILS");

        if (fragment != null) {
            return;
        }

        fragment = EventDetailsFragment.newInstance(filmPrintId, isFromScheduled, showId, eventId);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.layout_fragment_container, fragment, "ee.quavodex.TAG_FRAGMENT_EVENT_DETAILS");
        ft.commitAllowingStateLoss();
    }

    public static void start(Activity activity, String filmPrintId, Long eventId, Long showId, boolean isFromScheduled) {
        activity.startActivity(createIntent(activity, filmPrintId, eventId, showId, isFromScheduled));
    }

    public static void startForPrint(Activity activity, FilmPrint filmPrint) {
        // No show ID is passed, so onCreate falls back to its Long.MIN_VALUE default for the show.
        start(activity, filmPrint.getId(), filmPrint.getEvent().getID(), null, false);
    }

    public static void startForResult(Activity activity, int requestCode, String filmPrintId, Long eventId, Long showId, boolean isFromScheduled) {
        activity.startActivityForResult(createIntent(activity, filmPrintId, eventId, showId, isFromScheduled), requestCode);
    }

    public static void startForScheduled(Activity activity, FilmPrint filmPrint) {
        // Uses the first show of the print. This requires getShows to contain at least one entry,
        // and the element is cast to Show.
        start(activity, filmPrint.getId(), filmPrint.getEvent().getID(), ((Show) filmPrint.getShows().get(0)).getID(), true);
    }

    //
    // LISTENERS
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //
        // UI
        //
        this.setContentView(R.layout.generic_activity_layout);
        setupToolbar("", true);

        //
        // DATA
        //
        Bundle extras = this.getIntent().getExtras();
        // Either ID is enough to proceed. An event ID alone is not, and leads to the else branch.
        if (extras != null &&
                (extras.containsKey("ee.quavodex.EXTRA_FILM_PRINT_ID") ||
                        extras.containsKey("ee.quavodex.EXTRA_SHOW_ID"))) {
            String filmPrintId = extras.getString("ee.quavodex.EXTRA_FILM_PRINT_ID");
            // Long.MIN_VALUE marks "no show given", because a missing show ID is never stored in
            // the intent.
            long showId = extras.getLong("ee.quavodex.EXTRA_SHOW_ID", Long.MIN_VALUE);
            // A missing event ID becomes 0 here, unlike the show ID's Long.MIN_VALUE default.
            long eventId = extras.getLong("ee.quavodex.EXTRA_EVENT_ID", 0L);
            showDetailsFragment(filmPrintId, extras.getBoolean("ee.quavodex.EXTRA_IS_FROM_SCHEDULED"), showId, eventId);

        } else {
            log.error("No film print id given!");
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
