/*
 * Request body for a chat message: sender id, receiver id, the text and a subject id. The three
 * ids are Integers, and each field is filled through a setter.
 */
package com.nordelin.app.models.requests;

import com.google.gson.annotations.SerializedName;

public class SendMessageBody {

    @SerializedName("sender_id")
    Integer senderId;

    @SerializedName("receiver_id")
    Integer receiverId;

    @SerializedName("text")
    String text;

    @SerializedName("subject_id")
    Integer subjectId;

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public void setReceiverId(Integer receiverId) {
        this.receiverId = receiverId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSubjectId(Integer subjectId) {
        this.subjectId = subjectId;
    }
}
