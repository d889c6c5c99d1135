/*
 * Drives the e-mail check screen that the launcher opens for a stored session that is not yet
 * verified, against the in-process backend. One test takes a company account from an empty code,
 * through a wrong one, to the right one and the company-type choice. The other leaves with back
 * and expects the stored access token to be emptied.
 */
package com.nordelin.app.activities.createaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nordelin.app.R;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.Users;

import org.junit.Test;

/** The e-mail check the launcher opens while the stored e-mail is not verified. */
public class VerifyEmailTest extends AccountTest {

    @Test
    public void rightCodeVerifiesAndACompanyChoosesItsType() {
        Users.Account account = backend.users.addCompany("firm@mail.example", "firm", "secret1", false);
        storeSession(account, "firm@mail.example", false);
        start(SplashActivity.class);
        VerifyEmailActivity verify = follow(VerifyEmailActivity.class);
        // Next with an empty code field is refused on the spot with the enter-code toast.
        click(verify, R.id.buttonNext);
        assertEquals(verify.getString(R.string.enter_code), toast());
        type(verify, R.id.codeET, "abcdef");
        click(verify, R.id.buttonNext);
        // The backend rejects a wrong code asynchronously, so the test waits for the toast instead
        // of reading it at once.
        idleUntil(() -> "Wrong code".equals(toast()));

        type(verify, R.id.codeET, backend.users.emailCode("firm@mail.example"));
        click(verify, R.id.buttonNext);
        follow(SelectCompanyTypeActivity.class);
        assertTrue(account.emailVerified());
    }

    @Test
    public void backFromTheLauncherClearsTheAccount() {
        Users.Account account = backend.users.addAccount("ana@mail.example", "ana", "secret1", false);
        storeSession(account, "ana@mail.example", false);
        start(SplashActivity.class);
        VerifyEmailActivity verify = follow(VerifyEmailActivity.class);
        // Back from this screen returns through the launcher to login.
        click(verify, R.id.backIcon);
        follow(SplashActivity.class);
        follow(LoginActivity.class);
        assertEquals("", PreferenceUtils.getUserAccessToken(app()));
    }
}
