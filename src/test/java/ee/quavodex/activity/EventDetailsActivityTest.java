/*
 * Each test starts MainActivity and waits for its schedule to load, then picks the film print
 * whose event ID is 3001 out of ApolloDataManager. It opens EventDetailsActivity from the intent
 * that MainActivity recorded. Every launch of another screen is caught on the shadow as an intent,
 * checked for its target class and sometimes built into its activity. Network state is set on the
 * shadow ConnectivityManager after the launcher settles and before the details open. One test
 * subscribes a BusEvents listener before the launcher starts, so it sees every response that
 * follows.
 */
package ee.quavodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.ServerConfig;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dto.FilmPrint;
import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.fullscreen.YoutubePlayerFullscreenActivity;
import ee.syrenor.network.api.markus.dto.Show;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.util.DataSource;

/** Film details from now showing: the film and its screening, the trailer's duration, the gallery, the player, and the link to own tickets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EventDetailsActivityTest extends AppTestSupport {

    /** The now showing film print of The Lighthouse Keeper, once the launcher has loaded the schedule. */
    private static FilmPrint lighthouseKeeper(MainActivity main) {
        // Stays null if no scheduled print has event 3001. The null check keeps the first match
        // when several prints share that event.
        FilmPrint print = null;
        for (FilmPrint each : ApolloDataManager.getInstance(main).produceEventsData().getScheduleFilmPrints()) {
            if (print == null && each.getEvent().getID() == 3001) print = each;
        }
        return print;
    }

    private static EventDetailsActivity openDetails(MainActivity main, FilmPrint print) throws Exception {
        // Under Robolectric the start is only recorded, so the next line builds the details
        // activity from that recorded intent and its extras.
        EventDetailsActivity.startForScheduled(main, print);
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle(2000);
        return details;
    }

    @Test
    public void detailsShowTheFilmItsScreeningTrailerGalleryAndTickets() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(3000);
        FilmPrint print = lighthouseKeeper(main);
        EventDetailsActivity details = openDetails(main, print);
        // The cover view is expected to be hidden by the time the details have loaded.
        assertEquals(View.GONE, details.findViewById(R.id.view_event_details_cover).getVisibility());
        // screens beside the main one show the data language, Estonian until one is chosen
        String shown = texts(details.findViewById(R.id.layout_fragment_container));
        // The collected text is passed as the failure message, so a failing run prints everything
        // the fragments showed. "(3)" is the gallery's image count.
        assertTrue(shown, shown.contains("The Lighthouse Keeper") && shown.contains("Harbour Cinema, Hall 1")
                && shown.contains("112 min") && shown.contains(details.getString(R.string.text_gallery) + " (3)"));
        TextView duration = details.findViewById(R.id.text_thumb_video_duration);
        // Minutes and seconds, so 02:10 is a trailer of 130 seconds.
        assertEquals("02:10", duration.getText().toString());

        // The duration label has no listener itself, so the search climbs to the tile that holds
        // the click handler.
        View tile = findClickableParent(duration);
        tile.performClick();
        Intent player = shadowOf(details).getNextStartedActivity();
        assertEquals(YoutubePlayerFullscreenActivity.class.getName(), player.getComponent().getClassName());
        // Building the player from the captured intent checks that it sets up with the extras it
        // was given.
        Robolectric.buildActivity(YoutubePlayerFullscreenActivity.class, player).setup();

        ViewPager gallery = details.findViewById(R.id.pager_gallery);
        // Clicking the gallery pager's first child page should open the full-screen image viewer.
        gallery.getChildAt(0).performClick();
        Intent images = shadowOf(details).getNextStartedActivity();
        assertEquals(ImagesActivity.class.getName(), images.getComponent().getClassName());
        ImagesActivity imagesActivity = Robolectric.buildActivity(ImagesActivity.class, images).setup().get();
        settle(1000);
        PhotoView photo = findPhoto(imagesActivity.getWindow().getDecorView());
        // A drawable on the first PhotoView shows that the image viewer loaded a picture.
        assertNotNull(photo.getDrawable());

        // Tickets for this film's show, as the ticket store hands them over, add the link to them.
        ArrayList<Show> tickets = new ArrayList<>(print.getShows());
        // The copied show gets the film's event, the same shape the ticket store hands over. The
        // link block is checked right after the notify, with no settle in between.
        tickets.get(0).setEvents(print.getEvent());
        ApolloDataManager.getInstance(details).notifyMyTicketsData(tickets, false, true, "test");
        View link = details.findViewById(R.id.layout_already_seen_block);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        Intent myTickets = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), myTickets.getComponent().getClassName());
        // The show handed back to MainActivity is matched by ID under the extra's key.
        assertEquals(tickets.get(0).getID(), ((Show) myTickets.getSerializableExtra("ee.quavodex.EXTRA_SHOW_WITH_TICKETS")).getID());
    }

    /** On an unmetered network the details play the trailer's sneak peek from the stream the video service names. */
    @Test
    public void unmeteredDetailsPlayTheTrailerSneakPeek() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(3000);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities unmetered = ShadowNetworkCapabilities.newInstance();
        // Internet, not metered and not roaming together make the active network look like
        // unmetered Wi-Fi.
        for (int capability : new int[]{NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_METERED, NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING}) {
            shadowOf(unmetered).addCapability(capability);
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), unmetered);
        FilmPrint print = lighthouseKeeper(main);
        // The stream URL is the base URL, then "videos/", the sneak peek's location and
        // "manifest.mpd". Registering MediaInfo with a 30000 ms duration gives the shadow media
        // player a known source for it.
        String stream = ServerConfig.baseUrl + "videos/" + print.getEvent().getSneakPeekVideo().getLocation() + "/manifest.mpd";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(30000, 0));
        EventDetailsActivity details = openDetails(main, print);
        // A fragment under this tag shows that the sneak peek player was attached.
        assertNotNull(details.getSupportFragmentManager().findFragmentByTag("ee.quavodex.TAG_SNEAKY_VIDEO_FRAGMENT"));
    }

    /** With no network, the details screen asks for no stream to play the trailer in. */
    @Test
    public void offlineDetailsAskForNoTrailerStream() throws Exception {
        // The listener subscribes before the launcher starts, so it records every response that
        // follows.
        BusEvents bus = new BusEvents();
        ApolloDataManager.subscribeFragment(bus);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(3000);
        // A null active network info makes the device offline for everything opened afterwards.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openDetails(main, lighthouseKeeper(main));
        // With no recorded response for the DASH URL request tag, no stream was asked for.
        assertNull(bus.last(BaseResp.class, r -> r.isFor("ee.quavodex.TAG_REQUEST_YOUTUBE_DASH_URL")));
    }

    private static View findClickableParent(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }

    /**
     * Depth-first search that returns the first PhotoView met in child order, or null if the tree
     * holds none.
     */
    private static PhotoView findPhoto(View view) {
        if (view instanceof PhotoView) return (PhotoView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PhotoView found = findPhoto(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
