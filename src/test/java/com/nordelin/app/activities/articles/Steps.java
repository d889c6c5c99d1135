package com.nordelin.app.activities.articles;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.Backend;
import com.nordelin.backend.Users;

import org.robolectric.RuntimeEnvironment;

/** Steps the article tests share: a signed-in user, a tap on a list row, a picker's answer. */
public final class Steps {

    private Steps() {
    }

    /** A new account (country BA, city Sarajevo) signed in on this device. */
    public static Users.Account signIn(Backend backend, String name) {
        Users.Account user = backend.users.addAccount(name + "@mail.example", name, "secret1", true);
        signIn(user);
        return user;
    }

    /**
     * This account signed in on this device, stored as the app stores a session; notifications were allowed before,
     * so the main screen asks for nothing.
     */
    public static void signIn(Users.Account user) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PreferenceUtils.setUserAccessToken(app, user.token());
        PreferenceUtils.setUserId(app, user.id());
        PreferenceUtils.setUsername(app, user.username());
        PreferenceUtils.setEmailVerified(app, true);
        PreferenceUtils.setCountryCode(app, user.countryCode());
        PreferenceUtils.setCountryId(app, 70);
        PreferenceUtils.setCityId(app, 101);
    }

    /** Taps the list's row at this adapter position (scrolled into view first). */
    public static void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The screen that opened the picker with this request gets the result the picker finished with. */
    public static void answer(Activity opener, Intent request, Activity picker) {
        shadowOf(opener).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }
}
