/*
 * Declares the Retrofit endpoints for articles, users, dealers, service shops, chat, forums and
 * lookup data. Retrofit builds an implementation at runtime; each method returns a Call that must
 * be executed or enqueued, and a Call runs only once, so a retry needs clone(). Relative paths
 * resolve against the configured base URL, absolute ones replace it, and Gson-style models map the
 * bodies. Many list endpoints page through offset and limit query parameters.
 */
package com.nordelin.app.network;

import com.nordelin.app.models.AdsData;
import com.nordelin.app.models.Filter;
import com.nordelin.app.models.Guest;
import com.nordelin.app.models.IpAddressInfo;
import com.nordelin.app.models.User;
import com.nordelin.app.models.article.Article;
import com.nordelin.app.models.article.Brand;
import com.nordelin.app.models.chat.ChatMessage;
import com.nordelin.app.models.dealer.Dealership;
import com.nordelin.app.models.dealer.DealershipDetails;
import com.nordelin.app.models.forum.Forum;
import com.nordelin.app.models.forum.ForumAnswer;
import com.nordelin.app.models.requests.AddArticleBody;
import com.nordelin.app.models.requests.AddDealershipBody;
import com.nordelin.app.models.requests.AddForumAnswerBody;
import com.nordelin.app.models.requests.AddForumBody;
import com.nordelin.app.models.requests.AddGuestBody;
import com.nordelin.app.models.requests.AddServiceShopBody;
import com.nordelin.app.models.requests.LikeForumAnswerBody;
import com.nordelin.app.models.requests.LocationBody;
import com.nordelin.app.models.requests.LoginBody;
import com.nordelin.app.models.requests.RegisterBody;
import com.nordelin.app.models.requests.ResetPasswordBody;
import com.nordelin.app.models.requests.SendMessageBody;
import com.nordelin.app.models.requests.UpdateProfileBody;
import com.nordelin.app.models.requests.UpdateUsernameBody;
import com.nordelin.app.models.response.ArticleDetails;
import com.nordelin.app.models.response.ArticleLike;
import com.nordelin.app.models.response.CitiesResponse;
import com.nordelin.app.models.response.ConversationResponse;
import com.nordelin.app.models.response.Country;
import com.nordelin.app.models.response.PricePackage;
import com.nordelin.app.models.response.UserDetails;
import com.nordelin.app.models.service.ServiceShop;
import com.nordelin.app.models.service.ServiceShopDetails;
import com.nordelin.app.models.service.ServiceShopItem;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Takes no paging parameters, so the whole list arrives in one response.
     */
    @GET("article/all")
    Call<List<Article>> getArticles();

    @GET("article/like/{articleId}")
    Call<ArticleLike> likeArticle(@Path("articleId") Integer articleId);

    @GET("article/removelike/{articleId}")
    Call<ResponseBody> removeLikeArticle(@Path("articleId") Integer articleId);

    /**
     * The String goes into the path as given, percent-encoded. A null path value makes Retrofit
     * throw IllegalArgumentException.
     */
    @GET("article/favorites/{active}")
    Call<List<Article>> getMyFavoritedArticles(@Path("active") String active);

    /**
     * Fills two path segments. userId 5 with active "x", for example, requests article/5/x.
     */
    @GET("article/{userId}/{active}")
    Call<List<Article>> getUserArticles(@Path("userId") Integer userId, @Path("active") String active);

    @GET("article/{articleId}")
    Call<ArticleDetails> getArticleDetails(@Path("articleId") Integer articleId);

    /**
     * Retrofit omits a query parameter whose value is null, so a null query sends no "query" key
     * at all.
     */
    @GET("article/search")
    Call<List<Article>> searchArticle(@Query("query") String query);

    @GET("article/requestbuy/{articleId}")
    Call<Article> requestBuyArticle(@Path("articleId") Integer articleId);

    @GET("article/acceptrequestbuy/{articleId}")
    Call<Article> acceptRequestBuyArticle(@Path("articleId") Integer articleId);

    @GET("article/declinerequestbuy/{articleId}")
    Call<Article> declineRequestBuyArticle(@Path("articleId") Integer articleId);

    @GET("article/complete/{articleId}")
    Call<Article> completeArticle(@Path("articleId") Integer articleId);

    @GET("article/delete/{articleId}")
    Call<ResponseBody> deleteArticle(@Path("articleId") Integer articleId);

    @POST("user/register")
    Call<User> registerUser(@Body RegisterBody body);

    @POST("user/register/google")
    Call<UserDetails> registerUserWithGoogle(@Body RegisterBody body);

    @POST("user/register/facebook")
    Call<UserDetails> registerUserWithFacebook(@Body RegisterBody body);

    @POST("user/register/updateusername")
    Call<User> updateUsername(@Body UpdateUsernameBody body);

    @POST("user/changePass")
    Call<User> changePass(@Body ResetPasswordBody body);

    /**
     * The email is placed in the path, so it is encoded as a path segment and must not be null.
     */
    @GET("user/requestChangePass/{email}")
    Call<ResponseBody> requestChangePass(@Path("email") String email);

    @GET("user/verifyEmail/{code}")
    Call<UserDetails> verifyEmail(@Path("code") String code);

    @POST("user/update")
    Call<User> updateUserDetails(@Body UpdateProfileBody body);

    @POST("user/login")
    Call<UserDetails> loginUser(@Body LoginBody body);

    /**
     * Paging travels in the URL and the filter in the JSON body. Offset 20 with limit 10, for
     * example, sends ?offset=20&limit=10.
     */
    @POST("article/filter")
    Call<List<Article>> filterArticle(@Query("offset") Integer offset, @Query("limit") Integer limit, @Body Filter filter);

    @POST("article/add")
    Call<Article> addArticle(@Body AddArticleBody article);

    @GET("user/details")
    Call<UserDetails> getMyUserDetails();

    @GET("user/details/{userId}")
    Call<UserDetails> getUserDetails(@Path("userId") Integer userId);

    /**
     * A static JSON file relative to the base URL, with no parameters.
     */
    @GET("locations.json")
    Call<List<Country>> getLocations();

    /**
     * An absolute URL, so this request ignores the base URL and posts the LocationBody to another
     * host.
     */
    @POST("https://countriesnow.space/api/v0.1/countries/cities")
    Call<CitiesResponse> getCitiesByCountry(@Body LocationBody body);

    /**
     * Also absolute, with a fixed path and no parameters, and it is parsed into the same
     * CitiesResponse as getCitiesByCountry.
     */
    @GET("https://mocki.io/v1/1b666613-ee44-467f-b616-d8b2e080155f")
    Call<CitiesResponse> getCitiesByCountryHR();

    @GET("brands_models.json")
    Call<List<Brand>> getBrandsAndModels();

    /**
     * Absolute plain-http URL, parsed into IpAddressInfo.
     */
    @GET("http://ip-api.com/json")
    Call<IpAddressInfo> getLocationInfo();

    /**
     * Returns a raw JsonObject rather than a model, so callers read the fields themselves.
     */
    @GET("https://api.pik.ba/objava/vozila_modeli")
    Call<JsonObject> getModels(@Query("id") Integer id);

    @POST("guest/add")
    Call<Guest> addGuest(@Body AddGuestBody body);

    /**
     * A null countryCode drops the country_code parameter from the request.
     */
    @GET("ads/v2/get")
    Call<List<AdsData>> getAds(@Query("country_code") String countryCode);

    /**
     * A POST with no body: the FCM token travels only as a path segment.
     */
    @POST("user/logout/{fcmToken}")
    Call<ResponseBody> logout(@Path("fcmToken") String fcmToken);

    /**
     * The leading slash makes this resolve from the host root and drop any path segment of the
     * base URL, unlike "locations.json".
     */
    @GET("/dealers_membership_prices.json")
    Call<List<PricePackage>> getDealersPrices();

    /**
     * Same root-relative resolution as getDealersPrices.
     */
    @GET("/services_membership_prices.json")
    Call<List<PricePackage>> getServicePrices();

    @POST("dealer/add")
    Call<Dealership> addDealership(@Body AddDealershipBody body);

    /**
     * Dealer and service ids are Long here, while article ids are Integer.
     */
    @GET("dealer/get/{dealer_id}")
    Call<DealershipDetails> getDealershipDetails(@Path("dealer_id") Long dealerId);

    /**
     * Each null argument drops its query parameter, so an empty filter sends only the non-null
     * ones.
     */
    @GET("dealer/filter")
    Call<List<Dealership>> getDealerships(@Query("query") String query, @Query("country_code") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("service/get/{service_id}")
    Call<ServiceShopDetails> getServiceShopDetails(@Path("service_id") Long serviceId);

    @GET("service/filter")
    Call<List<ServiceShop>> getServiceShops(@Query("query") String query, @Query("country_code") String countryCode, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @POST("service/add")
    Call<ServiceShop> addServiceShop(@Body AddServiceShopBody body);

    @GET("service_categories.json")
    Call<List<ServiceShopItem>> getServiceShopItems();

    /**
     * Pages the conversation list. getMessages returns one ConversationResponse instead of a list.
     */
    @GET("chat/conversations")
    Call<List<ConversationResponse>> getConversations(@Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("chat/conversations/{conversationId}/messages")
    Call<ConversationResponse> getMessages(@Path("conversationId") Long conversationId);

    /**
     * Marks the conversation read and responds with a User, not with the conversation.
     */
    @GET("chat/conversations/{conversationId}/read")
    Call<User> readConversation(@Path("conversationId") Long conversationId);

    @POST("chat/send")
    Call<ChatMessage> sendMessage(@Body SendMessageBody body);

    @GET("forum/filter")
    Call<List<Forum>> getForums(@Query("query") String query, @Query("offset") Integer offset, @Query("limit") Integer limit);

    @GET("forum/get/{forumId}")
    Call<Forum> getSingleForum(@Path("forumId") Long forumId);

    /**
     * Follow and unfollow both use GET and respond with a User.
     */
    @GET("forum/follow/{forumId}")
    Call<User> followForum(@Path("forumId") Long forumId);

    @GET("forum/unfollow/{forumId}")
    Call<User> unfollowForum(@Path("forumId") Long forumId);

    @GET("forum/all/{forumId}")
    Call<List<ForumAnswer>> getForumAnswers(@Path("forumId") Long forumId);

    @GET("forum/search")
    Call<List<Forum>> searchForums(@Query("query") String query);

    @POST("forum/insertForum")
    Call<Forum> addForum(@Body AddForumBody body);

    @POST("forum/insertForumAnswer")
    Call<ForumAnswer> insertForumAnswer(@Body AddForumAnswerBody body);

    /**
     * Like and dislike send the same LikeForumAnswerBody and return the raw ResponseBody, which
     * the caller should close.
     */
    @POST("forum/likeAnswer")
    Call<ResponseBody> likeForumAnswer(@Body LikeForumAnswerBody body);

    @POST("forum/dislikeAnswer")
    Call<ResponseBody> dislikeForumAnswer(@Body LikeForumAnswerBody body);
}
