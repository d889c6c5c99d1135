/*
 * Walks the reset flow from the login screen. An invalid e-mail is refused, then the backend
 * records a six-character code. The code and new-password checks follow in turn, and a final login
 * shows the old password refused and the new one accepted.
 */
package com.nordelin.app.activities.createaccount;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;

import org.junit.Test;

/** Password reset from the login screen: a mailed code, then the new password. */
public class ResetPasswordTest extends AccountTest {

    @Test
    public void resetPasswordThenOnlyTheNewOneSignsIn() {
        backend.users.addAccount("ana@mail.example", "ana", "secret1", true);
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.forgotPassTV);
        ResetPasswordActivity reset = follow(ResetPasswordActivity.class);
        type(reset, R.id.emailET, "ana.mail.example");
        click(reset, R.id.buttonSendCode);
        assertEquals(reset.getString(R.string.invalid_email), toast());
        type(reset, R.id.emailET, "ana@mail.example");
        click(reset, R.id.buttonSendCode);
        // passView becomes visible only after the backend answers the send-code request, so the
        // test waits instead of asserting directly.
        idleUntil(() -> reset.findViewById(R.id.passView).getVisibility() == View.VISIBLE);
        String code = backend.users.resetCode("ana@mail.example");
        assertEquals(6, code.length());

        // Dropping the first character leaves a five-character code, refused for not being 6
        // digits. After that, new1 is refused as too short, and mismatched confirmations are
        // refused before anything is sent.
        type(reset, R.id.codeET, code.substring(1));
        click(reset, R.id.buttonChangePass);
        assertEquals(reset.getString(R.string.code_needs_to_be_6_digits), toast());
        type(reset, R.id.codeET, code);
        type(reset, R.id.password1ET, "new1");
        click(reset, R.id.buttonChangePass);
        assertEquals(reset.getString(R.string.pass_too_short), toast());
        type(reset, R.id.password1ET, "newpass1");
        type(reset, R.id.password2ET, "newpass2");
        click(reset, R.id.buttonChangePass);
        assertEquals(reset.getString(R.string.pass_dont_match), toast());
        type(reset, R.id.password2ET, "newpass1");
        click(reset, R.id.buttonChangePass);
        login = follow(LoginActivity.class);
        assertEquals(reset.getString(R.string.pass_changed_successfully), toast());

        type(login, R.id.emailET, "ana@mail.example");
        type(login, R.id.passwordET, "secret1");
        click(login, R.id.buttonLogin);
        // The old password now fails at the backend, so its toast arrives asynchronously.
        idleUntil(() -> "Wrong e-mail or password".equals(toast()));
        type(login, R.id.passwordET, "newpass1");
        click(login, R.id.buttonLogin);
        follow(MainActivity.class);
    }
}
