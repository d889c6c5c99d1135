/*
 * Signs a user in either by posting e-mail, password and the messaging token to the backend, or by
 * running Google sign-in through an activity-result launcher. On the Google path the Google id
 * token becomes a Firebase credential, and the refreshed Firebase id token is posted to the
 * backend. Both paths end in signedIn, which stores the returned UserDetails and picks the next
 * screen; on the Google path a 404 opens registration instead. The messaging token arrives
 * asynchronously into a shared field, so a login sent before it arrives carries the empty string.
 */
package com.nordelin.app.activities.createaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nordelin.app.MyApplication;
import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.activities.helper.BaseActivity;
import com.nordelin.app.models.requests.LoginBody;
import com.nordelin.app.models.requests.RegisterBody;
import com.nordelin.app.models.response.UserDetails;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-in with e-mail and password or with Google, and the ways on: forgotten password,
 * registration and the guest mode.
 */
public class LoginActivity extends BaseActivity {

    EditText emailET, passwordET;
    AppCompatButton buttonLogin;

    /**
     * Used only on the Google path; after sign-in its current user supplies the Firebase id token
     * and the e-mail sent to the backend.
     */
    private FirebaseAuth mAuth;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Registered in onCreate because the Activity Result API requires registration before the
     * activity is started; the Google button launches it with the sign-in intent.
     */
    ActivityResultLauncher<Intent> mLauncher;

    /**
     * Stays empty until the messaging token task succeeds, and a failed task leaves it empty; both
     * request bodies send whatever it holds at that moment.
     */
    String fcmToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailET = findViewById(R.id.emailET);
        passwordET = findViewById(R.id.passwordET);
        buttonLogin = findViewById(R.id.buttonLogin);

        mAuth = FirebaseAuth.getInstance();
        // The id token requested here is what account.getIdToken returns later, and
        // firebaseAuthWithGoogle needs it to build the Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Only RESULT_OK is handled, so a cancelled picker does nothing; no progress dialog has
        // been opened yet in that case, so none needs hiding.
        mLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                showProgressBar(getString(R.string.loading));
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                try {
                    // Throws ApiException when Google sign-in failed; the dialog opened just above
                    // is then closed and no message is shown.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    firebaseAuthWithGoogle(account.getIdToken());
                } catch (ApiException e) {
                    hideProgressBar();
                }
            }
        });

        // Runs asynchronously, so its result reaches fcmToken only when the task completes,
        // possibly after a login has already been sent.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    fcmToken = task.getResult();
                }
            }
        });

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both checks use the trimmed text, the same form loginUser sends; the password
                // only has to be non-empty here, so for example "   " is rejected.
                if (!isValidEmail(emailET.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
                } else if (passwordET.getText().toString().trim().length() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.enter_password, Toast.LENGTH_SHORT).show();
                } else {
                    loginUser();
                }
            }
        });

        findViewById(R.id.buttonGoogleLogin).setOnClickListener(view -> mLauncher.launch(mGoogleSignInClient.getSignInIntent()));
        findViewById(R.id.forgotPassTV).setOnClickListener(view -> startActivity(new Intent(this, ResetPasswordActivity.class)));
        findViewById(R.id.registerTV).setOnClickListener(view -> startActivity(new Intent(this, RegisterActivity.class)));
        // The guest flag set here is what SplashActivity reads on a later launch to skip the login
        // screen; finish removes this screen from the back stack.
        findViewById(R.id.guestTV).setOnClickListener(view -> {
            PreferenceUtils.setGuest(getApplicationContext(), true);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
    }

    private void loginUser() {
        // Each of the two callbacks hides the dialog as its first step, so the dialog is closed on
        // success, on an error status and on a transport failure.
        showProgressBar(getString(R.string.loading));
        LoginBody loginBody = new LoginBody();
        loginBody.setEmail(emailET.getText().toString().trim());
        loginBody.setPassword(passwordET.getText().toString().trim());
        loginBody.setFcmToken(fcmToken);
        loginBody.setPlatform("android");
        new RetrofitFactory().makeApiService().loginUser(loginBody).enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                hideProgressBar();
                // A 2xx status goes to signedIn; any other status shows the backend's message
                // through parseErrorResponse.
                if (response.isSuccessful()) {
                    signedIn(response.body());
                } else {
                    parseErrorResponse(response.errorBody());
                }
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                // Retrofit calls this for transport errors such as no connection, not for HTTP
                // error codes, hence the connection message.
                hideProgressBar();
                Toast.makeText(getApplicationContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same exchange as RegisterActivity: the Google id token signs in to Firebase, and the fresh
     * Firebase id token goes to the backend. A user the backend does not know yet (404) goes on
     * to the registration form in Google mode.
     */
    private void firebaseAuthWithGoogle(String googleIdToken) {
        // The null second argument is the access token; only the Google id token is used to build
        // the credential.
        mAuth.signInWithCredential(GoogleAuthProvider.getCredential(googleIdToken, null))
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // A failed Firebase sign-in only closes the dialog, with no message to the
                        // user.
                        if (!task.isSuccessful()) {
                            hideProgressBar();
                            return;
                        }
                        FirebaseUser user = mAuth.getCurrentUser();
                        // Passing true forces a token refresh, so the backend receives a fresh
                        // token rather than a cached one.
                        user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                            @Override
                            public void onComplete(@NonNull Task<GetTokenResult> task) {
                                if (task.isSuccessful()) {
                                    loginUserGoogle(task.getResult().getToken(), user.getEmail());
                                } else {
                                    hideProgressBar();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Uses registerUserWithGoogle as the login call; only the status code tells a known user (2xx)
     * from an unknown one (404).
     */
    private void loginUserGoogle(String idToken, String email) {
        RegisterBody registerBody = new RegisterBody();
        registerBody.setIdToken(idToken);
        registerBody.setEmail(email);
        registerBody.setFcmToken(fcmToken);
        registerBody.setPlatform("android");
        new RetrofitFactory().makeApiService().registerUserWithGoogle(registerBody).enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                hideProgressBar();
                if (response.isSuccessful()) {
                    signedIn(response.body());
                } else if (response.code() == 404) {
                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    intent.putExtra("from_google", true);
                    intent.putExtra("email", email);
                    intent.putExtra("id_token", idToken);
                    startActivity(intent);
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
     * Stores the user and goes on as the account requires: the e-mail check, then the username,
     * else the main screen.
     */
    private void signedIn(UserDetails userDetails) {
        // Guest mode is switched off before the user is stored, so the preferences describe a
        // signed-in user rather than a guest.
        PreferenceUtils.setGuest(getApplicationContext(), false);
        Helper.saveUserDetailsToPreferences(getApplicationContext(), userDetails);
        // The in-memory copy lives only as long as the process; the preferences copy saved above
        // is the one that survives a restart.
        MyApplication.getInstance().setCurrentUser(userDetails);

        Intent intent;
        // An unverified e-mail takes priority over a missing username. For example, a user with no
        // username and an unverified e-mail goes to VerifyEmailActivity, and only a verified user
        // is checked for a username.
        if (!userDetails.getUser().isEmailVerified()) {
            intent = new Intent(this, VerifyEmailActivity.class);
            intent.putExtra("email", userDetails.getUser().getEmail());
        } else if (userDetails.getUser().getUsername() == null || userDetails.getUser().getUsername().isEmpty()) {
            intent = new Intent(this, ChooseUsernameActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        // finish drops the login screen, so back does not return to it.
        startActivity(intent);
        finish();
    }
}
