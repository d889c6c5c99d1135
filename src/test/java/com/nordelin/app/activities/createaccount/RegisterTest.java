/*
 * Covers the register screen's two paths. Plain e-mail sign-up ends at the e-mail check screen
 * with an unverified account. Google sign-up is answered through the shadow activity's
 * receiveResult instead of a real account picker. Each register click is refused with a toast
 * until the field typed after it is filled, e-mail and username clashes come back from the
 * backend, and company sign-ups continue to the company type screen.
 */
package com.nordelin.app.activities.createaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.tabs.TabLayout;
import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.Users;

import org.junit.Test;

/** Registration with e-mail and password, and with Google. */
public class RegisterTest extends AccountTest {

    /**
     * Fills a form that passes every local check, with password secret1 and the terms accepted. A
     * null e-mail leaves emailET untouched, for Google forms where the address comes from the
     * picked account.
     */
    private static void fill(RegisterActivity register, String email, String username) {
        if (email != null) {
            type(register, R.id.emailET, email);
        }
        type(register, R.id.usernameET, username);
        type(register, R.id.password1ET, "secret1");
        ((CheckBox) register.findViewById(R.id.termsCheckbox)).setChecked(true);
    }

    /** The Google picker the screen opened, answered with this account. */
    private void pickGoogleAccount(Activity screen, String email) {
        // The picker must be the next started activity. Its action is checked so that a different
        // launch fails here rather than at receiveResult.
        Intent picker = nextStarted();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_EMAIL, email));
    }

    @Test
    public void registerWithEmailOpensTheEmailCheck() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.registerTV);
        RegisterActivity register = follow(RegisterActivity.class);
        fill(register, "mia@mail.example", "mia");
        click(register, R.id.buttonRegister);

        VerifyEmailActivity verify = follow(VerifyEmailActivity.class);
        assertEquals(verify.getString(R.string.we_sent_email_title) + "\n\nmia@mail.example",
                ((TextView) verify.findViewById(R.id.infoTV)).getText().toString());
        // A sign-up without the company tab becomes PERSONAL_USER, gets country code BA and is not
        // yet verified. It has a pending e-mail code, and its token is stored on the device at
        // once.
        Users.Account account = backend.users.byEmail("mia@mail.example");
        assertEquals("PERSONAL_USER", account.userType());
        assertEquals("BA", account.countryCode());
        assertFalse(account.emailVerified());
        assertNotNull(backend.users.emailCode("mia@mail.example"));
        assertEquals(account.token(), PreferenceUtils.getUserAccessToken(app()));
    }

    /**
     * The local checks run in a fixed order: e-mail, username length, password length, company id
     * (second tab only), then terms. Each click therefore reports only the first field that still
     * fails. The terms error also shows termsError; the clash errors come from the backend and
     * need idleUntil.
     */
    @Test
    public void registerRefusesBadFieldsAndTakenNames() {
        backend.users.addAccount("ana@mail.example", "ana", "secret1", true);
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.buttonRegister);
        assertEquals("Neispravan email", toast());
        type(register, R.id.emailET, "mia@mail.example");
        click(register, R.id.buttonRegister);
        assertEquals("Korisničko ime mora biti duže od 3 karaktera", toast());
        type(register, R.id.usernameET, "mia");
        click(register, R.id.buttonRegister);
        assertEquals("Lozinka mora biti duža od 5 karaktera", toast());
        type(register, R.id.password1ET, "secret1");
        ((TabLayout) register.findViewById(R.id.tabLayout)).getTabAt(1).select();
        click(register, R.id.buttonRegister);
        assertEquals("Unesite ID broj Vaše kompanije", toast());
        type(register, R.id.companyIdET, "4200012340001");
        click(register, R.id.buttonRegister);
        assertEquals("Potvrdite uslove korištenja", toast());
        assertEquals(View.VISIBLE, register.findViewById(R.id.termsError).getVisibility());

        fill(register, "ana@mail.example", "mia");
        click(register, R.id.buttonRegister);
        idleUntil(() -> "E-mail ana@mail.example is already registered".equals(toast()));
        // Ana is refused against the existing account ana, so the taken-name check ignores letter
        // case; neither clash creates the mia account.
        fill(register, "mia@mail.example", "Ana");
        click(register, R.id.buttonRegister);
        idleUntil(() -> "Username Ana is already taken".equals(toast()));
        assertNull(backend.users.byEmail("mia@mail.example"));
    }

    /** From the login screen's Google button: unknown to the server (404), so the form completes it. */
    @Test
    public void googleSignUpOfACompanyAsksForTheCompanyType() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.buttonGoogleLogin);
        pickGoogleAccount(login, "firm@gmail.example");
        RegisterActivity register = follow(RegisterActivity.class);
        // Because the backend does not know this address, the register screen opens with the
        // e-mail field locked, and no account exists until the form is sent.
        assertFalse(register.findViewById(R.id.emailET).isEnabled());
        assertNull(backend.users.byEmail("firm@gmail.example"));

        fill(register, null, "firm");
        ((TabLayout) register.findViewById(R.id.tabLayout)).getTabAt(1).select();
        type(register, R.id.companyIdET, "4200012340001");
        // With the company tab selected, the finished sign-up creates a COMPANY account and goes
        // on to the company type screen instead of the main screen.
        click(register, R.id.buttonRegister);
        follow(SelectCompanyTypeActivity.class);
        Users.Account account = backend.users.byEmail("firm@gmail.example");
        assertEquals("COMPANY", account.userType());
        assertEquals(account.token(), PreferenceUtils.getUserAccessToken(app()));
    }

    /** The register screen's own Google button: the rest of the form first, then the account. */
    @Test
    public void googleButtonOnTheFormAsksForTheRestFirst() {
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.buttonGoogleRegister);
        pickGoogleAccount(register, "mia@gmail.example");
        // The form's own Google button first fills emailET from the picked account and relabels
        // the register button. It then asks for the remaining fields before any account is
        // created.
        idleUntil(() -> "Unesite ostala polja".equals(toast()));
        assertEquals("mia@gmail.example", ((TextView) register.findViewById(R.id.emailET)).getText().toString());
        assertEquals(register.getString(R.string.complete_registration),
                ((TextView) register.findViewById(R.id.buttonRegister)).getText().toString());

        fill(register, null, "mia");
        click(register, R.id.buttonRegister);
        follow(MainActivity.class);
        assertEquals("mia", backend.users.byEmail("mia@gmail.example").username());
    }
}
