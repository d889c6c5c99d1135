/*
 * Checks where the launcher sends a user with and without a stored session. It also checks that a
 * successful login stores the token and username, and that nothing is stored when the password is
 * missing or wrong.
 */
package com.nordelin.app.activities.createaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.util.PreferenceUtils;

import org.junit.Test;

/** The launcher and the login screen. */
public class StartTest extends AppTest {

    @Test
    public void newUserGetsTheLoginScreen() {
        start(SplashActivity.class);
        follow(LoginActivity.class);
    }

    @Test
    public void storedSessionOpensTheMainScreen() {
        // A stored token plus the verified flag is enough for the launcher to skip the login
        // screen.
        backend.users.addAccount("ana@mail.example", "ana", "secret1", true);
        PreferenceUtils.setUserAccessToken(app(), backend.users.byEmail("ana@mail.example").token());
        PreferenceUtils.setEmailVerified(app(), true);
        start(SplashActivity.class);
        follow(MainActivity.class);
    }

    @Test
    public void loginWithRegisteredUserStoresTheToken() {
        backend.users.addAccount("ana@mail.example", "ana", "secret1", true);
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.emailET)).setText("ana@mail.example");
        ((EditText) login.findViewById(R.id.passwordET)).setText("secret1");
        click(login, R.id.buttonLogin);
        follow(MainActivity.class);
        assertFalse(PreferenceUtils.getUserAccessToken(app()).isEmpty());
        assertEquals("ana", PreferenceUtils.getUsername(app()));
    }

    @Test
    public void emptyAndWrongPasswordsAreRefused() {
        backend.users.addAccount("ana@mail.example", "ana", "secret1", true);
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.emailET)).setText("ana@mail.example");
        // A missing password is caught locally with an immediate toast. A wrong password is
        // refused by the backend, so its toast needs idleUntil, and the stored token stays empty.
        click(login, R.id.buttonLogin);
        assertEquals(login.getString(R.string.enter_password), toast());

        ((EditText) login.findViewById(R.id.passwordET)).setText("wrong");
        click(login, R.id.buttonLogin);
        idleUntil(() -> "Wrong e-mail or password".equals(toast()));
        assertTrue(PreferenceUtils.getUserAccessToken(app()).isEmpty());
    }
}
