/*
 * Part of the backend replacement for this machine (see Backend): the chat: conversations, their messages and
 * the unread state.
 */
package com.nordelin.backend;

import static com.nordelin.backend.Backend.integer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Conversations and messages, with the unread state of each user (Users.Account.unread, sent to the app as
 * unread_notifications_ids). One conversation per pair of users; the first message's article is its subject.
 * A push to the receiver cannot reach a phone from here: the data message it would send is logged and kept in
 * {@link #pushes}.
 */
public class Chats {

    /** A conversation between two users, with its messages in the order sent. */
    static class Conversation {
        long id;
        Integer initiatorId;
        Integer responderId;
        Integer articleId;
        final List<JsonObject> messages = new ArrayList<>();
        long lastDate;
    }

    private final Backend backend;
    private final Map<Long, Conversation> conversations = new LinkedHashMap<>();
    /** The data messages a push service would have delivered: receiver's user id and fcm token, then the data. */
    public final List<JsonObject> pushes = new ArrayList<>();
    private long lastTime;

    Chats(Backend backend) {
        this.backend = backend;
        backend.route("GET", "chat/conversations", this::list);
        backend.route("GET", "chat/conversations/(\\d+)/messages", call -> json(member(call), true));
        backend.route("GET", "chat/conversations/(\\d+)/read", this::read);
        backend.route("POST", "chat/send", call -> {
            JsonObject body = call.body(JsonObject.class);
            return send(call.account(), integer(body, "receiver_id"), text(body), integer(body, "subject_id"));
        });
    }

    /**
     * Sends a message from one user to another, creating their conversation when they have none (with the
     * article as its subject); the receiver gets it as unread and a push. Seeding goes through here too.
     */
    public JsonObject send(Users.Account sender, Integer receiverId, String text, Integer subjectId) throws Backend.ApiError {
        if (text == null || text.trim().isEmpty()) {
            throw new Backend.ApiError(400, "Enter a message");
        }
        if (receiverId == null) {
            throw new Backend.ApiError(400, "No receiver");
        }
        Users.Account receiver = backend.users.get(receiverId);
        if (receiver == sender) {
            throw new Backend.ApiError(400, "You cannot send a message to yourself");
        }
        Conversation conversation = between(sender.id(), receiverId);
        if (conversation == null) {
            conversation = new Conversation();
            conversation.id = conversations.size() + 1;
            conversation.initiatorId = sender.id();
            conversation.responderId = receiverId;
            conversation.articleId = subjectId;
            conversations.put(conversation.id, conversation);
        }
        JsonObject message = new JsonObject();
        message.addProperty("message_id", conversation.messages.size() + 1);
        message.addProperty("conversation_id", conversation.id);
        message.addProperty("sender_id", sender.id());
        message.addProperty("receiver_id", receiverId);
        message.addProperty("subject_id", subjectId != null ? subjectId : conversation.articleId);
        message.addProperty("text", text.trim());
        conversation.lastDate = now();
        message.addProperty("creation_date", conversation.lastDate);
        conversation.messages.add(message);
        sender.unread.remove(conversation.id);
        receiver.unread.add(conversation.id);
        push(receiver, sender.username(), text.trim(), conversation.id);
        return message;
    }

    /** The id of the conversation between the two users, or null. */
    public Long conversationId(Users.Account one, Users.Account other) {
        Conversation conversation = between(one.id(), other.id());
        return conversation == null ? null : conversation.id;
    }

    private Conversation between(Integer one, Integer other) {
        for (Conversation conversation : conversations.values()) {
            if (conversation.initiatorId.equals(one) && conversation.responderId.equals(other)
                    || conversation.initiatorId.equals(other) && conversation.responderId.equals(one)) {
                return conversation;
            }
        }
        return null;
    }

    /** What a push service would deliver to each of the receiver's devices: a data message (type 1: chat). */
    private void push(Users.Account receiver, String title, String body, long conversationId) {
        JsonObject data = new JsonObject();
        data.addProperty("title", title);
        data.addProperty("body", body);
        data.addProperty("notification_type", "1");
        data.addProperty("subject_id", String.valueOf(conversationId));
        JsonObject push = new JsonObject();
        push.addProperty("user_id", receiver.id());
        push.add("fcm_tokens", Backend.GSON.toJsonTree(new ArrayList<>(receiver.fcmTokens())));
        push.add("data", data);
        pushes.add(push);
        Backend.log("push to user " + receiver.id() + " " + receiver.fcmTokens() + ": " + data);
    }

    /** The caller's conversations, newest message first, paged by item offset and limit. */
    private Object list(Backend.Call call) throws Backend.ApiError {
        Users.Account caller = call.account();
        int offset = Math.max(0, call.intQuery("offset", 0));
        int limit = Math.max(0, call.intQuery("limit", 15));
        List<Conversation> mine = conversations.values().stream()
                .filter(c -> c.initiatorId.equals(caller.id()) || c.responderId.equals(caller.id()))
                .sorted(Comparator.comparingLong((Conversation c) -> c.lastDate).reversed())
                .collect(Collectors.toList());
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(mine.size(), offset + limit); i++) {
            page.add(json(mine.get(i), false));
        }
        return page;
    }

    /** Marks the conversation read for the caller; answers the caller with the unread ids left. */
    private Object read(Backend.Call call) throws Backend.ApiError {
        Conversation conversation = member(call);
        call.caller.unread.remove(conversation.id);
        return call.caller.json(false);
    }

    /** The conversation in the path, if the caller takes part in it. */
    private Conversation member(Backend.Call call) throws Backend.ApiError {
        Users.Account caller = call.account();
        Conversation conversation = conversations.get(call.longParam(1));
        if (conversation == null) {
            throw new Backend.ApiError(404, "Conversation not found");
        }
        if (!conversation.initiatorId.equals(caller.id()) && !conversation.responderId.equals(caller.id())) {
            throw new Backend.ApiError(403, "Not your conversation");
        }
        return conversation;
    }

    /** ConversationResponse: the conversation, both users' public data, its article, and (when asked) the messages. */
    private JsonObject json(Conversation conversation, boolean withMessages) throws Backend.ApiError {
        JsonObject last = conversation.messages.get(conversation.messages.size() - 1);
        JsonObject summary = new JsonObject();
        summary.addProperty("conversation_id", conversation.id);
        summary.addProperty("initiator_id", conversation.initiatorId);
        summary.addProperty("responder_id", conversation.responderId);
        summary.add("last_message_text", last.get("text"));
        summary.addProperty("last_message_date", conversation.lastDate);
        JsonObject json = new JsonObject();
        json.add("conversation", summary);
        json.add("initiator", backend.users.get(conversation.initiatorId).json(false));
        json.add("responder", backend.users.get(conversation.responderId).json(false));
        json.add("article", conversation.articleId == null ? null : backend.articles.get(conversation.articleId));
        if (withMessages) {
            JsonArray messages = new JsonArray();
            conversation.messages.forEach(messages::add);
            json.add("messages", messages);
        }
        return json;
    }

    /** Milliseconds, strictly increasing, so that "newest first" is defined for messages sent together. */
    private long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static String text(JsonObject body) {
        JsonElement value = body.get("text");
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
