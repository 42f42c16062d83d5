// Stand-in for the app's ticketing server (Markus), part of the stub server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.Req;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.local;
import static stubserver.StubServer.now;
import static stubserver.StubServer.parseLong;
import static stubserver.StubServer.utc;

/**
 * Stand-in for the ticketing API (Markus) under /markus/: sessions, theatre areas, events, shows,
 * prices, shopping carts with server-picked seats, payments by voucher and gift certificate,
 * selling, transactions and tickets, the user's lists, news, and the seat-map PNG layers. Part of
 * the stub server in stubs/stubserver.
 */
final class Markus {

    static final int OPEN = 1, LOCKED = 2, COMMITTED = 3, CANCELLED = 4, EXPIRED = 5;
    static final int CART_MINUTES = 15;

    // ---------------------------------------------------------------- model

    static final class User {
        long id;
        String guid, password;
        JsonObject seed;
        /** The customer-account fields, under the account API's own keys (email, firstname, ...). */
        JsonObject profile = new JsonObject();
        List<JsonObject> addresses = new ArrayList<>();
        BigDecimal spent = BigDecimal.ZERO;
        int ticketCount;

        String email() {
            return profile.get("email").getAsString();
        }

        String str(String key) {
            JsonElement e = profile.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    static final class Auditorium {
        long id, areaId;
        String name;
        JsonObject theatre;
        List<Section> sections = new ArrayList<>();
    }

    static final class Section {
        long id;
        String name;
        JsonObject level;
        Auditorium aud;
        List<List<Seat>> rows = new ArrayList<>();
        int maxCols;

        List<Seat> seats() {
            List<Seat> all = new ArrayList<>();
            rows.forEach(all::addAll);
            return all;
        }
    }

    static final class Seat {
        long id;
        int row, col;
        String rowLabel, seatLabel;
        Section section;
    }

    static final class Show {
        long id;
        JsonObject event, screening;
        Auditorium aud;
        ZonedDateTime start, end;
        Set<Long> sold = new HashSet<>();
        Map<Long, Cart> held = new HashMap<>();

        boolean isFree(Seat s, Cart forCart) {
            Cart c = held.get(s.id);
            return !sold.contains(s.id) && (c == null || c == forCart);
        }

        boolean isSellable(ZonedDateTime now) {
            return !now.isBefore(start.minusDays(30)) && now.isBefore(start.plusMinutes(15));
        }
    }

    static final class Line {
        long id;
        Seat seat;
        JsonObject price;
        long membershipId;

        BigDecimal gross() {
            return price.get("GrossPrice").getAsBigDecimal();
        }
    }

    static final class Payment {
        long id, lineId;
        int type;
        BigDecimal sum;
        Voucher voucher;
        Gift gift;
    }

    static final class Voucher {
        long id;
        String barcode;
        JsonObject group;
        User owner;
        boolean used;
        ZonedDateTime expires;
    }

    static final class Gift {
        long id;
        String barcode, displayCode;
        BigDecimal balance;
        ZonedDateTime created, expires;
        User owner;
    }

    static final class Cart {
        String guid;
        Show show;
        User user;
        int status = OPEN;
        ZonedDateTime created, expires, updated;
        List<Line> lines = new ArrayList<>();
        List<Payment> payments = new ArrayList<>();
        JsonObject confirmation;
        BigDecimal beginPaymentSum;
        Transaction transaction;

        BigDecimal gross() {
            return lines.stream().map(Line::gross).reduce(BigDecimal.ZERO, BigDecimal::add);
        }

        BigDecimal remaining() {
            return payments.stream().map(p -> p.sum).reduce(gross(), BigDecimal::subtract);
        }
    }

    static final class Transaction {
        long id;
        String barcode;
        Cart cart;
        ZonedDateTime created;
        List<Ticket> tickets = new ArrayList<>();
    }

    static final class Ticket {
        long id;
        String barcode;
        Line line;
        Transaction transaction;
    }

    // ---------------------------------------------------------------- state

    private final StubServer server;
    private final JsonObject seed;
    final List<User> users = new ArrayList<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<Long, JsonObject> events = new LinkedHashMap<>();
    private final Map<Long, Auditorium> auditoriums = new LinkedHashMap<>();
    private final Map<Long, Section> sections = new HashMap<>();
    private final Map<Long, Show> shows = new LinkedHashMap<>();
    private final Map<String, Cart> carts = new HashMap<>();
    private final Map<Long, Transaction> transactions = new LinkedHashMap<>();
    private final List<Voucher> vouchers = new ArrayList<>();
    private final List<Gift> gifts = new ArrayList<>();
    private final LocalDate today = now().toLocalDate();
    private long nextId = 700000;

    Markus(StubServer server) {
        this.server = server;
        this.seed = server.seed;
        for (JsonElement e : seed.getAsJsonArray("Events")) {
            events.put(e.getAsJsonObject().get("ID").getAsLong(), e.getAsJsonObject());
        }
        Map<Long, JsonObject> theatres = new HashMap<>();
        Map<Long, Long> theatreArea = new HashMap<>();
        for (JsonElement a : seed.getAsJsonArray("TheatreAreas")) {
            for (JsonElement t : a.getAsJsonObject().getAsJsonArray("Theatres")) {
                theatres.put(t.getAsJsonObject().get("ID").getAsLong(), t.getAsJsonObject());
                theatreArea.put(t.getAsJsonObject().get("ID").getAsLong(), a.getAsJsonObject().get("ID").getAsLong());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("Auditoriums")) {
            JsonObject o = e.getAsJsonObject();
            Auditorium aud = new Auditorium();
            aud.id = o.get("ID").getAsLong();
            aud.name = o.get("Name").getAsString();
            aud.theatre = theatres.get(o.get("TheatreID").getAsLong());
            aud.areaId = theatreArea.get(o.get("TheatreID").getAsLong());
            for (JsonElement se : o.getAsJsonArray("Sections")) {
                JsonObject so = se.getAsJsonObject();
                Section sec = new Section();
                sec.id = so.get("ID").getAsLong();
                sec.name = so.get("Name").getAsString();
                sec.level = byId(seed.getAsJsonArray("PriceLevels"), so.get("PriceLevelID").getAsLong());
                sec.aud = aud;
                JsonArray rowSizes = so.getAsJsonArray("Rows");
                long seatId = sec.id * 1000;
                for (int r = 0; r < rowSizes.size(); r++) {
                    List<Seat> row = new ArrayList<>();
                    for (int c = 0; c < rowSizes.get(r).getAsInt(); c++) {
                        Seat s = new Seat();
                        s.id = ++seatId;
                        s.row = r;
                        s.col = c;
                        s.rowLabel = String.valueOf(r + 1);
                        s.seatLabel = String.valueOf(c + 1);
                        s.section = sec;
                        row.add(s);
                    }
                    sec.maxCols = Math.max(sec.maxCols, row.size());
                    sec.rows.add(row);
                }
                aud.sections.add(sec);
                sections.put(sec.id, sec);
            }
            auditoriums.put(aud.id, aud);
        }
        JsonArray screenings = seed.getAsJsonArray("Screenings");
        for (int i = 0; i < screenings.size(); i++) {
            JsonObject sc = screenings.get(i).getAsJsonObject();
            JsonArray times = sc.getAsJsonArray("Times");
            for (int d = sc.get("FromDay").getAsInt(); d < sc.get("FromDay").getAsInt() + sc.get("Days").getAsInt(); d++) {
                for (int t = 0; t < times.size(); t++) {
                    Show show = new Show();
                    show.id = 100000 + i * 10000 + d * 10 + t;
                    show.screening = sc;
                    show.event = events.get(sc.get("EventID").getAsLong());
                    show.aud = auditoriums.get(sc.get("AuditoriumID").getAsLong());
                    show.start = today.plusDays(d).atTime(LocalTime.parse(times.get(t).getAsString())).atZone(StubServer.ZONE);
                    show.end = show.start.plusMinutes(show.event.get("LengthInMinutes").getAsInt() + 15);
                    List<Seat> all = new ArrayList<>();
                    show.aud.sections.forEach(s -> all.addAll(s.seats()));
                    Collections.shuffle(all, new Random(show.id));
                    all.stream().limit(sc.get("SoldSeats").getAsInt()).forEach(s -> show.sold.add(s.id));
                    shows.put(show.id, show);
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("Users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.seed = o;
            u.id = o.get("ID").getAsLong();
            u.guid = o.get("GUID").getAsString();
            u.password = o.get("Password").getAsString();
            u.profile = o.getAsJsonObject("Profile").deepCopy();
            o.getAsJsonArray("Addresses").forEach(a -> u.addresses.add(a.getAsJsonObject().deepCopy()));
            users.add(u);
        }
        for (JsonElement e : seed.getAsJsonArray("Vouchers")) {
            JsonObject o = e.getAsJsonObject();
            Voucher v = new Voucher();
            v.id = o.get("ID").getAsLong();
            v.barcode = o.get("Barcode").getAsString();
            v.group = byId(seed.getAsJsonArray("VoucherGroups"), o.get("VoucherGroupID").getAsLong());
            v.owner = o.has("OwnerID") ? user(o.get("OwnerID").getAsLong()) : null;
            v.expires = today.plusDays(v.group.get("ExpiresInDays").getAsInt()).atStartOfDay(StubServer.ZONE);
            vouchers.add(v);
        }
        for (JsonElement e : seed.getAsJsonArray("GiftCertificates")) {
            JsonObject o = e.getAsJsonObject();
            Gift g = new Gift();
            g.id = o.get("ID").getAsLong();
            g.barcode = o.get("Barcode").getAsString();
            g.displayCode = o.get("DisplayCode").getAsString();
            g.balance = o.get("Value").getAsBigDecimal();
            g.created = now().minusDays(10);
            g.expires = today.plusDays(o.get("ExpiresInDays").getAsInt()).atStartOfDay(StubServer.ZONE);
            g.owner = o.has("OwnerID") ? user(o.get("OwnerID").getAsLong()) : null;
            gifts.add(g);
        }
        if (seed.has("Tickets")) {
            seed.getAsJsonArray("Tickets").forEach(e -> seedTickets(e.getAsJsonObject()));
        }
    }

    /**
     * A user's earlier purchase from the seed: a sold cart of Seats seats on the show of EventID in
     * AuditoriumID on Day (from today) at Time. A past show is made for it, off the schedule.
     */
    private void seedTickets(JsonObject o) {
        ZonedDateTime start = today.plusDays(o.get("Day").getAsInt()).atTime(LocalTime.parse(o.get("Time").getAsString())).atZone(StubServer.ZONE);
        Show show = shows.values().stream().filter(s -> s.start.equals(start) && s.event.get("ID").getAsLong() == o.get("EventID").getAsLong()
                && s.aud.id == o.get("AuditoriumID").getAsLong()).findFirst().orElse(null);
        if (show == null) {
            show = new Show();
            show.id = ++nextId;
            show.event = events.get(o.get("EventID").getAsLong());
            show.aud = auditoriums.get(o.get("AuditoriumID").getAsLong());
            for (JsonElement sc : seed.getAsJsonArray("Screenings")) {
                show.screening = sc.getAsJsonObject().get("EventID").equals(o.get("EventID")) ? sc.getAsJsonObject() : show.screening;
            }
            show.start = start;
            show.end = start.plusMinutes(show.event.get("LengthInMinutes").getAsInt() + 15);
        }
        Cart c = new Cart();
        c.guid = UUID.randomUUID().toString();
        c.show = show;
        c.user = user(o.get("OwnerID").getAsLong());
        c.created = c.updated = c.expires = now().minusDays(Math.max(1, -o.get("Day").getAsInt() + 1));
        Section sec = show.aud.sections.get(0);
        for (Seat seat : sec.seats()) {
            if (c.lines.size() < o.get("Seats").getAsInt() && show.isFree(seat, null)) {
                Line l = new Line();
                l.id = ++nextId;
                l.seat = seat;
                l.price = byId(seed.getAsJsonArray("Prices"), o.get("PriceID").getAsLong());
                c.lines.add(l);
            }
        }
        carts.put(c.guid, c);
        commit(c);
        c.transaction.created = c.created;
        c.user.spent = c.user.spent.subtract(c.gross());
        c.user.ticketCount -= c.lines.size();
    }

    static JsonObject byId(JsonArray list, long id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("ID").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    User user(long id) {
        return users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    User userByEmail(String email) {
        return users.stream().filter(u -> u.email().equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    /** A new user made by the account API's registration; Markus ids are assigned here. */
    User addUser(JsonObject profile, String password) {
        User u = new User();
        u.id = ++nextId;
        u.guid = UUID.randomUUID().toString();
        u.password = password;
        u.profile = profile;
        u.seed = new JsonObject();
        users.add(u);
        return u;
    }

    private String newGuid() {
        return UUID.randomUUID().toString();
    }

    /** A barcode of 12 digits and a check digit (the app shows the code without its last character). */
    private String newBarcode() {
        String digits = String.format("%012d", ++nextId * 7919L % 1000000000000L);
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            sum += (digits.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        }
        return digits + (10 - sum % 10) % 10;
    }

    // ---------------------------------------------------------------- routing

    void handle(Req r) {
        new ArrayList<>(carts.keySet()).forEach(this::cart); // expire carts whose time is up
        // Any non-empty X-MCS-API-KEY is accepted here and its value is never compared with
        // anything, whereas a real API key check rejects keys it does not know.
        String key = r.header("X-MCS-API-KEY");
        if (key == null || key.isEmpty()) {
            throw fail(401, "The X-MCS-API-KEY header is required");
        }
        List<String> p = r.path.subList(1, r.path.size());
        String a = p.isEmpty() ? "" : p.get(0);
        String m = r.method;
        int n = p.size();
        if (a.equals("session") && n == 1) {
            session(r);
        } else if (a.equals("theatreareas") && n == 1 && m.equals("GET")) {
            r.json(theatreAreas());
        } else if (a.equals("shows") && m.equals("GET") && n == 1) {
            r.json(showList(r));
        } else if (a.equals("shows") && m.equals("GET") && n == 2) {
            r.json(showJson(show(p.get(1)), r.q("Include")));
        } else if (a.equals("shows") && m.equals("GET") && n == 3 && p.get(2).equals("prices")) {
            r.json(prices(show(p.get(1)), parseLong(r.q("layoutSectionId"), -1)));
        } else if (a.equals("events") && m.equals("GET") && n == 1) {
            r.json(eventList(r));
        } else if (a.equals("events") && m.equals("GET") && n == 2) {
            JsonObject ev = events.get(parseLong(p.get(1), -1));
            if (ev == null) {
                throw fail(404, "Event not found");
            }
            r.json(eventJson(ev, -1));
        } else if (a.equals("shoppingcarts")) {
            shoppingCarts(r, p);
        } else if (a.equals("theatreauditoriumlayoutsections") && n == 2 && m.equals("GET")) {
            Show show = show(r.q("showId"));
            r.png(SeatMap.render(section(show, p.get(1)), show, null, r));
        } else if (a.equals("transactions") && n == 2 && m.equals("GET")) {
            Transaction t = transactions.get(parseLong(p.get(1), -1));
            if (t == null) {
                throw fail(404, "Transaction not found");
            }
            r.json(transactionJson(t, r.q("include")));
        } else if (a.equals("news") && n == 1 && m.equals("GET")) {
            r.json(news(r));
        } else if (a.equals("me") && n == 2 && m.equals("GET")) {
            me(r, p.get(1));
        } else {
            throw fail(404, "No such resource: " + m + " /" + String.join("/", r.path));
        }
    }

    // ---------------------------------------------------------------- sessions

    User sessionUser(Req r) {
        String token = r.header("X-MCS-AUTH-TOKEN");
        return token == null ? null : sessions.get(token);
    }

    private void session(Req r) {
        switch (r.method) {
            case "POST": {
                String[] cred = StubServer.basicCredentials(r.header("Authorization"));
                User u = cred == null ? null : userByEmail(cred[0]);
                if (u == null || !u.password.equals(cred[1])) {
                    throw fail(401, "Invalid user name or password");
                }
                String token = newGuid();
                sessions.put(token, u);
                r.json(sessionJson(token, u));
                return;
            }
            case "GET": {
                User u = sessionUser(r);
                if (u == null) {
                    throw fail(404, "Session not found");
                }
                r.json(sessionJson(r.header("X-MCS-AUTH-TOKEN"), u));
                return;
            }
            case "DELETE":
                if (sessions.remove(String.valueOf(r.header("X-MCS-AUTH-TOKEN"))) == null) {
                    throw fail(404, "Session not found");
                }
                r.empty();
                return;
            default:
                throw fail(405, "Method not allowed");
        }
    }

    private JsonObject sessionJson(String token, User u) {
        JsonObject user = new JsonObject();
        user.addProperty("ID", u.id);
        user.addProperty("UserName", u.email());
        user.addProperty("FirstName", u.str("firstname"));
        user.addProperty("LastName", u.str("lastname"));
        user.addProperty("Email", u.email());
        user.addProperty("TheatreAreaID", u.seed.has("TheatreAreaID") ? u.seed.get("TheatreAreaID").getAsInt() : 1004);
        user.addProperty("LanguageID", u.seed.has("LanguageID") ? u.seed.get("LanguageID").getAsInt() : 1001);
        user.addProperty("GUID", u.guid);
        JsonObject o = new JsonObject();
        o.addProperty("AuthenticationKey", token);
        o.add("User", user);
        return o;
    }

    // ---------------------------------------------------------------- catalogue

    private JsonArray theatreAreas() {
        return seed.getAsJsonArray("TheatreAreas").deepCopy();
    }

    private Show show(String id) {
        Show s = shows.get(parseLong(id, -1));
        if (s == null) {
            throw fail(404, "Show not found");
        }
        return s;
    }

    private Section section(Show show, String id) {
        Section s = sections.get(parseLong(id, -1));
        if (s == null || s.aud != show.aud) {
            throw fail(404, "Layout section not found for this show");
        }
        return s;
    }

    private boolean inWindow(Show s, LocalDate from, LocalDate to) {
        LocalDate d = s.start.toLocalDate();
        return (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    /** The days from today on which the area has shows (all areas when area is -1). */
    List<LocalDate> showDays(long area) {
        TreeSet<LocalDate> days = new TreeSet<>();
        for (Show s : shows.values()) {
            if ((area == -1 || s.aud.areaId == area) && !s.start.toLocalDate().isBefore(today)) {
                days.add(s.start.toLocalDate());
            }
        }
        return new ArrayList<>(days);
    }

    private JsonArray showList(Req r) {
        long area = parseLong(r.q("theatreareaid"), -1);
        LocalDate from = StubServer.parseQueryDate(r.q("startdate"));
        LocalDate to = StubServer.parseQueryDate(r.q("enddate"));
        JsonArray out = new JsonArray();
        for (Show s : shows.values()) {
            if ((area == -1 || s.aud.areaId == area) && inWindow(s, from, to)) {
                out.add(showJson(s, r.q("Include")));
            }
        }
        return out;
    }

    private JsonObject named(long id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", id);
        o.addProperty("Name", name);
        return o;
    }

    private JsonObject availability(int total, int sold, int reserved) {
        JsonObject o = new JsonObject();
        o.addProperty("Total", total);
        o.addProperty("Sold", sold);
        o.addProperty("Reserved", reserved);
        o.addProperty("Blocked", 0);
        o.addProperty("Available", total - sold - reserved);
        o.addProperty("AvailableForReservation", 0);
        return o;
    }

    private JsonObject availability(Show show, List<Seat> seats) {
        int sold = 0, held = 0;
        for (Seat s : seats) {
            sold += show.sold.contains(s.id) ? 1 : 0;
            held += show.held.containsKey(s.id) ? 1 : 0;
        }
        return availability(seats.size(), sold, held);
    }

    JsonObject showJson(Show s, String include) {
        ZonedDateTime now = now();
        JsonObject o = new JsonObject();
        o.addProperty("ID", s.id);
        o.addProperty("EventID", s.event.get("ID").getAsLong());
        o.addProperty("dtAccounting", local(s.start.toLocalDate().atStartOfDay(StubServer.ZONE)));
        o.addProperty("dttmShowStart", local(s.start));
        o.addProperty("dttmShowStartUtc", utc(s.start));
        o.addProperty("dttmShowEnd", local(s.end));
        o.addProperty("dttmShowEndUtc", utc(s.end));
        JsonObject location = new JsonObject();
        location.add("Theatre", s.aud.theatre.deepCopy());
        location.add("TheatreAuditorium", named(s.aud.id, s.aud.name));
        location.addProperty("TheatreAndAuditoriumName", s.aud.theatre.get("Name").getAsString() + ", " + s.aud.name);
        o.add("Location", location);
        JsonObject sc = s.screening;
        JsonObject details = new JsonObject();
        details.add("PresentationMethod", sc.get("PresentationMethod").deepCopy());
        details.add("SpokenLanguage", sc.get("SpokenLanguage").deepCopy());
        JsonArray subs = sc.getAsJsonArray("Subtitles");
        // Both slots are always there, "(none)" when empty, as the app reads both names.
        for (int i = 0; i < 2; i++) {
            details.add("SubtitleLanguage" + (i + 1), i < subs.size() ? subs.get(i).deepCopy() : named(0, "(none)"));
        }
        details.addProperty("PresentationMethodAndSpokenLanguageName", sc.getAsJsonObject("PresentationMethod").get("Name").getAsString()
                + ", " + sc.getAsJsonObject("SpokenLanguage").get("Name").getAsString());
        details.addProperty("EventSeriesNames", "");
        o.add("Details", details);
        List<Seat> all = new ArrayList<>();
        JsonArray secs = new JsonArray();
        for (Section sec : s.aud.sections) {
            all.addAll(sec.seats());
            JsonObject so = named(sec.id, sec.name);
            so.addProperty("SeatingMode", 1);
            so.addProperty("Status", 1);
            so.add("SeatAvailability", availability(s, sec.seats()));
            secs.add(so);
        }
        o.add("SeatAvailability", availability(s, all));
        o.add("Sections", secs);
        JsonObject sales = new JsonObject();
        sales.addProperty("IsSellable", s.isSellable(now));
        sales.addProperty("IsReservable", false);
        sales.addProperty("IsSpecialTiming", false);
        sales.addProperty("dttmShowSalesStart", local(s.start.minusDays(30)));
        sales.addProperty("dttmShowSalesStartUtc", utc(s.start.minusDays(30)));
        sales.addProperty("dttmShowSalesEnd", local(s.start.plusMinutes(15)));
        sales.addProperty("dttmShowSalesEndUtc", utc(s.start.plusMinutes(15)));
        o.add("SalesInfo", sales);
        o.add("Images", eventImages(s.event));
        if (include != null && include.toLowerCase().matches(".*\\b(all|event|eventimages)\\b.*")) {
            o.add("Event", eventJson(s.event, s.aud.areaId));
        }
        return o;
    }

    private JsonArray prices(Show show, long sectionId) {
        Section sec = section(show, String.valueOf(sectionId));
        int free = 0;
        for (Seat s : sec.seats()) {
            free += show.isFree(s, null) ? 1 : 0;
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("Prices")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("PriceLevelID").getAsLong() != sec.level.get("ID").getAsLong()) {
                continue;
            }
            out.add(priceJson(p, show, free));
        }
        return out;
    }

    private JsonObject priceJson(JsonObject p, Show show, int free) {
        JsonObject o = named(p.get("ID").getAsLong(), p.get("Name").getAsString());
        o.add("TicketCategory", byId(seed.getAsJsonArray("TicketCategories"), p.get("TicketCategoryID").getAsLong()).deepCopy());
        o.add("SeatPriceLevel", byId(seed.getAsJsonArray("PriceLevels"), p.get("PriceLevelID").getAsLong()).deepCopy());
        o.add("GrossPrice", p.get("GrossPrice"));
        o.addProperty("IsSellable", show.isSellable(now()));
        o.addProperty("IsReservable", false);
        o.addProperty("UsageScope", 1);
        o.addProperty("AvailableForSales", free);
        o.addProperty("MaxAvailableForSales", free);
        o.addProperty("AvailableForReservation", 0);
        o.addProperty("QuantityMultiplier", 1);
        o.add("SortOrder", p.get("SortOrder"));
        o.addProperty("LoyaltyProgramMembershipID", 0);
        return o;
    }

    private JsonArray eventImages(JsonObject ev) {
        String base = "images/";
        long id = ev.get("ID").getAsLong();
        JsonArray images = new JsonArray();
        int[][] kinds = {{43, 3, 5}, {22, 3, 5}};
        String[] names = {"landscape", "portrait"};
        for (int i = 0; i < kinds.length; i++) {
            JsonObject img = new JsonObject();
            img.addProperty("ID", id * 10 + i);
            img.addProperty("ImageType", kinds[i][0]);
            img.addProperty("Proportion", kinds[i][1]);
            img.addProperty("Resolution", kinds[i][2]);
            img.addProperty("Title", ev.get("Title").getAsString());
            img.addProperty("Location", server.baseOf() + base + names[i] + "/event" + id + ".png");
            images.add(img);
        }
        return images;
    }

    private JsonObject eventJson(JsonObject ev, long area) {
        long id = ev.get("ID").getAsLong();
        JsonObject o = new JsonObject();
        for (String k : new String[]{"ID", "Title", "OriginalTitle", "Synopsis", "LengthInMinutes", "ProductionYear", "Genres", "Rating", "UserRating", "Links"}) {
            o.add(k, ev.get(k).deepCopy());
        }
        o.addProperty("EventType", 1);
        o.addProperty("dtLocalRelease", local(today.plusDays(ev.get("ReleaseDay").getAsInt()).atStartOfDay(StubServer.ZONE)));
        List<String> genreNames = new ArrayList<>();
        ev.getAsJsonArray("Genres").forEach(g -> genreNames.add(g.getAsJsonObject().get("Name").getAsString()));
        o.addProperty("GenreNames", String.join(", ", genreNames));
        o.add("Images", eventImages(ev));
        JsonArray gallery = new JsonArray();
        for (int i = 1; i <= ev.get("GalleryCount").getAsInt(); i++) {
            JsonObject g = new JsonObject();
            g.addProperty("ID", id * 100 + i);
            g.addProperty("Title", ev.get("Title").getAsString() + " " + i);
            g.addProperty("Location", server.baseOf() + "images/gallery/event" + id + "-" + i + ".png");
            gallery.add(g);
        }
        o.add("Gallery", gallery);
        JsonArray videos = new JsonArray();
        for (JsonElement v : ev.getAsJsonArray("Videos")) {
            JsonObject vo = v.getAsJsonObject().deepCopy();
            vo.remove("Duration");
            videos.add(vo);
        }
        o.add("Videos", videos);
        JsonArray dates = new JsonArray();
        Map<LocalDate, ZonedDateTime> first = new TreeMap<>();
        for (Show s : shows.values()) {
            if (s.event == ev && (area == -1 || s.aud.areaId == area) && !s.start.toLocalDate().isBefore(today)) {
                first.merge(s.start.toLocalDate(), s.start, (x, y) -> x.isBefore(y) ? x : y);
            }
        }
        first.forEach((d, t) -> {
            JsonObject sd = new JsonObject();
            sd.addProperty("TheatreAreaID", String.valueOf(area == -1 ? 0 : area));
            sd.addProperty("dtShowDate", local(d.atStartOfDay(StubServer.ZONE)));
            sd.addProperty("dttmFirstShowStart", local(t));
            dates.add(sd);
        });
        o.add("ShowDates", dates);
        return o;
    }

    private JsonArray eventList(Req r) {
        long area = parseLong(r.q("theatreareaid"), -1);
        LocalDate from = StubServer.parseQueryDate(r.q("startdate"));
        LocalDate to = StubServer.parseQueryDate(r.q("enddate"));
        String scope = r.q("scope") == null ? "NowShowing,ComingSoon" : r.q("scope");
        JsonArray out = new JsonArray();
        for (JsonObject ev : events.values()) {
            boolean released = !today.plusDays(ev.get("ReleaseDay").getAsInt()).isAfter(to != null ? to : today);
            boolean showing = released && shows.values().stream().anyMatch(s -> s.event == ev
                    && (area == -1 || s.aud.areaId == area) && inWindow(s, from != null ? from : today, to));
            if ((showing && scope.contains("NowShowing")) || (!released && scope.contains("ComingSoon"))) {
                out.add(eventJson(ev, area));
            }
        }
        return out;
    }

    private JsonArray news(Req r) {
        String area = r.q("theatreareaid");
        long category = parseLong(r.q("newscategoryid"), -1);
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("News")) {
            JsonObject n = e.getAsJsonObject();
            boolean inCategory = category == -1;
            for (JsonElement c : n.getAsJsonArray("Categories")) {
                inCategory |= c.getAsJsonObject().get("ID").getAsLong() == category;
            }
            if (inCategory && (area == null || n.get("TheatreAreaID").getAsString().equals(area))) {
                JsonObject o = n.deepCopy();
                o.remove("TheatreAreaID");
                ZonedDateTime published = now().minusDays(n.get("DaysAgo").getAsInt());
                o.remove("DaysAgo");
                o.addProperty("PublishDate", local(published));
                o.addProperty("LastModified", local(published));
                o.addProperty("ImageUrl", server.baseOf() + "images/news/news" + n.get("ID").getAsLong() + ".png");
                o.addProperty("ThumbnailUrl", server.baseOf() + "images/news/news" + n.get("ID").getAsLong() + "-thumb.png");
                out.add(o);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- carts

    /** Expires an open or locked cart whose time is up, releasing its seats. */
    private Cart cart(String guid) {
        Cart c = carts.get(guid);
        if (c != null && (c.status == OPEN || c.status == LOCKED) && now().isAfter(c.expires)) {
            c.status = EXPIRED;
            c.updated = c.expires;
            release(c);
        }
        return c;
    }

    /** A cart that can still be read or changed: not expired, cancelled or deleted. */
    private Cart liveCart(String guid) {
        Cart c = cart(guid);
        if (c == null || c.status == EXPIRED || c.status == CANCELLED) {
            throw fail(404, "Shopping cart not found");
        }
        return c;
    }

    private Cart openCart(String guid) {
        Cart c = liveCart(guid);
        if (c.status != OPEN) {
            throw fail(409, c.status == LOCKED ? "Shopping cart is locked for payment" : "Shopping cart is already committed");
        }
        return c;
    }

    /** The cart the payment page acts on: locked for payment, or already committed; else null. */
    Cart payableCart(String guid) {
        Cart c = cart(guid);
        return c != null && (c.status == LOCKED || c.status == COMMITTED) ? c : null;
    }

    private void release(Cart c) {
        c.show.held.values().removeIf(x -> x == c);
    }

    private void shoppingCarts(Req r, List<String> p) {
        int n = p.size();
        String m = r.method;
        if (n == 1 && m.equals("POST")) {
            r.json(cartJson(createCart(r)));
            return;
        }
        if (n < 2) {
            throw fail(404, "No such resource");
        }
        String guid = p.get(1);
        String sub = n > 2 ? p.get(2) : "";
        if (n == 2 && m.equals("GET")) {
            r.json(cartJson(liveCart(guid)));
        } else if (n == 2 && m.equals("DELETE")) {
            Cart c = carts.remove(guid);
            if (c == null) {
                throw fail(404, "Shopping cart not found");
            }
            if (c.status != COMMITTED) {
                release(c);
            }
            r.empty();
        } else if (sub.equals("statusinfo") && n == 3 && m.equals("GET")) {
            Cart c = cart(guid);
            if (c == null) {
                throw fail(404, "Shopping cart not found");
            }
            r.json(statusJson(c));
        } else if (sub.equals("purchaseconfirmation") && n == 3 && m.equals("POST")) {
            Cart c = liveCart(guid);
            JsonObject body = r.json().getAsJsonObject();
            String email = body.has("EMail") && !body.get("EMail").isJsonNull() ? body.get("EMail").getAsString() : "";
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw fail(400, "Invalid purchase confirmation email");
            }
            c.confirmation = body;
            r.json(body);
        } else if (sub.equals("lines") && n == 4 && m.equals("DELETE")) {
            Cart c = openCart(guid);
            long id = parseLong(p.get(3), -1);
            Line line = c.lines.stream().filter(l -> l.id == id).findFirst().orElseThrow(() -> fail(404, "Line not found"));
            c.lines.remove(line);
            c.show.held.remove(line.seat.id);
            c.payments.removeIf(x -> x.lineId == id);
            c.updated = now();
            r.empty();
        } else if (sub.equals("payments") && n == 3 && m.equals("POST")) {
            r.json(addPayments(openCart(guid), r.json().getAsJsonArray()));
        } else if (sub.equals("payments") && n == 4 && m.equals("DELETE")) {
            Cart c = openCart(guid);
            long id = parseLong(p.get(3), -1);
            if (!c.payments.removeIf(x -> x.id == id)) {
                throw fail(404, "Payment not found");
            }
            c.updated = now();
            r.empty();
        } else if (sub.equals("sell") && n == 3 && m.equals("PUT")) {
            r.json(sell(liveCart(guid)));
        } else if (sub.equals("paymentgateways") && n == 3 && m.equals("GET")) {
            Cart c = liveCart(guid);
            JsonArray out = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("PaymentGateways")) {
                JsonObject g = e.getAsJsonObject().deepCopy();
                g.addProperty("PaymentBeginUrl", r.base + "pay/" + c.guid + "?gw=" + g.get("ID").getAsLong());
                out.add(g);
            }
            r.json(out);
        } else if (sub.equals("beginpayment") && n == 3 && m.equals("PUT")) {
            Cart c = liveCart(guid);
            if (c.status == COMMITTED || c.lines.isEmpty()) {
                throw fail(409, c.lines.isEmpty() ? "Shopping cart is empty" : "Shopping cart is already committed");
            }
            c.beginPaymentSum = r.q("paymentSum") == null ? c.gross() : new BigDecimal(r.q("paymentSum"));
            if (c.beginPaymentSum.compareTo(c.remaining()) != 0) {
                throw fail(400, "Payment sum " + c.beginPaymentSum + " is not the remaining sum " + c.remaining());
            }
            c.status = LOCKED;
            c.updated = now();
            r.empty();
        } else if (sub.equals("shows")) {
            seatImage(r, p);
        } else {
            throw fail(404, "No such resource: " + m + " /" + String.join("/", r.path));
        }
    }

    private Cart createCart(Req r) {
        JsonObject body = r.json().getAsJsonObject();
        Show show = show(body.has("ShowID") ? body.get("ShowID").getAsString() : null);
        if (!show.isSellable(now())) {
            throw fail(400, "Show is not on sale");
        }
        JsonArray items = body.has("Tickets") ? body.getAsJsonArray("Tickets") : new JsonArray();
        if (items.size() == 0) {
            throw fail(400, "No tickets requested");
        }
        Cart c = new Cart();
        c.guid = newGuid();
        c.show = show;
        c.user = sessionUser(r);
        c.created = c.updated = now();
        c.expires = c.created.plusMinutes(CART_MINUTES);
        Map<Section, List<Line>> bySection = new LinkedHashMap<>();
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            Section sec = section(show, it.get("LayoutSectionID").getAsString());
            JsonObject price = byId(seed.getAsJsonArray("Prices"), it.get("ShowPriceID").getAsLong());
            if (price == null || price.get("PriceLevelID").getAsLong() != sec.level.get("ID").getAsLong()) {
                throw fail(400, "Price " + it.get("ShowPriceID") + " is not sold in section " + sec.id);
            }
            int amount = it.get("Amount").getAsInt();
            if (amount < 1) {
                throw fail(400, "Amount must be at least 1");
            }
            for (int i = 0; i < amount; i++) {
                Line l = new Line();
                l.id = ++nextId;
                l.price = price;
                l.membershipId = it.has("LoyaltyProgramMembershipID") ? it.get("LoyaltyProgramMembershipID").getAsLong() : 0;
                bySection.computeIfAbsent(sec, k -> new ArrayList<>()).add(l);
                c.lines.add(l);
            }
        }
        for (Map.Entry<Section, List<Line>> e : bySection.entrySet()) {
            List<Seat> seats = pickSeats(show, e.getKey(), e.getValue().size());
            if (seats == null) {
                throw fail(409, "Not enough free seats in " + e.getKey().name);
            }
            for (int i = 0; i < seats.size(); i++) {
                e.getValue().get(i).seat = seats.get(i);
            }
        }
        c.lines.forEach(l -> show.held.put(l.seat.id, c));
        carts.put(c.guid, c);
        return c;
    }

    /**
     * The best n free seats of a section: one block side by side in the row nearest two thirds
     * back, nearest the row's middle; failing that, the free seats nearest that spot.
     */
    private List<Seat> pickSeats(Show show, Section sec, int n) {
        int best = sec.rows.size() * 2 / 3;
        List<List<Seat>> rows = new ArrayList<>(sec.rows);
        rows.sort(Comparator.comparingInt(row -> Math.abs(row.get(0).row - best) * 2 + (row.get(0).row > best ? 1 : 0)));
        for (List<Seat> row : rows) {
            List<Seat> block = null;
            double bestDist = Double.MAX_VALUE;
            for (int i = 0; i + n <= row.size(); i++) {
                List<Seat> w = row.subList(i, i + n);
                if (w.stream().allMatch(s -> show.isFree(s, null))) {
                    double dist = Math.abs(i + n / 2.0 - row.size() / 2.0);
                    if (dist < bestDist) {
                        bestDist = dist;
                        block = new ArrayList<>(w);
                    }
                }
            }
            if (block != null) {
                return block;
            }
        }
        List<Seat> free = new ArrayList<>();
        for (Seat s : sec.seats()) {
            if (show.isFree(s, null)) {
                free.add(s);
            }
        }
        if (free.size() < n) {
            return null;
        }
        free.sort(Comparator.comparingDouble(s -> Math.abs(s.row - best) * 100 + Math.abs(s.col - sec.rows.get(s.row).size() / 2.0)));
        return new ArrayList<>(free.subList(0, n));
    }

    /**
     * Moves the cart's seats of the section to the tapped seat: the cart's seats go side by side
     * in the tapped row, in the first window from the tapped seat leftwards that is free. Nothing
     * moves when the tap misses, lands on a taken seat or no window fits.
     */
    private void moveSeats(Cart c, Section sec, Seat tapped) {
        List<Line> lines = new ArrayList<>();
        for (Line l : c.lines) {
            if (l.seat.section == sec) {
                lines.add(l);
            }
        }
        if (tapped == null || lines.isEmpty() || !c.show.isFree(tapped, c)) {
            return;
        }
        lines.sort(Comparator.comparingInt((Line l) -> l.seat.row).thenComparingInt(l -> l.seat.col));
        List<Seat> row = sec.rows.get(tapped.row);
        int n = lines.size();
        for (int start = tapped.col; start > tapped.col - n; start--) {
            if (start < 0 || start + n > row.size()) {
                continue;
            }
            List<Seat> w = row.subList(start, start + n);
            if (w.stream().allMatch(s -> c.show.isFree(s, c))) {
                lines.forEach(l -> c.show.held.remove(l.seat.id));
                for (int i = 0; i < n; i++) {
                    lines.get(i).seat = w.get(i);
                    c.show.held.put(w.get(i).id, c);
                }
                c.updated = now();
                return;
            }
        }
    }

    private void seatImage(Req r, List<String> p) {
        // shoppingcarts/{guid}/shows/{showId}/sections/{sectionId}[/moveseats]
        if (p.size() < 6 || p.size() > 7 || !p.get(4).equals("sections") || (p.size() == 7 && !p.get(6).equals("moveseats"))) {
            throw fail(404, "No such resource");
        }
        boolean move = p.size() == 7;
        Cart c = move ? openCart(p.get(1)) : liveCart(p.get(1));
        Show show = show(p.get(3));
        if (c.show != show) {
            throw fail(404, "The shopping cart is for another show");
        }
        Section sec = section(show, p.get(5));
        if (move && r.method.equals("PUT")) {
            int w = SeatMap.intParam(r, "width"), h = SeatMap.intParam(r, "height");
            moveSeats(c, sec, SeatMap.seatAt(sec, w, h, SeatMap.intParam(r, "x"), SeatMap.intParam(r, "y")));
        } else if (move || !r.method.equals("GET")) {
            throw fail(405, "Method not allowed");
        }
        r.png(SeatMap.render(sec, show, c, r));
    }

    private JsonObject statusJson(Cart c) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", c.status);
        o.addProperty("RemoteTransactionID", c.transaction == null ? 0 : c.transaction.id);
        o.addProperty("dttmExpiresUTC", utc(c.expires));
        o.addProperty("dttmNowUTC", utc(now()));
        o.addProperty("dttmUpdatedUTC", utc(c.updated));
        return o;
    }

    private JsonObject seatJson(Seat s) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", s.id);
        o.addProperty("RowLabel", s.rowLabel);
        o.addProperty("SeatLabel", s.seatLabel);
        o.add("PriceLevel", s.section.level.deepCopy());
        o.add("LayoutSection", named(s.section.id, s.section.name));
        return o;
    }

    private JsonObject category(Line l) {
        return byId(seed.getAsJsonArray("TicketCategories"), l.price.get("TicketCategoryID").getAsLong()).deepCopy();
    }

    JsonObject cartJson(Cart c) {
        JsonObject o = new JsonObject();
        o.addProperty("GUID", c.guid);
        o.addProperty("Type", 1);
        o.add("StatusInfo", statusJson(c));
        o.addProperty("GrossSum", c.gross());
        o.addProperty("RemainingSum", c.remaining());
        o.addProperty("dttmCreated", local(c.created));
        o.addProperty("dttmCreatedUTC", utc(c.created));
        o.addProperty("dtAccounting", local(c.created.toLocalDate().atStartOfDay(StubServer.ZONE)));
        JsonArray lines = new JsonArray();
        for (Line l : c.lines) {
            JsonObject lo = new JsonObject();
            lo.addProperty("ID", l.id);
            lo.addProperty("ShowID", c.show.id);
            lo.addProperty("Amount", 1);
            lo.add("TicketCategory", category(l));
            lo.add("Seat", seatJson(l.seat));
            lo.addProperty("GrossUnitPrice", l.gross());
            lo.addProperty("GrossSum", l.gross());
            lo.addProperty("LoyaltyProgramMembershipID", l.membershipId);
            lines.add(lo);
        }
        o.add("Lines", lines);
        JsonArray payments = new JsonArray();
        c.payments.forEach(x -> payments.add(paymentJson(x)));
        o.add("Payments", payments);
        if (c.confirmation != null) {
            o.add("PurchaseConfirmation", c.confirmation);
        }
        if (c.user != null) {
            JsonObject person = new JsonObject();
            person.addProperty("ID", c.user.id);
            person.addProperty("FullName", c.user.str("firstname") + " " + c.user.str("lastname"));
            person.addProperty("Guid", c.user.guid);
            person.addProperty("Email", c.user.email());
            o.add("CustomerPerson", person);
        }
        return o;
    }

    // ---------------------------------------------------------------- payments, selling

    private JsonObject voucherJson(Voucher v) {
        JsonObject g = v.group.deepCopy();
        g.remove("ExpiresInDays");
        g.addProperty("dtExpiration", local(v.expires));
        JsonObject o = new JsonObject();
        o.addProperty("ID", v.id);
        o.addProperty("Barcode", v.barcode);
        o.add("VoucherGroup", g);
        return o;
    }

    private JsonObject paymentJson(Payment x) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", x.id);
        o.addProperty("PaymentType", x.type);
        o.addProperty("PaymentSum", x.sum);
        o.addProperty("ShoppingCartLineID", x.lineId);
        if (x.voucher != null) {
            o.add("Voucher", voucherJson(x.voucher));
        } else {
            JsonObject v = new JsonObject();
            v.addProperty("ID", x.gift.id);
            v.addProperty("Barcode", x.gift.displayCode);
            o.add("Voucher", v);
            o.add("PaymentMethod", named(2, "Gift certificate"));
        }
        return o;
    }

    private boolean inUse(Cart except, Object code) {
        for (Cart c : carts.values()) {
            if (c != except && (c.status == OPEN || c.status == LOCKED) && !now().isAfter(c.expires)
                    && c.payments.stream().anyMatch(x -> x.voucher == code || x.gift == code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies one voucher or gift certificate: a single-ticket voucher (Scope 2) pays one ticket
     * not yet paid by such a voucher; money vouchers and gift certificates pay up to their value.
     * Returns the refusal message, or null once the payment is added.
     */
    private String applyPayment(Cart c, JsonObject item) {
        String code = item.has("Code") && !item.get("Code").isJsonNull() ? item.get("Code").getAsString().trim() : "";
        int type = item.has("PaymentType") ? item.get("PaymentType").getAsInt() : 100;
        long groupId = item.has("VoucherGroupID") ? item.get("VoucherGroupID").getAsLong() : 0;
        Voucher v = null;
        Gift g = null;
        if (type == 5 || type == 100) {
            v = vouchers.stream().filter(x -> x.barcode.equals(code)
                    && (groupId == 0 || x.group.get("ID").getAsLong() == groupId)).findFirst().orElse(null);
        }
        if (v == null && type == 100) {
            g = gifts.stream().filter(x -> x.displayCode.equalsIgnoreCase(code) || x.barcode.equals(code)).findFirst().orElse(null);
        }
        if (v == null && g == null) {
            return "Code " + code + " was not found";
        }
        Object held = v != null ? v : g;
        if (c.payments.stream().anyMatch(x -> x.voucher == held || x.gift == held)) {
            return "Code " + code + " is already added to this shopping cart";
        }
        if (inUse(c, held)) {
            return "Code " + code + " is in use in another shopping cart";
        }
        if (now().isAfter(v != null ? v.expires : g.expires)) {
            return "Code " + code + " has expired";
        }
        if (c.remaining().signum() <= 0) {
            return "Nothing is left to pay";
        }
        Payment x = new Payment();
        x.id = ++nextId;
        x.type = type;
        if (v != null) {
            if (v.used) {
                return "Voucher " + code + " is already used";
            }
            JsonElement ev = v.group.get("Event");
            if (ev != null && !ev.isJsonNull() && ev.getAsJsonObject().get("ID").getAsLong() != c.show.event.get("ID").getAsLong()) {
                return "Voucher " + code + " is not valid for this film";
            }
            x.voucher = v;
            if (v.group.get("Scope").getAsInt() == 2) {
                Line line = c.lines.stream().filter(l -> c.payments.stream().noneMatch(p -> p.lineId == l.id))
                        .findFirst().orElse(null);
                if (line == null) {
                    return "Every ticket is already paid by a voucher";
                }
                x.lineId = line.id;
                x.sum = line.gross();
            } else {
                x.sum = v.group.get("DisplayValue").getAsBigDecimal().min(c.remaining());
            }
        } else {
            if (g.balance.signum() <= 0) {
                return "Gift certificate " + code + " has no value left";
            }
            x.gift = g;
            x.sum = g.balance.min(c.remaining());
        }
        c.payments.add(x);
        c.updated = now();
        return null;
    }

    private JsonObject addPayments(Cart c, JsonArray items) {
        JsonArray results = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            int before = c.payments.size();
            String refusal = applyPayment(c, item);
            JsonObject res = new JsonObject();
            res.addProperty("IsPaymentAdded", refusal == null);
            res.addProperty("PaymentType", item.has("PaymentType") ? item.get("PaymentType").getAsInt() : 0);
            res.addProperty("AppliedPaymentCount", c.payments.size() - before);
            res.addProperty("ShoppingCartPaymentID", refusal == null ? c.payments.get(c.payments.size() - 1).id : 0);
            res.addProperty("DefaultMessageText", refusal == null ? "Payment added" : refusal);
            res.addProperty("MessageText", refusal == null ? "Payment added" : refusal);
            results.add(res);
        }
        JsonArray payments = new JsonArray();
        c.payments.forEach(x -> payments.add(paymentJson(x)));
        JsonObject o = new JsonObject();
        o.add("PaymentResults", results);
        o.add("Payments", payments);
        return o;
    }

    private JsonObject sell(Cart c) {
        JsonObject o = new JsonObject();
        if (c.status == COMMITTED) {
            o.addProperty("ResultCode", 2);
            o.addProperty("ResultMessage", "The shopping cart is already committed");
        } else if (c.status != OPEN || c.lines.isEmpty() || c.remaining().signum() > 0) {
            o.addProperty("ResultCode", 3);
            o.addProperty("ResultMessage", c.status != OPEN ? "The shopping cart is locked for payment"
                    : c.lines.isEmpty() ? "The shopping cart is empty" : "The remaining sum must be paid first");
        } else {
            commit(c);
            o.addProperty("ResultCode", 1);
            o.addProperty("ResultMessage", "Committed");
        }
        o.addProperty("TransactionID", c.transaction == null ? 0 : c.transaction.id);
        o.addProperty("ReservationID", 0);
        o.add("PaymentResults", new JsonArray());
        return o;
    }

    /** Sells the cart: seats sold, vouchers used, gift certificates charged, a transaction with tickets. */
    void commit(Cart c) {
        Transaction t = new Transaction();
        t.id = ++nextId;
        t.barcode = newBarcode();
        t.cart = c;
        t.created = now();
        for (Line l : c.lines) {
            c.show.held.remove(l.seat.id);
            c.show.sold.add(l.seat.id);
            Ticket k = new Ticket();
            k.id = ++nextId;
            k.barcode = newBarcode();
            k.line = l;
            k.transaction = t;
            t.tickets.add(k);
        }
        for (Payment x : c.payments) {
            if (x.voucher != null) {
                x.voucher.used = true;
            } else {
                x.gift.balance = x.gift.balance.subtract(x.sum);
            }
        }
        if (c.user != null) {
            c.user.spent = c.user.spent.add(c.gross());
            c.user.ticketCount += c.lines.size();
        }
        transactions.put(t.id, t);
        c.transaction = t;
        c.status = COMMITTED;
        c.updated = t.created;
    }

    /** A payment that failed: the cart is cancelled and its seats are released. */
    void cancel(Cart c) {
        c.status = CANCELLED;
        c.updated = now();
        release(c);
    }

    private JsonObject ticketJson(Ticket k, boolean withShow) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", k.id);
        o.addProperty("Barcode", k.barcode);
        o.addProperty("Status", 1);
        o.addProperty("ValidationStatus", 0);
        o.add("TicketCategory", category(k.line));
        o.addProperty("GrossPrice", k.line.gross());
        o.add("Seat", seatJson(k.line.seat));
        o.addProperty("ShowID", k.transaction.cart.show.id);
        JsonObject t = new JsonObject();
        t.addProperty("ID", k.transaction.id);
        t.addProperty("Barcode", k.transaction.barcode);
        t.addProperty("dttmCreated", local(k.transaction.created));
        o.add("Transaction", t);
        if (withShow) {
            o.add("Show", showJson(k.transaction.cart.show, "Event"));
        }
        return o;
    }

    private JsonObject transactionJson(Transaction t, String include) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", t.id);
        o.addProperty("Barcode", t.barcode);
        o.addProperty("ConfirmationNumber", String.valueOf(t.id));
        o.addProperty("dtAccounting", local(t.created.toLocalDate().atStartOfDay(StubServer.ZONE)));
        o.addProperty("dttmCreated", local(t.created));
        o.addProperty("dttmCreatedUtc", utc(t.created));
        o.addProperty("dttmClosed", local(t.created));
        o.addProperty("dttmClosedUtc", utc(t.created));
        if (include != null && include.toLowerCase().contains("tickets")) {
            JsonArray tickets = new JsonArray();
            t.tickets.forEach(k -> tickets.add(ticketJson(k, true)));
            o.add("Tickets", tickets);
        }
        return o;
    }

    // ---------------------------------------------------------------- me/*, loyalty

    private void me(Req r, String what) {
        User u = sessionUser(r);
        if (u == null) {
            throw fail(401, "Authorization has been denied for this request");
        }
        JsonArray out = new JsonArray();
        switch (what) {
            case "vouchers":
                vouchers.stream().filter(v -> v.owner == u && !v.used && !now().isAfter(v.expires)).forEach(v -> out.add(voucherJson(v)));
                break;
            case "giftcertificates":
                for (Gift g : gifts) {
                    if (g.owner == u && g.balance.signum() > 0 && !now().isAfter(g.expires)) {
                        JsonObject o = new JsonObject();
                        o.addProperty("ID", g.id);
                        o.addProperty("Barcode", g.barcode);
                        o.addProperty("DisplayCode", g.displayCode);
                        o.addProperty("DisplayValue", g.balance);
                        o.addProperty("dtExpiration", local(g.expires));
                        o.addProperty("dttmCreatedUTC", utc(g.created));
                        out.add(o);
                    }
                }
                break;
            case "memberships":
                if (u.seed.has("Memberships")) {
                    for (JsonElement e : u.seed.getAsJsonArray("Memberships")) {
                        JsonObject o = e.getAsJsonObject().deepCopy();
                        o.addProperty("AdmissionCount", o.get("AdmissionCount").getAsInt() + u.ticketCount);
                        out.add(o);
                    }
                }
                break;
            case "showswithtickets": {
                Map<Show, JsonArray> byShow = new LinkedHashMap<>();
                for (Transaction t : transactions.values()) {
                    if (t.cart.user == u) {
                        t.tickets.forEach(k -> byShow.computeIfAbsent(t.cart.show, s -> new JsonArray()).add(ticketJson(k, false)));
                    }
                }
                byShow.forEach((s, tickets) -> {
                    JsonObject o = showJson(s, r.q("include"));
                    o.add("Tickets", tickets);
                    o.addProperty("TicketCount", tickets.size());
                    out.add(o);
                });
                break;
            }
            default:
                throw fail(404, "No such resource: me/" + what);
        }
        r.json(out);
    }

    /**
     * A2: the loyalty bonuses of the user with this GUID: purchase sum and ticket count toward
     * their targets from what the user bought; product counts and vouchers from the seed. A GUID
     * of no user gets an empty status.
     */
    JsonObject loyaltyStatus(String personGuid) {
        User u = users.stream().filter(x -> x.guid.equalsIgnoreCase(String.valueOf(personGuid))).findFirst().orElse(null);
        JsonObject targets = seed.getAsJsonObject("Loyalty");
        JsonObject l = u != null && u.seed.has("Loyalty") ? u.seed.getAsJsonObject("Loyalty") : new JsonObject();
        BigDecimal sum = (l.has("PurchaseSum") ? l.get("PurchaseSum").getAsBigDecimal() : BigDecimal.ZERO).add(u == null ? BigDecimal.ZERO : u.spent);
        int tickets = (l.has("TicketCount") ? l.get("TicketCount").getAsInt() : 0) + (u == null ? 0 : u.ticketCount);
        BigDecimal targetSum = targets.get("TargetSum").getAsBigDecimal();
        int targetTickets = targets.get("TargetTicketCount").getAsInt();
        JsonArray loyaltyVouchers = new JsonArray();
        if (l.has("Vouchers")) {
            for (JsonElement e : l.getAsJsonArray("Vouchers")) {
                JsonObject v = e.getAsJsonObject().deepCopy();
                v.addProperty("ValidUntil", local(today.plusDays(v.remove("ValidDays").getAsInt()).atStartOfDay(StubServer.ZONE)));
                loyaltyVouchers.add(v);
            }
        }
        JsonObject purchase = new JsonObject();
        purchase.addProperty("CurrentSum", sum.remainder(targetSum));
        purchase.addProperty("TargetSum", targetSum);
        purchase.addProperty("PendingVouchers", sum.divideToIntegralValue(targetSum).longValue());
        purchase.add("Vouchers", loyaltyVouchers);
        JsonObject ticket = new JsonObject();
        ticket.addProperty("CurrentTicketCount", tickets % targetTickets);
        ticket.addProperty("TargetTicketCount", targetTickets);
        ticket.addProperty("PendingVouchers", tickets / targetTickets);
        ticket.add("Vouchers", new JsonArray());
        JsonObject o = new JsonObject();
        o.add("PurchaseBonus", purchase);
        o.add("TicketBonus", ticket);
        for (String k : new String[]{"ProductBonus", "IceCafeProductBonus", "OLearysProductBonus"}) {
            JsonObject b = new JsonObject();
            b.addProperty("CurrentProductCount", l.has(k) ? l.get(k).getAsInt() : 0);
            b.addProperty("TargetProductCount", targets.get("TargetProductCount").getAsInt());
            b.addProperty("PendingVouchers", 0);
            b.add("Vouchers", new JsonArray());
            o.add(k, b);
        }
        return o;
    }
}
