/*
 * Runs a two-step password reset: it first asks the backend to send a code to an email address,
 * then submits that code with a new password. Only the email step is visible at start. sendCode
 * swaps to the code and password step when the server accepts the request. changePass sends the
 * email, code and new password, and on success saves the returned user and restarts at the login
 * screen. The email field is hidden in the second step but its text is read again by changePass.
 */
package com.nordelin.app.activities.createaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.nordelin.app.R;
import com.nordelin.app.activities.helper.BaseActivity;
import com.nordelin.app.models.User;
import com.nordelin.app.models.requests.ResetPasswordBody;
import com.nordelin.app.network.ApiService;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.Helper;
import com.google.android.material.textfield.TextInputEditText;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordActivity extends BaseActivity {

    TextInputEditText password1ET, password2ET;
    EditText emailET, codeET;
    LinearLayout emailView, passView;
    AppCompatButton buttonChangePass, buttonSendCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        password1ET = findViewById(R.id.password1ET);
        password2ET = findViewById(R.id.password2ET);
        emailET = findViewById(R.id.emailET);
        codeET = findViewById(R.id.codeET);
        emailView = findViewById(R.id.emailView);
        passView = findViewById(R.id.passView);
        buttonChangePass = findViewById(R.id.buttonChangePass);
        buttonSendCode = findViewById(R.id.buttonSendCode);

        // Starts on the email step; the code and password views stay hidden until sendCode
        // succeeds.
        emailView.setVisibility(View.VISIBLE);
        buttonSendCode.setVisibility(View.VISIBLE);
        passView.setVisibility(View.GONE);
        buttonChangePass.setVisibility(View.GONE);


        buttonSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar is shown only for a valid email and is hidden by both callbacks
                // of sendCode.
                if (isValidEmail(emailET.getText().toString().trim())) {
                    showProgressBar(getString(R.string.sending_code));
                    sendCode();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
                }
            }
        });

        buttonChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks in order: the code must be exactly 6 characters after trimming, the
                // password at least 5, and both password fields equal; the first failure shows its
                // toast. For example, code "12345" fails on its length of 5 before the passwords
                // are checked.
                if (codeET.getText().toString().trim().length() != 6) {
                    Toast.makeText(getApplicationContext(), R.string.code_needs_to_be_6_digits, Toast.LENGTH_SHORT).show();
                } else if (password1ET.getText().toString().trim().length() < 5) {
                    Toast.makeText(getApplicationContext(), R.string.pass_too_short, Toast.LENGTH_SHORT).show();
                } else if (!password1ET.getText().toString().trim().equals(password2ET.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), R.string.pass_dont_match, Toast.LENGTH_SHORT).show();
                } else {
                    showProgressBar(getString(R.string.changing_pass));
                    ResetPasswordActivity.this.changePass();

                }
            }
        });


        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon behaves like the system back action, returning to the previous
                // screen.
                onBackPressed();
            }
        });

    }


    /**
     * Sends the trimmed new password, email and code as one body; the progress bar shown by the
     * click handler is hidden in both callbacks.
     */
    private void changePass() {
        ApiService apiService = new RetrofitFactory().makeApiService();

        ResetPasswordBody body = new ResetPasswordBody();
        body.setNewPassword(password1ET.getText().toString().trim());
        body.setEmail(emailET.getText().toString().trim());
        body.setCode(codeET.getText().toString().trim());


        apiService.changePass(body).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                hideProgressBar();

                if (response.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), R.string.pass_changed_successfully, Toast.LENGTH_SHORT).show();
                    // The response user is saved to preferences before the app moves to the login
                    // screen.
                    Helper.saveUserToPreferences(getApplicationContext(), response.body());

                    Intent i = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                    startActivity(i);
                    // finishAffinity removes this activity and those below it in the task, so
                    // pressing back on the login screen does not return to the reset flow.
                    finishAffinity();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                hideProgressBar();
                Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }


    private void sendCode() {
        // The trimmed email is the only input sent; a non-2xx response or a network failure leaves
        // the email step in place with an error toast.
        new RetrofitFactory().makeApiService().requestChangePass(emailET.getText().toString().trim()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideProgressBar();
                if (response.isSuccessful()) {


                    // Swaps to the second step; emailET keeps its text, which changePass reads to
                    // identify the account.
                    emailView.setVisibility(View.GONE);
                    buttonSendCode.setVisibility(View.GONE);
                    passView.setVisibility(View.VISIBLE);
                    buttonChangePass.setVisibility(View.VISIBLE);

                } else {
                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgressBar();
                Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();

            }
        });
    }
}
