/*
 * Request body for creating an account. Besides email, username, password, fcm_token and platform
 * it holds an id token for a sign-up through an outside account, company fields for a business
 * account, and the country both as a code and as a numeric id. Each field is boxed and stays null
 * until its setter runs.
 */
package com.nordelin.app.models.requests;

import com.google.gson.annotations.SerializedName;

public class RegisterBody {

    @SerializedName("email")
    String email;

    @SerializedName("username")
    String username;

    @SerializedName("password")
    String password;

    @SerializedName("fcm_token")
    String fcmToken;

    @SerializedName("platform")
    String platform;

    /**
     * Set only for a sign-up through an outside account.
     */
    @SerializedName("id_token")
    String idToken;

    /**
     * Boxed Boolean with no default, so it stays null, not false, until setCompany is called.
     */
    @SerializedName("company")
    Boolean isCompany;

    @SerializedName("company_id")
    String companyId;

    /**
     * The country code.
     */
    @SerializedName("country")
    String country;

    /**
     * Numeric id of the same country whose code goes in country; the two have separate setters, so
     * the caller keeps them matching.
     */
    @SerializedName("country_id")
    Integer countryId;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setCompany(Boolean company) {
        isCompany = company;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }
}
