/*
 * Shared steps for the purchase-flow tests, each driven through the app's own activities.
 * ticketSalesIntent lets MainActivity load the schedule and picks a show of print 3001. buyTickets
 * adds tickets on the sales screen and presses buy, and seatsIntent chains these two to return the
 * SeatsActivity intent that carries the new cart. markusStatus and markusBody read the ticketing
 * server directly with the API key header, so tests can compare server state with what the screens
 * did.
 */
package ee.quavodex.fragment;

import static ee.quavodex.AppTestSupport.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import ee.quavodex.R;
import ee.quavodex.ServerConfig;
import ee.quavodex.activity.MainActivity;
import ee.quavodex.activity.TicketSalesActivity;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dto.FilmPrint;
import ee.syrenor.network.api.markus.dto.ShoppingCart;

import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.Robolectric;

/** The purchase steps the job tests go through before their own, each through the app's screens. */
public final class Purchase {

    private Purchase() {
    }

    /** Starts the launcher so the schedule loads, and gives the ticket sales intent for a show of the first film. */
    public static Intent ticketSalesIntent() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(3000);
        FilmPrint print = null;
        for (FilmPrint p : ApolloDataManager.getInstance(main).produceEventsData().getAllFilmPrints()) {
            // Keeps the last print whose ID is "3001"; if none loaded within the 3000 ms settle,
            // print stays null and building the intent throws NullPointerException.
            if (p.getId().equals("3001")) print = p;
        }
        // The show chosen is the last one in the print's show list.
        return new Intent(main, TicketSalesActivity.class)
                .putExtra("ee.quavodex.EXTRA_EVENT", print.getEvent())
                .putExtra("ee.quavodex.EXTRA_SHOW", print.getShows().get(print.getShows().size() - 1));
    }

    /** Picks the given number of the first price's tickets on the ticket sales screen and presses buy. */
    public static void buyTickets(Activity sales, int count) throws Exception {
        ViewGroup lines = sales.findViewById(R.id.layout_ticket_sales_content);
        // Only the first image_ticket_add under the content layout is found, so all count tickets
        // go on the first price line; a count of 0 presses buy with nothing picked.
        View add = lines.findViewById(R.id.image_ticket_add);
        for (int i = 0; i < count; i++) add.performClick();
        sales.findViewById(R.id.button_ticket_sales_buy).performClick();
        settle(1000);
    }

    /** Goes from launcher to seats: the intent ticket sales starts SeatsActivity with, holding the new cart. */
    public static Intent seatsIntent(int count) throws Exception {
        Activity sales = Robolectric.buildActivity(TicketSalesActivity.class, ticketSalesIntent()).setup().get();
        settle(1500);
        buyTickets(sales, count);
        // Returns null if pressing buy started no activity.
        return shadowOf(sales).getNextStartedActivity();
    }

    public static ShoppingCart cart(Intent intent) {
        // Gives null when the extra is absent and throws ClassCastException if it holds another
        // type.
        return (ShoppingCart) intent.getSerializableExtra("ee.quavodex.EXTRA_SHOPPING_CART");
    }

    /** The HTTP status the ticketing server answers a GET of path with. */
    public static int markusStatus(String path) throws Exception {
        // Asking for the response code sends the GET.
        return markus(path).getResponseCode();
    }

    /** The body the ticketing server answers a GET of path with. */
    public static String markusBody(String path) throws Exception {
        // HttpURLConnection's getInputStream throws IOException for error statuses, so use
        // markusStatus where a 4xx or 5xx answer is expected; try-with-resources closes the
        // stream.
        try (java.io.InputStream in = markus(path).getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static HttpURLConnection markus(String path) throws Exception {
        // The path is appended to ServerConfig.markusUrl as given, and every request carries the
        // same API key header.
        HttpURLConnection c = (HttpURLConnection) new URL(ServerConfig.markusUrl + path).openConnection();
        c.setRequestProperty("X-MCS-API-KEY", "test");
        return c;
    }
}
