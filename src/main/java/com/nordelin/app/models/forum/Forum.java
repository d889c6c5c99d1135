/*
 * Read-only model of one forum question as Gson parses it: id, title, question text, answer count
 * and creation time, each under the snake_case key in its annotation and exposed only through a
 * getter.
 */
package com.nordelin.app.models.forum;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Forum implements Serializable {

    @SerializedName("forum_id")
    Long forumId;

    @SerializedName("title")
    String title;

    @SerializedName("question_text")
    String questionText;

    /**
     * Boxed Long, so a response without this key leaves null rather than 0.
     */
    @SerializedName("answers_count")
    Long answersCount;

    /**
     * Epoch milliseconds.
     */
    @SerializedName("creation_date")
    Long creationDate;

    public Long getForumId() {
        return forumId;
    }

    public String getTitle() {
        return title;
    }

    public String getQuestionText() {
        return questionText;
    }

    public Long getAnswersCount() {
        return answersCount;
    }

    public Long getCreationDate() {
        return creationDate;
    }
}
