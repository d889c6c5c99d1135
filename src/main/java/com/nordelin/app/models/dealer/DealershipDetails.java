/*
 * Holds one dealership's response as Gson reads it: the dealership record, its images under the
 * key images, a user and a list of articles. Each part has only a getter, so nothing in this class
 * changes it after parsing, and any key missing from the JSON leaves its field null.
 */
package com.nordelin.app.models.dealer;

import com.nordelin.app.models.User;
import com.nordelin.app.models.article.Article;
import com.nordelin.app.models.article.ArticleImage;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DealershipDetails implements Serializable {

    @SerializedName("dealership")
    Dealership dealership;

    @SerializedName("images")
    List<ArticleImage> dealerImages;

    @SerializedName("user")
    User user;

    @SerializedName("articles")
    List<Article> articles;

    public Dealership getDealership() {
        return dealership;
    }

    public List<ArticleImage> getDealerImages() {
        return dealerImages;
    }

    public User getUser() {
        return user;
    }

    public List<Article> getArticles() {
        return articles;
    }
}
