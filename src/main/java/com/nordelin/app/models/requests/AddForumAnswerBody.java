/*
 * Request body for posting a forum answer: the message text, the author's id, the forum id and the
 * parent answer id. All four are set through setters and read by no method here.
 */
package com.nordelin.app.models.requests;

import com.google.gson.annotations.SerializedName;

public class AddForumAnswerBody {

    @SerializedName("message")
    String message;

    @SerializedName("owner_id")
    Integer ownerId;

    @SerializedName("forum_id")
    Long forumId;

    /**
     * Null for an answer to the question itself.
     */
    @SerializedName("answer_parent_id")
    Long answerParentId;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOwnerId(Integer ownerId) {
        this.ownerId = ownerId;
    }

    public void setForumId(Long forumId) {
        this.forumId = forumId;
    }

    public void setAnswerParentId(Long answerParentId) {
        this.answerParentId = answerParentId;
    }
}
