package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import ee.syrenor.network.api.markus.dto.MarkusSession;
import ee.syrenor.network.api.markus.dto.ShoppingCartAddPaymentItem;
import ee.syrenor.network.api.markus.dto.ShoppingCartStatusInfo;
import ee.syrenor.network.api.markus.dto.ShoppingCartTicketItem;
import ee.syrenor.network.api.markus.dto.TransactionCommitResult;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drives the stub server over HTTP with the app's DTOs: a login, then a cart sold by a voucher. */
public class StubServerTest {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final Gson gson = new Gson();
    private final OkHttpClient http = new OkHttpClient();
    private StubServer server;
    private String markus;
    private String token;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        markus = "http://127.0.0.1:" + server.getPort() + "/markus/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private <T> T call(String method, String path, Object body, String auth, Class<T> type) throws Exception {
        Request.Builder b = new Request.Builder().url(markus + path).header("X-MCS-API-KEY", "test-key");
        if (token != null) b.header("X-MCS-AUTH-TOKEN", token);
        if (auth != null) b.header("Authorization", auth);
        RequestBody rb = body == null ? RequestBody.create(null, new byte[0]) : RequestBody.create(JSON, gson.toJson(body));
        b.method(method, method.equals("GET") ? null : rb);
        try (Response r = http.newCall(b.build()).execute()) {
            String text = r.body().string();
            assertTrue(method + " " + path + ": " + r.code() + " " + text, r.isSuccessful());
            return gson.fromJson(text, type);
        }
    }

    @Test
    public void loginThenCartSoldByVoucher() throws Exception {
        MarkusSession session = call("POST", "session", null, Credentials.basic("test.user@example.com", "secret123"), MarkusSession.class);
        assertTrue(session.isValid());
        token = session.getAuthenticationKey();
        assertEquals("test.user@example.com", call("GET", "session", null, null, MarkusSession.class).getUser().getEmail());

        JsonObject show = null;
        for (Object o : call("GET", "shows?theatreareaid=1004&Include=BasicInfo", null, null, JsonArray.class)) {
            JsonObject s = (JsonObject) o;
            if (show == null && s.getAsJsonObject("SalesInfo").get("IsSellable").getAsBoolean()) show = s;
        }
        long sectionId = show.getAsJsonArray("Sections").get(0).getAsJsonObject().get("ID").getAsLong();
        JsonObject add = new JsonObject();
        add.addProperty("ShowID", show.get("ID").getAsLong());
        add.add("Tickets", gson.toJsonTree(Collections.singletonList(new ShoppingCartTicketItem(555, 1, 0, sectionId))));
        JsonObject cart = call("POST", "shoppingcarts?Include=All&type=TicketSales", add, null, JsonObject.class);
        String guid = cart.get("GUID").getAsString();
        assertEquals(1, cart.getAsJsonArray("Lines").size());

        JsonObject voucher = call("GET", "me/vouchers?refresh=true", null, null, JsonArray.class).get(0).getAsJsonObject();
        ArrayList<ShoppingCartAddPaymentItem> pay = new ArrayList<>();
        pay.add(new ShoppingCartAddPaymentItem(ShoppingCartAddPaymentItem.PAYMENT_TYPE_VOUCHER,
                voucher.getAsJsonObject("VoucherGroup").get("ID").getAsLong(), voucher.get("Barcode").getAsString(), true));
        call("POST", "shoppingcarts/" + guid + "/payments", pay, null, JsonObject.class);
        assertEquals(0, call("GET", "shoppingcarts/" + guid + "?Include=All", null, null, JsonObject.class).get("RemainingSum").getAsBigDecimal().signum());

        TransactionCommitResult sold = call("PUT", "shoppingcarts/" + guid + "/sell", null, null, TransactionCommitResult.class);
        assertTrue(sold.getResultMessage(), sold.isSuccessful());
        ShoppingCartStatusInfo status = call("GET", "shoppingcarts/" + guid + "/statusinfo", null, null, ShoppingCartStatusInfo.class);
        assertTrue(status.isCommited());
        JsonArray mine = call("GET", "me/showswithtickets?include=Tickets,EventImages&scope=All&refresh=true", null, null, JsonArray.class);
        JsonObject ticket = mine.get(mine.size() - 1).getAsJsonObject().getAsJsonArray("Tickets").get(0).getAsJsonObject();
        assertEquals(status.getRemoteTransactionID(), ticket.getAsJsonObject("Transaction").get("ID").getAsLong());
        assertEquals(2, call("GET", "me/vouchers?refresh=true", null, null, JsonArray.class).size());
    }
}
