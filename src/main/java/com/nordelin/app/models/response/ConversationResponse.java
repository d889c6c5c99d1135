/*
 * Response for one chat conversation: the conversation record, the two users as initiator and
 * responder, an optional article and the list of messages. Every field has only a getter over what
 * Gson parsed.
 */
package com.nordelin.app.models.response;

import com.nordelin.app.models.User;
import com.nordelin.app.models.article.Article;
import com.nordelin.app.models.chat.ChatMessage;
import com.nordelin.app.models.chat.Conversation;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ConversationResponse implements Serializable {

    @SerializedName("conversation")
    Conversation conversation;

    @SerializedName("initiator")
    User initiator;

    @SerializedName("responder")
    User responder;

    /**
     * Null when the conversation is not about an article.
     */
    @SerializedName("article")
    Article article;

    /**
     * The field name messageList differs from the key messages; the getter returns the parsed list
     * itself, or null when the key is absent.
     */
    @SerializedName("messages")
    List<ChatMessage> messageList;

    public Conversation getConversation() {
        return conversation;
    }

    public User getInitiator() {
        return initiator;
    }

    public User getResponder() {
        return responder;
    }

    public Article getArticle() {
        return article;
    }

    public List<ChatMessage> getMessageList() {
        return messageList;
    }
}
