/*
 * Part of the backend replacement for this machine (see Backend): the forum: topics, answers and replies, likes
 * and follows.
 */
package com.nordelin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Forum topics, answers and replies, likes and follows. A topic's description is its main question: the first
 * answer of the topic (main_question true). Answers carry their author's name, picture and type as the app's
 * ForumAnswer reads them, and for a company author the dealership's or shop's id that its profile opens.
 * A new answer is pushed to the topic's messaging topic "forum_<id>" (printed to the log: nothing is sent).
 */
public class Forums {

    /** A topic as the app's Forum model reads it, plus its author. */
    static class Topic {
        Long forum_id;
        String title;
        String question_text;
        Long answers_count = 0L;
        Long creation_date;
        transient Integer ownerId;
    }

    /** An answer as stored; what the app reads is made per caller by json(). */
    static class Answer {
        long id;
        long forumId;
        Long parentId;
        boolean mainQuestion;
        String message;
        int userId;
        long creationDate;
        final Set<Integer> likes = new LinkedHashSet<>();
    }

    private final Backend backend;
    private final Map<Long, Topic> topics = new LinkedHashMap<>();
    private final Map<Long, Answer> answers = new LinkedHashMap<>();

    Forums(Backend backend) {
        this.backend = backend;
        backend.route("GET", "forum/filter", call -> filter(call.query.get("query"), call.intQuery("offset", 0),
                call.intQuery("limit", 20)));
        backend.route("GET", "forum/get/(\\d+)", call -> topic(call.longParam(1)));
        backend.route("POST", "forum/insertForum", this::insertForum);
        backend.route("GET", "forum/all/(\\d+)", this::all);
        backend.route("POST", "forum/insertForumAnswer", this::insertAnswer);
        backend.route("POST", "forum/likeAnswer", call -> like(call, true));
        backend.route("POST", "forum/dislikeAnswer", call -> like(call, false));
        backend.route("GET", "forum/follow/(\\d+)", call -> follow(call, true));
        backend.route("GET", "forum/unfollow/(\\d+)", call -> follow(call, false));
    }

    /** Seeding: a topic by this user, as forum/insertForum makes it. */
    public long addTopic(Users.Account owner, String title, String description) {
        return createTopic(owner, title, description).forum_id;
    }

    /** Seeding: an answer by this user (a reply when parentId is not null), as forum/insertForumAnswer makes it. */
    public long addAnswer(Users.Account owner, long forumId, Long parentId, String message) {
        try {
            return createAnswer(owner, forumId, parentId, message).id;
        } catch (Backend.ApiError e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /** Seeding: this user likes the answer. */
    public void addLike(Users.Account account, long answerId) {
        answers.get(answerId).likes.add(account.id());
    }

    /** The topic as the app's Forum reads it (forum/get). */
    public JsonObject topicJson(long forumId) {
        return Backend.GSON.toJsonTree(topics.get(forumId)).getAsJsonObject();
    }

    /** How many users like this answer. */
    public int likesOf(long answerId) {
        return answers.get(answerId).likes.size();
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString().trim();
    }

    private Topic topic(long forumId) throws Backend.ApiError {
        Topic topic = topics.get(forumId);
        if (topic == null) {
            throw new Backend.ApiError(404, "Topic not found");
        }
        return topic;
    }

    /** Newest first; an empty query matches every topic, otherwise the title or the question contains it. */
    private List<Topic> filter(String query, int offset, int limit) {
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Topic> found = new ArrayList<>();
        for (Topic topic : topics.values()) {
            if (topic.title.toLowerCase(Locale.ROOT).contains(needle)
                    || topic.question_text.toLowerCase(Locale.ROOT).contains(needle)) {
                found.add(0, topic);
            }
        }
        return new ArrayList<>(found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size())));
    }

    private Topic createTopic(Users.Account owner, String title, String description) {
        Topic topic = new Topic();
        topic.forum_id = (long) topics.size() + 1;
        topic.title = title;
        topic.question_text = description;
        topic.creation_date = System.currentTimeMillis();
        topic.ownerId = owner.id();
        topics.put(topic.forum_id, topic);
        Answer question = newAnswer(owner, topic.forum_id, null, description);
        question.mainQuestion = true;
        return topic;
    }

    private Answer newAnswer(Users.Account owner, long forumId, Long parentId, String message) {
        Answer answer = new Answer();
        answer.id = answers.size() + 1;
        answer.forumId = forumId;
        answer.parentId = parentId;
        answer.message = message;
        answer.userId = owner.id();
        answer.creationDate = System.currentTimeMillis();
        answers.put(answer.id, answer);
        return answer;
    }

    private Object insertForum(Backend.Call call) throws Backend.ApiError {
        Users.Account account = call.account();
        JsonObject body = call.body(JsonObject.class);
        String title = text(body, "title");
        String description = text(body, "description");
        if (title == null || title.isEmpty() || description == null || description.isEmpty()) {
            throw new Backend.ApiError(400, "A topic needs a title and a description");
        }
        return createTopic(account, title, description);
    }

