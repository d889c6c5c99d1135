/*
 * Holds one chat message as read from JSON: its sender, the subject it belongs to, its text and
 * its creation time, exposed through getters only.
 */
package com.nordelin.app.models.chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChatMessage implements Serializable {

    @SerializedName("sender_id")
    Integer senderId;

    @SerializedName("subject_id")
    Integer subjectId;

    @SerializedName("text")
    String text;

    /**
     * Epoch milliseconds.
     */
    @SerializedName("creation_date")
    Long creationDate;

    public Integer getSenderId() {
        return senderId;
    }

    public Integer getSubjectId() {
        return subjectId;
    }

    public String getText() {
        return text;
    }

    /**
     * Boxed, so a message without creation_date returns null here instead of 0.
     */
    public Long getCreationDate() {
        return creationDate;
    }
}
