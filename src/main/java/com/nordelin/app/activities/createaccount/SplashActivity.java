package com.nordelin.app.activities.createaccount;

import android.content.Intent;
import android.os.Bundle;

import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.activities.helper.BaseActivity;
import com.nordelin.app.util.PreferenceUtils;

/**
 * The launcher. A stored access token means a signed-in user: the main screen, or the e-mail
 * check while the stored e-mail is not verified. A guest goes to the main screen, anyone else to
 * the login screen.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String accessToken = PreferenceUtils.getUserAccessToken(getApplicationContext());
        Intent intent;
        if (accessToken != null && accessToken.length() > 0) {
            if (PreferenceUtils.getEmailverified(getApplicationContext())) {
                intent = new Intent(this, MainActivity.class);
            } else {
                intent = new Intent(this, VerifyEmailActivity.class);
                intent.putExtra("email", PreferenceUtils.getEmail(getApplicationContext()));
                intent.putExtra("from_splash", true);
            }
        } else if (PreferenceUtils.isGuest(getApplicationContext())) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
