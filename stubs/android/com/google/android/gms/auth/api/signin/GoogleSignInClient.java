/*
 * Stand-in for Google Sign-In's client (play-services-auth: the real one signs in only through
 * Google Play services). The sign-in Intent goes to the account picker described in
 * GoogleSignIn. Only the members the app calls.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /** Nothing is granted to the app here, so there is nothing to revoke. */
    public Task<Void> revokeAccess() {
        return Tasks.forResult(null);
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }
}
