/*
 * Request body for editing a profile: image URL, first and last name, username, phone, three
 * visibility flags, and the location as country code, country id, city name and city id. There are
 * only setters, and every field is boxed, so any field not set stays null in the object.
 */
package com.nordelin.app.models.requests;

import com.google.gson.annotations.SerializedName;

public class UpdateProfileBody {

    /**
     * The field is named profileImage, but the key is profile_image_url, so the value set here is
     * a URL string.
     */
    @SerializedName("profile_image_url")
    String profileImage;

    @SerializedName("first_name")
    String firstName;

    @SerializedName("last_name")
    String lastName;

    @SerializedName("username")
    String username;

    @SerializedName("phone")
    String phone;

    /**
     * These three flags have no default, so a flag not set is null rather than false.
     */
    @SerializedName("email_visible")
    Boolean isEmailVisible;

    @SerializedName("phone_visible")
    Boolean isPhoneVisible;

    @SerializedName("name_visible")
    Boolean isNameVisible;

    /**
     * Location goes as pairs, a code or name next to its id, set through separate setters, so the
     * caller keeps each pair matching.
     */
    @SerializedName("country_code")
    String countryCode;

    @SerializedName("country_id")
    Integer countryId;

    @SerializedName("city")
    String city;

    @SerializedName("city_id")
    Integer cityId;

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmailVisible(Boolean emailVisible) {
        isEmailVisible = emailVisible;
    }

    public void setPhoneVisible(Boolean phoneVisible) {
        isPhoneVisible = phoneVisible;
    }

    public void setNameVisible(Boolean nameVisible) {
        isNameVisible = nameVisible;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }
}
