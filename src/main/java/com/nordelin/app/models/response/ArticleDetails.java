/*
 * Response for one article's page: the article, a user, the calling user's like, the images and a
 * list of ad entries. articleLike is the only part with a setter, so it is the one part callers
 * can replace after parsing; every other field comes only from Gson.
 */
package com.nordelin.app.models.response;

import com.nordelin.app.models.AdsData;
import com.nordelin.app.models.User;
import com.nordelin.app.models.article.Article;
import com.nordelin.app.models.article.ArticleImage;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ArticleDetails implements Serializable {

    @SerializedName("article")
    Article article;

    @SerializedName("user")
    User user;

    /**
     * The calling user's like of the article, null when there is none.
     */
    @SerializedName("article_like")
    ArticleLike articleLike;

    @SerializedName("images")
    List<ArticleImage> articleImages;

    @SerializedName("ads")
    List<AdsData> adsData;

    public Article getArticle() {
        return article;
    }

    public User getUser() {
        return user;
    }

    public ArticleLike getArticleLike() {
        return articleLike;
    }

    /**
     * Setting null marks the article as not liked, since callers only test whether a like exists.
     */
    public void setArticleLike(ArticleLike articleLike) {
        this.articleLike = articleLike;
    }

    public List<ArticleImage> getArticleImages() {
        return articleImages;
    }

    public List<AdsData> getAdsData() {
        return adsData;
    }
}
