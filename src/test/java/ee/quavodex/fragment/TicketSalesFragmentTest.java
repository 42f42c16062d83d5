/*
 * Starts TicketSalesActivity with Purchase's intent and checks the ticket screen against the stub
 * server. Prices appear per ticket type, and buying opens SeatsActivity with a cart the server
 * holds. A cancelled seat screen makes the app release that cart. A second test cancels the
 * progress dialog during cart creation and checks that nothing is started. Purchase supplies the
 * intent, the buying clicks, the cart read from the seats intent and the server's status for a
 * path.
 */
package ee.quavodex.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ee.quavodex.AppTestSupport;
import ee.quavodex.R;
import ee.quavodex.activity.SeatsActivity;
import ee.quavodex.activity.TicketSalesActivity;
import ee.syrenor.network.api.markus.dto.ShoppingCart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choose tickets: prices by section from the server, a cart with the picked tickets, released on back. */
@RunWith(RobolectricTestRunner.class)
public class TicketSalesFragmentTest extends AppTestSupport {

    @Test
    public void ticketsMakeCartThatBackReleases() throws Exception {
        Activity sales = Robolectric.buildActivity(TicketSalesActivity.class, Purchase.ticketSalesIntent()).setup().get();
        settle(1500);
        // texts gathers all text under the content layout, so the check holds whichever row shows
        // each price.
        String prices = texts(sales.findViewById(R.id.layout_ticket_sales_content));
        assertTrue(prices, prices.contains("Adult") && prices.contains("Child"));

        Purchase.buyTickets(sales, 2);
        Intent seats = shadowOf(sales).getNextStartedActivity();
        assertEquals(SeatsActivity.class.getName(), seats.getComponent().getClassName());
        // The cart travels in the seats intent, and a 200 for its path shows the server holds it.
        ShoppingCart cart = Purchase.cart(seats);
        assertEquals(200, Purchase.markusStatus("shoppingcarts/" + cart.getGUID()));

        // A RESULT_CANCELED from the seats screen stands for the buyer leaving it. After the
        // settle the same path answers 404, so the cart was released.
        shadowOf(sales).receiveResult(seats, Activity.RESULT_CANCELED, null);
        settle(1000);
        assertEquals(404, Purchase.markusStatus("shoppingcarts/" + cart.getGUID()));
    }

    /** Cancelling the wait while the cart is made keeps the buyer on the ticket screen. */
    @Test
    public void cancelledCartCreationOpensNoSeats() throws Exception {
        Activity sales = Robolectric.buildActivity(TicketSalesActivity.class, Purchase.ticketSalesIntent()).setup().get();
        settle(1500);
        // One ticket is added and buy is pressed, which starts cart creation behind a progress
        // dialog.
        sales.findViewById(R.id.layout_ticket_sales_content).findViewById(R.id.image_ticket_add).performClick();
        sales.findViewById(R.id.button_ticket_sales_buy).performClick();
        FragmentManager fragments = ((FragmentActivity) sales).getSupportFragmentManager();
        // Runs the pending transaction at once, so the progress dialog can be found by its tag.
        fragments.executePendingTransactions();
        DialogFragment progress = (DialogFragment) fragments.findFragmentByTag("ee.quavodex.TicketSalesFragment.TAG_DIALOG_PROGRESS_CREATE_SHOPPING_CART");
        // The cancel comes before any settle, so the cart answer arrives afterwards and must not
        // open the seats screen.
        progress.onCancel(progress.getDialog());
        settle(1500);
        assertNull(shadowOf(sales).getNextStartedActivity());
    }
}
