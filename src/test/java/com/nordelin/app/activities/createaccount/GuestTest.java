/*
 * Follows the guest path from the login screen to the main screen. It checks both the guest flag
 * and temporary name stored locally and the guest record the backend receives. For a guest, drawer
 * item 1 shows a dialog, and its register and login buttons each lead to their own screen.
 */
package com.nordelin.app.activities.createaccount;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Continuing as a guest, and the prompts that send a guest to sign in or register. */
public class GuestTest extends AccountTest {

    /**
     * Drawer item 1 opens a dialog. The looper is idled so that the dialog exists before
     * ShadowDialog.getLatestDialog() fetches it.
     */
    private static void prompt(MainActivity main, int button) {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void guestIsRecordedAndPromptedToSignInOrRegister() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.guestTV);
        MainActivity main = follow(MainActivity.class);
        assertTrue(PreferenceUtils.isGuest(app()));
        String name = PreferenceUtils.getGuestTempUsername(app());
        assertTrue(name.startsWith("guest_android_"));
        // The guest record reaches the backend asynchronously, so the test waits for exactly one
        // record before reading its fields.
        idleUntil(() -> backend.users.guests().size() == 1);
        assertEquals(name, backend.users.guests().get(0).get("username_temp").getAsString());
        assertEquals("android", backend.users.guests().get(0).get("login_platform").getAsString());

        prompt(main, R.id.buttonRegister);
        follow(RegisterActivity.class);
        prompt(main, R.id.buttonLogin);
        follow(LoginActivity.class);
    }
}
