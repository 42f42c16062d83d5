// Stand-in for the app's servers, for running the app and its tests here (see README, "Stub server").
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers (ticketing, customer accounts, web API, video info, remote config,
 * images, payment page), for running the app and its tests on this machine. A plain JDK HTTP
 * server with in-memory state, seeded from seed.json beside this file. Markus is served under
 * /markus/, Magento under /magento/, the rest at the root (see ee.quavodex.ServerConfig).
 * The payment page is a billing stand-in: it answers unpaid unless a test has called markPaid.
 */
public final class StubServer {

    static final ZoneId ZONE = ZoneId.of("Europe/Tallinn");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final JsonObject seed;
    final Markus markus;
    final Magento magento;
    private final Set<String> paidCarts = new HashSet<>();
    /** The address the current request came in on, for the absolute URLs in answers. */
    private String base;
    private final HttpServer http;
    private final ExecutorService workers = Executors.newFixedThreadPool(4);

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("stubserver/seed.json is not on the classpath");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        markus = new Markus(this);
        magento = new Magento(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(workers);
        http.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public void stop() {
        http.stop(0);
        workers.shutdown();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Test hook of the billing stand-in: the payment page pays this cart. No HTTP call sets it. */
    public synchronized void markPaid(String cartGuid) {
        paidCarts.add(cartGuid);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("Stub server on http://127.0.0.1:" + port + "/");
    }

    // ------------------------------------------------------------------ HTTP plumbing

    /** An HTTP error with its body; handlers throw it to answer. */
    static final class Fail extends RuntimeException {
        final int status;
        final JsonElement body;

        Fail(int status, JsonElement body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    /** The Markus error body: {"Message":"..."}. */
    static Fail fail(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", message);
        return new Fail(status, o);
    }

    /** One request: method, path segments, query, headers, body, and the answer once set. */
    static final class Req {
        final String method;
        final List<String> path = new ArrayList<>();
        final Map<String, String> query = new LinkedHashMap<>();
        final HttpExchange ex;
        final String body;
        final String base;
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] out = new byte[0];

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) {
                    path.add(decode(s));
                }
            }
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int eq = kv.indexOf('=');
                    String k = decode(eq < 0 ? kv : kv.substring(0, eq));
                    query.putIfAbsent(k, eq < 0 ? "" : decode(kv.substring(eq + 1)));
                }
            }
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        List<String> headers(String name) {
            List<String> v = ex.getRequestHeaders().get(name);
            return v != null ? v : new ArrayList<>();
        }

        String q(String name) {
            return query.get(name);
        }

        String seg(int i) {
            return i < path.size() ? path.get(i) : null;
        }

        JsonElement json() {
            if (body.isEmpty()) {
                throw fail(400, "A request body is required");
            }
            try {
                return JsonParser.parseString(body);
            } catch (RuntimeException e) {
                throw fail(400, "Malformed JSON body");
            }
        }

        /** Form fields of an application/x-www-form-urlencoded body. */
        Map<String, String> form() {
            Map<String, String> f = new LinkedHashMap<>();
            for (String kv : body.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    f.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            return f;
        }

        void json(JsonElement e) {
            out = GSON.toJson(e).getBytes(StandardCharsets.UTF_8);
        }

        void empty() {
            out = new byte[0];
        }

        void png(BufferedImage img) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", b);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            contentType = "image/png";
            out = b.toByteArray();
        }

        void text(String contentType, String s) {
            this.contentType = contentType;
            out = s.getBytes(StandardCharsets.UTF_8);
        }

