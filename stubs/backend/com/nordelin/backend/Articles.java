/*
 * Part of the backend replacement for this machine (see Backend): the articles (cars for sale): the feed's
 * filter, likes, the owner's lists, buy requests, adding and editing, and the ads.
 */
package com.nordelin.backend;

import static com.nordelin.backend.Backend.flag;
import static com.nordelin.backend.Backend.integer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Articles (cars for sale) with the feed's filter rules, sorting and paging; their images, views and likes
 * (favourites); the owner's lists, marking sold, buy requests; adding and editing; and the ads of each country
 * (data/ads.json).
 */
public class Articles {

    /** The filter's sort codes, in the order of the feed's sort spinner. */
    static final int NEWEST = 0, OLDEST = 1, PRICE_UP = 2, PRICE_DOWN = 3;

    /** What only the server sets: an edit through article/add keeps these from the stored article. */
    private static final List<String> SERVER_FIELDS = Arrays.asList("article_id", "user_id", "company_id", "publish_date",
            "views", "likes", "completed", "expired", "promoted", "buyer_id", "request_buyer_id", "duration_type");

    private final Backend backend;
    final List<JsonObject> articles = new ArrayList<>();
    private final Map<Integer, List<JsonObject>> images = new LinkedHashMap<>();
    private final List<JsonObject> likes = new ArrayList<>();
    private int nextImageId = 1;
    private int nextLikeId = 1;

    Articles(Backend backend) {
        this.backend = backend;
        backend.route("POST", "article/filter", this::filter);
        backend.route("POST", "article/add", this::add);
        backend.route("GET", "article/like/(\\d+)", this::like);
        backend.route("GET", "article/removelike/(\\d+)", this::removeLike);
        backend.route("GET", "article/favorites/(active|completed)", this::favorites);
        backend.route("GET", "article/complete/(\\d+)", this::complete);
        backend.route("GET", "article/requestbuy/(\\d+)", this::requestBuy);
        backend.route("GET", "article/acceptrequestbuy/(\\d+)", this::acceptRequestBuy);
        backend.route("GET", "article/declinerequestbuy/(\\d+)", this::declineRequestBuy);
        backend.route("GET", "article/delete/(\\d+)", this::delete);
        backend.route("GET", "article/(\\d+)/(active|completed)", this::userArticles);
        backend.route("GET", "article/(\\d+)", this::details);
        backend.route("GET", "ads/v2/get", call -> ads(call.query.get("country_code")));
    }

    /**
     * Seeding: a complete used car for sale by the owner, in the owner's country, published now; change its
     * fields on the returned object (the stored one).
     */
    public JsonObject addArticle(Users.Account owner, String title, double price) {
        JsonObject article = new JsonObject();
        article.addProperty("title", title);
        article.addProperty("description", title + ", well kept");
        article.addProperty("long_description", "");
        article.addProperty("price", price);
        article.addProperty("sell_type", "SELL");
        article.addProperty("vehicle_type", "CAR");
        article.addProperty("currency", "BA".equals(owner.country_code) ? "KM" : "EUR");
        article.addProperty("country_code", owner.country_code);
        article.addProperty("country_id", owner.country_id);
        article.addProperty("city", "Sarajevo");
        article.addProperty("city_id", 101);
        article.addProperty("brand_id", 1);
        article.addProperty("brand", "Alvora");
        article.addProperty("model_id", 101);
        article.addProperty("model", "A3");
        article.addProperty("kilometers", 150000);
        article.addProperty("kilowats", 85);
        article.addProperty("production_year", 2015);
        article.addProperty("engine_size", 1968);
        article.addProperty("fuel_type", "DIESEL");
        article.addProperty("transmision_type", "MANUAL");
        article.addProperty("drive_type", "FRONT_WHEEL_DRIVE");
        article.addProperty("vehicle_shape_type", "HATCHBACK");
        article.addProperty("doors_type", "DOORS_4_5");
        article.addProperty("emission_standard", "EURO_5");
        article.addProperty("gear_type", "GEAR_6");
        article.addProperty("tire_type", "SUMMER");
        article.addProperty("aircondition_type", "MANUAL");
        article.addProperty("color", "BLACK");
        article.addProperty("wheels_size", 16);
        article.addProperty("new", false);
        article.addProperty("replacement", false);
        return create(owner, article, new JsonArray());
    }

