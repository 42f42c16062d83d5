// Stand-in for the app's customer-account server (Magento), part of the stub server.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import stubserver.Markus.User;
import stubserver.StubServer.Req;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the customer-account API (Magento) under /magento/: token login, registration with
 * its field error codes, customer info and update, addresses, countries and logout, every answer
 * in the {"success":{"code":"200","message":...}} envelope, errors as {"error":{code,message}}
 * or {"authentication_error":...,"error_description":...}. The users are those of the ticketing
 * stand-in (Markus). Part of the stub server in stubs/stubserver.
 */
final class Magento {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] UPDATABLE = {"email", "clanguage", "client_code", "client_type", "dob", "firstname",
            "gender", "lastname", "middlename", "prefix", "register_code", "suffix", "vald"};
    private static final String[] ADDRESS_FIELDS = {"city", "country_id", "firstname", "lastname", "postcode", "region",
            "region_id", "street", "telephone", "is_default_billing", "is_default_shipping"};

    private final StubServer server;
    private final Map<String, User> tokens = new HashMap<>();
    private long nextAddressId = 1000;

    Magento(StubServer server) {
        this.server = server;
    }

    private static JsonObject success(JsonElement message) {
        JsonObject s = new JsonObject();
        s.addProperty("code", "200");
        s.add("message", message);
        JsonObject o = new JsonObject();
        o.add("success", s);
        return o;
    }

    private static JsonObject error(String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return o;
    }

    private static StubServer.Fail authError(int status, String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("authentication_error", error);
        o.addProperty("error_description", description);
        return new StubServer.Fail(status, o);
    }

    private static String stamp() {
        return STAMP.format(StubServer.now());
    }

    void handle(Req r) {
        String what = r.path.size() == 2 ? r.path.get(1) : "";
        String m = r.method;
        if (what.equals("token") && m.equals("POST")) {
            token(r);
        } else if (what.equals("countries") && m.equals("GET")) {
            JsonObject msg = new JsonObject();
            msg.add("countries", server.seed.get("Countries").deepCopy());
            msg.add("regions", server.seed.get("Regions").deepCopy());
            r.json(success(msg));
        } else if (what.equals("customer_register") && m.equals("POST")) {
            register(r);
        } else if (what.equals("customer_logout") && m.equals("POST")) {
            user(r);
            for (String t : bearers(r)) {
                tokens.remove(t);
            }
            r.json(success(new JsonPrimitive("Logged out")));
        } else if (what.equals("customer_info") && m.equals("GET")) {
            r.json(success(customerJson(user(r))));
        } else if (what.equals("customer_update") && m.equals("POST")) {
            update(r);
        } else if (what.equals("customer_address_list") && m.equals("GET")) {
            JsonArray list = new JsonArray();
            user(r).addresses.forEach(a -> list.add(a.deepCopy()));
            r.json(success(list));
        } else if (what.equals("customer_address_create") && m.equals("POST")) {
            User u = user(r);
            JsonObject body = r.json().getAsJsonObject();
            r.json(saveAddress(u, newAddress(), body.getAsJsonObject("customer_address_create"), true));
        } else if (what.equals("customer_address_update") && m.equals("POST")) {
            User u = user(r);
            JsonObject body = r.json().getAsJsonObject();
            String id = body.has("address_id") ? body.get("address_id").getAsString() : "";
            JsonObject a = u.addresses.stream().filter(x -> x.get("customer_address_id").getAsString().equals(id)).findFirst().orElse(null);
            r.json(a == null ? error("404", "Address " + id + " not found")
                    : saveAddress(u, a, body.getAsJsonObject("customer_address_update"), false));
        } else {
            throw StubServer.fail(404, "No such resource: " + m + " /" + String.join("/", r.path));
        }
    }

    private Iterable<String> bearers(Req r) {
        List<String> out = new ArrayList<>();
        for (String h : r.headers("Authorization")) {
            for (String part : h.split(",")) {
                if (part.trim().startsWith("Bearer ")) {
                    out.add(part.trim().substring(7).trim());
                }
            }
        }
        return out;
    }

    /** The user of a Bearer token among the Authorization headers; 401 when none is known. */
    private User user(Req r) {
        for (String t : bearers(r)) {
            if (tokens.containsKey(t)) {
                return tokens.get(t);
            }
        }
        throw authError(401, "invalid_token", "The access token provided is invalid");
    }

    private void token(Req r) {
        Map<String, String> form = r.form();
        if (!"client_credentials".equals(form.get("grant_type"))) {
            throw authError(400, "unsupported_grant_type", "The grant type is not supported");
        }
        String[] cred = null;
        for (String h : r.headers("Authorization")) {
            cred = cred != null ? cred : StubServer.basicCredentials(h.trim());
        }
        User u = cred == null ? null : server.markus.userByEmail(cred[0]);
        if (u == null || !u.password.equals(cred[1])) {
            throw authError(401, "invalid_client", "The client credentials are invalid");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        JsonObject s = customerJson(u);
        s.addProperty("access_token", token);
        // Tokens stay valid until logout, so the 3600 seconds stated here are never enforced.
        s.addProperty("expires_in", 3600);
        s.addProperty("token_type", "Bearer");
        s.addProperty("scope", "customer");
        s.addProperty("entity_type_id", "1");
        s.addProperty("attribute_set_id", "0");
        s.addProperty("is_active", "1");
        JsonElement group = server.seed.getAsJsonObject("CustomerGroups").get(u.str("group_id"));
        s.addProperty("customer_group_name", group == null ? "" : group.getAsString());
        r.json(success(s));
    }

    /** The customer object: the profile, ids and the billing fields of the default billing address. */
    private JsonObject customerJson(User u) {
        JsonObject o = u.profile.deepCopy();
        o.addProperty("customer_id", String.valueOf(u.id));
        o.addProperty("entity_id", String.valueOf(u.id));
        o.addProperty("increment_id", String.valueOf(u.id));
        JsonObject billing = null, shipping = null;
        for (JsonObject a : u.addresses) {
            billing = billing == null && a.get("is_default_billing").getAsBoolean() ? a : billing;
            shipping = shipping == null && a.get("is_default_shipping").getAsBoolean() ? a : shipping;
        }
        if (shipping != null) {
            o.addProperty("default_shipping", shipping.get("customer_address_id").getAsString());
        }
        if (billing != null) {
            o.addProperty("default_billing", billing.get("customer_address_id").getAsString());
            for (String k : new String[]{"city", "country_id", "postcode", "street", "telephone"}) {
                o.add("billing_" + k, billing.get(k));
            }
        }
        return o;
    }

    /** The error code and message the registration and update give a field, or null when it is fine. */
    private JsonObject check(JsonObject fields, User self) {
        String email = fields.has("email") && !fields.get("email").isJsonNull() ? fields.get("email").getAsString() : "";
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error("100", "Please enter a valid email address");
        }
        User other = server.markus.userByEmail(email);
        if (other != null && other != self) {
            return error("100", "A customer with this email address already exists");
        }
        JsonElement code = fields.get("client_code");
        if (code != null && !code.isJsonNull() && !code.getAsString().isEmpty()) {
            if (!code.getAsString().matches("\\d{11}")) {
                return error("101", "The personal code must have 11 digits");
            }
            for (User u : server.markus.users) {
                if (u != self && code.getAsString().equals(u.str("client_code"))) {
                    return error("101", "A customer with this personal code already exists");
                }
            }
        }
        return null;
    }

    private void register(Req r) {
        JsonObject in = r.json().getAsJsonObject();
        JsonObject err = check(in, null);
        String password = in.has("password") && !in.get("password").isJsonNull() ? in.get("password").getAsString() : "";
        if (err == null && password.length() < 6) {
            err = error("1", "The password must have at least 6 characters");
        }
        if (err != null) {
            r.json(err);
            return;
        }
        JsonObject p = new JsonObject();
        for (String k : new String[]{"email", "firstname", "lastname", "dob", "client_code", "clanguage"}) {
            if (in.has(k)) {
                p.add(k, in.get(k));
            }
        }
        for (String k : new String[]{"website_id", "store_id", "group_id"}) {
            p.addProperty(k, in.has(k) ? in.get(k).getAsString() : "1");
        }
        p.addProperty("created_at", stamp());
        p.addProperty("updated_at", stamp());
        User u = server.markus.addUser(p, password);
        // the names and the country sent make the new customer's default billing and shipping address
        JsonObject address = new JsonObject();
        for (String k : new String[]{"firstname", "lastname", "country_id"}) {
            if (in.has(k)) {
                address.add(k, in.get(k));
            }
        }
        address.addProperty("is_default_billing", true);
        address.addProperty("is_default_shipping", true);
        saveAddress(u, newAddress(), address, true);
        r.json(success(new JsonPrimitive(String.valueOf(u.id))));
    }

    private void update(Req r) {
        User u = user(r);
        JsonObject in = r.json().getAsJsonObject().getAsJsonObject("customer_update");
        if (in == null) {
            r.json(error("400", "customer_update is missing"));
            return;
        }
        JsonObject merged = u.profile.deepCopy();
        for (String k : UPDATABLE) {
            if (in.has(k)) {
                merged.add(k, in.get(k));
            }
        }
        JsonObject err = check(merged, u);
        if (err != null) {
            r.json(err);
            return;
        }
        merged.addProperty("updated_at", stamp());
        u.profile = merged;
        r.json(success(new JsonPrimitive("Customer updated")));
    }

    private JsonObject newAddress() {
        JsonObject a = new JsonObject();
        a.addProperty("customer_address_id", String.valueOf(++nextAddressId));
        a.addProperty("created_at", stamp());
        return a;
    }

    private JsonObject saveAddress(User u, JsonObject a, JsonObject in, boolean isNew) {
        if (in == null) {
            return error("400", "The address is missing");
        }
        JsonObject next = a.deepCopy();
        for (String k : ADDRESS_FIELDS) {
            if (in.has(k)) {
                next.add(k, in.get(k));
            } else if (!next.has(k)) {
                next.add(k, k.startsWith("is_") ? new JsonPrimitive(false) : JsonNull.INSTANCE);
            }
        }
        JsonElement country = next.get("country_id");
        if (country.isJsonNull() || !server.seed.getAsJsonObject("Countries").has(country.getAsString())) {
            return error("102", "Unknown country");
        }
        next.addProperty("updated_at", stamp());
        next.entrySet().forEach(e -> a.add(e.getKey(), e.getValue()));
        for (JsonObject other : u.addresses) {
            for (String flag : new String[]{"is_default_billing", "is_default_shipping"}) {
                if (other != a && a.get(flag).getAsBoolean()) {
                    other.addProperty(flag, false);
                }
            }
        }
        if (isNew) {
            u.addresses.add(a);
        }
        return success(new JsonPrimitive(a.get("customer_address_id").getAsString()));
    }
}
