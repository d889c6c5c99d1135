/*
 * Request body that names one forum answer and one user. ApiService sends it both to like and to
 * dislike an answer.
 */
package com.nordelin.app.models.requests;

import com.google.gson.annotations.SerializedName;

public class LikeForumAnswerBody {

    @SerializedName("forum_answer_id")
    private Long forumAnswerId;

    /**
     * An Integer, while forumAnswerId is a Long. By Gson's default, a null here is left out of the
     * JSON rather than written as null.
     */
    @SerializedName("user_id")
    private Integer userId;

    public Long getForumAnswerId() {
        return forumAnswerId;
    }

    public void setForumAnswerId(Long forumAnswerId) {
        this.forumAnswerId = forumAnswerId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
