/*
 * Stand-in for Firebase Auth's Google provider (firebase-auth is not served by the registry).
 * Only the members the app calls.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    /** The access token is not used here. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
