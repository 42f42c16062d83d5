/*
 * Opens MainActivity's my tickets page through the drawer and finds its upcoming and seen tabs,
 * ticket types 1 and 2, among the child fragments of MyTicketsParentFragment. Tickets reach the
 * list in two ways: from the server after requestAccountData logs a user in, or from TicketStore,
 * where guestShow's show is put. A tapped ticket is followed into MyTicketDetailsActivity to check
 * its QR image, calendar intent and share image. onLoggedOut runs after every test, including
 * those that never logged in.
 */
package ee.quavodex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.magento.client.MagentoServiceFactory;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.activity.LoginActivity;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.activity.MyTicketDetailsActivity;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.request.TicketStore;
import ee.syrenor.network.api.markus.dto.Show;

import java.time.LocalDateTime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** My tickets: the upcoming and seen tabs, a ticket's details, and the empty list's ways on. */
@RunWith(RobolectricTestRunner.class)
public class MyTicketsFragmentTest extends AppTestSupport {

    /**
     * Returns null while the container holds some other page, or while no child fragment has that
     * ARG_TICKETS_TYPE yet; openMyTickets polls on this.
     */
    private static MyTicketsFragment tab(MainActivity activity, int ticketsType) {
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.layout_fragment_container);
        if (!(page instanceof MyTicketsParentFragment)) return null;
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof MyTicketsFragment && f.getArguments().getInt("ee.quavodex.ARG_TICKETS_TYPE") == ticketsType) {
                return (MyTicketsFragment) f;
            }
        }
        return null;
    }

    /**
     * Builds and sets up a fresh MainActivity and settles 1000 ms before opening the page in it.
     */
    private static MainActivity openMyTickets() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1000);
        return openMyTickets(activity);
    }

    /**
     * After showDrawerPage(4), the loop polls at most 25 times with settle(200), about 5000 ms in
     * all. It returns even if the tab never filled, leaving the callers' asserts to fail.
     */
    private static MainActivity openMyTickets(MainActivity activity) throws Exception {
        activity.showDrawerPage(4);
        // until the upcoming tab shows its tickets or its empty text
        for (int i = 0; i < 25 && (tab(activity, 1) == null || texts(tab(activity, 1).getView()).isEmpty()); i++) {
            settle(200);
        }
        return activity;
    }

    /** A guest's bought ticket, as the payment stores it on the device. */
    public static Show guestShow() {
        // Tomorrow at 17:30 puts the show in the upcoming tab. Seconds and nanos are zeroed, so
        // LocalDateTime.toString prints only hours and minutes, for example "T17:30", and the
        // appended ":00" adds the seconds; the end is 143 minutes later, 19:53.
        LocalDateTime start = LocalDateTime.now().plusDays(1).withHour(17).withMinute(30).withSecond(0).withNano(0);
        // Single quotes keep the literal free of escapes; the parse below turns them into double
        // quotes.
        String json = "{'ID':120020,'EventID':3003,'dttmShowStart':'" + start + ":00','dttmShowEnd':'" + start.plusMinutes(143) + ":00',"
                + "'Event':{'ID':3003,'Title':'Orbit Nine','OriginalTitle':'Orbit Nine'},"
                + "'Location':{'Theatre':{'ID':3,'Name':'River Cinema'},'TheatreAuditorium':{'ID':21,'Name':'Hall A'}},"
                + "'Tickets':[{'ID':7001,'Barcode':'1234567890128','GrossPrice':8.5,'ShowID':120020,"
                + "'Seat':{'RowLabel':'3','SeatLabel':'7'},'TicketCategory':{'ID':1,'Name':'Adult'}}]}";
        // Every single quote becomes a double quote, so no title or name in the JSON may contain
        // an apostrophe.
        return MagentoServiceFactory.createGson().fromJson(json.replace('\'', '"'), Show.class);
    }

    @After
    public void logOut() {
        ApolloDataManager.getInstance(RuntimeEnvironment.getApplication()).onLoggedOut("test", false);
    }

    @Test
    public void loggedInTicketsFromServerInUpcomingAndSeenTabs() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1000);
        // The drawer item's text is taken before login, while it counts only the tickets on the
        // device.
        TextView drawerItem = activity.findViewById(R.id.text_my_tickets_item);
        String deviceCount = drawerItem.getText().toString();
        ApolloDataManager dm = ApolloDataManager.getInstance(RuntimeEnvironment.getApplication());
        dm.requestAccountData("test.user@example.com", "secret123", "login");
        // Polls up to 25 times 200 ms until the data manager holds a customer, then goes on even
        // if none arrived.
        for (int i = 0; i < 25 && !dm.hasCustomer(); i++) {
            settle(200);
        }
        openMyTickets(activity);
        String upcoming = texts(tab(activity, 1).getView()), seen = texts(tab(activity, 2).getView());
        // The server's tickets are split by time: one title must be only in upcoming, the other in
        // seen.
        assertTrue(upcoming, upcoming.contains("The Lighthouse Keeper") && !upcoming.contains("Paper Kites"));
        assertTrue(seen, seen.contains("Paper Kites"));
        // Once logged in, the drawer count no longer matches the device-only text.
        assertNotEquals(deviceCount, drawerItem.getText().toString());

        // a second opening lists them again; after logout the drawer counts the device's tickets again
        activity.showDrawerPage(1);
        settle(300);
        openMyTickets(activity);
        upcoming = texts(tab(activity, 1).getView());
        assertTrue(upcoming, upcoming.contains("The Lighthouse Keeper"));
        dm.onLoggedOut("test", false);
        settle(1000);
        assertEquals(deviceCount, drawerItem.getText().toString());
    }

    @Test
    public void guestTicketOnDeviceOpensDetailsWithQrShareAndCalendar() throws Exception {
        // The ticket is stored before MainActivity is built, so the first opening of the page
        // already lists it.
        TicketStore.getInstance(RuntimeEnvironment.getApplication()).addTickets(guestShow(), null);
        settle(500);
        MainActivity main = openMyTickets();
        RecyclerView list = tab(main, 1).getView().findViewById(R.id.recycler_my_tickets);
        assertTrue(texts(list), texts(list).contains("Orbit Nine"));

        // Child 0 is taken to be the Orbit Nine row, the only ticket put on the device.
        list.getChildAt(0).findViewById(R.id.layout_ticket_container).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        // 120020 is the show ID from guestShow's JSON.
        assertEquals(120020, details.getLongExtra("ee.quavodex.EXTRA_SHOW_WITH_TICKETS_ID", 0));
        MyTicketDetailsActivity activity = Robolectric.buildActivity(MyTicketDetailsActivity.class, details).setup().get();
        settle(1000);
        assertNotNull(((ImageView) activity.findViewById(R.id.image_ticket_qr)).getDrawable());

        shadowOf(activity).clickMenuItem(R.id.menu_add_to_calendar);
        // The started intent carries the calendar insert inside EXTRA_INTENT; that inner intent
        // targets the Events content URI and has the event's title.
        Intent calendar = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        assertEquals("Orbit Nine", calendar.getStringExtra(CalendarContract.Events.TITLE));

        // the share image is written and handed to the media scanner, whose answer starts the share
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        settle(1000);
        // 3003 in the file name is guestShow's EventID, not its show ID 120020.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().toString(),
                ShadowMediaScannerConnection.getSavedPaths().stream().anyMatch(p -> p.endsWith("shared_images/tmp_3003.png")));
    }

    @Test
    public void emptyListOffersLoginAndBuying() throws Exception {
        // With an empty upcoming list, the tab offers a login link and a buy link.
        MainActivity activity = openMyTickets();
        MyTicketsFragment upcoming = tab(activity, 1);
        upcoming.getView().findViewById(R.id.text_my_tickets_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        upcoming.getView().findViewById(R.id.text_my_tickets_buy_a_ticket).performClick();
        settle(500);
        // The buy link switches MainActivity to page 1.
        assertEquals(1, activity.getPage());
    }
}
