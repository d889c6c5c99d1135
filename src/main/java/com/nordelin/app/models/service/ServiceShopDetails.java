/*
 * Response model for one service shop's detail screen, as returned by
 * ApiService.getServiceShopDetails. It bundles the shop itself, its images, the owning user and
 * the shop's category items in one payload, so a single request fills the whole screen. A list
 * whose key is absent stays null rather than empty.
 */
package com.nordelin.app.models.service;

import com.nordelin.app.models.User;
import com.nordelin.app.models.article.ArticleImage;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ServiceShopDetails implements Serializable {

    @SerializedName("service_shop")
    ServiceShop serviceShop;

    /**
     * The images reuse the ArticleImage type and arrive under the JSON key "images".
     */
    @SerializedName("images")
    List<ArticleImage> serviceImages;

    @SerializedName("user")
    User user;

    @SerializedName("categories")
    List<ServiceShopItem> categories;

    public ServiceShop getServiceShop() {
        return serviceShop;
    }

    public void setServiceShop(ServiceShop serviceShop) {
        this.serviceShop = serviceShop;
    }

    public List<ArticleImage> getServiceImages() {
        return serviceImages;
    }

    public void setServiceImages(List<ArticleImage> serviceImages) {
        this.serviceImages = serviceImages;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<ServiceShopItem> getCategories() {
        return categories;
    }

    public void setCategories(List<ServiceShopItem> categories) {
        this.categories = categories;
    }
}
