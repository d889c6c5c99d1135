/*
 * Describes an account as the backend returns it: identity, contact and profile data, the access
 * token, location, the notification and visibility flags, and the user and company type. Only
 * getters are defined, so every value comes in through deserialization or Java serialization.
 */
package com.nordelin.app.models;

import com.nordelin.app.models.enums.CompanyType;
import com.nordelin.app.models.enums.UserType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson fills this from the annotated keys. The Boolean flags initialised to false keep that value
 * when their key is absent.
 */
public class User implements Serializable {

    /**
     * Boxed, so a response without user_id leaves null here rather than 0.
     */
    @SerializedName("user_id")
    Integer userId;

    @SerializedName("email")
    String email;

    @SerializedName("email_verified")
    Boolean isEmailVerified = false;

    @SerializedName("username")
    String username;

    @SerializedName("phone")
    String phone;

    @SerializedName("first_name")
    String firstName;

    @SerializedName("last_name")
    String lastName;

    @SerializedName("access_token")
    String accessToken;

    @SerializedName("profile_image_url")
    String profileImageUrl;

    /**
     * Ids of the conversations with unread messages, joined with ", ".
     */
    @SerializedName("unread_notifications_ids")
    String unreadNotificationsIds;

    /**
     * Ids of the followed forums, joined with ", ".
     */
    @SerializedName("forums_followed_ids")
    String forumsFollowedIds;

    @SerializedName("country_code")
    String countryCode;

    /**
     * The city is sent both as a name and as an id under separate keys; nothing here keeps the two
     * in step.
     */
    @SerializedName("city")
    String city;

    @SerializedName("city_id")
    Integer cityId;

    @SerializedName("country_id")
    Integer countryId;

    @SerializedName("notifications_enabled")
    Boolean notificationsEnabled = false;

    @SerializedName("email_visible")
    Boolean isEmailVisible = false;

    @SerializedName("phone_visible")
    Boolean isPhoneVisible = false;

    @SerializedName("name_visible")
    Boolean isNameVisible = false;

    /**
     * Gson reads a user_type string that matches no constant as null.
     */
    @SerializedName("user_type")
    UserType userType;

    /**
     * Null for a company account that has not chosen its type yet.
     */
    @SerializedName("company_type")
    CompanyType companyType;

    public Integer getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Named isEmailVerified, like its field, while the other flags use get...; the return type is
     * a boxed Boolean.
     */
    public Boolean isEmailVerified() {
        return isEmailVerified;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public String getUnreadNotificationsIds() {
        return unreadNotificationsIds;
    }

    public String getForumsFollowedIds() {
        return forumsFollowedIds;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCity() {
        return city;
    }

    public Integer getCityId() {
        return cityId;
    }

    public Integer getCountryId() {
        return countryId;
    }

    public Boolean getNotificationsEnabled() {
        return notificationsEnabled;
    }

    public Boolean getEmailVisible() {
        return isEmailVisible;
    }

    public Boolean getPhoneVisible() {
        return isPhoneVisible;
    }

    public Boolean getNameVisible() {
        return isNameVisible;
    }

    public UserType getUserType() {
        return userType;
    }

    public CompanyType getCompanyType() {
        return companyType;
    }
}
