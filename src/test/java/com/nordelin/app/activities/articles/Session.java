package com.nordelin.app.activities.articles;

import android.content.Context;

import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.Backend;
import com.nordelin.backend.Users;

import org.robolectric.RuntimeEnvironment;

/** Seeding for the article tests: a user signed in on this device, stored as the app stores a session. */
public final class Session {

    private Session() {
    }

    /** A new account (country BA, city Sarajevo) signed in on this device. */
    public static Users.Account signIn(Backend backend, String name) {
        Users.Account user = backend.users.addAccount(name + "@mail.example", name, "secret1", true);
        signIn(user);
        return user;
    }

    /** This account signed in on this device. */
    public static void signIn(Users.Account user) {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceUtils.setUserAccessToken(app, user.token());
        PreferenceUtils.setUserId(app, user.id());
        PreferenceUtils.setUsername(app, user.username());
        PreferenceUtils.setEmailVerified(app, true);
        PreferenceUtils.setCountryCode(app, user.countryCode());
        PreferenceUtils.setCountryId(app, 70);
        PreferenceUtils.setCityId(app, 101);
    }
}
