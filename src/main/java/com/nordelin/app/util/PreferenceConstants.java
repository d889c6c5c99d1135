/*
 * Key names for the single private SharedPreferences file that PreferenceUtils reads and writes,
 * plus the name of that file.
 */
package com.nordelin.app.util;

public class PreferenceConstants {
    /**
     * Renaming this points the app at a new, empty file, so every stored value is lost.
     */
    public final static String PREFERENCE_NAME = "mojauto_android";
    public final static String USER_ID = "user_id";
    /**
     * The access token string lives under this key; saveUserToPreferences overwrites it only with
     * a non-empty token.
     */
    public final static String PREFERENCE_KEY_USER_TOKEN = "access_token";
    public final static String EMAIL = "email";
    public final static String EMAIL_VERIFIED = "is_email_verified";
    public final static String USERNAME = "username";
    public final static String PHONE = "phone";
    public final static String IMAGE_URL = "image_url";
    public final static String UNREAD_CONVERSATIONS = "unread_conversations";
    public final static String FOLLOWED_FORUMS = "followed_forums";
    public final static String IS_GUEST = "is_guest";
    public final static String FCM_ID = "fcm_token";
    public final static String GUEST_TEMP_USERNAME = "guest_temp_username";
    public final static String FIRST_NAME = "first_name";
    public final static String LAST_NAME = "last_name";
    public final static String COUNTRY_CODE = "country_code";
    public final static String CITY = "city";
    public final static String CITY_ID = "city_id";
    public final static String SESSIONS = "sessions";
    public final static String REVIEW_ASKED = "review_asked";
    public final static String COUNTRY_ID = "country_id";
    public static final String SERVICESHOP_ID = "serviceshop_id";
    public static final String DEALER_ID = "dealer_id";
    /**
     * This key stores the boolean company flag written by setIsCompany, not a user type value.
     */
    public static final String USER_TYPE = "user_type";
    public static final String NOTIFICATION_ENABLED = "notifications_enabled";
    public static final String EMAIL_VISIBLE = "is_email_visible";
    public static final String PHONE_VISIBLE = "is_phone_visible";
    public static final String NAME_VISIBLE = "is_name_visible";

}