    /** Seeding: the article's images, in this order (the first is the main image unless one is set). */
    public void setImages(JsonObject article, String... urls) {
        JsonArray list = new JsonArray();
        for (String url : urls) {
            JsonObject image = new JsonObject();
            image.addProperty("image_url", url);
            list.add(image);
        }
        storeImages(article, list);
    }

    /**
     * Seeding: the owner as a company (user type COMPANY, company type DEALER or SERVICE) whose articles carry this
     * company id, as when its dealership or service shop exists.
     */
    public void asCompany(Users.Account owner, String companyType, int companyId) {
        owner.user_type = "COMPANY";
        owner.company_type = companyType;
        for (JsonObject article : articles) {
            if (owner.user_id.equals(integer(article, "user_id"))) {
                article.addProperty("company_id", companyId);
            }
        }
    }

    /** An article by id, or null (for the other areas: a conversation's article). */
    public JsonObject get(Integer articleId) {
        for (JsonObject article : articles) {
            if (id(article) == articleId) {
                return article;
            }
        }
        return null;
    }

    /** The article's images in their order. */
    public List<JsonObject> imagesOf(JsonObject article) {
        return images.getOrDefault(id(article), new ArrayList<>());
    }

    /** Whether this user likes the article. */
    public boolean likes(Users.Account user, JsonObject article) {
        return likeOf(user.user_id, id(article)) != null;
    }

    /** The user's active articles, newest first. */
    List<JsonObject> activeOf(Integer userId) {
        return ofUser(userId, false);
    }

    // ---- reading helpers

    private static Double number(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsDouble();
    }

