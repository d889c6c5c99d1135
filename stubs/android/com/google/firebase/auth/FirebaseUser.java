/*
 * Stand-in for Firebase Auth's signed-in user (firebase-auth is not served by the registry).
 * Its Firebase ID token is "google-id:" + e-mail, the form the backend replacement maps back to
 * the e-mail. Only the members the app calls.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    /** The token never expires here, so forceRefresh changes nothing. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(FirebaseAuth.ID_TOKEN_PREFIX + email));
    }
}
