package com.nordelin.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Articles (cars for sale), likes, the filter rules, and the ads. */
public class Articles {

    private final Backend backend;
    final List<JsonObject> articles = new ArrayList<>();

    Articles(Backend backend) {
        this.backend = backend;
    }

    /** The user's active articles, newest first. */
    List<JsonObject> activeOf(Integer userId) {
        return new ArrayList<>();
    }

    /** The stored article with this id, or null: the subject a chat conversation links to. */
    JsonObject chatSubject(Integer articleId) {
        for (JsonObject article : articles) {
            if (article.has("article_id") && article.get("article_id").getAsInt() == articleId) {
                return article;
            }
        }
        return null;
    }

    /** Seeding (tests): stores an article as given; a stand-in until this class adds articles itself. */
    public void addForChat(JsonObject article) {
        articles.add(article);
    }
}
