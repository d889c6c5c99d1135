/*
 * Request body carrying a dealership and its images under the keys dealership and images. Unlike
 * the article body it has getters as well, so a screen that receives it can read both parts back
 * and replace them.
 */
package com.nordelin.app.models.requests;

import com.nordelin.app.models.article.ArticleImage;
import com.nordelin.app.models.dealer.Dealership;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Also passed between the dealership screens as an extra, hence Serializable.
 */
public class AddDealershipBody implements Serializable {

    @SerializedName("dealership")
    Dealership dealership;

    @SerializedName("images")
    List<ArticleImage> images;

    public Dealership getDealership() {
        return dealership;
    }

    public void setDealership(Dealership dealership) {
        this.dealership = dealership;
    }

    /**
     * Returns the stored list itself, which stays null until setImages is called.
     */
    public List<ArticleImage> getImages() {
        return images;
    }

    public void setImages(List<ArticleImage> images) {
        this.images = images;
    }
}
