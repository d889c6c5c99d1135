/*
 * Part of the backend replacement for this machine (see Backend): the users: registration, sign-in, sessions,
 * profiles, guests and the ip-api location lookup.
 */
package com.nordelin.backend;

import static com.nordelin.backend.Backend.flag;
import static com.nordelin.backend.Backend.integer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Accounts: register (e-mail or Google), e-mail codes (printed to the log, no mail is sent), login with access
 * tokens, details, profile and username updates, password reset, guests and logout.
 */
public class Users {

    /** A user as the app's User model reads it (JSON names), plus what only the server keeps (transient). */
    public static class Account {
        Integer user_id;
        String email;
        Boolean email_verified = false;
        String username;
        String phone;
        String first_name;
        String last_name;
        String access_token;
        String profile_image_url;
        String unread_notifications_ids;
        String forums_followed_ids;
        String country_code;
        String city;
        Integer city_id;
        Integer country_id;
        Boolean notifications_enabled = true;
        Boolean email_visible = false;
        Boolean phone_visible = false;
        Boolean name_visible = false;
        String user_type;
        String company_type;

        transient String password;
        transient String companyId;
        transient String emailCode;
        transient String resetCode;
        transient final Set<String> tokens = new LinkedHashSet<>();
        transient final Set<String> fcmTokens = new LinkedHashSet<>();
        public transient final Set<Long> unread = new LinkedHashSet<>();
        public transient final Set<Long> followedForums = new LinkedHashSet<>();

        public Integer id() {
            return user_id;
        }

        public String username() {
            return username;
        }

        public String userType() {
            return user_type;
        }

        public String companyType() {
            return company_type;
        }

        public String imageUrl() {
            return profile_image_url;
        }

        public String countryCode() {
            return country_code;
        }

        public boolean emailVerified() {
            return email_verified;
        }

        public Set<String> fcmTokens() {
            return fcmTokens;
        }

        /** The access token of the account's newest session. */
        public String token() {
            return access_token;
        }

        /** What the app gets: the id lists joined by ", " as the app splits them; the token only when asked. */
        JsonObject json(boolean withToken) {
            unread_notifications_ids = unread.stream().map(String::valueOf).collect(Collectors.joining(", "));
            forums_followed_ids = followedForums.stream().map(String::valueOf).collect(Collectors.joining(", "));
            JsonObject json = Backend.GSON.toJsonTree(this).getAsJsonObject();
            if (!withToken) {
                json.add("access_token", null);
            }
            return json;
        }
    }

    private final Backend backend;
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, JsonObject> guests = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The app's version gate (ConfigData.min_android_version); the app is version 77. */
    public String minAndroidVersion = "1";
    /** Where ip-api places this machine (a country and city of the app's res/raw/locations.json); a null country makes the lookup fail. */
    public String ipCountryCode = "BA";
    public String ipCity = "Sarajevo";

    Users(Backend backend) {
        this.backend = backend;
        backend.route("POST", "user/register", this::register);
        backend.route("POST", "user/register/google", this::registerGoogle);
        backend.route("POST", "user/register/updateusername", this::updateUsername);
        backend.route("POST", "user/login", this::login);
        backend.route("GET", "user/verifyEmail/(.+)", this::verifyEmail);
        backend.route("GET", "user/requestChangePass/(.+)", this::requestChangePass);
        backend.route("POST", "user/changePass", this::changePass);
        backend.route("POST", "user/update", this::update);
        backend.route("GET", "user/details", call -> details(call.account(), true));
        backend.route("GET", "user/details/(\\d+)", call -> details(get((int) call.longParam(1)), false));
        backend.route("POST", "user/logout/(.+)", this::logout);
        backend.route("POST", "guest/add", this::addGuest);
        backend.route("GET", "json", this::ipLocation);
    }

    public Account byToken(String token) {
        for (Account account : accounts.values()) {
            if (account.tokens.contains(token)) {
                return account;
            }
        }
        return null;
    }

    public Account get(int userId) throws Backend.ApiError {
        Account account = accounts.get(userId);
        if (account == null) {
            throw new Backend.ApiError(404, "User not found");
        }
        return account;
    }

