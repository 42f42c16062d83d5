/*
 * Runs the login and a full ticket sale paid by voucher through ApolloDataManager's request
 * methods against the stub server. Each answer is read from a BusEvents subscriber. Every request
 * carries a tag, and await blocks until the bus has a response of the wanted type with that tag.
 * The steps therefore run strictly one after another, each using ids from the answer before it.
 * The bus is registered for one test only, while the manager is the process-wide instance.
 */
package ee.quavodex.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ee.quavodex.AppTestSupport;
import ee.quavodex.data.ApolloDataManager;
import ee.quavodex.dto.AddShoppingCartSimplePaymentResp;
import ee.quavodex.dto.CreateShoppingCartResp;
import ee.quavodex.dto.MyDiscountsResp;
import ee.quavodex.dto.ScheduleEventDataResp;
import ee.quavodex.dto.SessionResp;
import ee.quavodex.dto.ShowPreSalesResp;
import ee.quavodex.dto.VerifyPaymentResp;
import ee.syrenor.base.dto.BaseResp;
import ee.syrenor.network.api.markus.dto.LayoutSection;
import ee.syrenor.network.api.markus.dto.ShoppingCart;
import ee.syrenor.network.api.markus.dto.ShoppingCartAddItems;
import ee.syrenor.network.api.markus.dto.ShoppingCartAddPaymentItem;
import ee.syrenor.network.api.markus.dto.ShoppingCartTicketItem;
import ee.syrenor.network.api.markus.dto.Show;
import ee.syrenor.network.api.markus.dto.ShowPrice;
import ee.syrenor.network.api.markus.dto.Voucher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login and the ticket sale, through the data manager's request classes against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SaleRequestsTest extends AppTestSupport {

    private static final String USER = "test.user@example.com";
    private ApolloDataManager manager;
    /**
     * Collects the responses the manager posts; it is subscribed before each test and unsubscribed
     * after it.
     */
    private final BusEvents bus = new BusEvents();

    @Before
    public void subscribe() {
        manager = ApolloDataManager.getInstance(RuntimeEnvironment.getApplication());
        ApolloDataManager.subscribeFragment(bus);
    }

    @After
    public void unsubscribe() {
        ApolloDataManager.unsubscribeFragment(bus);
    }

    /**
     * Matches a response by its own tag, so replies of the same type to other requests are
     * ignored.
     */
    private <T extends BaseResp> T await(Class<T> type, String tag) throws InterruptedException {
        return await(type, tag, r -> tag.equals(r.getTag()));
    }

    /**
     * Waits up to 10000 ms. A null answer fails with the tag and every event the bus has seen,
     * which shows what came back instead.
     */
    private <T> T await(Class<T> type, String tag, Predicate<T> match) throws InterruptedException {
        T resp = bus.await(type, match, 10000);
        assertNotNull(tag + ": " + bus.events, resp);
        return resp;
    }

    private void login() throws InterruptedException {
        manager.requestAccountData(USER, "secret123", "login");
        // The session answer is matched with isFor rather than by tag, then has to hold a session
        // for the same e-mail.
        SessionResp session = await(SessionResp.class, "login", r -> r.isFor("login"));
        assertTrue(session.hasSession());
        assertEquals(USER, session.getEmail());
    }

    @Test
    public void loginKeepsBothSessions() throws Exception {
        login();
        // One login keeps both the account session and the customer record.
        assertTrue(manager.isLoggedIn());
        assertTrue(manager.hasCustomer());
    }

    @Test
    public void cartSoldByVoucher() throws Exception {
        login();
        manager.requestBaseData("base", HomeLoader.RequestMode.REQUEST_NOW_PLAYING_AND_SCHEDULE);
        Show show = null;
        // Takes the first show whose sales info marks it sellable. A schedule without one leaves
        // show null, and the next request line throws.
        for (Show s : await(ScheduleEventDataResp.class, "base").getShows()) {
            if (show == null && Boolean.TRUE.equals(s.getSalesInfo().getIsSellable())) show = s;
        }
        manager.requestLocalizedData(show.getID(), "prices");
        // Only the first layout section and its first price are used, which is enough to build one
        // ticket.
        Map.Entry<LayoutSection, ArrayList<ShowPrice>> section =
                await(ShowPreSalesResp.class, "prices").getSectionsAndPrices().entrySet().iterator().next();
        ShoppingCartTicketItem ticket = new ShoppingCartTicketItem(section.getValue().get(0).getID(), 1, 0, section.getKey().getID());
        // The created cart has to hold exactly one line for the single ticket item.
        manager.requestCreateShoppingCart(new ShoppingCartAddItems(show.getID(), new ArrayList<>(Collections.singletonList(ticket))), "All", "TicketSales", "cart");
        ShoppingCart cart = await(CreateShoppingCartResp.class, "cart").getShoppingCart();
        assertEquals(1, cart.getLines().size());

        manager.requestConfig("discounts");
        // The discounts answer comes back for requestConfig under its tag, and its first voucher
        // pays.
        Voucher voucher = await(MyDiscountsResp.class, "discounts").getVouchers().get(0);
        ArrayList<ShoppingCartAddPaymentItem> pay = new ArrayList<>();
        // The voucher goes in as a voucher payment item, given by its group id and barcode.
        pay.add(new ShoppingCartAddPaymentItem(ShoppingCartAddPaymentItem.PAYMENT_TYPE_VOUCHER, voucher.getVoucherGroup().getID(), voucher.getBarcode(), true));
        manager.requestAddPayment(cart.getGUID(), pay, "pay");
        // A remaining sum with signum 0 means the voucher covered the whole cart before the card
        // step.
        assertEquals(0, await(AddShoppingCartSimplePaymentResp.class, "pay").getShoppingCart().getRemainingSum().signum());

        // The card request on the fully paid cart ends in a verify answer. Its status has to be
        // committed, and its show with tickets has to be the show sold.
        manager.requestCardPayment(cart.getGUID(), USER, "sell");
        VerifyPaymentResp sold = await(VerifyPaymentResp.class, "sell");
        assertTrue(sold.getStatusInfo().isCommited());
        assertEquals(show.getID(), sold.getShowWithTicketsOnly().getID());
    }
}
