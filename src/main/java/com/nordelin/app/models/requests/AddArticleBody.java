/*
 * Request body pairing an article with its images under the keys article and images; it has
 * setters only, so callers fill it and Gson writes it out.
 */
package com.nordelin.app.models.requests;

import com.nordelin.app.models.article.Article;
import com.nordelin.app.models.article.ArticleImage;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddArticleBody {

    @SerializedName("article")
    Article article;

    @SerializedName("images")
    List<ArticleImage> images;

    public void setArticle(Article article) {
        this.article = article;
    }

    public void setImages(List<ArticleImage> images) {
        this.images = images;
    }
}