    public Account byEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email != null && account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    /** An account as registration makes it (a session included), for seeding: verified or not. */
    public Account addAccount(String email, String username, String password, boolean verified) {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        body.addProperty("country", "BA");
        body.addProperty("country_id", 70);
        try {
            Account account = create(body, email);
            account.email_verified = verified;
            if (!verified) {
                account.emailCode = code();
            }
            newToken(account);
            return account;
        } catch (Backend.ApiError e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /** A company account (no company type chosen yet), as registration on the company tab makes it. */
    public Account addCompany(String email, String username, String password, boolean verified) {
        Account account = addAccount(email, username, password, verified);
        account.user_type = "COMPANY";
        return account;
    }

    /** The e-mail code last sent to this address (what the user would read in the mail). */
    public String emailCode(String email) {
        Account account = byEmail(email);
        return account == null ? null : account.emailCode;
    }

    /** The password-reset code last sent to this address. */
    public String resetCode(String email) {
        Account account = byEmail(email);
        return account == null ? null : account.resetCode;
    }

    public List<JsonObject> guests() {
        return new ArrayList<>(guests.values());
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString().trim();
    }

    /** Keeps the device's messaging token the body brings, for the pushes to this account. */
    private static void keepFcmToken(Account account, JsonObject body) {
        String fcm = text(body, "fcm_token");
        if (fcm != null && !fcm.isEmpty()) {
            account.fcmTokens.add(fcm);
        }
    }

    private String code() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private String newToken(Account account) {
        String token = UUID.randomUUID().toString();
        account.tokens.add(token);
        account.access_token = token;
        return token;
    }

    private void checkUsernameFree(String username, Account self) throws Backend.ApiError {
        for (Account other : accounts.values()) {
            if (other != self && other.username != null && other.username.equalsIgnoreCase(username)) {
                throw new Backend.ApiError(409, "Username " + username + " is already taken");
            }
        }
    }

    /** Creates an account from a register body; the e-mail and username must be free. */
    private Account create(JsonObject body, String email) throws Backend.ApiError {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Backend.ApiError(400, "Invalid e-mail");
        }
        if (byEmail(email) != null) {
            throw new Backend.ApiError(409, "E-mail " + email + " is already registered");
        }
        String username = text(body, "username");
        if (username == null || username.length() < 3) {
            throw new Backend.ApiError(400, "Username too short");
        }
        checkUsernameFree(username, null);
        String password = text(body, "password");
        if (password == null || password.length() < 5) {
            throw new Backend.ApiError(400, "Password too short");
        }
        Account account = new Account();
        account.user_id = accounts.size() + 1;
        account.email = email;
        account.username = username;
        account.password = password;
        account.country_code = text(body, "country");
        account.country_id = integer(body, "country_id");
        account.user_type = flag(body, "company") ? "COMPANY" : "PERSONAL_USER";
        account.companyId = text(body, "company_id");
        keepFcmToken(account, body);
        accounts.put(account.user_id, account);
        return account;
    }

    private Object register(Backend.Call call) throws Backend.ApiError {
        JsonObject body = call.body(JsonObject.class);
        Account account = create(body, text(body, "email"));
        account.emailCode = code();
        Backend.log("verification code for " + account.email + ": " + account.emailCode);
        newToken(account);
        return account.json(true);
    }

    /** The id token is the Firebase stand-in's: "google-id:" + the e-mail of the picked account. */
    private Object registerGoogle(Backend.Call call) throws Backend.ApiError {
        JsonObject body = call.body(JsonObject.class);
        String idToken = text(body, "id_token");
        if (idToken == null || !idToken.startsWith("google-id:")) {
            throw new Backend.ApiError(401, "Invalid Google token");
        }
        String email = idToken.substring("google-id:".length());
        Account account = byEmail(email);
        if (account == null) {
            if (text(body, "username") == null || text(body, "username").isEmpty() || text(body, "country") == null) {
                throw new Backend.ApiError(404, "Complete the registration");
            }
            account = create(body, email);
            account.email_verified = true;
        } else {
            keepFcmToken(account, body);
        }
        newToken(account);
        return details(account, true);
    }

    private Object login(Backend.Call call) throws Backend.ApiError {
        JsonObject body = call.body(JsonObject.class);
        Account account = byEmail(text(body, "email"));
        if (account == null || account.password == null || !account.password.equals(text(body, "password"))) {
            throw new Backend.ApiError(401, "Wrong e-mail or password");
        }
        keepFcmToken(account, body);
        newToken(account);
        return details(account, true);
    }

    private Object verifyEmail(Backend.Call call) throws Backend.ApiError {
        Account account = call.account();
        if (account.emailCode == null || !account.emailCode.equals(call.param(1).trim())) {
            throw new Backend.ApiError(400, "Wrong code");
        }
        account.email_verified = true;
        account.emailCode = null;
        return details(account, false);
    }

    private Object requestChangePass(Backend.Call call) throws Backend.ApiError {
        Account account = byEmail(call.param(1));
        if (account == null) {
            throw new Backend.ApiError(404, "No account for " + call.param(1));
        }
        account.resetCode = code();
        Backend.log("password reset code for " + account.email + ": " + account.resetCode);
        return new JsonObject();
    }

    private Object changePass(Backend.Call call) throws Backend.ApiError {
        JsonObject body = call.body(JsonObject.class);
        Account account = byEmail(text(body, "email"));
        if (account == null || account.resetCode == null || !account.resetCode.equals(text(body, "code"))) {
            throw new Backend.ApiError(400, "Wrong code");
        }
        String password = text(body, "new_password");
        if (password == null || password.length() < 5) {
            throw new Backend.ApiError(400, "Password too short");
        }
        account.password = password;
        account.resetCode = null;
        return account.json(false);
    }

    private Object updateUsername(Backend.Call call) throws Backend.ApiError {
        Account account = call.account();
        JsonObject body = call.body(JsonObject.class);
        String username = text(body, "username");
        if (username == null || username.length() < 3) {
            throw new Backend.ApiError(400, "Username too short");
        }
        checkUsernameFree(username, account);
        account.username = username;
        if (text(body, "country_code") != null && !text(body, "country_code").isEmpty()) {
            account.country_code = text(body, "country_code");
            account.country_id = integer(body, "country_id");
            account.city = text(body, "city");
            account.city_id = integer(body, "city_id");
        }
        return account.json(false);
    }

    private Object update(Backend.Call call) throws Backend.ApiError {
        Account account = call.account();
        JsonObject body = call.body(JsonObject.class);
        String username = text(body, "username");
        if (username != null && !username.isEmpty()) {
            checkUsernameFree(username, account);
            account.username = username;
        }
        if (body.has("profile_image_url") && !body.get("profile_image_url").isJsonNull()) {
            account.profile_image_url = text(body, "profile_image_url");
        }
        account.first_name = text(body, "first_name");
        account.last_name = text(body, "last_name");
        account.phone = text(body, "phone");
        account.email_visible = flag(body, "email_visible");
        account.phone_visible = flag(body, "phone_visible");
        account.name_visible = flag(body, "name_visible");
        if (body.has("country_code")) {
            account.country_code = text(body, "country_code");
            account.country_id = integer(body, "country_id");
            account.city = text(body, "city");
            account.city_id = integer(body, "city_id");
        }
        return account.json(false);
    }

    /** UserDetails: the user, their dealership or shop, the app's config, and their active articles. */
    private JsonObject details(Account account, boolean own) {
        JsonObject details = new JsonObject();
        details.add("user", account.json(own));
        details.add("dealership", backend.companies.dealershipOf(account.user_id));
        details.add("service_shop", backend.companies.serviceShopOf(account.user_id));
        JsonObject config = new JsonObject();
        config.addProperty("min_android_version", minAndroidVersion);
        config.addProperty("min_ios_version", "1");
        details.add("config_data", config);
        JsonArray articles = new JsonArray();
        backend.articles.activeOf(account.user_id).forEach(articles::add);
        details.add("articles", articles);
        return details;
    }

    private Object logout(Backend.Call call) throws Backend.ApiError {
        Account account = call.account();
        account.fcmTokens.remove(call.param(1));
        account.tokens.remove(call.token);
        return new JsonObject();
    }

    private Object addGuest(Backend.Call call) throws Backend.ApiError {
        JsonObject body = call.body(JsonObject.class);
        String name = text(body, "username_temp");
        JsonObject guest = guests.get(name);
        long now = System.currentTimeMillis();
        if (guest == null) {
            guest = new JsonObject();
            guest.addProperty("guest_id", guests.size() + 1);
            guest.addProperty("username_temp", name);
            guest.addProperty("login_platform", text(body, "login_platform"));
            guest.addProperty("registration_date", now);
            guests.put(name, guest);
        }
        guest.addProperty("last_active_date", now);
        return guest;
    }

    /**
     * ip-api's own answer (the app's absolute http://ip-api.com/json comes here through the JVM's HTTP proxy
     * setting, see Backend.proxyOutsideServices), from the location setting above.
     */
    private Object ipLocation(Backend.Call call) {
        JsonObject json = new JsonObject();
        // Whether the lookup fails depends only on ipCountryCode being null, not on any address,
        // unlike ip-api, whose answer depends on the address it looks up.
        if (ipCountryCode == null) {
            json.addProperty("status", "fail");
            json.addProperty("message", "reserved range");
        } else {
            // A success from ip-api also carries fields such as country, regionName, zip, lat,
            // lon, timezone and isp. This stub gives only countryCode and city, taken from
            // ipCountryCode and ipCity, so any other field the app reads is absent here.
            json.addProperty("status", "success");
            json.addProperty("countryCode", ipCountryCode);
            json.addProperty("city", ipCity);
        }
        json.addProperty("query", "127.0.0.1");
        return json;
    }
}
