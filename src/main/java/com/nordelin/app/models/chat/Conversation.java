/*
 * Holds one chat conversation summary as Gson maps it from JSON: the conversation id, the ids of
 * the two participants, a display name and image, the last message's text and date, and a read
 * flag. Every field is a boxed type or a String, so any key missing from the JSON leaves that
 * field null. The class implements Serializable, so an instance can go through Java serialization,
 * for example as an Android Bundle extra.
 */
package com.nordelin.app.models.chat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Conversation implements Serializable {

    /**
     * Long rather than long, so a missing "conversation_id" key reads as null and not as 0.
     */
    @SerializedName("conversation_id")
    Long conversationId;

    @SerializedName("initiator_id")
    Long initiatorId;

    @SerializedName("responder_id")
    Long responderId;

    @SerializedName("image_url")
    String imageUrl;

    @SerializedName("last_message_text")
    String lastMessageText;

    @SerializedName("person_name")
    String personName;

    @SerializedName("last_message_date")
    Long lastMessageDate;

    Boolean isRead;


    public Long getConversationId() {
        return conversationId;
    }

    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
    }

    public Long getInitiatorId() {
        return initiatorId;
    }

    public void setInitiatorId(Long initiatorId) {
        this.initiatorId = initiatorId;
    }

    public Long getResponderId() {
        return responderId;
    }

    public void setResponderId(Long responderId) {
        this.responderId = responderId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLastMessageText() {
        return lastMessageText;
    }

    public void setLastMessageText(String lastMessageText) {
        this.lastMessageText = lastMessageText;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public Long getLastMessageDate() {
        return lastMessageDate;
    }

    public void setLastMessageDate(Long lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    /**
     * Returns a Boolean that may be null, and auto-unboxing a null in a condition throws
     * NullPointerException.
     */
    public Boolean getRead() {
        return isRead;
    }

    public void setRead(Boolean read) {
        isRead = read;
    }
}
