/*
 * Response for a user's profile: the user record, an optional dealership and an optional service
 * shop, a ConfigData entry and the user's articles. user is the only part with a setter, so it is
 * the one part callers can replace after parsing.
 */
package com.nordelin.app.models.response;

import com.nordelin.app.models.User;
import com.nordelin.app.models.article.Article;
import com.nordelin.app.models.dealer.Dealership;
import com.nordelin.app.models.service.ServiceShop;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserDetails implements Serializable {

    @SerializedName("user")
    User user;

    /**
     * Null unless the user owns a dealership.
     */
    @SerializedName("dealership")
    Dealership dealership;

    /**
     * Null unless the user owns a service shop.
     */
    @SerializedName("service_shop")
    ServiceShop serviceShop;

    @SerializedName("config_data")
    ConfigData configData;

    @SerializedName("articles")
    List<Article> articleList;

    public User getUser() {
        return user;
    }

    /**
     * Replaces the whole User reference, while the dealership, service shop, config data and
     * articles keep what was parsed.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public Dealership getDealership() {
        return dealership;
    }

    public ServiceShop getServiceShop() {
        return serviceShop;
    }

    public ConfigData getConfigData() {
        return configData;
    }

    public List<Article> getArticleList() {
        return articleList;
    }
}
