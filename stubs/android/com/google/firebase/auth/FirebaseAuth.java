/*
 * Stand-in for Firebase Auth (firebase-auth is not served by the registry; the real one needs
 * Google's servers). Signs in with a Google credential whose ID token has the stand-in form
 * "google-id:" + e-mail (as GoogleSignIn's account picker gives it) and makes that e-mail the
 * current user. Only the members the app calls.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    /** Form of the Google and Firebase ID tokens on this machine: the prefix, then the e-mail. */
    static final String ID_TOKEN_PREFIX = "google-id:";

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Fails, as an invalid credential does, unless the Google ID token is "google-id:" + e-mail.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String idToken = credential.idToken;
        if (idToken == null || !idToken.startsWith(ID_TOKEN_PREFIX) || idToken.length() == ID_TOKEN_PREFIX.length()) {
            return Tasks.forException(new FirebaseException("The Google ID token is not valid: " + idToken));
        }
        final FirebaseUser user = new FirebaseUser(idToken.substring(ID_TOKEN_PREFIX.length()));
        currentUser = user;
        return Tasks.forResult(new AuthResult() {
        });
    }
}
