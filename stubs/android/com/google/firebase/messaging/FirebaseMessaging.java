/*
 * Stand-in for Firebase Cloud Messaging's client (the served one cannot get a token without
 * Google's servers, so log-out could never finish). getToken() gives a stable per-install token
 * (a UUID kept in the app's SharedPreferences "firebase_messaging"); topic subscriptions complete
 * at once and are kept in the same preferences, where getSubscribedTopics() (stand-in only, for
 * tests) reads them. Only the members the app calls, plus getSubscribedTopics().
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.nordelin.app.MyApplication;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        SharedPreferences preferences = preferences();
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        Set<String> topics = getSubscribedTopics();
        topics.add(topic);
        preferences().edit().putStringSet("topics", topics).apply();
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        Set<String> topics = getSubscribedTopics();
        topics.remove(topic);
        preferences().edit().putStringSet("topics", topics).apply();
        return Tasks.forResult(null);
    }

    /** Stand-in only: the topics this install is subscribed to (a copy). */
    public Set<String> getSubscribedTopics() {
        return new HashSet<>(preferences().getStringSet("topics", Collections.<String>emptySet()));
    }

    private static SharedPreferences preferences() {
        return MyApplication.getInstance().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    }
}
