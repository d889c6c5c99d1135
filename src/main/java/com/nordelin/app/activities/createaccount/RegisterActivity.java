/*
 * Collects sign-up details and registers an account with the backend, either with email and
 * password or with a Firebase ID token obtained through Google sign-in. onCreate wires the views,
 * preselects a country from the network country code, starts fetching the messaging token into
 * fcmToken and configures Google sign-in. The register button runs validate() and then calls
 * registerUser() or registerUserGoogle(), depending on fromGoogle. Google sign-in goes through
 * mLauncher into firebaseAuthWithGoogle, which locks the email field and registers at once if the
 * form already validates. The fields fromGoogle, idToken, googleEmail, isCompany, selectedCountry,
 * fcmToken and errorMessage are written by these callbacks and read when the request body is
 * built.
 */
package com.nordelin.app.activities.createaccount;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.nordelin.app.MyApplication;
import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.activities.helper.BaseActivity;
import com.nordelin.app.models.User;
import com.nordelin.app.models.enums.UserType;
import com.nordelin.app.models.requests.RegisterBody;
import com.nordelin.app.models.response.Country;
import com.nordelin.app.models.response.UserDetails;
import com.nordelin.app.network.ApiService;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity {

    AppCompatButton buttonRegister;
    EditText emailET, companyIdET, usernameET;
    TextInputEditText password1ET;
    TabLayout tabLayout;

    LinearLayout buttonGoogleRegister, buttonFacebookRegister;

    RelativeLayout countryView;
    TextView selectedCountryTV, termsTV;
    CheckBox termsCheckbox;
    AppCompatImageView countryImage, termsError;
    AppCompatImageView backIcon;

    ActivityResultLauncher<Intent> countryLauncher;
    ActivityResultLauncher<Intent> mLauncher;

    private FirebaseAuth mAuth;
    GoogleSignInClient mGoogleSignInClient;

    /**
     * Starts empty and is filled asynchronously by the messaging token callback in onCreate; a
     * registration sent before that callback completes carries the empty value.
     */
    String fcmToken = "";

    /**
     * fromGoogle comes from the launching intent and is later set to true by
     * firebaseAuthWithGoogle; isCompany follows the tab listener, false for position 0 and true
     * for any other position.
     */
    Boolean fromGoogle, isCompany = false;

    List<Country> countryList = new ArrayList<>();
    /**
     * The country sent with every registration; it is preselected in onCreate and replaced
     * whenever the country picker returns RESULT_OK.
     */
    Country selectedCountry;

    String googleEmail;
    String idToken;

    /**
     * Overwritten by validate() with the message of the first failed check, then shown in a toast
     * by the register button.
     */
    String errorMessage = "Unesite sva polja";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // When launched with from_google, the email and token arrive as extras, so the Google
        // button is hidden and the email field is fixed to the Google address.
        fromGoogle = getIntent().getBooleanExtra("from_google", false);

        countryImage = findViewById(R.id.countryImage);
        selectedCountryTV = findViewById(R.id.selectedCountryTV);
        buttonRegister = findViewById(R.id.buttonRegister);
        emailET = findViewById(R.id.emailET);
        usernameET = findViewById(R.id.usernameET);
        backIcon = findViewById(R.id.backIcon);
        password1ET = findViewById(R.id.password1ET);
        companyIdET = findViewById(R.id.companyIdET);
        countryView = findViewById(R.id.countryView);
        termsCheckbox = findViewById(R.id.termsCheckbox);
        termsTV = findViewById(R.id.termsTV);
        termsError = findViewById(R.id.termsError);

        buttonGoogleRegister = findViewById(R.id.buttonGoogleRegister);
        buttonFacebookRegister = findViewById(R.id.buttonFacebookRegister);

        if (fromGoogle) {
            googleEmail = getIntent().getStringExtra("email");
            idToken = getIntent().getStringExtra("id_token");

            buttonGoogleRegister.setVisibility(View.GONE);

            buttonRegister.setText("Napravi profil");

            emailET.setText(googleEmail);
            emailET.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_button_color));
            emailET.setEnabled(false);
        }


        // Hidden at start because the first tab, the personal account, is selected; the tab
        // listener shows it for any other tab.
        companyIdET.setVisibility(View.GONE);



        tabLayout = findViewById(R.id.tabLayout);


        mAuth = FirebaseAuth.getInstance();

        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validate()) {
                    // The Google path sends the stored token and email; the other path sends a
                    // plain email and password registration.
                    if (fromGoogle)
                        registerUserGoogle(idToken, googleEmail);
                    else
                        registerUser();
                } else {
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Registered during onCreate because activity result launchers must be registered before
        // the activity reaches the started state.
        countryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // The picker returns the chosen Country as a Serializable extra under
                    // "country"; its flag image and name replace the current display.
                    selectedCountry = (Country) result.getData().getSerializableExtra("country");

                    countryImage.setImageResource(selectedCountry.getImage());
                    selectedCountryTV.setText(selectedCountry.getName());
                }
            }
        });

        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this, SelectCountryCityActivity.class);
                // Passes the current country id to the picker; selectedCountry is always set by
                // the preselection below before the user can click.
                intent.putExtra("country_id", selectedCountry.getId());
                intent.putExtra("is_country", true);
                countryLauncher.launch(intent);


            }
        });


        List<Country> countryList = Helper.getCountries(getApplicationContext());

        // The network country ISO code is compared case-insensitively with each country code. For
        // example, "de" matches a country whose code is "DE". The loop does not break, so the last
        // match wins, and when nothing matches the first list entry is used.
        String countryCode = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getNetworkCountryIso();

        for (int i = 0; i < countryList.size(); i++) {
            if (countryList.get(i).getCode().equalsIgnoreCase(countryCode))
                selectedCountry = countryList.get(i);

        }

        if (selectedCountry == null)
            selectedCountry = countryList.get(0);

        countryImage.setImageResource(selectedCountry.getImage());
        selectedCountryTV.setText(selectedCountry.getName());

        termsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy"));
                startActivity(i);
            }
        });


        // Requests an ID token together with email and profile, because the ID token is what
        // firebaseAuthWithGoogle exchanges for a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .requestProfile()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Revokes access granted to this client earlier, so a later sign-in does not start from a
        // previously connected Google account.
        mGoogleSignInClient.revokeAccess();

        mLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A cancelled chooser, or any other non-OK result, does nothing; the
                        // progress bar appears only once a successful result arrives.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                            showProgressBar(getString(R.string.loading));
                            try {
                                // Google Sign In was successful, authenticate with Firebase
                                GoogleSignInAccount account = task.getResult(ApiException.class);
                                firebaseAuthWithGoogle(account.getIdToken());
                            } catch (ApiException e) {
                                hideProgressBar();
                                // Google Sign In failed
                                e.printStackTrace();
                            }
                        }
                    }
                });

        buttonGoogleRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                mLauncher.launch(signInIntent);


            }
        });


        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is a personal account. Any other position switches to company
                // registration, which shows the company ID field and sends the company flag.
                if (tab.getPosition() == 0) {
                    companyIdET.setVisibility(View.GONE);
                    isCompany = false;
                } else {
                    companyIdET.setVisibility(View.VISIBLE);
                    isCompany = true;

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The token is fetched asynchronously; on failure fcmToken keeps its empty value.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }


                        fcmToken = task.getResult();


                    }
                });

        termsCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Keeps the terms error icon in step with the checkbox, so the icon disappears as
                // soon as the terms are accepted.
                if (b)
                    termsError.setVisibility(View.GONE);
                else
                    termsError.setVisibility(View.VISIBLE);
            }
        });

    }


    /**
     * Checks the fields in a fixed order and stops at the first failure, storing its message in
     * errorMessage and returning false. The order is: email format, username of at least 3
     * characters, password of at least 5 characters (both after trimming), a company ID when the
     * second tab is selected, then the terms checkbox. For example, username "ab" has length 2 and
     * fails before the password is looked at. The password rule also applies on the Google path.
     */
    private boolean validate() {
        if (!isValidEmail(emailET.getText().toString().trim())) {
            errorMessage = "Neispravan email";
            return false;
        }

        if (usernameET.getText().toString().trim().length() < 3) {
            errorMessage = "Korisničko ime mora biti duže od 3 karaktera";
            return false;
        }

        if (password1ET.getText().toString().trim().length() < 5) {
            errorMessage = "Lozinka mora biti duža od 5 karaktera";
            return false;
        }

        // This reads the tab position directly rather than isCompany, so the company ID is
        // required exactly when the second tab is selected.
        if (tabLayout.getSelectedTabPosition() == 1) {
            if (companyIdET.getText().toString().trim().length() == 0) {
                errorMessage = "Unesite ID broj Vaše kompanije";
                return false;
            }

        }

        // Besides failing, this shows or hides the terms error icon so it matches the checkbox
        // state at the moment of validation.
        if (!termsCheckbox.isChecked()) {
            errorMessage = "Potvrdite uslove korištenja";
            termsError.setVisibility(View.VISIBLE);
            return false;
        } else
            termsError.setVisibility(View.GONE);


        if (!termsCheckbox.isChecked()) {
            errorMessage = "Potvrdite uslove korištenja";
            termsError.setVisibility(View.VISIBLE);
            return false;
        }


        return true;
    }

    /**
     * Builds a RegisterBody from the trimmed form fields, fcmToken, the platform tag and the
     * selected country's code and id, then posts it asynchronously. The progress bar shown here is
     * hidden in both callbacks.
     */
    private void registerUser() {
        showProgressBar(getString(R.string.loading));


        ApiService apiService = new RetrofitFactory().makeApiService();

        RegisterBody registerBody = new RegisterBody();
        registerBody.setEmail(emailET.getText().toString().trim());
        registerBody.setUsername(usernameET.getText().toString().trim());
        registerBody.setPassword(password1ET.getText().toString().trim());
        registerBody.setFcmToken(fcmToken);
        registerBody.setPlatform("android");

        registerBody.setCompany(isCompany);
        registerBody.setCountry(selectedCountry.getCode());
        registerBody.setCountryId(selectedCountry.getId());

        // The company ID is sent only for company registrations; for personal accounts the field
        // is left unset even if text was typed.
        if (isCompany)
            registerBody.setCompanyId(companyIdET.getText().toString().trim());

        apiService.registerUser(registerBody).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                hideProgressBar();

                if (response.isSuccessful()) {

                    // On success the session is marked as non-guest, the returned User is saved,
                    // and a fresh UserDetails wrapping it becomes the application's current user.
                    PreferenceUtils.setGuest(getApplicationContext(), false);
                    Helper.saveUserToPreferences(getApplicationContext(), response.body());

                    MyApplication.getInstance().setCurrentUser(new UserDetails());
                    MyApplication.getInstance().getCurrentUser().setUser(response.body());

                    // An unverified email leads to the verification screen, which receives the
                    // email; a verified account goes straight to the main screen. This activity is
                    // not finished, so it stays on the back stack.
                    if (!response.body().isEmailVerified()) {
                        Intent i = new Intent(RegisterActivity.this, VerifyEmailActivity.class);
                        i.putExtra("email", response.body().getEmail());
                        startActivity(i);
                    } else {
                        Intent i = new Intent(RegisterActivity.this, MainActivity.class);
                        startActivity(i);
                    }


                } else {
                    // Non-2xx responses go to parseErrorResponse from BaseActivity, which reads
                    // the error body.
                    parseErrorResponse(response.errorBody());
                }

            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                hideProgressBar();
                System.out.println(t.getMessage());
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Exchanges the Google ID token for a Firebase sign-in, then asks the signed-in user for an ID
     * token with a forced refresh. That Firebase token, not the Google one, is stored and sent by
     * registerUserGoogle. If either step fails, the progress bar is simply hidden with no message.
     */
    private void firebaseAuthWithGoogle(String idToken) {
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();

                            user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                @Override
                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                    if (task.isSuccessful()) {
                                        String idToken = task.getResult().getToken();

                                        // Switches the screen into Google mode, so later presses
                                        // of the register button call registerUserGoogle with the
                                        // stored token and email.
                                        fromGoogle = true;
                                        buttonGoogleRegister.setVisibility(View.GONE);
                                        googleEmail = user.getEmail();
                                        RegisterActivity.this.idToken = idToken;

                                        emailET.setText(googleEmail);
                                        emailET.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.primary_button_color));
                                        emailET.setEnabled(false);

                                        // If the rest of the form already passes validation,
                                        // registration proceeds immediately. Otherwise the button
                                        // is relabelled and the user is asked to fill in the
                                        // remaining fields, and the stored token is used on the
                                        // next press.
                                        if (validate())
                                            registerUserGoogle(RegisterActivity.this.idToken, user.getEmail());
                                        else {
                                            buttonRegister.setText(R.string.complete_registration);
                                            hideProgressBar();
                                            Toast.makeText(getApplicationContext(), "Unesite ostala polja", Toast.LENGTH_SHORT).show();

                                        }

                                    } else {
                                        hideProgressBar();
                                    }
                                }
                            });
                        } else {
                            hideProgressBar();
                        }
                    }
                });
    }


    /**
     * Builds the same body as registerUser plus the ID token, then posts it to the Google
     * registration endpoint, which answers with UserDetails rather than User.
     */
    private void registerUserGoogle(String idToken, String email) {
        showProgressBar(getString(R.string.loading));


        ApiService apiService = new RetrofitFactory().makeApiService();

        RegisterBody registerBody = new RegisterBody();
        registerBody.setIdToken(idToken);
        registerBody.setEmail(email);
        registerBody.setFcmToken(fcmToken);
        registerBody.setPlatform("android");
        registerBody.setUsername(usernameET.getText().toString().trim());
        registerBody.setPassword(password1ET.getText().toString().trim());

        registerBody.setCompany(isCompany);
        registerBody.setCountry(selectedCountry.getCode());
        registerBody.setCountryId(selectedCountry.getId());

        if (isCompany)
            registerBody.setCompanyId(companyIdET.getText().toString().trim());


        apiService.registerUserWithGoogle(registerBody).enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                hideProgressBar();

                if (response.isSuccessful()) {
                    // The full UserDetails is saved here, unlike registerUser, which saves only
                    // the User.
                    Helper.saveUserDetailsToPreferences(getApplicationContext(), response.body());
                    PreferenceUtils.setGuest(getApplicationContext(), false);

                    // A company user without a company type is sent to choose one; a company user
                    // with a type, and any other user, goes to the main screen.
                    if (response.body().getUser().getUserType() == UserType.COMPANY) {
                        if (response.body().getUser().getCompanyType() == null) {
                            Intent i = new Intent(RegisterActivity.this, SelectCompanyTypeActivity.class);
                            startActivity(i);

                        } else {
                            Intent i = new Intent(RegisterActivity.this, MainActivity.class);
                            startActivity(i);

                        }

                    } else {
                        Intent i = new Intent(RegisterActivity.this, MainActivity.class);
                        startActivity(i);

                    }


                } else {
                    // A 404 is treated as a request to complete the form, so the user is prompted
                    // for the other fields. Any other error is parsed from the body. Both branches
                    // relabel the button for a second attempt.
                    if (response.code() == 404) {
                        buttonRegister.setText(R.string.complete_registration);

                        Toast.makeText(getApplicationContext(), "Unesite ostala polja", Toast.LENGTH_SHORT).show();
                    } else {
                        buttonRegister.setText(R.string.complete_registration);

                        parseErrorResponse(response.errorBody());
                    }
                }
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {
                hideProgressBar();
                System.out.println(t.getMessage());
                Toast.makeText(getApplicationContext(), "Provjerite internet konekciju", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
