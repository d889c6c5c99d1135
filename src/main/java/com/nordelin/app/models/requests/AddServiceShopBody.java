/*
 * Request body carrying a service shop and its images under the keys service_shop and images. It
 * has getters as well as setters, so a screen that receives it can read both parts back and
 * replace them.
 */
package com.nordelin.app.models.requests;

import com.nordelin.app.models.article.ArticleImage;
import com.nordelin.app.models.service.ServiceShop;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Also passed between the service shop screens as an extra, hence Serializable.
 */
public class AddServiceShopBody implements Serializable {

    @SerializedName("service_shop")
    ServiceShop serviceShop;

    @SerializedName("images")
    List<ArticleImage> images;

    public ServiceShop getServiceShop() {
        return serviceShop;
    }

    public void setServiceShop(ServiceShop serviceShop) {
        this.serviceShop = serviceShop;
    }

    public List<ArticleImage> getImages() {
        return images;
    }

    public void setImages(List<ArticleImage> images) {
        this.images = images;
    }
}