        void redirect(String location) {
            status = 302;
            ex.getResponseHeaders().set("Location", location);
            text("text/html; charset=utf-8", "<html><body><a href=\"" + location + "\">continue</a></body></html>");
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            try {
                synchronized (this) {
                    base = r.base;
                    route(r);
                }
            } catch (Fail f) {
                r.status = f.status;
                r.contentType = "application/json; charset=utf-8";
                r.json(f.body);
            } catch (RuntimeException e) {
                e.printStackTrace();
                r.status = 500;
                r.json(fail(500, "Internal error: " + e).body);
            }
            ex.getResponseHeaders().set("Content-Type", r.contentType);
            ex.sendResponseHeaders(r.status, r.out.length == 0 ? -1 : r.out.length);
            if (r.out.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(r.out);
                }
            }
        } finally {
            ex.close();
        }
    }

    private void route(Req r) {
        String first = r.seg(0);
        if ("markus".equals(first)) {
            markus.handle(r);
        } else if ("magento".equals(first)) {
            magento.handle(r);
        } else if ("xml".equals(first) && "ScheduleDates".equals(r.seg(1)) && r.method.equals("GET")) {
            scheduleDates(r);
        } else if ("xml".equals(r.seg(1)) && "ApolloLoyaltyStatus".equals(r.seg(2)) && r.method.equals("GET")) {
            r.json(markus.loyaltyStatus(r.q("personGUID")));
        } else if ("youtube".equals(first) && "v3".equals(r.seg(1)) && "videos".equals(r.seg(2))) {
            youtubeVideos(r);
        } else if ("get_video_info".equals(first)) {
            videoInfo(r);
        } else if ("remoteconfig".equals(first) && r.method.equals("GET")) {
            remoteConfig(r);
        } else if ("images".equals(first) && r.path.size() == 3) {
            image(r);
        } else if ("pay".equals(first) && r.path.size() == 2 && r.method.equals("GET")) {
            payPage(r);
        } else {
            throw fail(404, "No such resource: " + r.method + " /" + String.join("/", r.path));
        }
    }

    // ------------------------------------------------------------------ web API, video, config, images

    /** A1: the days from today that have shows in the area, as midnight date-times. */
    private void scheduleDates(Req r) {
        long area = parseLong(r.q("area"), -1);
        JsonArray dates = new JsonArray();
        for (LocalDate d : markus.showDays(area)) {
            dates.add(DATE_TIME.format(d.atStartOfDay()));
        }
        JsonObject o = new JsonObject();
        o.add("Dates", dates);
        r.json(o);
    }

    private JsonObject video(String id) {
        for (JsonElement e : seed.getAsJsonArray("Events")) {
            for (JsonElement v : e.getAsJsonObject().getAsJsonArray("Videos")) {
                if (v.getAsJsonObject().get("Location").getAsString().equals(id)) {
                    return v.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** Y1: the known videos among the ids, with their ISO-8601 duration. */
    private void youtubeVideos(Req r) {
        // The part and key parameters are ignored here: contentDetails is always sent, and
        // dimension, definition, caption and licensedContent are fixed values. The YouTube Data
        // API, by contrast, returns contentDetails only when the part parameter names it.
        JsonArray items = new JsonArray();
        for (String id : (r.q("id") == null ? "" : r.q("id")).split(",")) {
            JsonObject v = video(id.trim());
            if (v == null) {
                continue;
            }
            JsonObject details = new JsonObject();
            details.addProperty("duration", v.get("Duration").getAsString());
            details.addProperty("dimension", "2d");
            details.addProperty("definition", "hd");
            details.addProperty("caption", "false");
            details.addProperty("licensedContent", true);
            JsonObject item = new JsonObject();
            item.addProperty("kind", "youtube#video");
            item.addProperty("id", id.trim());
            item.add("contentDetails", details);
            items.add(item);
        }
        JsonObject page = new JsonObject();
        page.addProperty("totalResults", items.size());
        page.addProperty("resultsPerPage", items.size());
        JsonObject o = new JsonObject();
        o.addProperty("kind", "youtube#videoListResponse");
        o.add("pageInfo", page);
        o.add("items", items);
        r.json(o);
    }

    /** Y2: a form-encoded answer whose player_response names the video's DASH manifest. */
    private void videoInfo(Req r) {
        String id = r.q("video_id");
        JsonObject v = id == null ? null : video(id);
        if (v == null) {
            r.text("text/plain; charset=utf-8", "status=fail&errorcode=2&reason=Invalid+parameters.");
            return;
        }
        JsonObject streaming = new JsonObject();
        streaming.addProperty("dashManifestUrl", r.base + "videos/" + id + "/manifest.mpd");
        JsonObject player = new JsonObject();
        player.add("streamingData", streaming);
        r.text("text/plain; charset=utf-8", "status=ok&video_id=" + id
                + "&player_response=" + URLEncoder.encode(GSON.toJson(player), StandardCharsets.UTF_8));
    }

    /** Remote config values as string to string; structured seed values are sent as JSON text. */
    private void remoteConfig(Req r) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("RemoteConfig").entrySet()) {
            JsonElement v = e.getValue();
            o.addProperty(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : GSON.toJson(v));
        }
        r.json(o);
    }

    /** /images/{kind}/{id}.png: a solid poster in a colour of its own, sized for its kind. */
    private void image(Req r) {
        String kind = r.seg(1);
        String name = r.seg(2);
        int[] size;
        switch (kind) {
            case "portrait": size = new int[]{400, 600}; break;
            case "landscape": case "gallery": size = new int[]{640, 360}; break;
            case "news": size = new int[]{640, 320}; break;
            default: throw fail(404, "No such image kind: " + kind);
        }
        if (!name.endsWith(".png")) {
            throw fail(404, "Images are PNG");
        }
        BufferedImage img = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = Color.getHSBColor(((kind + name).hashCode() & 0xffff) / 65536f, 0.55f, 0.75f);
        g.setColor(c);
        g.fillRect(0, 0, size[0], size[1]);
        g.setColor(c.darker());
        g.fillRect(0, size[1] * 2 / 3, size[0], size[1] / 3);
        g.dispose();
        r.png(img);
    }

    /**
     * The billing stand-in's page. A cart a test has marked paid is committed (transaction and
     * tickets made) and the page redirects with result=OK; any other cart is cancelled and the
     * page redirects with result=Fail.
     */
    private void payPage(Req r) {
        String guid = r.seg(1);
        String prefix = "apollo://paymentResult?cart=" + URLEncoder.encode(guid, StandardCharsets.UTF_8);
        Markus.Cart cart = markus.payableCart(guid);
        if (cart != null && cart.status == Markus.COMMITTED) {
            r.redirect(prefix + "&result=OK");
        } else if (cart != null && paidCarts.remove(guid)) {
            markus.commit(cart);
            r.redirect(prefix + "&result=OK");
        } else {
            if (cart != null) {
                markus.cancel(cart);
            }
            r.redirect(prefix + "&result=Fail");
        }
    }

    // ------------------------------------------------------------------ shared helpers

    String baseOf() {
        return base;
    }

    static long parseLong(String s, long dflt) {
        try {
            return s == null ? dflt : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** Local server time as the app reads it, e.g. 2025-01-31T18:30:00. */
    static String local(ZonedDateTime t) {
        return DATE_TIME.format(t.withZoneSameInstant(ZONE));
    }

    static String utc(ZonedDateTime t) {
        return DATE_TIME.format(t.withZoneSameInstant(ZoneOffset.UTC));
    }

    static ZonedDateTime now() {
        return ZonedDateTime.now(ZONE);
    }

    /** A query date in yyyy-MM-dd (optionally with a time after it), dd.MM.yyyy or dd.MM.yy. */
    static LocalDate parseQueryDate(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        for (String p : Arrays.asList("yyyy-MM-dd", "dd.MM.yyyy", "dd.MM.yy")) {
            try {
                String head = s.length() > p.length() ? s.substring(0, p.length()) : s;
                return LocalDate.parse(head, DateTimeFormatter.ofPattern(p));
            } catch (RuntimeException ignored) {
                // next pattern
            }
        }
        throw fail(400, "Unreadable date: " + s);
    }

    /** The user and password of a Basic header; the app sends one part alone when the other is empty. */
    static String[] basicCredentials(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String plain;
        try {
            plain = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = plain.indexOf(':');
        return colon < 0 ? new String[]{plain, ""} : new String[]{plain.substring(0, colon), plain.substring(colon + 1)};
    }
}
