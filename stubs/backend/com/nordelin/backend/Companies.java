/*
 * Part of the backend replacement for this machine (see Backend): the dealerships and service shops.
 */
package com.nordelin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Dealerships and service shops: search by text and country with paging, details (owner, images, the dealer's
 * active articles or the shop's service categories), and create-or-update of the signed-in user's own company.
 */
public class Companies {

    /** One dealership or shop: the fields the app's model reads, its owner and its image URLs in order. */
    static class Company {
        final JsonObject fields;
        final int ownerId;
        final List<String> images = new ArrayList<>();

        Company(JsonObject fields, int ownerId) {
            this.fields = fields;
            this.ownerId = ownerId;
        }
    }

    /** What the client may set; the id, main image and counts are the server's. */
    private static final List<String> COMMON = Arrays.asList("description", "address", "city", "city_id",
            "country_code", "country_id", "latitude", "longitude", "phone", "contact_email", "web", "facebook",
            "instagram");
    private static final List<String> REQUIRED = Arrays.asList("description", "address", "city", "country_code",
            "latitude", "longitude", "phone", "contact_email");

    /** The two kinds: JSON names of the id, the name and the body's object; the company type it gives its owner. */
    private static class Kind {
        final String id, name, bodyKey, companyType;
        final Map<Long, Company> all = new LinkedHashMap<>();

        Kind(String id, String name, String bodyKey, String companyType) {
            this.id = id;
            this.name = name;
            this.bodyKey = bodyKey;
            this.companyType = companyType;
        }
    }

    private final Backend backend;
    private final Kind dealers = new Kind("dealer_id", "dealer_name", "dealership", "DEALER");
    private final Kind shops = new Kind("service_id", "service_name", "service_shop", "SERVICE");

    Companies(Backend backend) {
        this.backend = backend;
        backend.route("GET", "dealer/filter", call -> filter(dealers, call));
        backend.route("GET", "service/filter", call -> filter(shops, call));
        backend.route("GET", "dealer/get/(\\d+)", call -> dealerDetails(find(dealers, call.longParam(1))));
        backend.route("GET", "service/get/(\\d+)", call -> shopDetails(find(shops, call.longParam(1))));
        backend.route("POST", "dealer/add", call -> save(dealers, call.account(), call.body(JsonObject.class)));
        backend.route("POST", "service/add", call -> save(shops, call.account(), call.body(JsonObject.class)));
    }

    /** The user's dealership, or null. */
    JsonObject dealershipOf(Integer userId) {
        Company company = of(dealers, userId);
        return company == null ? null : row(dealers, company);
    }

    /** The user's service shop, or null. */
    JsonObject serviceShopOf(Integer userId) {
        Company company = of(shops, userId);
        return company == null ? null : row(shops, company);
    }

    /** The user's dealership as dealer/get gives it, or null. */
    public JsonObject dealershipOf(Users.Account user) {
        return dealershipOf(user.id());
    }

    /** The user's service shop as service/get gives it, or null. */
    public JsonObject serviceShopOf(Users.Account user) {
        return serviceShopOf(user.id());
    }

    /** Seeding: saves a dealership for the owner as dealer/add does (fields as JSON), with these image URLs. */
    public JsonObject addDealership(Users.Account owner, String json, String... imageUrls) {
        return seed(dealers, owner, json, imageUrls);
    }

    /** Seeding: saves a service shop for the owner as service/add does (fields as JSON), with these image URLs. */
    public JsonObject addServiceShop(Users.Account owner, String json, String... imageUrls) {
        return seed(shops, owner, json, imageUrls);
    }

    /** The stored image URLs of the user's dealership or shop, in order (empty without one). */
    public List<String> imagesOf(Users.Account owner) {
        Company company = of(dealers, owner.id()) != null ? of(dealers, owner.id()) : of(shops, owner.id());
        return company == null ? new ArrayList<>() : new ArrayList<>(company.images);
    }

    private JsonObject seed(Kind kind, Users.Account owner, String json, String... imageUrls) {
        JsonObject body = new JsonObject();
        body.add(kind.bodyKey, Backend.GSON.fromJson(json, JsonObject.class));
        JsonArray images = new JsonArray();
        for (String url : imageUrls) {
            JsonObject image = new JsonObject();
            image.addProperty("image_url", url);
            images.add(image);
        }
        body.add("images", images);
        try {
            return save(kind, owner, body);
        } catch (Backend.ApiError e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private Company of(Kind kind, Integer userId) {
        for (Company company : kind.all.values()) {
            if (userId != null && company.ownerId == userId) {
                return company;
            }
        }
        return null;
    }

    private Company find(Kind kind, long id) throws Backend.ApiError {
        Company company = kind.all.get(id);
        if (company == null) {
            throw new Backend.ApiError(404, (kind == dealers ? "Dealership" : "Service shop") + " not found");
        }
        return company;
    }

    /** The list row / model JSON: the stored fields, the main image, and for dealers the count of active articles. */
    private JsonObject row(Kind kind, Company company) {
        JsonObject row = company.fields.deepCopy();
        row.addProperty("main_image_url", company.images.isEmpty() ? null : company.images.get(0));
        if (kind == dealers) {
            row.addProperty("active_items", backend.articles.activeOf(company.ownerId).size());
        }
        return row;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    /** Newest first. Query (empty: all) in name, description or city; country code (empty: all); then offset and limit. */
    private Object filter(Kind kind, Backend.Call call) {
        String query = call.query.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        String country = call.query.getOrDefault("country_code", "").trim();
        int offset = call.intQuery("offset", 0);
        int limit = call.intQuery("limit", 30);
        List<JsonObject> found = new ArrayList<>();
        List<Company> newestFirst = new ArrayList<>(kind.all.values());
        Collections.reverse(newestFirst);
        for (Company company : newestFirst) {
            JsonObject fields = company.fields;
            String haystack = (text(fields, kind.name) + "\n" + text(fields, "description") + "\n"
                    + text(fields, "city")).toLowerCase(Locale.ROOT);
            if (haystack.contains(query) && (country.isEmpty() || country.equalsIgnoreCase(text(fields, "country_code")))) {
                found.add(row(kind, company));
            }
        }
        return found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()));
    }

    private JsonObject details(Kind kind, Company company) throws Backend.ApiError {
        JsonObject details = new JsonObject();
        details.add(kind.bodyKey, row(kind, company));
        JsonArray images = new JsonArray();
        for (int i = 0; i < company.images.size(); i++) {
            JsonObject image = new JsonObject();
            image.addProperty("id", i);
            image.addProperty("image_url", company.images.get(i));
            image.addProperty("uploaded", true);
            images.add(image);
        }
        details.add("images", images);
        details.add("user", backend.users.get(company.ownerId).json(false));
        return details;
    }

    /** DealershipDetails: the dealership, images, owner and the owner's active articles. */
    private Object dealerDetails(Company company) throws Backend.ApiError {
        JsonObject details = details(dealers, company);
        JsonArray articles = new JsonArray();
        backend.articles.activeOf(company.ownerId).forEach(articles::add);
        details.add("articles", articles);
        return details;
    }

    /** ServiceShopDetails: the shop, images, owner and the categories its services_ids name. */
    private Object shopDetails(Company company) throws Backend.ApiError {
        JsonObject details = details(shops, company);
        List<String> ids = Arrays.asList(text(company.fields, "services_ids").split("\\s*,\\s*"));
        JsonArray categories = new JsonArray();
        for (JsonElement category : categories()) {
            if (ids.contains(text(category.getAsJsonObject(), "category_id"))) {
                categories.add(category);
            }
        }
        details.add("categories", categories);
        return details;
    }

    /** The service categories of the data file the app also fetches (service_categories.json). */
    private JsonArray categories() throws Backend.ApiError {
        try {
            String json = new String(Files.readAllBytes(Backend.DATA.resolve("service_categories.json")),
                    StandardCharsets.UTF_8);
            return Backend.GSON.fromJson(json, JsonArray.class);
        } catch (IOException e) {
            throw new Backend.ApiError(500, e.getMessage());
        }
    }

    /**
     * dealer/add and service/add: creates the caller's company, or updates it when they have one (an id in the body
     * must be theirs). The images replace the stored ones in the given order; the first is the main image.
     */
    private JsonObject save(Kind kind, Users.Account account, JsonObject body) throws Backend.ApiError {
        JsonElement element = body.get(kind.bodyKey);
        if (element == null || !element.isJsonObject()) {
            throw new Backend.ApiError(400, "Missing " + kind.bodyKey);
        }
        JsonObject given = element.getAsJsonObject();
        Company company = of(kind, account.user_id);
        if (!text(given, kind.id).isEmpty() && (company == null || !text(given, kind.id).equals(text(company.fields, kind.id)))) {
            throw new Backend.ApiError(403, "You can only edit your own company");
        }
        if (company == null && of(kind == dealers ? shops : dealers, account.user_id) != null) {
            throw new Backend.ApiError(409, "You already have a company");
        }
        List<String> required = new ArrayList<>(REQUIRED);
        required.add(0, kind.name);
        if (kind == shops) {
            required.add("services_ids");
        }
        for (String name : required) {
            if (text(given, name).isEmpty()) {
                throw new Backend.ApiError(400, "Missing " + name);
            }
        }
        List<String> urls = new ArrayList<>();
        JsonElement images = body.get("images");
        if (images != null && images.isJsonArray()) {
            for (JsonElement image : images.getAsJsonArray()) {
                String url = text(image.getAsJsonObject(), "image_url");
                if (url.isEmpty()) {
                    throw new Backend.ApiError(400, "An image was not uploaded");
                }
                urls.add(url);
            }
        }
        if (urls.isEmpty()) {
            throw new Backend.ApiError(400, "Add at least one image");
        }
        if (company == null) {
            JsonObject fields = new JsonObject();
            fields.addProperty(kind.id, (long) kind.all.size() + 1);
            company = new Company(fields, account.user_id);
            kind.all.put((long) kind.all.size() + 1, company);
            account.user_type = "COMPANY";
            account.company_type = kind.companyType;
        }
        List<String> names = new ArrayList<>(COMMON);
        names.add(kind.name);
        if (kind == shops) {
            names.add("services_ids");
        }
        for (String name : names) {
            JsonElement value = given.get(name);
            company.fields.add(name, value == null || value.isJsonNull() ? null
                    : value.getAsJsonPrimitive().isString() ? Backend.GSON.toJsonTree(value.getAsString().trim()) : value);
        }
        company.images.clear();
        company.images.addAll(urls);
        return row(kind, company);
    }
}
