/*
 * Takes the code from an email verification message and submits it to the API. On success it opens
 * the company type selection for company accounts and the main screen for all others. The back
 * icon either wipes the stored session and restarts at the splash screen, when this screen was
 * opened from there, or simply goes back. The email shown comes from the intent and is used only
 * for display.
 */
package com.nordelin.app.activities.createaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.activities.helper.BaseActivity;
import com.nordelin.app.models.enums.UserType;
import com.nordelin.app.models.response.UserDetails;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.PreferenceUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyEmailActivity extends BaseActivity {

    EditText codeET;
    AppCompatButton buttonNext;
    String email;
    /**
     * Comes from the "from_splash" extra with default false, so it is never null when unboxed in
     * the back handler.
     */
    Boolean fromSplash;
    TextView infoTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email);
        email = getIntent().getStringExtra("email");
        fromSplash = getIntent().getBooleanExtra("from_splash", false);
        codeET = findViewById(R.id.codeET);
        buttonNext = findViewById(R.id.buttonNext);
        infoTV = findViewById(R.id.infoTV);

        infoTV.setText(getString(R.string.we_sent_email_title) + "\n\n" + email);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is trimmed before the check, so a whitespace-only entry shows the
                // "enter code" toast instead of calling the API.
                if (codeET.getText().toString().trim().length() > 0) {
                    verifyEmail();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.enter_code, Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fromSplash) {
                    clearDataAndGoToLogin();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    private void verifyEmail() {
        showProgressBar(getString(R.string.checking_code));
        // The same trimmed code is sent. The call runs asynchronously, and Retrofit on Android
        // delivers the callbacks on the main thread. The progress bar shown just before is hidden
        // in both the response and the failure callback.
        new RetrofitFactory().makeApiService().verifyEmail(codeET.getText().toString().trim()).enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                hideProgressBar();
                // A non-2xx status is handled by parseErrorResponse with the error body. A
                // successful response is assumed to carry a body with a user.
                if (response.isSuccessful()) {
                    // This screen is not finished after starting the next one, so pressing back
                    // there returns here.
                    if (response.body().getUser().getUserType().equals(UserType.COMPANY)) {
                        Intent intent = new Intent(VerifyEmailActivity.this, SelectCompanyTypeActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(VerifyEmailActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                } else {
                    parseErrorResponse(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                hideProgressBar();
                Toast.makeText(getApplicationContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Resets each stored session and profile preference to an empty string, 0 or false. It then
     * starts the splash screen and calls finishAffinity, which closes this activity and those
     * below it in the task, so back cannot return to the signed-in screens.
     */
    private void clearDataAndGoToLogin() {
        PreferenceUtils.setUserAccessToken(getApplicationContext(), "");
        PreferenceUtils.setUsername(getApplicationContext(), "");
        PreferenceUtils.setEmail(getApplicationContext(), "");
        PreferenceUtils.setFirstName(getApplicationContext(), "");
        PreferenceUtils.setLastName(getApplicationContext(), "");
        PreferenceUtils.setUserImageUrl(getApplicationContext(), "");
        PreferenceUtils.setUserId(getApplicationContext(), 0);
        PreferenceUtils.setFollowedForumsIds(getApplicationContext(), "");
        PreferenceUtils.setUnreadConversationIds(getApplicationContext(), "");
        PreferenceUtils.setCountryId(getApplicationContext(), 0);
        PreferenceUtils.setCountryCode(getApplicationContext(), "");
        PreferenceUtils.setCity(getApplicationContext(), "");
        PreferenceUtils.setCityId(getApplicationContext(), 0);
        PreferenceUtils.setGuest(getApplicationContext(), false);
        startActivity(new Intent(getApplicationContext(), SplashActivity.class));
        finishAffinity();
    }

}
