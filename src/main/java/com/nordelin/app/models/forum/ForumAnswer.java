/*
 * Models forum posts as a tree: each answer carries its author's id, name, image, user type and
 * company type, and its replies sit in sub_answers as ForumAnswer objects of the same shape, which
 * point back through answerParentId. The like count and the liked flag are the only fields with
 * setters, so they are the only state the class lets callers change after Gson fills it.
 */
package com.nordelin.app.models.forum;

import com.nordelin.app.models.enums.CompanyType;
import com.nordelin.app.models.enums.UserType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForumAnswer implements Serializable {

    @SerializedName("forum_answer_id")
    Long forumAnswerId;

    /**
     * Null or 0 for a top-level answer.
     */
    @SerializedName("answer_parent_id")
    Long answerParentId;

    /**
     * The default false stays when the response has no such key; the getter is named
     * getMainQuestion.
     */
    @SerializedName("main_question")
    Boolean isMainQuestion = false;

    @SerializedName("message")
    String message;

    @SerializedName("user_id")
    Long userId;

    @SerializedName("username")
    String username;

    @SerializedName("user_image_url")
    String userImageUrl;

    @SerializedName("user_type")
    UserType userType;

    @SerializedName("company_type")
    CompanyType companyType;

    /**
     * For a company author: the id of their dealership or service shop, which their profile opens.
     */
    @SerializedName("dealer_id")
    Long dealerId;

    @SerializedName("service_id")
    Long serviceId;

    @SerializedName("creation_date")
    Long creationDate;

    @SerializedName("likes_count")
    Long likesCount;

    /**
     * Whether the calling user likes this answer.
     */
    @SerializedName("liked")
    Boolean isLiked = false;

    /**
     * Replies to this answer. The accessor keeps the spelling getSubAnwers that callers use.
     */
    @SerializedName("sub_answers")
    List<ForumAnswer> subAnwers = new ArrayList<>();

    public Long getForumAnswerId() {
        return forumAnswerId;
    }

    public Long getAnswerParentId() {
        return answerParentId;
    }

    public Boolean getMainQuestion() {
        return isMainQuestion;
    }

    public String getMessage() {
        return message;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public UserType getUserType() {
        return userType;
    }

    public CompanyType getCompanyType() {
        return companyType;
    }

    public Long getDealerId() {
        return dealerId;
    }

    public Long getServiceId() {
        return serviceId;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    public Long getLikesCount() {
        return likesCount;
    }

    /**
     * Replaces the count outright and does no arithmetic, so a caller toggling a like works out
     * the new total itself, e.g. 4 becomes 5.
     */
    public void setLikesCount(Long likesCount) {
        this.likesCount = likesCount;
    }

    public Boolean getLiked() {
        return isLiked;
    }

    /**
     * Changes only the flag and leaves likesCount as it was, so both setters are called to keep
     * the two in step.
     */
    public void setLiked(Boolean liked) {
        isLiked = liked;
    }

    /**
     * Returns the held list, not a copy, so a caller's changes show in this answer; since it
     * starts empty, an answer whose JSON has no sub_answers key yields an empty list, not null.
     */
    public List<ForumAnswer> getSubAnwers() {
        return subAnwers;
    }
}
