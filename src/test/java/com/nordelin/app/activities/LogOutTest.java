/*
 * Drives log-out from the drawer and checks what it leaves behind. Both tests go through logOut,
 * which clicks the drawer's last row, confirms the dialog and runs the main looper after each
 * step. The first test signs in through the login screen and expects the session, the stored
 * details and the push token to be gone. The second expects a refused log-out to change nothing,
 * and a guest to be sent straight to the login screen.
 */
package com.nordelin.app.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.nordelin.app.R;
import com.nordelin.app.activities.createaccount.AccountTest;
import com.nordelin.app.activities.createaccount.LoginActivity;
import com.nordelin.app.activities.createaccount.SplashActivity;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.Users;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Log out from the drawer's last item. */
public class LogOutTest extends AccountTest {

    /**
     * Position 8 is the drawer's last row, and the clicked view may be null here. The first idle
     * lets the confirmation dialog show. The second lets the positive button's work, and any
     * screen it starts, run.
     */
    private static void logOut(MainActivity main) {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 8, 8);
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void logOutEndsTheSessionAndRestarts() {
        Users.Account account = backend.users.addAccount("ana@mail.example", "ana", "secret1", true);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.emailET, "ana@mail.example");
        type(login, R.id.passwordET, "secret1");
        click(login, R.id.buttonLogin);
        MainActivity main = follow(MainActivity.class);
        String token = PreferenceUtils.getUserAccessToken(app());
        // Signing in registered exactly one push token for the account; log-out is later expected
        // to remove it.
        assertEquals(1, account.fcmTokens().size());

        logOut(main);
        follow(SplashActivity.class);
        follow(LoginActivity.class);
        // Log-out leaves empty strings, not nulls, in the stored token and username.
        assertEquals("", PreferenceUtils.getUserAccessToken(app()));
        assertEquals("", PreferenceUtils.getUsername(app()));
        assertNull(backend.users.byToken(token));
        assertTrue(account.fcmTokens().isEmpty());
    }

    @Test
    public void refusedLogOutKeepsTheUserAndAGuestGoesToLogin() {
        // The token is written straight into preferences rather than issued by a backend sign-in.
        // Log-out with it is expected to be refused, starting nothing and keeping both stored
        // values.
        PreferenceUtils.setUserAccessToken(app(), "expired-session");
        PreferenceUtils.setUsername(app(), "ana");
        logOut(start(MainActivity.class));
        settle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("expired-session", PreferenceUtils.getUserAccessToken(app()));
        assertEquals("ana", PreferenceUtils.getUsername(app()));

        // As a guest, the same row leads to the login screen even though the stored token is still
        // set.
        PreferenceUtils.setGuest(app(), true);
        logOut(start(MainActivity.class));
        follow(LoginActivity.class);
    }
}