    /** Stores an answer, or a reply to a top-level answer of the same topic; the topic's count grows. */
    private Answer createAnswer(Users.Account owner, long forumId, Long parentId, String message) throws Backend.ApiError {
        Topic topic = topic(forumId);
        if (message == null || message.isEmpty()) {
            throw new Backend.ApiError(400, "Empty answer");
        }
        if (parentId != null) {
            Answer parent = answers.get(parentId);
            if (parent == null || parent.forumId != forumId || parent.parentId != null || parent.mainQuestion) {
                throw new Backend.ApiError(400, "No such answer to reply to");
            }
        }
        Answer answer = newAnswer(owner, forumId, parentId, message);
        topic.answers_count++;
        Backend.log("push to topic forum_" + forumId + ": notification_type=2, subject_id=" + forumId + ", title="
                + topic.title + ", body=" + owner.username() + ": " + message);
        return answer;
    }

    private Object insertAnswer(Backend.Call call) throws Backend.ApiError {
        Users.Account account = call.account();
        JsonObject body = call.body(JsonObject.class);
        if (body.get("forum_id") == null || body.get("forum_id").isJsonNull()) {
            throw new Backend.ApiError(400, "Missing forum_id");
        }
        JsonElement parent = body.get("answer_parent_id");
        Long parentId = parent == null || parent.isJsonNull() || parent.getAsLong() == 0 ? null : parent.getAsLong();
        return json(createAnswer(account, body.get("forum_id").getAsLong(), parentId, text(body, "message")), account);
    }

    /** The main question first, then the top-level answers oldest first, each with its replies in sub_answers. */
    private Object all(Backend.Call call) throws Backend.ApiError {
        long forumId = topic(call.longParam(1)).forum_id;
        List<JsonObject> list = new ArrayList<>();
        Map<Long, JsonArray> replies = new LinkedHashMap<>();
        for (Answer answer : answers.values()) {
            if (answer.forumId != forumId) {
                continue;
            }
            JsonObject json = json(answer, call.caller);
            if (answer.parentId == null) {
                list.add(answer.mainQuestion ? 0 : list.size(), json);
                replies.put(answer.id, json.getAsJsonArray("sub_answers"));
            } else {
                replies.get(answer.parentId).add(json);
            }
        }
        return list;
    }

    /** What the app's ForumAnswer reads, with liked computed for the viewer (false for a guest). */
    private JsonObject json(Answer answer, Users.Account viewer) throws Backend.ApiError {
        Users.Account author = backend.users.get(answer.userId);
        JsonObject json = new JsonObject();
        json.addProperty("forum_answer_id", answer.id);
        json.addProperty("answer_parent_id", answer.parentId);
        json.addProperty("main_question", answer.mainQuestion);
        json.addProperty("message", answer.message);
        json.addProperty("user_id", author.id());
        json.addProperty("username", author.username());
        json.addProperty("user_image_url", author.imageUrl());
        json.addProperty("user_type", author.userType());
        json.addProperty("company_type", author.companyType());
        JsonObject dealership = backend.companies.dealershipOf(author.id());
        JsonObject shop = backend.companies.serviceShopOf(author.id());
        json.add("dealer_id", dealership == null ? null : dealership.get("dealer_id"));
        json.add("service_id", shop == null ? null : shop.get("service_id"));
        json.addProperty("creation_date", answer.creationDate);
        json.addProperty("likes_count", answer.likes.size());
        json.addProperty("liked", viewer != null && answer.likes.contains(viewer.id()));
        json.add("sub_answers", new JsonArray());
        return json;
    }

    /** One like per user: liking twice keeps one, unliking what one never liked changes nothing. */
    private Object like(Backend.Call call, boolean like) throws Backend.ApiError {
        Users.Account account = call.account();
        JsonObject body = call.body(JsonObject.class);
        Answer answer = body.get("forum_answer_id") == null || body.get("forum_answer_id").isJsonNull() ? null
                : answers.get(body.get("forum_answer_id").getAsLong());
        if (answer == null) {
            throw new Backend.ApiError(404, "Answer not found");
        }
        if (like) {
            answer.likes.add(account.id());
        } else {
            answer.likes.remove(account.id());
        }
        return json(answer, account);
    }

    /** Keeps the followed topic ids in the account; the app gets the user with forums_followed_ids. */
    private Object follow(Backend.Call call, boolean follow) throws Backend.ApiError {
        Users.Account account = call.account();
        long forumId = topic(call.longParam(1)).forum_id;
        if (follow) {
            account.followedForums.add(forumId);
        } else {
            account.followedForums.remove(forumId);
        }
        return account.json(false);
    }
}
