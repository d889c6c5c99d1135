/*
 * Holds a dealer's profile as exchanged in JSON: name and description, an address whose city and
 * country are given both as text and as ids, map coordinates, contact and social fields, the main
 * image and the count of active articles. Most fields have both a getter and a setter. countryId
 * has only a setter, while dealerId and activeItems have only getters. Being Serializable lets a
 * Dealership travel as an Intent extra.
 */
package com.nordelin.app.models.dealer;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Dealership implements Serializable {

    /**
     * A Long, while every other id in this class is an Integer.
     */
    @SerializedName("dealer_id")
    Long dealerId;

    @SerializedName("dealer_name")
    String dealerName;

    @SerializedName("description")
    String description;

    @SerializedName("address")
    String address;

    @SerializedName("city")
    String city;

    @SerializedName("city_id")
    Integer cityId;

    @SerializedName("country_code")
    String countryCode;

    @SerializedName("country_id")
    Integer countryId;

    /**
     * Boxed Doubles, so a dealer without coordinates keeps null for both values rather than 0, 0.
     */
    @SerializedName("latitude")
    Double latitude;

    @SerializedName("longitude")
    Double longitude;

    @SerializedName("phone")
    String phone;

    @SerializedName("contact_email")
    String contactEmail;

    /**
     * The web and social fields hold whatever text is set; no URL format is checked here.
     */
    @SerializedName("web")
    String web;

    @SerializedName("facebook")
    String facebook;

    @SerializedName("instagram")
    String instagram;

    @SerializedName("main_image_url")
    String mainImageUrl;

    /**
     * Number of the dealer's active articles.
     */
    @SerializedName("active_items")
    Integer activeItems;

    public Long getDealerId() {
        return dealerId;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * There is no getCountryId, so a value set here leaves the object only through serialization.
     */
    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    /**
     * There is no matching setter, so a Dealership built in code keeps null here unless it was
     * filled from JSON.
     */
    public Integer getActiveItems() {
        return activeItems;
    }
}