    private static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }


    private static int id(JsonObject article) {
        return article.get("article_id").getAsInt();
    }

    private JsonObject article(Backend.Call call) throws Backend.ApiError {
        JsonObject article = get((int) call.longParam(1));
        if (article == null) {
            throw new Backend.ApiError(404, "Article not found");
        }
        return article;
    }

    private JsonObject own(Backend.Call call) throws Backend.ApiError {
        JsonObject article = article(call);
        if (!call.account().user_id.equals(integer(article, "user_id"))) {
            throw new Backend.ApiError(403, "This is not your article");
        }
        return article;
    }

    /** The price that the article's sell type shows: the price, the daily rent or the monthly leasing rate. */
    private static Double shownPrice(JsonObject article) {
        String sellType = text(article, "sell_type");
        if ("RENT".equals(sellType)) {
            return number(article, "price_rent");
        }
        if ("LEASING".equals(sellType)) {
            return number(article, "price_leasing_monthly_payment");
        }
        return number(article, "price");
    }

    private List<JsonObject> ofUser(Integer userId, boolean completed) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject article : articles) {
            if (userId.equals(integer(article, "user_id")) && flag(article, "completed") == completed) {
                list.add(article);
            }
        }
        list.sort(newestFirst());
        return list;
    }

    private static Comparator<JsonObject> newestFirst() {
        return Comparator.comparing((JsonObject a) -> number(a, "publish_date")).thenComparing(Articles::id).reversed();
    }

    // ---- the feed

    /** The filter rules: every field the Filter sets narrows the list; null, 0 or an empty list leave it open. */
    static boolean matches(JsonObject article, JsonObject filter) {
        if (flag(article, "completed")) {
            return false;
        }
        String country = text(filter, "country_code");
        if (country != null && !country.isEmpty() && !country.equalsIgnoreCase(text(article, "country_code"))) {
            return false;
        }
        String query = text(filter, "search_query");
        if (query != null && !query.trim().isEmpty()) {
            String haystack = (text(article, "title") + " " + text(article, "brand") + " " + text(article, "model") + " "
                    + text(article, "description")).toLowerCase(Locale.ROOT);
            for (String word : query.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
                if (!haystack.contains(word)) {
                    return false;
                }
            }
        }
        if (!inRange(shownPrice(article), integer(filter, "price_from"), integer(filter, "price_to"))
                || !inRange(number(article, "kilometers"), integer(filter, "kilometers_from"), integer(filter, "kilometers_to"))
                || !inRange(number(article, "kilowats"), integer(filter, "kilowats_from"), integer(filter, "kilowats_to"))
                || !inRange(number(article, "production_year"), integer(filter, "production_year_from"),
                integer(filter, "production_year_to"))) {
            return false;
        }
        if (!oneOf(article, "transmision_type", filter, "transmission_type_list")
                || !oneOf(article, "fuel_type", filter, "fuel_type_list")
                || !oneOf(article, "vehicle_shape_type", filter, "vehicle_shape_type_list")) {
            return false;
        }
        for (String name : new String[]{"vehicle_type", "sell_type"}) {
            String wanted = text(filter, name);
            if (wanted != null && !wanted.equals(text(article, name))) {
                return false;
            }
        }
        for (String name : new String[]{"brand_id", "model_id", "city_id"}) {
            Integer wanted = integer(filter, name);
            if (wanted != null && wanted > 0 && !wanted.equals(integer(article, name))) {
                return false;
            }
        }
        return true;
    }

    private static boolean inRange(Double value, Integer from, Integer to) {
        if (from == null && to == null) {
            return true;
        }
        return value != null && (from == null || value >= from) && (to == null || value <= to);
    }

    private static boolean oneOf(JsonObject article, String name, JsonObject filter, String listName) {
        JsonElement list = filter.get(listName);
        if (list == null || list.isJsonNull() || list.getAsJsonArray().size() == 0) {
            return true;
        }
        String value = text(article, name);
        for (JsonElement wanted : list.getAsJsonArray()) {
            if (wanted.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    static Comparator<JsonObject> order(Integer sort) {
        int code = sort == null ? NEWEST : sort;
        if (code == OLDEST) {
            return newestFirst().reversed();
        }
        if (code == PRICE_UP || code == PRICE_DOWN) {
            // Articles without a price ("negotiable") come last either way.
            Comparator<Double> prices = code == PRICE_UP ? Comparator.naturalOrder() : Comparator.reverseOrder();
            return Comparator.comparing(Articles::shownPrice, Comparator.nullsLast(prices)).thenComparing(newestFirst());
        }
        return newestFirst();
    }

    private Object filter(Backend.Call call) throws Backend.ApiError {
        JsonObject filter = call.body(JsonObject.class);
        int offset = call.intQuery("offset", 0);
        int limit = call.intQuery("limit", 16);
        if (offset < 0 || limit < 0) {
            throw new Backend.ApiError(400, "Invalid offset or limit");
        }
        return articles.stream().filter(a -> matches(a, filter)).sorted(order(integer(filter, "sort")))
                .skip(offset).limit(limit).collect(Collectors.toList());
    }

    /** The ads of a country: data/ads.json maps a country code to its ads; image paths are served from data/. */
    private Object ads(String countryCode) throws Backend.ApiError {
        JsonArray ads = new JsonArray();
        try {
            JsonObject all = Backend.GSON.fromJson(new String(Files.readAllBytes(Backend.DATA.resolve("ads.json")),
                    StandardCharsets.UTF_8), JsonObject.class);
            JsonElement ofCountry = countryCode == null ? null : all.get(countryCode.toUpperCase(Locale.ROOT));
            if (ofCountry != null) {
                for (JsonElement element : ofCountry.getAsJsonArray()) {
                    JsonObject ad = element.getAsJsonObject().deepCopy();
                    String image = text(ad, "image_url");
                    if (image != null && !image.contains("://")) {
                        ad.addProperty("image_url", backend.url() + image);
                    }
                    ads.add(ad);
                }
            }
        } catch (IOException e) {
            throw new Backend.ApiError(500, e.getMessage());
        }
        return ads;
    }

    // ---- one article

    /** ArticleDetails: the article (its view counted), its owner, the caller's like, its images and its country's ads. */
    private Object details(Backend.Call call) throws Backend.ApiError {
        JsonObject article = article(call);
        article.addProperty("views", integer(article, "views") + 1);
        JsonObject details = new JsonObject();
        details.add("article", article);
        details.add("user", backend.users.get(integer(article, "user_id")).json(false));
        JsonObject like = call.caller == null ? null : likeOf(call.caller.user_id, id(article));
        details.add("article_like", like == null ? JsonNull.INSTANCE : like);
        JsonArray list = new JsonArray();
        imagesOf(article).forEach(list::add);
        details.add("images", list);
        details.add("ads", (JsonArray) ads(text(article, "country_code")));
        return details;
    }

    private Object userArticles(Backend.Call call) throws Backend.ApiError {
        backend.users.get((int) call.longParam(1));
        return ofUser((int) call.longParam(1), call.param(2).equals("completed"));
    }

    private JsonObject likeOf(Integer userId, int articleId) {
        for (JsonObject like : likes) {
            if (integer(like, "user_id").equals(userId) && integer(like, "article_id") == articleId) {
                return like;
            }
        }
        return null;
    }

    /** Liking twice keeps one like. */
    private Object like(Backend.Call call) throws Backend.ApiError {
        return like(call.account(), article(call));
    }

    /** Seeding as well: the user likes the article (once). */
    public JsonObject like(Users.Account caller, JsonObject article) {
        JsonObject like = likeOf(caller.user_id, id(article));
        if (like == null) {
            like = new JsonObject();
            like.addProperty("like_id", nextLikeId++);
            like.addProperty("article_id", id(article));
            like.addProperty("user_id", caller.user_id);
            like.addProperty("creation_date", System.currentTimeMillis());
            likes.add(like);
            article.addProperty("likes", integer(article, "likes") + 1);
        }
        return like;
    }

    private Object removeLike(Backend.Call call) throws Backend.ApiError {
        Users.Account caller = call.account();
        JsonObject article = article(call);
        JsonObject like = likeOf(caller.user_id, id(article));
        if (like != null) {
            likes.remove(like);
            article.addProperty("likes", integer(article, "likes") - 1);
        }
        return new JsonObject();
    }

    /** The caller's liked articles in the given state, last liked first. */
    private Object favorites(Backend.Call call) throws Backend.ApiError {
        Users.Account caller = call.account();
        boolean completed = call.param(1).equals("completed");
        List<JsonObject> list = new ArrayList<>();
        for (int i = likes.size() - 1; i >= 0; i--) {
            JsonObject like = likes.get(i);
            JsonObject article = get(integer(like, "article_id"));
            if (integer(like, "user_id").equals(caller.user_id) && article != null && flag(article, "completed") == completed) {
                list.add(article);
            }
        }
        return list;
    }

    /** The owner marks the article sold: it moves to the completed lists and leaves the feed. */
    private Object complete(Backend.Call call) throws Backend.ApiError {
        JsonObject article = own(call);
        article.addProperty("completed", true);
        return article;
    }

    private Object requestBuy(Backend.Call call) throws Backend.ApiError {
        Users.Account caller = call.account();
        JsonObject article = article(call);
        if (caller.user_id.equals(integer(article, "user_id"))) {
            throw new Backend.ApiError(400, "You cannot buy your own article");
        }
        if (flag(article, "completed")) {
            throw new Backend.ApiError(409, "The article is already sold");
        }
        if (integer(article, "request_buyer_id") != null) {
            throw new Backend.ApiError(409, "Someone has already asked to buy this article");
        }
        article.addProperty("request_buyer_id", caller.user_id);
        return article;
    }

    private Object acceptRequestBuy(Backend.Call call) throws Backend.ApiError {
        JsonObject article = own(call);
        if (integer(article, "request_buyer_id") == null) {
            throw new Backend.ApiError(409, "No one has asked to buy this article");
        }
        article.add("buyer_id", article.get("request_buyer_id"));
        article.add("request_buyer_id", JsonNull.INSTANCE);
        article.addProperty("completed", true);
        return article;
    }

    private Object declineRequestBuy(Backend.Call call) throws Backend.ApiError {
        JsonObject article = own(call);
        article.add("request_buyer_id", JsonNull.INSTANCE);
        return article;
    }

    private Object delete(Backend.Call call) throws Backend.ApiError {
        JsonObject article = own(call);
        articles.remove(article);
        images.remove(id(article));
        likes.removeIf(like -> integer(like, "article_id") == id(article));
        return new JsonObject();
    }

    // ---- adding and editing

    /**
     * AddArticleBody {article, images}: without article_id a new article of the caller, with it an edit of the
     * caller's article (what only the server sets is kept). Images keep their order; empty URLs (failed uploads) are
     * dropped; the main image is the one sent, else the first image.
     */
    private Object add(Backend.Call call) throws Backend.ApiError {
        Users.Account caller = call.account();
        JsonObject body = call.body(JsonObject.class);
        JsonObject sent = body.has("article") && body.get("article").isJsonObject() ? body.getAsJsonObject("article") : null;
        if (sent == null) {
            throw new Backend.ApiError(400, "Missing article");
        }
        String title = text(sent, "title");
        if (title == null || title.trim().isEmpty()) {
            throw new Backend.ApiError(400, "Enter the article's title");
        }
        JsonArray sentImages = new JsonArray();
        if (body.has("images") && body.get("images").isJsonArray()) {
            for (JsonElement image : body.getAsJsonArray("images")) {
                String url = text(image.getAsJsonObject(), "image_url");
                if (url != null && !url.isEmpty()) {
                    sentImages.add(image);
                }
            }
        }
        if (sentImages.size() == 0) {
            throw new Backend.ApiError(400, "Add at least one image");
        }
        Integer articleId = integer(sent, "article_id");
        if (articleId == null) {
            return create(caller, sent, sentImages);
        }
        JsonObject stored = get(articleId);
        if (stored == null) {
            throw new Backend.ApiError(404, "Article not found");
        }
        if (!caller.user_id.equals(integer(stored, "user_id"))) {
            throw new Backend.ApiError(403, "This is not your article");
        }
        for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
            if (!SERVER_FIELDS.contains(field.getKey())) {
                stored.add(field.getKey(), field.getValue());
            }
        }
        storeImages(stored, sentImages);
        return stored;
    }

    private JsonObject create(Users.Account owner, JsonObject sent, JsonArray sentImages) {
        JsonObject article = new JsonObject();
        for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
            if (!SERVER_FIELDS.contains(field.getKey())) {
                article.add(field.getKey(), field.getValue());
            }
        }
        int articleId = articles.stream().mapToInt(Articles::id).max().orElse(0) + 1;
        article.addProperty("article_id", articleId);
        article.addProperty("user_id", owner.user_id);
        JsonObject dealership = backend.companies.dealershipOf(owner.user_id);
        JsonObject shop = backend.companies.serviceShopOf(owner.user_id);
        if (dealership != null) {
            article.add("company_id", dealership.get("dealer_id"));
        } else if (shop != null) {
            article.add("company_id", shop.get("service_id"));
        }
        article.addProperty("publish_date", System.currentTimeMillis());
        article.addProperty("views", 0);
        article.addProperty("likes", 0);
        article.addProperty("completed", false);
        article.addProperty("expired", false);
        article.addProperty("promoted", false);
        articles.add(article);
        storeImages(article, sentImages);
        return article;
    }

    private void storeImages(JsonObject article, JsonArray sentImages) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : sentImages) {
            JsonObject image = new JsonObject();
            image.addProperty("id", nextImageId++);
            image.addProperty("article_id", id(article));
            image.addProperty("image_url", text(element.getAsJsonObject(), "image_url"));
            list.add(image);
        }
        images.put(id(article), list);
        String main = text(article, "main_image_url");
        if ((main == null || main.isEmpty()) && !list.isEmpty()) {
            article.addProperty("main_image_url", text(list.get(0), "image_url"));
        }
    }
}
