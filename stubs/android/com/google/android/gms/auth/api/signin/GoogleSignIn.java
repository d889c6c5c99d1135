/*
 * Stand-in for Google Sign-In's entry point (play-services-auth: the real one signs in only
 * through Google Play services and Google's servers). GoogleSignInOptions and
 * GoogleSignInAccount are the real classes from play-services-base.
 *
 * On this machine the "account picker" is whoever answers the sign-in Intent: it returns
 * RESULT_OK with the picked account's e-mail in the EXTRA_ACCOUNT_EMAIL extra, e.g. in a
 * Robolectric test:
 *   shadowOf(activity).receiveResult(signInIntent, Activity.RESULT_OK,
 *           new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_EMAIL, "user@example.com"));
 * The account's Google ID token is "google-id:" + e-mail; FirebaseAuth accepts that form and
 * gives a Firebase ID token of the same form, which the backend replacement maps back to the
 * e-mail. Only the members the app calls, plus EXTRA_ACCOUNT_EMAIL.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

public final class GoogleSignIn {

    /** Action of the sign-in Intent (the picker's). */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    /** Extra of the picker's result Intent: the e-mail of the account the user picked. */
    public static final String EXTRA_ACCOUNT_EMAIL = "com.google.android.gms.auth.api.signin.ACCOUNT_EMAIL";

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED: the picker returned no account. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    /** The options change nothing here: the account always comes with e-mail and ID token. */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * The account picked in the result Intent; fails with an ApiException (SIGN_IN_CANCELLED)
     * when the Intent names none.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT_EMAIL);
        if (email == null || email.isEmpty()) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        // play-services-base's factory (obfuscated name): id, idToken, email, displayName,
        // givenName, familyName, photoUrl, expirationTimeSecs, obfuscatedIdentifier, grantedScopes.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(email, "google-id:" + email, email,
                null, null, null, null, 0L, email, new HashSet<>());
        return Tasks.forResult(account);
    }
}
