/*
 * A stand-in for the app's portal server (the back end behind network/ApiClient's base URL), which
 * can't be had here. It serves every endpoint of network/ApiInterface under
 * <base>/portal/androidapi/ on this machine's loopback address, and a plain terms page at
 * <base>/portal/terms (GET). It keeps its state in memory and reads its seed data (tutors with
 * schedules and reviews, cities, languages) from seed.json beside this file: the system property
 * "portal.seed" if set, else "stubs/portal/portal/seed.json" relative to the working directory (the
 * project root). Payments are declined unless setPaymentsAccepted(true) is called on the server
 * object.
 */
package portal;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PortalServer {

    private static final String PATH = "/portal/androidapi/";
    /** The terms page, which network/WebViewActivity loads from beside the API's base URL. */
    private static final String TERMS = "/portal/terms";
    /** One booking pays for a 15-minute call; credit is kept in seconds. */
    private static final int CALL_SECONDS = 15 * 60;
    private static final String[] DAYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};
    private static final Map<String, String> METHODS = new HashMap<>();

    static {
        for (String get : new String[]{"language", "getprofile", "city", "getfluiidousers", "checkShopper", "deleteShopper"}) {
            METHODS.put(get, "GET");
        }
        for (String post : new String[]{"twiliotoken", "my_listner", "listner_timeslot", "forgotpassword", "callrating",
                "updateLanguage", "updateListner", "login", "sendMessageNotification", "addclient", "missedcall_mail",
                "submitRecurringPayment", "createRecurringPayment", "sendInviteNotification", "changepassword", "feedback"}) {
            METHODS.put(post, "POST");
        }
    }

    private final Gson gson = new Gson();
    private final Seed seed;
    private final HttpServer server;
    private final Map<String, Client> clientsByEmail = new LinkedHashMap<>();
    private final Map<String, Client> clientsByKey = new HashMap<>();
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();
    private int nextClientId = 1001;
    private boolean paymentsAccepted;

    private PortalServer(int port) throws IOException {
        Reader reader = new InputStreamReader(Files.newInputStream(Paths.get(
                System.getProperty("portal.seed", "stubs/portal/portal/seed.json"))), StandardCharsets.UTF_8);
        try {
            seed = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
                    .fromJson(reader, Seed.class);
        } finally {
            reader.close();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.createContext(TERMS, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] page = ("<html><head><title>Terms &amp; Conditions</title></head><body><h1>Terms &amp; Conditions</h1>"
                        + "<p>Calls are booked and paid in advance; a missed call is refunded as credit.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8);
                boolean get = "GET".equals(exchange.getRequestMethod());
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(get ? 200 : 405, get ? page.length : -1);
                if (get) {
                    exchange.getResponseBody().write(page);
                }
                exchange.close();
            }
        });
    }

    /** Starts the server on the given port (0: any free port). */
    public static PortalServer start(int port) throws IOException {
        PortalServer portal = new PortalServer(port);
        portal.server.start();
        return portal;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getBaseUrl());
    }

    /** The base URL for the app, e.g. http://127.0.0.1:8080/portal/androidapi/ */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** The billing stand-in declines every payment until a test switches it. */
    public synchronized void setPaymentsAccepted(boolean accepted) {
        paymentsAccepted = accepted;
    }

    /**
     * What the given endpoint recorded, oldest first: the request's fields, plus "client" (the
     * caller's email) where the request carries an auth key. Recorded: sendInviteNotification,
     * missedcall_mail, sendMessageNotification, callrating, feedback, forgotpassword and accepted
     * payments (createRecurringPayment, submitRecurringPayment: client, amount, payee only).
     */
    public synchronized List<Map<String, String>> recorded(String endpoint) {
        List<Map<String, String>> copy = new ArrayList<>();
        if (records.containsKey(endpoint)) {
            for (Map<String, String> entry : records.get(endpoint)) {
                copy.add(new LinkedHashMap<>(entry));
            }
        }
        return copy;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(PATH.length());
        Map<String, Object> answer;
        int code = 200;
        if (!METHODS.containsKey(endpoint)) {
            code = 404;
            answer = refuse("No such endpoint: " + endpoint);
        } else if (!METHODS.get(endpoint).equals(exchange.getRequestMethod())) {
            code = 405;
            answer = refuse(endpoint + " takes " + METHODS.get(endpoint));
        } else {
            answer = answer(endpoint, form(exchange), clientsByKey.get(exchange.getRequestHeaders().getFirst("Header")));
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Map<String, Object> answer(String endpoint, Map<String, String> f, Client caller) {
        switch (endpoint) {
            case "language":
                List<Object> languages = new ArrayList<>();
                for (Item language : seed.languages) {
                    languages.add(map("id", language.id, "langauages", language.name));
                }
                return with(ok("Languages"), "result", languages);
            case "city":
                List<Object> cities = new ArrayList<>();
                for (Item city : seed.cities) {
                    cities.add(map("id", city.id, "name", city.name));
                }
                return with(ok("Cities"), "result", cities);
            case "addclient":
                return addClient(f);
            case "login":
                return login(f);
            case "forgotpassword":
                return forgotPassword(f);
            case "updateLanguage":
                return updateLanguage(f);
            case "updateListner":
                return updateListner(f);
            case "getprofile":
                if (caller == null) {
                    return with(ok("Session expired."), "data", map("status", "0"));
                }
                return with(ok("Profile"), "data", map("user_id", caller.email, "user_name", caller.name, "status", "1",
                        "city", caller.city, "age", caller.age, "gender", caller.gender, "languages", caller.languages));
            case "changepassword":
                if (caller == null) return refuse("Session expired.");
                if (missing(f, "newpassword") != null) return refuse("Missing field: newpassword");
                caller.password = f.get("newpassword");
                return ok("Password changed.");
            case "getfluiidousers":
                if (caller == null) {
                    return with(ok("Session expired."), "status", "0");
                }
                List<Object> users = new ArrayList<>();
                for (Tutor tutor : seed.tutors) {
                    users.add(user(tutor, caller));
                }
                return with(with(ok("Tutors"), "status", "1"), "data", users);
            case "my_listner":
                return myListner(f);
            case "listner_timeslot":
                return timeslot(f);
            case "sendInviteNotification":
                return invite(f, caller);
            case "missedcall_mail":
                return missedCall(f);
            case "sendMessageNotification":
                if (caller == null) return refuse("Session expired.");
                if (missing(f, "userid", "message") != null) return refuse("Missing field: " + missing(f, "userid", "message"));
                if (tutor(f.get("userid")) == null) return refuse("Unknown tutor.");
                record(endpoint, f, caller);
                return ok("Notification sent.");
            case "callrating":
                if (missing(f, "callsid", "call_rating", "listner_rating") != null || !f.containsKey("call_feedback")
                        || !f.containsKey("listner_feedback")) {
                    return refuse("Missing field.");
                }
                record(endpoint, f, null);
                return ok("Thank you for rating the call.");
            case "feedback":
                if (caller == null) return refuse("Session expired.");
                if (missing(f, "feedback") != null) return refuse("Missing field: feedback");
                record(endpoint, f, caller);
                return ok("Feedback received.");
            case "checkShopper":
                if (caller == null) return refuse("Session expired.");
                if (caller.card == null) return refuse("No saved card.");
                Card card = caller.card;
                Map<String, Object> shopper = ok("Saved card");
                shopper.putAll(map("CustomerID", card.customerId, "CardType", card.type, "Last4Digit", card.last4,
                        "ExpYear", card.expYear, "ExpMonth", card.expMonth, "ShopperID", card.shopperId,
                        "WallteBalance", String.valueOf(caller.credit)));
                return shopper;
            case "deleteShopper":
                if (caller == null) return refuse("Session expired.");
                if (caller.card == null) return refuse("No saved card.");
                caller.card = null;
                return ok("Card deleted.");
            case "createRecurringPayment":
                return createPayment(f, caller);
            case "submitRecurringPayment":
                return submitPayment(f, caller);
            default: // twiliotoken: the client name is the client's id (or email)
                Client client = byId(f.get("clientname"));
                if (client == null) client = clientsByEmail.get(f.get("clientname"));
                if (client == null) return refuse("Unknown client.");
                return with(ok("Token"), "token", "tok-" + client.id + "-" + UUID.randomUUID());
        }
    }

    private Map<String, Object> addClient(Map<String, String> f) {
        String absent = missing(f, "name", "email", "password", "gender", "city", "age", "usertype", "profile_progress");
        if (absent != null) return refuse("Missing field: " + absent);
        if (byEmail(f.get("email")) != null) return refuse("Email already registered.");
        Client client = new Client();
        client.id = String.valueOf(nextClientId++);
        client.email = f.get("email").trim().toLowerCase(Locale.ROOT);
        client.password = f.get("password");
        client.name = f.get("name");
        client.gender = f.get("gender");
        client.city = f.get("city");
        client.age = f.get("age");
        client.progress = f.get("profile_progress");
        clientsByEmail.put(client.email, client);
        return ok("Registered successfully.");
    }

    private Map<String, Object> login(Map<String, String> f) {
        String absent = missing(f, "email", "password", "type");
        if (absent != null) return refuse("Missing field: " + absent);
        Client client = byEmail(f.get("email"));
        if (client == null || !client.password.equals(f.get("password"))) return refuse("Invalid email or password.");
        clientsByKey.remove(client.authKey);
        client.authKey = UUID.randomUUID().toString().replace("-", "");
        clientsByKey.put(client.authKey, client);
        return with(ok("Logged in."), "data", map("id", client.id, "user_id", client.email, "user_name", client.name,
                "status", "1", "auth_key", client.authKey, "profile_progress", client.progress, "city", client.city,
                "age", client.age, "gender", client.gender));
    }

    private Map<String, Object> forgotPassword(Map<String, String> f) {
        if (missing(f, "email") != null) return refuse("Missing field: email");
        if (byEmail(f.get("email")) == null) return refuse("No account with this email.");
        record("forgotpassword", f, null);
        return ok("A password reset link has been sent to " + f.get("email").trim() + ".");
    }

    private Map<String, Object> updateLanguage(Map<String, String> f) {
        String absent = missing(f, "email", "language", "profile_progress");
        if (absent != null) return refuse("Missing field: " + absent);
        Client client = byEmail(f.get("email"));
        if (client == null) return refuse("Unknown email.");
        client.languages = f.get("language");
        client.progress = progress(client.progress, f.get("profile_progress"));
        return ok("Languages updated.");
    }

    private Map<String, Object> updateListner(Map<String, String> f) {
        String absent = missing(f, "name", "email", "country", "gender", "age", "city", "profile_progress");
        if (absent != null) return refuse("Missing field: " + absent);
        Client client = byEmail(f.get("email"));
        if (client == null) return refuse("Unknown email.");
        client.name = f.get("name");
        client.gender = f.get("gender");
        client.age = f.get("age");
        client.city = f.get("city");
        client.progress = progress(client.progress, f.get("profile_progress"));
        return ok("Profile updated.");
    }

    private Map<String, Object> myListner(Map<String, String> f) {
        Client client = byId(f.get("client_id"));
        if (client == null) return refuse("Unknown client.");
        List<Object> tutors = new ArrayList<>();
        for (String id : client.requested) {
            Tutor tutor = tutor(id);
            tutors.add(map("listner_id", tutor.id, "listner_name", tutor.name, "profile_url", tutor.profilePic,
                    "avail", tutor.avail));
        }
        return with(ok("My tutors"), "data", tutors);
    }

    private Map<String, Object> timeslot(Map<String, String> f) {
        Tutor tutor = tutor(f.get("listner_id"));
        if (tutor == null) return refuse("Unknown tutor.");
        Map<String, Object> days = new LinkedHashMap<>();
        for (String day : DAYS) {
            days.put(day, tutor.schedule.containsKey(day) ? tutor.schedule.get(day) : "");
        }
        return with(with(with(ok("Schedule"), "static_avail", tutor.staticAvail), "timezone", tutor.timezone), "data", days);
    }

    /** flag true: the client asks for a call; flag false: the tutor took it, so the call spends one booking's credit. */
    private Map<String, Object> invite(Map<String, String> f, Client caller) {
        if (caller == null) return refuse("Session expired.");
        String absent = missing(f, "userid", "flag");
        if (absent != null) return refuse("Missing field: " + absent);
        if (tutor(f.get("userid")) == null) return refuse("Unknown tutor.");
        caller.requested.add(f.get("userid"));
        if (f.get("flag").equals("false")) caller.credit = Math.max(0, caller.credit - CALL_SECONDS);
        record("sendInviteNotification", f, caller);
        return ok("Tutor notified.");
    }

    private Map<String, Object> missedCall(Map<String, String> f) {
        String absent = missing(f, "name", "email", "listner_id", "client_id");
        if (absent != null) return refuse("Missing field: " + absent);
        if (tutor(f.get("listner_id")) == null) return refuse("Unknown tutor.");
        if (byId(f.get("client_id")) == null) return refuse("Unknown client.");
        record("missedcall_mail", f, null);
        return ok("Missed call mail sent.");
    }

    private Map<String, Object> createPayment(Map<String, String> f, Client caller) {
        if (caller == null) return refuse("Session expired.");
        String absent = missing(f, "Amount", "ExpiryMonth", "ExpiryYear", "HolderName", "CardNumber", "cvc", "payee", "clientid");
        if (absent != null) return refuse("Missing field: " + absent);
        if (!paymentsAccepted) return refuse("Payment declined.");
        String number = f.get("CardNumber").replace(" ", "");
        Card card = new Card();
        card.customerId = "cus_" + UUID.randomUUID().toString().replace("-", "");
        card.shopperId = "shp_" + UUID.randomUUID().toString().replace("-", "");
        card.type = number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard" : number.startsWith("3") ? "Amex" : "Card";
        card.last4 = number.substring(Math.max(0, number.length() - 4));
        card.expMonth = f.get("ExpiryMonth");
        card.expYear = f.get("ExpiryYear");
        caller.card = card;
        caller.credit += CALL_SECONDS;
        record("createRecurringPayment", map("amount", f.get("Amount"), "payee", f.get("payee")), caller);
        return ok("Payment successful.");
    }

    private Map<String, Object> submitPayment(Map<String, String> f, Client caller) {
        if (caller == null) return refuse("Session expired.");
        String absent = missing(f, "amount", "payee", "UserID", "CustomerID");
        if (absent != null) return refuse("Missing field: " + absent);
        if (caller.card == null || !caller.card.customerId.equals(f.get("CustomerID"))) return refuse("No saved card.");
        if (!paymentsAccepted) return refuse("Payment declined.");
        caller.credit += CALL_SECONDS;
        record("submitRecurringPayment", map("amount", f.get("amount"), "payee", f.get("payee")), caller);
        return ok("Payment successful.");
    }

    /** A tutor as getfluiidousers lists it, with the caller's unspent call credit in seconds as balance. */
    private Map<String, Object> user(Tutor tutor, Client caller) {
        double sum = 0;
        for (double rating : tutor.ratings) {
            sum += rating;
        }
        double average = tutor.ratings.isEmpty() ? 0 : Math.round(sum / tutor.ratings.size() * 10) / 10.0;
        return map("id", tutor.id, "user_id", tutor.email, "user_name", tutor.name, "about", tutor.about,
                "call_rate", tutor.callRate, "profile_pic", tutor.profilePic, "audio_link", tutor.audioLink,
                "avail", tutor.avail, "balance", String.valueOf(caller.credit), "avg_rating", average,
                "total_count", String.valueOf(tutor.ratings.size()), "reviews", tutor.reviews);
    }

    private Client byEmail(String email) {
        return clientsByEmail.get(email.trim().toLowerCase(Locale.ROOT));
    }

    private Client byId(String id) {
        for (Client client : clientsByEmail.values()) {
            if (client.id.equals(id)) return client;
        }
        return null;
    }

    private Tutor tutor(String id) {
        for (Tutor tutor : seed.tutors) {
            if (tutor.id.equals(id)) return tutor;
        }
        return null;
    }

    /** Profile progress only moves forward. */
    private static String progress(String current, String sent) {
        try {
            return Integer.parseInt(sent) > Integer.parseInt(current) ? sent : current;
        } catch (NumberFormatException e) {
            return current;
        }
    }

    private void record(String endpoint, Map<String, ?> fields, Client caller) {
        Map<String, String> entry = new LinkedHashMap<>();
        for (Map.Entry<String, ?> field : fields.entrySet()) {
            entry.put(field.getKey(), String.valueOf(field.getValue()));
        }
        if (caller != null) entry.put("client", caller.email);
        if (!records.containsKey(endpoint)) records.put(endpoint, new ArrayList<Map<String, String>>());
        records.get(endpoint).add(entry);
    }

    /** The first of the names that is absent or empty, or null. */
    private static String missing(Map<String, String> f, String... names) {
        for (String name : names) {
            if (!f.containsKey(name) || f.get(name).trim().isEmpty()) return name;
        }
        return null;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> f = new LinkedHashMap<>();
        for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            f.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return f;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> with(Map<String, Object> answer, String key, Object value) {
        answer.put(key, value);
        return answer;
    }

    private static Map<String, Object> ok(String message) {
        return map("error", false, "message", message);
    }

    private static Map<String, Object> refuse(String message) {
        return map("error", true, "message", message);
    }

    private static class Client {
        String id, email, password, name, gender, city, age, progress, authKey;
        String languages = "";
        int credit;
        Card card;
        Set<String> requested = new LinkedHashSet<>();
    }

    private static class Card {
        String customerId, shopperId, type, last4, expMonth, expYear;
    }

    private static class Seed {
        List<Item> cities;
        List<Item> languages;
        List<Tutor> tutors;
    }

    private static class Item {
        String id, name;
    }

    private static class Tutor {
        String id, email, name, about, callRate, profilePic, audioLink, staticAvail, timezone;
        boolean avail;
        Map<String, String> schedule;
        List<Double> ratings;
        List<String> reviews;
    }
}
