/*
 * Holds a ride-booking backend in memory: users, sessions, vehicles, cards, addresses, notices,
 * uploaded photos and orders, all seeded from one JSON object. Request handlers find the caller
 * with sessionUser, then call one method that either returns a Reply or throws a Ko carrying a
 * status code, a message and optional data. Orders gain cumulative status bits: dispatch offers
 * each order to the nearest available driver with a default vehicle of the type, deny and
 * expireOffers pass it on or mark it DENIED, and orderAction moves it through acceptance, pick-up,
 * trip, payment, cancellation and rating. Prices are recomputed from the vehicle type's rate,
 * promo codes, the return discount, the wait fee and settings.vat_percent, and changes are
 * announced through PusherServer.trigger. Mails are only written to the log, and a card payment
 * only checks that the client has a default card.
 */
package stubs.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.pusher.PusherServer;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import static stubs.backend.Json.arr;
import static stubs.backend.Json.copy;
import static stubs.backend.Json.list;
import static stubs.backend.Json.num;
import static stubs.backend.Json.obj;
import static stubs.backend.Json.objOf;
import static stubs.backend.Json.put;
import static stubs.backend.Json.str;

/**
 * The backend's in-memory state (accounts, sessions, drivers, orders, cards, addresses...) and
 * its rules. Every call is made while holding the store's lock (see BackendServer).
 */
public class Store {
    // Order status bits (cumulative)
    static final int CREATED = 0x1, ASSIGNED = 0x2, DENIED = 0x4, ACCEPTED = 0x8, TO_PICK = 0x10, AT_PICK = 0x20,
            ON_BOARD = 0x100, STARTED = 0x200, ENDED = 0x400, FINISHED = 0x800, CANCELLED = 0x1000, RATED = 0x10000;

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** Profile fields the screens read; each is sent, "" when empty. */
    static final String[] PROFILE_KEYS = {"first_name", "last_name", "mobile", "photo_url", "birth_date", "country",
            "address", "city", "postal_code", "phone", "company_name", "org_id", "manager_name", "manager_email",
            "manager_first_name", "manager_last_name", "manager_address"};
    static final String[] COMPANY_KEYS = {"company_name", "company_address", "city", "phone", "iban", "logo_url",
            "tva_intracom_number", "manager_first_name", "manager_last_name", "manager_address", "birth_date", "country"};

    /** An answer with status "ok". */
    public static final class Reply {
        final Object data;
        final String message;

        Reply(Object data, String message) {
            this.data = data;
            this.message = message;
        }
    }

    /** An answer with status "ko", its code, message and (optional) data. */
    public static final class Ko extends RuntimeException {
        final String code;
        final Object data;

