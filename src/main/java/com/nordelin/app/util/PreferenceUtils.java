/*
 * Typed wrappers over one private SharedPreferences file: three generic put methods and three
 * generic get methods do the work, and each per-field getter or setter passes its key from
 * PreferenceConstants and a fixed default. Unset keys read as "" for strings, 0 for integers and
 * false for booleans, and callers such as Helper rely on these to mean none. Writes go through
 * apply(), so reads in this process see them at once while the disk write happens in the
 * background.
 */
package com.nordelin.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import static com.nordelin.app.util.PreferenceConstants.*;

public class PreferenceUtils {

    /**
     * A null Boolean is stored as false, so after a null write the key reads just like an unset
     * one. The file is looked up by name on every call, and true is returned even before apply has
     * reached disk.
     */
    public static boolean putBooleanInPreferences(Context con, Boolean putBool, String key) {
        if (putBool == null) putBool = false;
        SharedPreferences mSharedPreferences = con.getSharedPreferences(PreferenceConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, putBool);
        editor.apply();
        return true;
    }

    /**
     * A null Integer becomes 0, matching the integer getters' default; e.g. after setCityId(con,
     * null), getCityId returns 0.
     */
    public static boolean putIntegerInPreferences(Context con, Integer putInt, String key) {
        if (putInt == null) putInt = 0;
        SharedPreferences mSharedPreferences = con.getSharedPreferences(PreferenceConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        Editor editor = mSharedPreferences.edit();
        editor.putInt(key, putInt);
        editor.apply();
        return true;
    }

    /**
     * No null guard: putString with null removes the key, so the string getters then return their
     * "" default.
     */
    public static boolean putStringInPreferences(Context con, String putString, String key) {
        SharedPreferences mSharedPreferences = con.getSharedPreferences(PreferenceConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        Editor editor = mSharedPreferences.edit();
        editor.putString(key, putString);
        editor.apply();
        return true;
    }

    /**
     * Reading a key that holds a value of another type throws ClassCastException, so each key must
     * always keep one type.
     */
    public static boolean getBooleanFromPreferences(Context con, boolean defaultBoolean, String key) {
        SharedPreferences mSharedPreferences = con.getSharedPreferences(PreferenceConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean(key, defaultBoolean);
    }

    public static int getIntegerFromPreferences(Context con, int defaultInt, String key) {
        SharedPreferences mSharedPreferences = con.getSharedPreferences(PreferenceConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.getInt(key, defaultInt);
    }

    public static String getStringFromPreferences(Context con, String defaultString, String key) {
        SharedPreferences mSharedPreferences = con.getSharedPreferences(PreferenceConstants.PREFERENCE_NAME, Context.MODE_PRIVATE);
        return mSharedPreferences.getString(key, defaultString);
    }

    /**
     * String getters default to "" and the file cannot hold a null string, so they never return
     * null.
     */
    public static String getEmail(Context con) {
        return getStringFromPreferences(con, "", EMAIL);
    }

    public static void setEmail(Context con, String email) {
        putStringInPreferences(con, email, EMAIL);
    }

    public static String getFirstName(Context con) {
        return getStringFromPreferences(con, "", FIRST_NAME);
    }

    public static void setFirstName(Context con, String firstname) {
        putStringInPreferences(con, firstname, FIRST_NAME);
    }

    public static String getLastName(Context con) {
        return getStringFromPreferences(con, "", LAST_NAME);
    }

    public static void setLastName(Context con, String lastname) {
        putStringInPreferences(con, lastname, LAST_NAME);
    }

    public static String getUsername(Context con) {
        return getStringFromPreferences(con, "", USERNAME);
    }

    public static void setUsername(Context con, String username) {
        putStringInPreferences(con, username, USERNAME);
    }

    public static String getCity(Context con) {
        return getStringFromPreferences(con, "", CITY);
    }

    public static void setCity(Context con, String city) {
        putStringInPreferences(con, city, CITY);
    }

    /**
     * Returned boxed, but never null, since an unset id reads as 0.
     */
    public static Integer getCityId(Context con) {
        return getIntegerFromPreferences(con, 0, CITY_ID);
    }

    public static void setCityId(Context con, Integer cityId) {
        putIntegerInPreferences(con, cityId, CITY_ID);
    }

    /**
     * Only read and written here; nothing in this class increments it.
     */
    public static Integer getSessions(Context con) {
        return getIntegerFromPreferences(con, 0, SESSIONS);
    }

    public static void setSessions(Context con, Integer sessions) {
        putIntegerInPreferences(con, sessions, SESSIONS);
    }

    public static String getCountryCode(Context con) {
        return getStringFromPreferences(con, "", COUNTRY_CODE);
    }

    public static Integer getCountryId(Context con) {
        return getIntegerFromPreferences(con, 0, COUNTRY_ID);
    }

    public static void setCountryId(Context con, Integer countryId) {
        putIntegerInPreferences(con, countryId, COUNTRY_ID);
    }

    public static void setCountryCode(Context con, String countryCode) {
        putStringInPreferences(con, countryCode, COUNTRY_CODE);
    }

    public static String getPhone(Context con) {
        return getStringFromPreferences(con, "", PHONE);
    }

    public static void setPhone(Context con, String phone) {
        putStringInPreferences(con, phone, PHONE);
    }

    public static Integer getUserId(Context con) {
        return getIntegerFromPreferences(con, 0, USER_ID);
    }

    public static void setUserId(Context con, Integer userId) {
        putIntegerInPreferences(con, userId, USER_ID);
    }

    /**
     * An empty string, not null, means no token is stored.
     */
    public static String getUserAccessToken(Context con) {
        return getStringFromPreferences(con, "", PREFERENCE_KEY_USER_TOKEN);
    }

    public static void setUserAccessToken(Context con, String accessToken) {
        putStringInPreferences(con, accessToken, PREFERENCE_KEY_USER_TOKEN);
    }

    public static String getUserImageUrl(Context con) {
        return getStringFromPreferences(con, "", IMAGE_URL);
    }

    public static void setUserImageUrl(Context con, String imageUrl) {
        putStringInPreferences(con, imageUrl, IMAGE_URL);
    }

    /**
     * Ids are kept as one opaque string, exactly as saveUserToPreferences passes them; no parsing
     * happens here.
     */
    public static String getUnreadConversationIds(Context con) {
        return getStringFromPreferences(con, "", UNREAD_CONVERSATIONS);
    }

    public static void setUnreadConversationIds(Context con, String conversationIds) {
        putStringInPreferences(con, conversationIds, UNREAD_CONVERSATIONS);
    }

    public static String getFollowedForumsIds(Context con) {
        return getStringFromPreferences(con, "", FOLLOWED_FORUMS);
    }

    public static void setFollowedForumsIds(Context con, String followedForumsIds) {
        putStringInPreferences(con, followedForumsIds, FOLLOWED_FORUMS);
    }

    /**
     * Uses a separate key from USERNAME, so the guest name never overwrites a signed-in user's
     * username.
     */
    public static void setGuestTempUsername(Context con, String username) {
        putStringInPreferences(con, username, GUEST_TEMP_USERNAME);
    }

    public static String getGuestTempUsername(Context con) {
        return getStringFromPreferences(con, "", GUEST_TEMP_USERNAME);
    }

    /**
     * 0 stands for no service shop, as written by saveUserDetailsToPreferences.
     */
    public static void setServiceShopId(Context con, Integer serviceId) {
        putIntegerInPreferences(con, serviceId, SERVICESHOP_ID);
    }

    public static Integer getServiceShopId(Context con) {
        return getIntegerFromPreferences(con, 0, SERVICESHOP_ID);
    }

    public static void setDealerId(Context con, Integer dealerId) {
        putIntegerInPreferences(con, dealerId, DEALER_ID);
    }

    public static Integer getDealerId(Context con) {
        return getIntegerFromPreferences(con, 0, DEALER_ID);
    }

    /**
     * Reads the USER_TYPE key, which holds this boolean, so true means a COMPANY or ADMIN user as
     * saved by Helper.
     */
    public static Boolean getIsCompany(Context con) {
        return getBooleanFromPreferences(con, false, USER_TYPE);
    }

    public static void setIsCompany(Context con, Boolean isCompany) {
        putBooleanInPreferences(con, isCompany, USER_TYPE);
    }

    /**
     * Defaults to false, so a fresh install counts as not a guest until setGuest writes true.
     */
    public static Boolean isGuest(Context con) {
        return getBooleanFromPreferences(con, false, IS_GUEST);
    }

    public static void setGuest(Context con, Boolean isGuest) {
        putBooleanInPreferences(con, isGuest, IS_GUEST);
    }

    public static Boolean reviewAsked(Context con) {
        return getBooleanFromPreferences(con, false, REVIEW_ASKED);
    }

    public static void setReviewAsked(Context con, Boolean reviewAsked) {
        putBooleanInPreferences(con, reviewAsked, REVIEW_ASKED);
    }

    /**
     * Derives currency from the stored country code alone: "BA" in any case gives "KM", and
     * anything else, including the "" of an unset code, gives "EUR".
     */
    public static String getCurrency(Context con) {
        String countryCode = getCountryCode(con);
        if (countryCode.equalsIgnoreCase("BA"))
            return "KM";
        else
            return "EUR";
    }

    public static void setNotificationsEnabled(Context con, Boolean isEnabled) {
        putBooleanInPreferences(con, isEnabled, NOTIFICATION_ENABLED);
    }

    /**
     * Unset reads as false, so notifications count as off until a true value is written.
     */
    public static Boolean getNotificationsEnabled(Context con) {
        return getBooleanFromPreferences(con, false, NOTIFICATION_ENABLED);
    }

    public static void setEmailVisible(Context con, Boolean isViisible) {
        putBooleanInPreferences(con, isViisible, EMAIL_VISIBLE);
    }

    /**
     * Read back from the key that saveUserToPreferences fills from the profile's verification
     * flag.
     */
    public static Boolean getEmailverified(Context con) {
        return getBooleanFromPreferences(con, false, EMAIL_VERIFIED);
    }

    public static void setEmailVerified(Context con, Boolean isVerified) {
        putBooleanInPreferences(con, isVerified, EMAIL_VERIFIED);
    }

    /**
     * All three visibility flags follow this pattern: a null write and an unset key both read as
     * false.
     */
    public static Boolean getEmailVisible(Context con) {
        return getBooleanFromPreferences(con, false, EMAIL_VISIBLE);
    }

    public static void setPhoneVisible(Context con, Boolean isViisible) {
        putBooleanInPreferences(con, isViisible, PHONE_VISIBLE);
    }

    public static Boolean getPhoneVisible(Context con) {
        return getBooleanFromPreferences(con, false, PHONE_VISIBLE);
    }

    public static void setNameVisible(Context con, Boolean isViisible) {
        putBooleanInPreferences(con, isViisible, NAME_VISIBLE);
    }

    public static Boolean getNameVisible(Context con) {
        return getBooleanFromPreferences(con, false, NAME_VISIBLE);
    }
}
