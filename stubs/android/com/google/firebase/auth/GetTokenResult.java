/*
 * Stand-in for Firebase Auth's ID token result (firebase-auth is not served by the registry).
 * Only the members the app calls.
 */
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    /** The Firebase ID token: "google-id:" + the user's e-mail. */
    public String getToken() {
        return token;
    }
}