        Ko(String code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    static final class User {
        long id;
        String type;
        String email;
        String password;
        boolean active = true;
        String activationCode = "";
        String fbAccountId = "";
        JSONObject profile;
        JSONObject company;
        long companyId;
        String status = "0";
        double lat = Double.NaN, lng = Double.NaN, lastLat = Double.NaN, lastLng = Double.NaN;
        List<JSONObject> vehicles = new ArrayList<>();
        JSONObject returnDiscount = new JSONObject();
        int[] stars = new int[6];
        int acceptCount, denyCount;
        List<JSONObject> addresses = new ArrayList<>();
        List<JSONObject> cards = new ArrayList<>();
        Set<String> deviceTokens = new LinkedHashSet<>();

        boolean isDriver() {
            return "2".equals(type) || "6".equals(type) || "7".equals(type);
        }
    }

    static final class Order {
        long id;
        long clientId;
        long driverId;
        long vehicleId;
        int status = CREATED;
        boolean chooseDriver;
        Set<Long> deniedBy = new HashSet<>();
        long assignedAt, acceptedAt, atPickAt;
        JSONObject data = new JSONObject();
        JSONArray trip = new JSONArray();

        boolean has(int bits) {
            return (status & bits) != 0;
        }

        boolean immediate() {
            return !"1".equals(str(data, "order_type"));
        }
    }

    private final JSONObject config;
    private final Map<String, String> pages = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final List<JSONObject> promoCodes;
    private final List<JSONObject> notices = new ArrayList<>();
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final Consumer<String> log;
    private final Random random = new Random();
    private long nextUserId = 1, nextOrderId = 1001, nextVehicleId = 1, nextCardId = 1, nextAddressId = 1, nextPhotoId = 1;

    Store(JSONObject seed, Consumer<String> log) {
        this.log = log;
        this.config = objOf(seed, "config");
        JSONObject seedPages = objOf(seed, "pages");
        for (String path : Json.keys(seedPages)) {
            pages.put(path, str(seedPages, path));
        }
        promoCodes = list(seed, "promo_codes");
        for (JSONObject u : list(seed, "users")) {
            nextUserId = Math.max(nextUserId, (long) num(u, "id", 0) + 1);
            for (JSONObject v : list(u, "vehicles")) {
                nextVehicleId = Math.max(nextVehicleId, (long) num(v, "id", 0) + 1);
            }
        }
        for (JSONObject u : list(seed, "users")) {
            addSeedUser(u);
        }
        long noticeId = 1;
        for (JSONObject n : list(seed, "notices")) {
            put(n, "id", String.valueOf(noticeId++));
            notices.add(n);
        }
    }

    private void addSeedUser(JSONObject s) {
        User u = newUser((long) num(s, "id", 0), str(s, "user_type"), str(s, "email"), str(s, "password"),
                objOf(s, "profile"));
        u.fbAccountId = str(s, "fb_account_id");
        u.companyId = (long) num(s, "company_id", 0);
        if ("4".equals(u.type) || "6".equals(u.type) || "2".equals(u.type)) {
            u.companyId = u.id;
        }
        JSONObject company = objOf(s, "company");
        for (String key : Json.keys(company)) {
            put(u.company, key, company.opt(key));
        }
        u.status = s.has("status") ? str(s, "status") : "0";
        u.lat = num(s, "lat", Double.NaN);
        u.lng = num(s, "lng", Double.NaN);
        u.returnDiscount = objOf(s, "return_discount");
        JSONObject ratingData = objOf(s, "rating_data");
        for (int i = 1; i <= 5; i++) {
            u.stars[i] = (int) num(ratingData, String.valueOf(i), 0);
        }
        for (JSONObject v : list(s, "vehicles")) {
            put(v, "id", str(v, "id").isEmpty() ? String.valueOf(nextVehicleId++) : str(v, "id"));
            put(v, "driver_id", String.valueOf(u.id));
            u.vehicles.add(v);
        }
        for (JSONObject a : list(s, "address_book")) {
            put(a, "id", String.valueOf(nextAddressId++));
            u.addresses.add(a);
        }
        for (JSONObject c : list(s, "cards")) {
            put(c, "id", String.valueOf(nextCardId++));
            put(c, "user_id", String.valueOf(u.id));
            u.cards.add(c);
        }
    }

    private User newUser(long id, String type, String email, String password, JSONObject profile) {
        User u = new User();
        u.id = id;
        u.type = type;
        u.email = email;
        u.password = password;
        u.profile = new JSONObject();
        for (String key : PROFILE_KEYS) {
            put(u.profile, key, str(profile, key));
        }
        put(u.profile, "docs", objOf(profile, "docs"));
        put(u.profile, "id", String.valueOf(id));
        put(u.profile, "user_type", type);
        put(u.profile, "email", email);
        u.company = new JSONObject();
        for (String key : COMPANY_KEYS) {
            put(u.company, key, "");
        }
        put(u.company, "docs", new JSONObject());
        users.put(id, u);
        return u;
    }

    // ------------------------------------------------------------------ public API for tests

    /** The config object served by GET /config (live: changes show in the next answer). */
    public synchronized JSONObject config() {
        return config;
    }

    /** Sets one top-level config switch, e.g. setConfig("enable_choose_driver", "1"). */
    public synchronized void setConfig(String key, Object value) {
        put(config, key, value);
    }

    /** Sets one value of config.settings, e.g. setSetting("timeout_order_wait_for_accept", "5"). */
    public synchronized void setSetting(String key, Object value) {
        put(settings(), key, value);
    }

    // ------------------------------------------------------------------ helpers

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    static String coord(double value) {
        return Double.isNaN(value) ? "" : String.format(Locale.US, "%.6f", value);
    }

    static Ko ko(String code, String message) {
        return new Ko(code, message, null);
    }

    private void log(String line) {
        log.accept(line);
    }

    JSONObject settings() {
        JSONObject s = config.optJSONObject("settings");
        if (s == null) {
            s = new JSONObject();
            put(config, "settings", s);
        }
        return s;
    }

    private double setting(String key, double def) {
        return num(settings(), key, def);
    }

    private boolean flag(String key) {
        String v = str(config, key);
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    private JSONObject currency() {
        return obj("symbol", str(settings(), "currency_symbol"), "code", str(settings(), "currency_code"),
                "name", str(settings(), "currency_name"));
    }

    /** Great-circle distance in meters. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    private String savePhoto(String base64, String prefix) {
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        boolean png = bytes.length > 4 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        String path = "photos/" + prefix + "_" + (nextPhotoId++) + (png ? ".png" : ".jpg");
        files.put(path, bytes);
        log("stored " + path + " (" + bytes.length + " bytes)");
        return path;
    }

    /** A served file (uploaded photo or page) by its relative path, or null. */
    synchronized byte[] file(String path) {
        if (files.containsKey(path)) {
            return files.get(path);
        }
        String page = pages.get(path);
        return page == null ? null : page.getBytes(StandardCharsets.UTF_8);
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    /** The user of a session, or ko 15. */
    User sessionUser(String sessionId) {
        Long id = sessionId == null ? null : sessions.get(sessionId);
        if (id == null || !users.containsKey(id)) {
            throw ko("15", "Your session has expired. Please log in again.");
        }
        return users.get(id);
    }

    private JSONObject vehicleType(String id) {
        for (JSONObject vt : list(config, "vehicle_types")) {
            if (str(vt, "id").equals(id)) {
                return vt;
            }
        }
        return null;
    }

    private JSONObject paymentType(String id) {
        for (JSONObject pt : list(config, "payment_types")) {
            if (str(pt, "id").equals(id)) {
                return pt;
            }
        }
        return null;
    }

    private String defaultPaymentTypeId() {
        List<JSONObject> types = list(config, "payment_types");
        for (JSONObject pt : types) {
            if ("1".equals(str(pt, "is_default"))) {
                return str(pt, "id");
            }
        }
        return types.isEmpty() ? "" : str(types.get(0), "id");
    }

    private JSONObject defaultVehicle(User u) {
        for (JSONObject v : u.vehicles) {
            if ("1".equals(str(v, "is_default"))) {
                return v;
            }
        }
        return null;
    }

    private JSONObject vehicleById(long id) {
        for (User u : users.values()) {
            for (JSONObject v : u.vehicles) {
                if (str(v, "id").equals(String.valueOf(id))) {
                    return v;
                }
            }
        }
        return null;
    }

    private JSONObject vehicleView(JSONObject v) {
        JSONObject view = copy(v);
        JSONObject vt = vehicleType(str(v, "vehicle_type_id"));
        put(view, "vehicle_type_name", str(vt, "name"));
        put(view, "vehicle_type_icon", str(vt, "select_icon_url"));
        return view;
    }

    /** The company a user belongs to (its own id for companies and self-employed drivers), 0 if none. */
    private long companyOf(User u) {
        return u == null ? 0 : u.companyId;
    }

    private List<User> driversOfCompany(long companyId) {
        List<User> result = new ArrayList<>();
        for (User u : users.values()) {
            if (u.isDriver() && companyId != 0 && u.companyId == companyId) {
                result.add(u);
            }
        }
        return result;
    }

    private int ratingCount(User d) {
        int count = 0;
        for (int i = 1; i <= 5; i++) {
            count += d.stars[i];
        }
        return count;
    }

    private int ratingPoint(User d) {
        int point = 0;
        for (int i = 1; i <= 5; i++) {
            point += i * d.stars[i];
        }
        return point;
    }

    private String averageRating(User d) {
        int count = ratingCount(d);
        return count == 0 ? "0" : String.format(Locale.US, "%.1f", (double) ratingPoint(d) / count);
    }

    private JSONObject userView(User u, String sessionId) {
        JSONObject view = obj("session_id", sessionId, "profile", copy(u.profile), "company", copy(u.company),
                "status", u.status, "address_book", arr(u.addresses));
        JSONObject vehicle = defaultVehicle(u);
        if (vehicle != null) {
            put(view, "vehicle", vehicleView(vehicle));
        }
        return view;
    }

    private String newSession(User u) {
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, u.id);
        return sessionId;
    }

    private String name(User u) {
        return (str(u.profile, "first_name") + " " + str(u.profile, "last_name")).trim();
    }

    // ------------------------------------------------------------------ config

    JSONObject configView() {
        JSONObject view = copy(config);
        put(view, "current_time", now());
        return view;
    }

    // ------------------------------------------------------------------ accounts

    Reply login(JSONObject body) {
        User u = byEmail(str(body, "email"));
        if (u == null || !u.password.equals(str(body, "password"))) {
            throw ko("11", "Wrong email or password.");
        }
        if (!u.active) {
            throw ko("12", "Your account is not activated yet. Enter the code sent to " + u.email + ".");
        }
        log("login " + u.email + " (user " + u.id + ", type " + u.type + ")");
        return new Reply(userView(u, newSession(u)), "Welcome " + name(u) + ".");
    }

    Reply loginByToken(JSONObject body) {
        String accountId = str(body, "fb_account_id");
        if (accountId.isEmpty()) {
            throw ko("11", "The phone account is missing.");
        }
        User found = null;
        for (User u : users.values()) {
            if (accountId.equals(u.fbAccountId)) {
                found = u;
            }
        }
        if (found == null) {
            found = newUser(nextUserId++, "1", "", Long.toHexString(random.nextLong()), obj("mobile", accountId));
            found.fbAccountId = accountId;
            log("new client " + found.id + " for phone account " + accountId);
        }
        return new Reply(userView(found, newSession(found)), "Welcome.");
    }

    JSONObject logout(String sessionId) {
        sessions.remove(sessionId);
        return new JSONObject();
    }

    JSONObject registerPush(User u, JSONObject body) {
        u.deviceTokens.add(str(body, "device_token"));
        return obj("device_token", str(body, "device_token"));
    }

    JSONObject unregisterPush(String token) {
        for (User u : users.values()) {
            if (u.deviceTokens.remove(token)) {
                log("device token " + token + " unregistered for user " + u.id);
            }
        }
        return new JSONObject();
    }

    Reply registerClient(JSONObject body) {
        String email = str(body, "email").trim();
        if (email.isEmpty() || str(body, "password").isEmpty()) {
            throw ko("98", "An email and a password are required.");
        }
        if (byEmail(email) != null) {
            throw ko("99", "This email is already used by another account.");
        }
        User u = newUser(nextUserId++, "1", email, str(body, "password"), body);
        if (!str(body, "binary_photo").isEmpty()) {
            put(u.profile, "photo_url", savePhoto(str(body, "binary_photo"), "user" + u.id));
        }
        if (!str(body, "binary_id_card_recto").isEmpty()) {
            String path = savePhoto(str(body, "binary_id_card_recto"), "idcard" + u.id);
            put(objOf(u.profile, "docs"), "61", obj("file_url", path, "date", LocalDate.now().format(DATE)));
        }
        String message;
        if (flag("client_register_activation_enabled")) {
            u.active = false;
            u.activationCode = String.format("%04d", random.nextInt(10000));
            log("MAIL to " + email + ": your activation code is " + u.activationCode);
            message = "Your account has been created. Enter the activation code sent to " + email + ".";
        } else {
            message = "Your account has been created. You can log in now.";
        }
        log("registered client " + u.id + " " + email);
        return new Reply(obj("id", String.valueOf(u.id), "email", email), message);
    }

    Reply activate(JSONObject body) {
        User u = byEmail(str(body, "email"));
        if (u == null) {
            throw ko("3", "No account uses this email.");
        }
        if (u.active) {
            return new Reply(new JSONObject(), "Your account is already activated.");
        }
        if (!u.activationCode.equals(str(body, "activation_code").trim())) {
            throw ko("", "The activation code is wrong.");
        }
        u.active = true;
        u.activationCode = "";
        log("activated " + u.email);
        return new Reply(new JSONObject(), "Your account is activated. You can log in now.");
    }

    Reply resetPassword(String email) {
        User u = byEmail(email == null ? "" : email);
        if (u == null) {
            throw ko("3", "No account uses this email.");
        }
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(chars.charAt(random.nextInt(chars.length())));
        }
        u.password = password.toString();
        log("MAIL to " + u.email + ": your new password is " + u.password);
        return new Reply(new JSONObject(), "A new password has been sent to " + u.email + ".");
    }

    Reply changePassword(User u, JSONObject body) {
        if (!u.password.equals(str(body, "current_password"))) {
            throw ko("11", "The current password is wrong.");
        }
        if (str(body, "new_password").isEmpty()) {
            throw ko("98", "The new password is empty.");
        }
        u.password = str(body, "new_password");
        log("password changed for " + u.email);
        return new Reply(new JSONObject(), "Your password has been changed. Please log in again.");
    }

    Reply updateProfile(User u, JSONObject body) {
        for (String key : new String[]{"first_name", "last_name", "mobile", "birth_date", "country", "address",
                "city", "postal_code", "phone"}) {
            if (body.has(key)) {
                put(u.profile, key, str(body, key));
            }
        }
        for (String key : new String[]{"company_name", "company_address", "city"}) {
            if (body.has(key) && u.isDriver()) {
                put(u.company, key, str(body, key));
            }
        }
        if (!str(body, "binary_photo").isEmpty()) {
            put(u.profile, "photo_url", savePhoto(str(body, "binary_photo"), "user" + u.id));
        }
        if (!str(body, "binary_id_card_recto").isEmpty()) {
            String path = savePhoto(str(body, "binary_id_card_recto"), "idcard" + u.id);
            put(objOf(u.profile, "docs"), "61", obj("file_url", path, "date", LocalDate.now().format(DATE)));
            put(u.profile, "docs", objOf(u.profile, "docs"));
        }
        log("profile updated for user " + u.id);
        return new Reply(obj("profile", copy(u.profile), "company", copy(u.company)), "Your profile has been updated.");
    }

    // ------------------------------------------------------------------ drivers, vehicles, locations

    JSONArray vehicles(User u) {
        List<JSONObject> result = new ArrayList<>();
        List<User> owners = new ArrayList<>();
        if ("4".equals(u.type)) {
            owners.addAll(driversOfCompany(u.id));
        } else {
            owners.add(u);
        }
        for (User owner : owners) {
            for (JSONObject v : owner.vehicles) {
                result.add(vehicleView(v));
            }
        }
        return arr(result);
    }

    /** PUT /auth/vehicle/{id}: the sent fields replace the driver's own vehicle's; a new default unsets the others. */
    Reply updateVehicle(User u, String id, JSONObject body) {
        JSONObject vehicle = null;
        for (JSONObject v : u.vehicles) {
            if (str(v, "id").equals(id)) {
                vehicle = v;
            }
        }
        if (vehicle == null) {
            throw ko("3", "This vehicle does not exist.");
        }
        for (String key : Json.keys(body)) {
            if (!"id".equals(key) && !"driver_id".equals(key) && !"app_key".equals(key) && !"lang".equals(key)) {
                put(vehicle, key, body.opt(key));
            }
        }
        for (JSONObject v : u.vehicles) {
            if (v != vehicle && "1".equals(str(vehicle, "is_default"))) {
                put(v, "is_default", "0");
            }
        }
        log("vehicle " + id + " of driver " + u.id + " updated");
        return new Reply(vehicleView(vehicle), "Your vehicle has been updated.");
    }

    JSONObject driverStatus(User u) {
        return obj("status", u.status);
    }

    JSONObject setDriverStatus(User u, JSONObject body) {
        if ("2".equals(str(body, "status"))) {
            u.status = "2";
        } else {
            u.status = "0";
            refreshBusy(u);
        }
        log("driver " + u.id + " status " + u.status);
        return obj("status", u.status);
    }

    JSONObject updateLocation(User u, JSONObject body) {
        double lat = num(body, "lat", Double.NaN);
        double lng = num(body, "lng", Double.NaN);
        if (!Double.isNaN(lat) && !Double.isNaN(lng)) {
            u.lastLat = u.lat;
            u.lastLng = u.lng;
            u.lat = lat;
            u.lng = lng;
            for (Order o : orders.values()) {
                if (o.driverId == u.id && o.has(STARTED) && !o.has(ENDED | CANCELLED)) {
                    o.trip.put(obj("lat", coord(lat), "lng", coord(lng)));
                }
            }
            JSONObject vehicle = defaultVehicle(u);
            if (vehicle != null) {
                PusherServer.trigger("location_channel", "drivers_changed_location_has_vehicle_type_id"
                        + str(vehicle, "vehicle_type_id"), obj("location", obj("lat", coord(lat), "lng", coord(lng))));
            }
        }
        return new JSONObject();
    }

    private boolean hasPendingOffer(User d) {
        for (Order o : orders.values()) {
            if (o.driverId == d.id && offered(o)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drivers that can take a ride from the point: online and free for an immediate ride (within
     * settings.pick_up_radius km), online for a reservation; with a default vehicle of the type
     * (any type when vehicleTypeId is empty or "null"), nearest first.
     */
    private List<User> availableDrivers(double lat, double lng, String vehicleTypeId, boolean immediate, Set<Long> exclude) {
        double radius = setting("pick_up_radius", 5) * 1000;
        List<User> result = new ArrayList<>();
        for (User d : users.values()) {
            JSONObject vehicle = defaultVehicle(d);
            if (!d.isDriver() || vehicle == null || exclude.contains(d.id) || Double.isNaN(d.lat) || hasPendingOffer(d)) {
                continue;
            }
            if (!vehicleTypeId.isEmpty() && !"null".equals(vehicleTypeId) && !vehicleTypeId.equals(str(vehicle, "vehicle_type_id"))) {
                continue;
            }
            if (immediate ? !"0".equals(d.status) || meters(lat, lng, d.lat, d.lng) > radius : "2".equals(d.status)) {
                continue;
            }
            result.add(d);
        }
        result.sort((a, b) -> Double.compare(meters(lat, lng, a.lat, a.lng), meters(lat, lng, b.lat, b.lng)));
        return result;
    }

    private JSONObject driverLocation(User d) {
        JSONObject vehicle = defaultVehicle(d);
        return obj("driver_id", String.valueOf(d.id), "vehicle_id", str(vehicle, "id"),
                "vehicle_type_id", str(vehicle, "vehicle_type_id"), "current_lat", coord(d.lat), "current_lng", coord(d.lng),
                "last_lat", coord(Double.isNaN(d.lastLat) ? d.lat : d.lastLat),
                "last_lng", coord(Double.isNaN(d.lastLng) ? d.lng : d.lastLng));
    }

    JSONObject driversAround(Map<String, String> q) {
        JSONObject result = new JSONObject();
        for (User d : availableDrivers(num(q.get("lat"), 0), num(q.get("lng"), 0), q.getOrDefault("vehicle_type_id", ""), true, new HashSet<>())) {
            JSONObject location = driverLocation(d);
            put(result, str(location, "vehicle_id"), location);
        }
        return result;
    }

    JSONObject closestDriver(Map<String, String> q) {
        double lat = num(q.get("lat"), 0), lng = num(q.get("lng"), 0);
        List<User> drivers = availableDrivers(lat, lng, q.getOrDefault("vehicle_type_id", ""), true, new HashSet<>());
        if (drivers.isEmpty()) {
            return new JSONObject();
        }
        JSONObject location = driverLocation(drivers.get(0));
        put(location, "distance", String.valueOf(Math.round(meters(lat, lng, drivers.get(0).lat, drivers.get(0).lng))));
        return location;
    }

    private JSONObject driverInfo(User d) {
        return obj("id", String.valueOf(d.id), "first_name", str(d.profile, "first_name"), "last_name", str(d.profile, "last_name"),
                "mobile", str(d.profile, "mobile"), "email", d.email, "photo_url", str(d.profile, "photo_url"),
                "rating", averageRating(d), "current_lat", coord(d.lat), "current_lng", coord(d.lng),
                "return_discount", copy(d.returnDiscount));
    }

    private JSONObject vehicleSummary(JSONObject v) {
        return obj("id", str(v, "id"), "brand_name", str(v, "brand_name"), "model_name", str(v, "model_name"),
                "plate_number", str(v, "plate_number"), "front_image_url", str(v, "front_image_url"),
                "vehicle_type_id", str(v, "vehicle_type_id"));
    }

    /** Candidate drivers grouped by vehicle type id: {"1":[{info, vehicle}], "2":[]...}. */
    private JSONObject candidates(double lat, double lng, boolean immediate, Set<Long> exclude) {
        JSONObject result = new JSONObject();
        for (JSONObject vt : list(config, "vehicle_types")) {
            put(result, str(vt, "id"), new JSONArray());
        }
        for (User d : availableDrivers(lat, lng, "", immediate, exclude)) {
            JSONObject vehicle = defaultVehicle(d);
            JSONArray group = result.optJSONArray(str(vehicle, "vehicle_type_id"));
            if (group == null) {
                group = new JSONArray();
                put(result, str(vehicle, "vehicle_type_id"), group);
            }
            group.put(obj("info", driverInfo(d), "vehicle", vehicleSummary(vehicle)));
        }
        return result;
    }

    JSONObject orderDrivers(Map<String, String> q) {
        return obj("candidate_drivers", candidates(num(q.get("from_lat"), 0), num(q.get("from_lng"), 0),
                !"1".equals(q.get("order_type")), new HashSet<>()));
    }

    // ------------------------------------------------------------------ prices

    private JSONObject validPromo(String code) {
        String today = LocalDate.now().format(DATE);
        for (JSONObject p : promoCodes) {
            if (str(p, "code").equalsIgnoreCase(code.trim()) && str(p, "begin_date").compareTo(today) <= 0
                    && str(p, "end_date").compareTo(today) >= 0) {
                return p;
            }
        }
        return null;
    }

    /**
     * Price of a ride: base + km * per_km + min * per_min (at least min_price), plus an extra
     * (the wait fee), less the return trip's discount (a percentage) and the promo code (a value "10%" is a
     * percentage, "5" an amount), plus VAT.
     */
    private JSONObject price(JSONObject vt, double distanceMeters, double durationMin, String promoCode, double extra,
            double returnDiscount) {
        JSONObject rate = objOf(vt, "rate");
        double ride = num(rate, "base", 0) + distanceMeters / 1000 * num(rate, "per_km", 0) + durationMin * num(rate, "per_min", 0);
        ride = Math.max(ride, num(rate, "min_price", 0));
        double subtotal = ride + extra;
        double discount = subtotal * returnDiscount / 100;
        JSONObject promo = validPromo(promoCode == null ? "" : promoCode);
        if (promo != null) {
            String value = str(promo, "value").trim();
            discount += value.endsWith("%")
                    ? subtotal * num(value.substring(0, value.length() - 1), 0) / 100
                    : Math.min(subtotal - discount, num(value, 0));
        }
        subtotal -= discount;
        double tax = subtotal * setting("vat_percent", 0) / 100;
        subtotal = Math.round(subtotal * 100) / 100.0;
        tax = Math.round(tax * 100) / 100.0;
        return obj("subtotal", money(subtotal), "tax_amount", money(tax), "total", money(subtotal + tax),
                "discount", money(discount), "wait_fee", money(extra), "currency", currency());
    }

    /** Distance (m) and duration (min) as sent, or estimated from the coordinates (30 km/h). */
    private double[] route(String distance, String duration, double fromLat, double fromLng, double toLat, double toLng) {
        double meters = num(distance, 0);
        double minutes = num(duration, 0);
        if (meters <= 0) {
            meters = meters(fromLat, fromLng, toLat, toLng);
        }
        if (minutes <= 0) {
            minutes = Math.ceil(meters / 1000 / 30 * 60);
        }
        return new double[]{Math.round(meters), Math.round(minutes)};
    }

    JSONObject orderPrice(Map<String, String> q) {
        JSONObject vt = requireVehicleType(q.getOrDefault("vehicle_type_id", ""));
        double[] r = route(q.get("distance"), q.get("duration"), num(q.get("from_lat"), 0), num(q.get("from_lng"), 0),
                num(q.get("to_lat"), 0), num(q.get("to_lng"), 0));
        return obj("price", price(vt, r[0], r[1], q.getOrDefault("promo_code", ""), 0,
                returnDiscount(q.getOrDefault("going_order_id", ""), null)));
    }

    /**
     * The return discount (%) of the going order's driver when goingOrderId names a finished order of
     * the client (of any client for a price asked without a session), else 0.
     */
    private double returnDiscount(String goingOrderId, User client) {
        Order going = orders.get((long) num(goingOrderId, 0));
        if (going == null || !going.has(FINISHED) || (client != null && going.clientId != client.id)) {
            return 0;
        }
        return num(users.get(going.driverId).returnDiscount, "order_1", 0);
    }

    private JSONObject requireVehicleType(String id) {
        if (id.isEmpty() || "null".equals(id)) {
            List<JSONObject> types = list(config, "vehicle_types");
            if (!types.isEmpty()) {
                return types.get(0);
            }
        }
        JSONObject vt = vehicleType(id);
        if (vt == null) {
            throw ko("3", "Unknown vehicle type.");
        }
        return vt;
    }

    // ------------------------------------------------------------------ orders: creation and dispatch

    private boolean offered(Order o) {
        return o.has(ASSIGNED) && !o.has(ACCEPTED | DENIED | CANCELLED);
    }

    private long acceptTimeout() {
        return (long) setting("timeout_order_wait_for_accept", 60);
    }

    private int acceptRemainSecond(Order o) {
        if (!offered(o)) {
            return 0;
        }
        long remain = acceptTimeout() - (System.currentTimeMillis() - o.assignedAt) / 1000;
        return (int) Math.max(0, remain);
    }

    private void checkCard(User client, String paymentTypeId) {
        if ("credit_card".equals(str(paymentType(paymentTypeId), "code")) && defaultCard(client) == null) {
            throw ko("28", "Your card cannot be charged. Please add a valid card.");
        }
    }

    private boolean isAirportOrStation(String locationId) {
        JSONObject locations = objOf(config, "locations");
        for (String type : new String[]{"1", "2"}) {
            for (JSONObject l : list(locations, type)) {
                if (!locationId.isEmpty() && str(l, "id").equals(locationId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Order newOrder(User client, JSONObject body) {
        JSONObject vt = requireVehicleType(str(body, "vehicle_type_id"));
        String paymentTypeId = str(body, "payment_type_id").isEmpty() ? defaultPaymentTypeId() : str(body, "payment_type_id");
        checkCard(client, paymentTypeId);
        Order o = new Order();
        o.id = nextOrderId++;
        o.clientId = client.id;
        JSONObject d = o.data;
        String orderType = "1".equals(str(body, "order_type")) ? "1" : "0";
        JSONObject from = objOf(body, "from_loc");
        JSONObject to = objOf(body, "to_loc");
        double[] r = route(str(body, "distance"), str(body, "duration"), num(from, "lat", 0), num(from, "lng", 0),
                num(to, "lat", 0), num(to, "lng", 0));
        String created = now();
        put(d, "order_number", String.format("VTC%06d", o.id));
        put(d, "order_type", orderType);
        put(d, "order_sub_type", "1".equals(orderType) && isAirportOrStation(str(from, "id")) ? "1" : "0");
        put(d, "trip_type", "1".equals(str(body, "trip_type")) ? "1" : "0");
        put(d, "pick_time", "1".equals(orderType) && !str(body, "pick_time").isEmpty() ? str(body, "pick_time") : created);
        put(d, "arrive_time_chosen", body.optBoolean("arrive_time_chosen", false));
        put(d, "from_loc", from);
        put(d, "to_loc", to);
        put(d, "return_loc", objOf(body, "return_loc"));
        put(d, "return_after_min", str(body, "return_after_min"));
        put(d, "distance", String.valueOf((long) r[0]));
        put(d, "duration", String.valueOf((long) r[1]));
        put(d, "passengers", str(body, "passengers").isEmpty() ? "1" : str(body, "passengers"));
        put(d, "luggages", str(body, "luggages").isEmpty() ? "0" : str(body, "luggages"));
        put(d, "payment_type_id", paymentTypeId);
        put(d, "payment_status", "0");
        put(d, "vehicle_type_id", str(vt, "id"));
        JSONObject passenger = objOf(body, "passenger");
        if (str(passenger, "first_name").isEmpty() && str(passenger, "last_name").isEmpty()) {
            passenger = obj("first_name", str(client.profile, "first_name"), "last_name", str(client.profile, "last_name"),
                    "phone", str(client.profile, "mobile"));
        }
        put(d, "passenger", obj("first_name", str(passenger, "first_name"), "last_name", str(passenger, "last_name"),
                "phone", str(passenger, "phone")));
        JSONObject extra = objOf(body, "extra");
        put(d, "extra", obj("note", str(extra, "note"), "flight_train_no", str(extra, "flight_train_no"),
                "meeting_place", str(extra, "meeting_place")));
        JSONObject promo = validPromo(str(body, "promo_code"));
        put(d, "promo_code", promo == null ? "" : str(promo, "code"));
        put(d, "going_order_id", str(body, "going_order_id"));
        put(d, "create_time", created);
        for (String key : new String[]{"accept_time", "at_pick_time", "onboard_time", "start_time", "end_time",
                "cancel_time", "payment_time", "cancel_type", "rating", "company_id"}) {
            put(d, key, "");
        }
        put(d, "wait_min", "0");
        reprice(o, 0);
        orders.put(o.id, o);
        log("order " + o.id + " created by user " + client.id + " (" + (o.immediate() ? "immediate" : "reservation")
                + ", vehicle type " + str(vt, "id") + ", " + str(objOf(d, "price"), "total") + ")");
        return o;
    }

    private void reprice(Order o, double extra) {
        JSONObject vt = requireVehicleType(str(o.data, "vehicle_type_id"));
        put(o.data, "price", price(vt, num(o.data, "distance", 0), num(o.data, "duration", 0), str(o.data, "promo_code"), extra,
                returnDiscount(str(o.data, "going_order_id"), users.get(o.clientId))));
    }

    private void offer(Order o, User driver) {
        JSONObject vehicle = defaultVehicle(driver);
        o.driverId = driver.id;
        o.vehicleId = (long) num(vehicle, "id", 0);
        put(o.data, "vehicle_type_id", str(vehicle, "vehicle_type_id"));
        reprice(o, 0);
        put(o.data, "company_id", driver.companyId == 0 ? "" : String.valueOf(driver.companyId));
        o.status = (o.status & ~DENIED) | ASSIGNED;
        o.assignedAt = System.currentTimeMillis();
        log("order " + o.id + " offered to driver " + driver.id + " (" + driver.email + ")");
        PusherServer.trigger("order_channel", "order_assigned_to_user_id_" + driver.id, obj("order_id", String.valueOf(o.id)));
    }

    /** Offers the order to the nearest suitable driver, or marks it DENIED when none is left. */
    private void dispatch(Order o) {
        JSONObject from = objOf(o.data, "from_loc");
        List<User> drivers = availableDrivers(num(from, "lat", 0), num(from, "lng", 0), str(o.data, "vehicle_type_id"),
                o.immediate(), o.deniedBy);
        if (drivers.isEmpty()) {
            o.driverId = 0;
            o.vehicleId = 0;
            o.status |= DENIED;
            log("order " + o.id + ": no driver available");
        } else {
            offer(o, drivers.get(0));
        }
    }

    private void deny(Order o, User driver) {
        driver.denyCount++;
        o.deniedBy.add(driver.id);
        o.driverId = 0;
        o.vehicleId = 0;
        log("order " + o.id + " denied by driver " + driver.id);
        if (o.chooseDriver) {
            o.status |= DENIED;
        } else {
            dispatch(o);
        }
    }

    /** Offers not answered within settings.timeout_order_wait_for_accept seconds count as denied. */
    void expireOffers() {
        for (Order o : orders.values()) {
            if (offered(o) && acceptRemainSecond(o) <= 0 && users.containsKey(o.driverId)) {
                log("order " + o.id + ": offer to driver " + o.driverId + " timed out");
                deny(o, users.get(o.driverId));
                changed(o);
            }
        }
    }

    Reply createOrder(User client, JSONObject body) {
        Order o = newOrder(client, body);
        dispatch(o);
        return orderReply(o);
    }

    Reply assignOrder(User client, JSONObject body) {
        User driver = users.get((long) num(body, "driver_id", 0));
        if (driver == null || !driver.isDriver() || defaultVehicle(driver) == null || "2".equals(driver.status)
                || hasPendingOffer(driver)) {
            throw ko("4", "This driver is not available any more. Please choose another one.");
        }
        Order o;
        if (str(body, "id").isEmpty()) {
            o = newOrder(client, body);
        } else {
            o = orders.get((long) num(body, "id", 0));
            if (o == null || o.clientId != client.id) {
                throw ko("3", "This order does not exist.");
            }
            if (o.has(ACCEPTED | CANCELLED) || offered(o)) {
                throw ko("6", "This order cannot be assigned now.");
            }
            checkCard(client, str(o.data, "payment_type_id"));
        }
        o.chooseDriver = true;
        if (o.immediate() && !"0".equals(driver.status)) {
            throw ko("4", "This driver is not available any more. Please choose another one.");
        }
        offer(o, driver);
        return orderReply(o);
    }

    // ------------------------------------------------------------------ orders: views and reads

    static String statusName(int s) {
        if ((s & CANCELLED) != 0) return "Cancelled";
        if ((s & FINISHED) != 0) return "Finished";
        if ((s & ENDED) != 0) return "Arrived at destination";
        if ((s & STARTED) != 0) return "Trip started";
        if ((s & ON_BOARD) != 0) return "Passenger on board";
        if ((s & AT_PICK) != 0) return "Driver at the pick-up place";
        if ((s & TO_PICK) != 0) return "Driver on the way";
        if ((s & ACCEPTED) != 0) return "Confirmed";
        if ((s & DENIED) != 0) return "No driver accepted";
        if ((s & ASSIGNED) != 0) return "Waiting for the driver's answer";
        return "Created";
    }

    JSONObject orderView(Order o) {
        JSONObject v = copy(o.data);
        User client = users.get(o.clientId);
        User driver = users.get(o.driverId);
        JSONObject vt = vehicleType(str(o.data, "vehicle_type_id"));
        put(v, "id", o.id);
        put(v, "status", o.status);
        put(v, "status_name", statusName(o.status));
        put(v, "vehicle_type", obj("id", str(vt, "id"), "name", str(vt, "name")));
        put(v, "fee", obj("wait", str(objOf(vt, "rate"), "wait_per_min"), "cancel", str(objOf(vt, "rate"), "cancel_fee"),
                "currency", currency()));
        put(v, "client", obj("id", String.valueOf(o.clientId), "first_name", str(client.profile, "first_name"),
                "last_name", str(client.profile, "last_name"), "mobile", str(client.profile, "mobile"),
                "email", client.email, "photo_url", str(client.profile, "photo_url")));
        put(v, "photo_url", str(client.profile, "photo_url"));
        JSONObject passenger = objOf(v, "passenger");
        put(passenger, "name", (str(passenger, "first_name") + " " + str(passenger, "last_name")).trim());
        put(v, "driver_id", o.driverId == 0 ? "" : String.valueOf(o.driverId));
        if (driver != null) {
            JSONObject vehicle = vehicleById(o.vehicleId);
            User company = users.get(driver.companyId);
            put(v, "driver", obj("info", driverInfo(driver), "vehicle", vehicleSummary(vehicle),
                    "company", obj("name", company == null ? "" : str(company.company, "company_name"),
                            "address", company == null ? "" : str(company.company, "company_address"))));
        } else {
            put(v, "driver", new JSONObject());
        }
        if (o.has(DENIED) && !o.has(ACCEPTED | CANCELLED)) {
            JSONObject from = objOf(o.data, "from_loc");
            put(v, "candidate_drivers", candidates(num(from, "lat", 0), num(from, "lng", 0), o.immediate(), o.deniedBy));
        }
        put(v, "accept_remain_second", acceptRemainSecond(o));
        put(v, "is_paid", str(o.data, "payment_status"));
        put(v, "settings", copy(settings()));
        JSONArray locations = new JSONArray();
        for (int i = 0; i < o.trip.length(); i++) {
            locations.put(copy(o.trip.optJSONObject(i)));
        }
        put(v, "trip", obj("locations", locations));
        return v;
    }

    private Reply orderReply(Order o) {
        return new Reply(orderView(o), statusName(o.status));
    }

    private Order findOrder(String id) {
        Order o = orders.get((long) num(id, -1));
        if (o == null) {
            throw ko("3", "This order does not exist.");
        }
        return o;
    }

    private boolean canSee(User u, Order o) {
        User driver = users.get(o.driverId);
        return u.id == o.clientId || u.id == o.driverId || o.deniedBy.contains(u.id)
                || (driver != null && ("4".equals(u.type) || "6".equals(u.type)) && driver.companyId == u.id);
    }

    Reply order(User u, String id) {
        Order o = findOrder(id);
        if (!canSee(u, o)) {
            throw ko("4", "This order is not yours.");
        }
        return orderReply(o);
    }

    private Order inProgress(User driver) {
        for (Order o : orders.values()) {
            if (o.driverId == driver.id && o.has(ACCEPTED) && !o.has(FINISHED | CANCELLED) && (o.immediate() || o.has(TO_PICK))) {
                return o;
            }
        }
        return null;
    }

    /** A driver is busy ("1") while it has an order in progress, free ("0") otherwise; offline stays offline. */
    private void refreshBusy(User driver) {
        if (driver != null && !"2".equals(driver.status)) {
            driver.status = inProgress(driver) != null ? "1" : "0";
        }
    }

    private List<Order> clientOrders(User u) {
        List<Order> result = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.clientId == u.id) {
                result.add(o);
            }
        }
        return result;
    }

    private List<Order> companyOrders(long companyId) {
        List<Order> result = new ArrayList<>();
        for (Order o : orders.values()) {
            User driver = users.get(o.driverId);
            if (driver != null && companyId != 0 && driver.companyId == companyId && o.has(ACCEPTED)) {
                result.add(o);
            }
        }
        return result;
    }

    private List<Order> driverOrders(User u) {
        List<Order> result = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.driverId == u.id && o.has(ACCEPTED)) {
                result.add(o);
            }
        }
        return result;
    }

    /** The orders a user sees as its own: a driver's rides, a company's rides, a client's orders. */
    private List<Order> ownOrders(User u) {
        if (u.isDriver()) {
            return driverOrders(u);
        }
        if ("4".equals(u.type)) {
            return companyOrders(u.id);
        }
        return clientOrders(u);
    }

    private JSONArray views(List<Order> list) {
        JSONArray a = new JSONArray();
        for (Order o : list) {
            a.put(orderView(o));
        }
        return a;
    }

    private boolean current(Order o) {
        return o.has(ACCEPTED) && !o.has(FINISHED | CANCELLED);
    }

    Object currentOrders(User u) {
        if (u.isDriver()) {
            Order o = inProgress(u);
            return o == null ? new JSONObject() : orderView(o);
        }
        List<Order> result = new ArrayList<>();
        for (Order o : ownOrders(u)) {
            if (current(o)) {
                result.add(o);
            }
        }
        return views(result);
    }

    JSONArray waitingOrders(User u) {
        List<Order> result = new ArrayList<>();
        for (Order o : orders.values()) {
            boolean mine = u.isDriver() ? o.driverId == u.id && offered(o)
                    : o.clientId == u.id && !o.has(ACCEPTED | CANCELLED);
            if (mine) {
                result.add(o);
            }
        }
        return views(result);
    }

    JSONArray reservedOrders(User u, boolean myOwn) {
        List<Order> scope = myOwn ? ownOrders(u) : companyOrders(companyOf(u));
        List<Order> result = new ArrayList<>();
        for (Order o : scope) {
            if (!o.immediate() && o.has(ACCEPTED) && !o.has(TO_PICK | FINISHED | CANCELLED)) {
                result.add(o);
            }
        }
        return views(result);
    }

    JSONObject myAssigned(User u) {
        for (Order o : orders.values()) {
            if (o.driverId == u.id && offered(o)) {
                return orderView(o);
            }
        }
        return new JSONObject();
    }

    JSONObject history(User u, boolean myOwn) {
        List<Order> scope = myOwn ? ownOrders(u) : companyOrders(companyOf(u));
        List<Order> completed = new ArrayList<>();
        List<Order> uncompleted = new ArrayList<>();
        for (Order o : scope) {
            if (o.has(CANCELLED)) {
                uncompleted.add(o);
            } else if (o.has(FINISHED)) {
                completed.add(o);
            }
        }
        return obj("completed", views(completed), "uncompleted", views(uncompleted));
    }

    // ------------------------------------------------------------------ orders: actions

    private long minutesSince(long millis) {
        return millis == 0 ? 0 : (System.currentTimeMillis() - millis) / 60000;
    }

    /** ko 5 (with the order) when the step was already done, ko 6 when it cannot be done now. */
    private void step(Order o, int required, int done) {
        if (o.has(CANCELLED)) {
            throw new Ko("6", "This order has been cancelled.", orderView(o));
        }
        if (o.has(done)) {
            throw new Ko("5", "This has already been done.", orderView(o));
        }
        if (!o.has(required)) {
            throw ko("6", "This action is not possible now (" + statusName(o.status) + ").");
        }
    }

    private void requireDriver(User u, Order o) {
        if (o.driverId != u.id) {
            throw ko("4", "This order is not assigned to you.");
        }
    }

    private double waitFee(Order o) {
        String type = str(o.data, "order_type");
        String freeKey = "0".equals(type) ? "order_0_free_wait_min"
                : "1".equals(str(o.data, "order_sub_type")) ? "order_1_depart_airport_station_wait_max" : "order_1_free_wait_min";
        double charged = Math.max(0, num(o.data, "wait_min", 0) - setting(freeKey, 0));
        charged = Math.min(charged, setting("order_" + ("0".equals(type) ? "0" : "1") + "_charged_wait_min", 0));
        return charged * num(objOf(vehicleType(str(o.data, "vehicle_type_id")), "rate"), "wait_per_min", 0);
    }

    private void onBoard(Order o, JSONObject body) {
        long waited = Math.max((long) num(body, "wait_min", 0), minutesSince(o.atPickAt));
        put(o.data, "onboard_time", now());
        put(o.data, "wait_min", String.valueOf(waited));
        o.status |= ON_BOARD;
    }

    Reply orderAction(User u, String id, String action, JSONObject body) {
        Order o = findOrder(id);
        User driver = users.get(o.driverId);
        switch (action) {
            case "accept":
                if (o.driverId == u.id && o.has(ACCEPTED) && !o.has(CANCELLED)) {
                    throw new Ko("5", "You have already accepted this order.", orderView(o));
                }
                if (o.driverId != u.id || !offered(o)) {
                    throw ko("6", "This order is no longer offered to you.");
                }
                o.status |= ACCEPTED;
                o.acceptedAt = System.currentTimeMillis();
                put(o.data, "accept_time", now());
                u.acceptCount++;
                refreshBusy(u);
                break;
            case "deny":
                if (o.driverId != u.id || !offered(o)) {
                    throw ko("6", "This order is no longer offered to you.");
                }
                deny(o, u);
                break;
            case "topick":
                requireDriver(u, o);
                step(o, ACCEPTED, TO_PICK);
                o.status |= TO_PICK;
                refreshBusy(u);
                break;
            case "atpick":
                requireDriver(u, o);
                step(o, TO_PICK, AT_PICK);
                o.status |= AT_PICK;
                o.atPickAt = System.currentTimeMillis();
                put(o.data, "at_pick_time", now());
                break;
            case "onboard":
                requireDriver(u, o);
                step(o, AT_PICK, ON_BOARD);
                onBoard(o, body);
                break;
            case "start":
                requireDriver(u, o);
                step(o, AT_PICK | ON_BOARD, STARTED);
                if (!o.has(ON_BOARD)) {
                    onBoard(o, body);
                }
                o.status |= STARTED;
                put(o.data, "start_time", now());
                if (!Double.isNaN(u.lat)) {
                    o.trip.put(obj("lat", coord(u.lat), "lng", coord(u.lng)));
                }
                break;
            case "end":
                requireDriver(u, o);
                step(o, STARTED, ENDED);
                o.status |= ENDED;
                put(o.data, "end_time", now());
                reprice(o, waitFee(o));
                break;
            case "pay":
                requireDriver(u, o);
                step(o, ENDED, FINISHED);
                String paymentTypeId = str(body, "payment_type_id").isEmpty() ? str(o.data, "payment_type_id") : str(body, "payment_type_id");
                if (paymentType(paymentTypeId) == null) {
                    throw ko("3", "Unknown payment type.");
                }
                if ("credit_card".equals(str(paymentType(paymentTypeId), "code")) && defaultCard(users.get(o.clientId)) == null) {
                    throw ko("39", "The card payment failed: the client has no valid card.");
                }
                put(o.data, "payment_type_id", paymentTypeId);
                put(o.data, "payment_status", "1");
                put(o.data, "payment_time", now());
                o.status |= FINISHED;
                refreshBusy(u);
                break;
            case "cancel":
                cancel(u, o, driver);
                break;
            case "rate":
                if (u.id != o.clientId) {
                    throw ko("4", "Only the client can rate this order.");
                }
                if (o.has(RATED)) {
                    throw new Ko("5", "This order has already been rated.", orderView(o));
                }
                step(o, FINISHED, 0);
                int rating = (int) num(body, "rating", 0);
                if (driver != null && rating >= 1 && rating <= 5) {
                    driver.stars[rating]++;
                }
                put(o.data, "rating", String.valueOf(rating));
                o.status |= RATED;
                break;
            case "to_address":
                if (u.id != o.clientId) {
                    throw ko("4", "Only the client can change the destination.");
                }
                if (o.has(ENDED | FINISHED | CANCELLED)) {
                    throw ko("6", "The destination cannot be changed now.");
                }
                JSONObject to = objOf(body, "to_loc");
                JSONObject from = objOf(o.data, "from_loc");
                double[] r = route(str(body, "distance"), str(body, "duration"), num(from, "lat", 0), num(from, "lng", 0),
                        num(to, "lat", 0), num(to, "lng", 0));
                put(o.data, "to_loc", to);
                put(o.data, "distance", String.valueOf((long) r[0]));
                put(o.data, "duration", String.valueOf((long) r[1]));
                reprice(o, 0);
                break;
            default:
                throw ko("3", "Unknown order action " + action + ".");
        }
        log("order " + o.id + " " + action + " by user " + u.id + " -> " + statusName(o.status) + " (0x" + Integer.toHexString(o.status) + ")");
        changed(o);
        return orderReply(o);
    }

    /** Tells the order's client and driver screens through Pusher that the order changed. */
    private void changed(Order o) {
        for (long userId : new long[] {o.clientId, o.driverId}) {
            if (userId != 0) {
                PusherServer.trigger("order_channel", o.id + "_order_changed_to_user_id_" + userId, obj("order_id", String.valueOf(o.id)));
            }
        }
    }

    private void cancel(User u, Order o, User driver) {
        boolean byClient = u.id == o.clientId;
        if (!byClient && u.id != o.driverId) {
            throw ko("4", "This order is not yours.");
        }
        if (o.has(CANCELLED)) {
            throw new Ko("5", "This order is already cancelled.", orderView(o));
        }
        if (o.has(ENDED | FINISHED)) {
            throw ko("6", "This order cannot be cancelled any more.");
        }
        String stage = !o.has(ACCEPTED) ? "0" : !o.has(TO_PICK) ? "1" : !o.has(AT_PICK) ? "1" : !o.has(ON_BOARD) ? "2" : "4";
        if (!byClient) {
            stage = !o.has(TO_PICK) ? "0" : !o.has(AT_PICK) ? "1" : !o.has(ON_BOARD) ? "2" : "3";
        }
        put(o.data, "cancel_type", (byClient ? "1" : "2") + stage);
        String freeKey = o.immediate() ? "order_0_free_cancel_min" : "order_1_free_cancel_min";
        double fee = 0;
        if (byClient && o.has(ACCEPTED) && minutesSince(o.acceptedAt) >= setting(freeKey, 0)) {
            fee = num(objOf(vehicleType(str(o.data, "vehicle_type_id")), "rate"), "cancel_fee", 0);
        }
        double subtotal = Math.round(fee / (1 + setting("vat_percent", 0) / 100) * 100) / 100.0;
        put(o.data, "price", obj("subtotal", money(subtotal), "tax_amount", money(fee - subtotal), "total", money(fee),
                "discount", "0.00", "wait_fee", "0.00", "currency", currency()));
        put(o.data, "cancel_time", now());
        o.status |= CANCELLED;
        refreshBusy(driver);
    }

    // ------------------------------------------------------------------ cards

    private JSONObject defaultCard(User u) {
        for (JSONObject c : u.cards) {
            if ("1".equals(str(c, "is_default"))) {
                return c;
            }
        }
        return null;
    }

    private JSONObject card(User u, String id) {
        for (JSONObject c : u.cards) {
            if (str(c, "id").equals(id)) {
                return c;
            }
        }
        throw ko("3", "This card does not exist.");
    }

    JSONArray cards(User u, String paymentTypeId) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject c : u.cards) {
            if (paymentTypeId == null || paymentTypeId.isEmpty() || paymentTypeId.equals(str(c, "payment_type_id"))) {
                result.add(c);
            }
        }
        return arr(result);
    }

    Reply addCard(User u, JSONObject body) {
        JSONObject card = obj("id", String.valueOf(nextCardId++), "user_id", String.valueOf(u.id),
                "is_default", u.cards.isEmpty() ? "1" : "0", "payment_type_id", str(body, "payment_type_id"),
                "data", objOf(body, "data"));
        u.cards.add(card);
        log("card " + str(card, "id") + " added for user " + u.id);
        return new Reply(card, "Your card has been saved.");
    }

    JSONArray setDefaultCard(User u, String id) {
        JSONObject chosen = card(u, id);
        for (JSONObject c : u.cards) {
            put(c, "is_default", c == chosen ? "1" : "0");
        }
        return cards(u, null);
    }

    JSONArray deleteCard(User u, String id) {
        JSONObject c = card(u, id);
        if ("1".equals(str(c, "is_default"))) {
            throw ko("27", "The default card cannot be deleted. Choose another default card first.");
        }
        u.cards.remove(c);
        return cards(u, null);
    }

    // ------------------------------------------------------------------ promo codes, addresses, notices, mails

    JSONObject promoCodes(String keyword) {
        String today = LocalDate.now().format(DATE);
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject p : promoCodes) {
            boolean valid = str(p, "begin_date").compareTo(today) <= 0 && str(p, "end_date").compareTo(today) >= 0;
            boolean matches = str(p, "code").toLowerCase(Locale.ROOT).contains(k) || str(p, "title").toLowerCase(Locale.ROOT).contains(k);
            if (valid && matches) {
                result.add(p);
            }
        }
        return obj("promo_codes", arr(result));
    }

    private JSONObject address(JSONObject body, String id) {
        return obj("id", id, "type", str(body, "type").isEmpty() ? "6" : str(body, "type"), "sub_type", str(body, "sub_type"),
                "name", str(body, "name"), "address", str(body, "address"), "placeId", str(body, "placeId"),
                "postal_code", str(body, "postal_code"), "lat", str(body, "lat"), "lng", str(body, "lng"));
    }

    JSONArray addAddress(User u, JSONObject body) {
        u.addresses.add(address(body, String.valueOf(nextAddressId++)));
        return arr(u.addresses);
    }

    JSONArray updateAddress(User u, JSONObject body) {
        for (int i = 0; i < u.addresses.size(); i++) {
            if (str(u.addresses.get(i), "id").equals(str(body, "id"))) {
                u.addresses.set(i, address(body, str(body, "id")));
                return arr(u.addresses);
            }
        }
        throw ko("3", "This address does not exist.");
    }

    JSONArray deleteAddress(User u, String id) {
        u.addresses.removeIf(a -> str(a, "id").equals(id));
        return arr(u.addresses);
    }

    JSONArray notices(User u) {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject n : notices) {
            if ("all".equals(str(n, "to")) || str(n, "to").equals(String.valueOf(u.id))) {
                JSONObject view = copy(n);
                view.remove("to");
                result.add(view);
            }
        }
        return arr(result);
    }

    Reply contactUs(JSONObject body) {
        if (!str(body, "email").trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || str(body, "content").trim().isEmpty()) {
            throw ko("98", "A valid email and a message are required.");
        }
        log("MAIL contact from " + str(body, "name") + " <" + str(body, "email") + ">: " + str(body, "subject")
                + ": " + str(body, "content"));
        return new Reply(new JSONObject(), "Thank you, your message has been sent.");
    }

    Reply mail(User u, JSONObject body) {
        if (str(body, "recipients").trim().isEmpty()) {
            throw ko("98", "A recipient is required.");
        }
        log("MAIL from " + u.email + " to " + str(body, "recipients") + ": " + str(body, "subject") + ": " + str(body, "content"));
        return new Reply(new JSONObject(), "Your mail has been sent.");
    }

    // ------------------------------------------------------------------ company, rating, statistics

    JSONArray companyDrivers(User u) {
        List<JSONObject> result = new ArrayList<>();
        for (User d : driversOfCompany(companyOf(u))) {
            JSONObject vehicle = defaultVehicle(d);
            result.add(obj("id", String.valueOf(d.id), "profile", copy(d.profile), "status", d.status,
                    "vehicle", vehicle == null ? new JSONObject() : vehicleView(vehicle),
                    "current_lat", coord(d.lat), "current_lng", coord(d.lng), "rating", averageRating(d)));
        }
        return arr(result);
    }

    JSONObject rating(User u) {
        JSONObject data = new JSONObject();
        for (int i = 1; i <= 5; i++) {
            put(data, String.valueOf(i), String.valueOf(u.stars[i]));
        }
        return obj("rating_count", String.valueOf(ratingCount(u)), "rating_point", String.valueOf(ratingPoint(u)),
                "rating_data", data);
    }

    /** my_own=1: the user's own figures; my_own=0: its company's. The vehicles counted are those /auth/vehicles lists. */
    JSONObject statistic(User u, boolean myOwn) {
        List<Order> scope = myOwn ? ownOrders(u) : companyOrders(companyOf(u));
        List<User> drivers = !myOwn || "4".equals(u.type) ? driversOfCompany(companyOf(u)) : u.isDriver() ? List.of(u) : List.of();
        int current = 0, upcoming = 0, uncompleted = 0, completed = 0;
        double daily = 0, weekly = 0, monthly = 0, distance = 0;
        LocalDate today = LocalDate.now();
        LocalDate weekStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        for (Order o : scope) {
            if (o.has(CANCELLED)) {
                uncompleted++;
            } else if (o.has(FINISHED)) {
                completed++;
                distance += num(o.data, "distance", 0);
                double total = num(objOf(o.data, "price"), "total", 0);
                LocalDate paid = LocalDate.parse(str(o.data, "payment_time").substring(0, 10));
                daily += paid.equals(today) ? total : 0;
                weekly += !paid.isBefore(weekStart) ? total : 0;
                monthly += paid.getYear() == today.getYear() && paid.getMonth() == today.getMonth() ? total : 0;
            } else if (o.has(ACCEPTED)) {
                if (o.immediate() || o.has(TO_PICK)) {
                    current++;
                } else {
                    upcoming++;
                }
            }
        }
        int accept = 0, deny = 0, ratingCount = 0, ratingPoint = 0;
        for (User d : drivers) {
            accept += d.acceptCount;
            deny += d.denyCount;
            ratingCount += ratingCount(d);
            ratingPoint += ratingPoint(d);
        }
        return obj("current_count", String.valueOf(current), "upcoming_count", String.valueOf(upcoming),
                "uncompleted_count", String.valueOf(uncompleted), "completed_count", String.valueOf(completed),
                "daily_amount", money(daily), "weekly_amount", money(weekly), "monthly_amount", money(monthly),
                "traveled_distance", String.valueOf(Math.round(distance)), "accept_count", String.valueOf(accept),
                "deny_count", String.valueOf(deny), "rating_point", String.valueOf(ratingPoint),
                "rating_count", String.valueOf(ratingCount), "vehicle_count", String.valueOf(vehicles(u).length()),
                "driver_count", String.valueOf(drivers.size()));
    }
}
