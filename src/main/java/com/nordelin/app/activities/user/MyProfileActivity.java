/*
 * Lets the signed-in user view and edit their profile. onCreate fills the form and a request body
 * from values saved in PreferenceUtils, then wires up three result launchers: two open
 * SelectCountryCityActivity to pick a country or city, and one picks an image. A picked image is
 * scaled with Glide and uploaded to Firebase Storage, and its download URL goes into the shared
 * updateProfileBody. Saving copies the form into that body, sends it through Retrofit and writes
 * the returned user back to preferences. A separate startup request refreshes preferences and
 * shows the company name for company accounts.
 */
package com.nordelin.app.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nordelin.app.R;
import com.nordelin.app.activities.createaccount.SelectCountryCityActivity;
import com.nordelin.app.activities.dealer.AddDealershipActivity;
import com.nordelin.app.activities.serviceshop.AddServiceActivity;
import com.nordelin.app.models.User;
import com.nordelin.app.models.dealer.DealershipDetails;
import com.nordelin.app.models.enums.CompanyType;
import com.nordelin.app.models.enums.UserType;
import com.nordelin.app.models.requests.AddDealershipBody;
import com.nordelin.app.models.requests.AddServiceShopBody;
import com.nordelin.app.models.requests.UpdateProfileBody;
import com.nordelin.app.models.response.Country;
import com.nordelin.app.models.response.UserDetails;
import com.nordelin.app.models.service.ServiceShopDetails;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fields keep the views and the state that the click handlers, result callbacks and network
 * callbacks share.
 */
public class MyProfileActivity extends AppCompatActivity {
    AppCompatImageView countryImage, backIcon;
    RelativeLayout countryView, cityView;
    TextView selectedCountryTV, selectedCityTV, companyNameTV;
    /**
     * The current country and city. The city is always one of the country's cities, so a new
     * country clears it; both are copied into the request only when saving.
     */
    Country selectedCountry;
    Country.City selectedCity;
    LinearLayout companyLayout, userLayout;
    CircleImageView userImage;
    /**
     * Seeded in onCreate from preferences, so anything the user never touches, such as the profile
     * image, is sent back unchanged. The image upload replaces its image URL, and saveUserDetails
     * overwrites the text and switch values.
     */
    UpdateProfileBody updateProfileBody = new UpdateProfileBody();

    EditText firstNameET, lastNameET, usernameET, emailET, phoneET;

    /**
     * Replaced on every image pick with a new timestamp-named path, so earlier uploads are not
     * overwritten.
     */
    StorageReference reference;

    /**
     * Registered in onCreate, before any click can launch them, as registerForActivityResult
     * requires.
     */
    ActivityResultLauncher<Intent> countryLauncher, cityLauncher;
    ActivityResultLauncher<String> getContent;

    AppCompatButton buttonSave, buttonEditCompany;
    SwitchCompat switchEmail, switchPhone, switchName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        countryView = findViewById(R.id.countryView);
        countryImage = findViewById(R.id.countryImage);
        selectedCountryTV = findViewById(R.id.selectedCountryTV);
        cityView = findViewById(R.id.cityView);
        selectedCityTV = findViewById(R.id.selectedCityTV);
        companyLayout = findViewById(R.id.companyLayout);
        userLayout = findViewById(R.id.userLayout);
        companyNameTV = findViewById(R.id.companyNameTV);
        buttonEditCompany = findViewById(R.id.buttonEditCompany);
        backIcon = findViewById(R.id.backIcon);
        firstNameET = findViewById(R.id.firstNameET);
        lastNameET = findViewById(R.id.lastNameET);
        usernameET = findViewById(R.id.usernameET);
        emailET = findViewById(R.id.emailET);
        phoneET = findViewById(R.id.phoneET);
        userImage = findViewById(R.id.userImage);
        buttonSave = findViewById(R.id.buttonSave);
        switchEmail = findViewById(R.id.switchEmail);
        switchPhone = findViewById(R.id.switchPhone);
        switchName = findViewById(R.id.switchName);

        // Company accounts see the company section with the edit button; personal accounts see the
        // user section instead.
        boolean isCompany = PreferenceUtils.getIsCompany(getApplicationContext());

        if (isCompany) {
            userLayout.setVisibility(View.GONE);
            companyLayout.setVisibility(View.VISIBLE);
        }
        else {
            userLayout.setVisibility(View.VISIBLE);
            companyLayout.setVisibility(View.GONE);
        }

        // The form starts from the locally saved profile, not from the server; getUserDetails
        // later refreshes preferences but does not refill these fields.
        firstNameET.setText(PreferenceUtils.getFirstName(getApplicationContext()));
        lastNameET.setText(PreferenceUtils.getLastName(getApplicationContext()));
        usernameET.setText(PreferenceUtils.getUsername(getApplicationContext()));
        emailET.setText(PreferenceUtils.getEmail(getApplicationContext()));
        phoneET.setText(PreferenceUtils.getPhone(getApplicationContext()));
        switchEmail.setChecked(PreferenceUtils.getEmailVisible(getApplicationContext()));
        switchPhone.setChecked(PreferenceUtils.getPhoneVisible(getApplicationContext()));
        switchName.setChecked(PreferenceUtils.getNameVisible(getApplicationContext()));


        // The saved country code is matched against the bundled country list. If codes repeat, the
        // last match wins. If none match (for example the stored code is not in the list), the
        // first country is shown.
        List<Country> countries = Helper.getCountries(getApplicationContext());

        String countryCode = PreferenceUtils.getCountryCode(getApplicationContext());
        Integer cityId = PreferenceUtils.getCityId(getApplicationContext());

        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).getCode().equals(countryCode)) {
                selectedCountry = countries.get(i);
            }
        }

        if (selectedCountry == null) {
            selectedCountry = countries.get(0);
        }

        selectedCountryTV.setText(selectedCountry.getName());
        countryImage.setImageResource(selectedCountry.getImage());

        // The city is looked up only for a positive saved id, and only inside the chosen country's
        // own city list. Objects.equals compares the ids by value, not by reference.
        if (cityId > 0) {
            for (int i = 0; i < selectedCountry.getCityList().size(); i++) {
                if (Objects.equals(selectedCountry.getCityList().get(i).getId(), cityId)) {
                    selectedCity = selectedCountry.getCityList().get(i);
                }
            }
        }
        // With no match, the city label keeps whatever text the layout gives it.
        if (selectedCity != null) selectedCityTV.setText(selectedCity.getName());

        // The email is shown in the form but is never put into this body, either here or in
        // saveUserDetails. Country and city are added only at save time.
        updateProfileBody.setProfileImage(PreferenceUtils.getUserImageUrl(getApplicationContext()));
        updateProfileBody.setFirstName(PreferenceUtils.getFirstName(getApplicationContext()));
        updateProfileBody.setLastName(PreferenceUtils.getLastName(getApplicationContext()));
        updateProfileBody.setUsername(PreferenceUtils.getUsername(getApplicationContext()));
        updateProfileBody.setPhone(PreferenceUtils.getPhone(getApplicationContext()));
        updateProfileBody.setEmailVisible(PreferenceUtils.getEmailVisible(getApplicationContext()));
        updateProfileBody.setPhoneVisible(PreferenceUtils.getPhoneVisible(getApplicationContext()));
        updateProfileBody.setNameVisible(PreferenceUtils.getNameVisible(getApplicationContext()));

        // The placeholder is shown while loading and also when the stored URL is empty or fails to
        // load.
        Glide
                .with(getApplicationContext())
                .load(PreferenceUtils.getUserImageUrl(getApplicationContext()))
                .placeholder(R.drawable.ic_user_placeholder)
                .error(R.drawable.ic_user_placeholder)
                .into(userImage);

        backIcon.setOnClickListener(view -> {
            finish();
        });

        userImage.setOnClickListener(view -> openGalery());

        buttonSave.setOnClickListener(view -> {
            saveUserDetails();
        });

        // The dealer id is checked first, so an account with both ids opens the dealership editor.
        // With neither id the click does nothing. Each branch fetches the current details, wraps
        // them in the matching request body and opens the edit screen with "is_edit" set. A
        // non-successful response or a network failure leaves the user on this screen with no
        // message.
        buttonEditCompany.setOnClickListener(view -> {
            if (PreferenceUtils.getDealerId(getApplicationContext()) > 0) {
                // The stored id is widened to long for the details request.
                new RetrofitFactory().makeApiService().getDealershipDetails((long) PreferenceUtils.getDealerId(getApplicationContext())).enqueue(new Callback<DealershipDetails>() {
                    @Override
                    public void onResponse(Call<DealershipDetails> call, Response<DealershipDetails> response) {
                        if (response.isSuccessful()) {
                            AddDealershipBody body = new AddDealershipBody();
                            body.setDealership(response.body().getDealership());
                            body.setImages(response.body().getDealerImages());

                            Intent intent = new Intent(MyProfileActivity.this, AddDealershipActivity.class);
                            intent.putExtra("is_edit", true);
                            intent.putExtra("dealer", body);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(Call<DealershipDetails> call, Throwable t) {

                    }
                });
            }
            else if (PreferenceUtils.getServiceShopId(getApplicationContext()) > 0) {
                new RetrofitFactory().makeApiService().getServiceShopDetails((long) PreferenceUtils.getServiceShopId(getApplicationContext())).enqueue(new Callback<ServiceShopDetails>() {
                    @Override
                    public void onResponse(Call<ServiceShopDetails> call, Response<ServiceShopDetails> response) {
                        if (response.isSuccessful()) {
                            AddServiceShopBody body = new AddServiceShopBody();
                            body.setServiceShop(response.body().getServiceShop());
                            body.setImages(response.body().getServiceImages());

                            Intent intent = new Intent(MyProfileActivity.this, AddServiceActivity.class);
                            intent.putExtra("is_edit", true);
                            intent.putExtra("service", body);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFailure(Call<ServiceShopDetails> call, Throwable t) {

                    }
                });
            }
        });

        // On RESULT_OK the chosen country arrives as the Serializable extra "country". The city is
        // cleared and its label reset, because the old city belongs to the previous country. A
        // cancelled picker leaves everything as it was.
        countryLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            selectedCountry = (Country) result.getData().getSerializableExtra("country");

                            countryImage.setImageResource(selectedCountry.getImage());
                            selectedCountryTV.setText(selectedCountry.getName());
                            selectedCity = null;
                            selectedCityTV.setText(R.string.not_selected);
                        }
                    }
                });

        // On RESULT_OK only the city changes; the country stays as chosen.
        cityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            selectedCity = (Country.City) result.getData().getSerializableExtra("city");

                            selectedCityTV.setText(selectedCity.getName());
                        }
                    }
                });

        // The same picker serves both lists. "is_country" selects the mode, and the current
        // country id is passed along.
        countryView.setOnClickListener(view -> {
            Intent intent = new Intent(MyProfileActivity.this, SelectCountryCityActivity.class);
            intent.putExtra("country_id", selectedCountry.getId());
            intent.putExtra("is_country", true);
            countryLauncher.launch(intent);
        });

        // The city picker gets the current country id, plus the current city id only when one is
        // chosen.
        cityView.setOnClickListener(view -> {
            Intent intent = new Intent(MyProfileActivity.this, SelectCountryCityActivity.class);
            intent.putExtra("country_id", selectedCountry.getId());
            if (selectedCity != null) {
                intent.putExtra("city_id", selectedCity.getId());
            }
            intent.putExtra("is_country", false);
            cityLauncher.launch(intent);
        });

        // GetContent returns a null Uri when the user backs out without picking, which ends the
        // flow here.
        getContent = registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri uri) {
                if (uri == null)
                    return;
                // Loads the picked image as a bitmap with Glide's override set to 200 pixels for
                // width and height, so a small image is uploaded instead of the full-size
                // original.
                Glide
                        .with(getApplicationContext())
                        .asBitmap()
                        .load(uri)
                        .override(200)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // Builds a path of the form images/<current millis>.jpg under the
                                // storage root.
                                reference = FirebaseStorage.getInstance().getReference().child("images/" + System.currentTimeMillis() + ".jpg");
                                // putFile needs a Uri, so the scaled bitmap is first written into
                                // MediaStore and its content URI is uploaded. Every pick therefore
                                // also leaves a copy in the device gallery.
                                // insertImage answers null when the gallery refuses the image.
                                String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), resource, Long.toString(System.currentTimeMillis()), null);
                                if (inserted == null) {
                                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Uri uri = Uri.parse(inserted);
                                // The upload and the download-URL lookup are two separate
                                // asynchronous steps. Only after both succeed is the new picture
                                // shown and stored in the body, so pressing save before then still
                                // sends the previous image URL.
                                reference.putFile(uri)
                                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                            @Override
                                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                                // The metadata's reference points to the uploaded
                                                // object, and the public URL is requested from it.
                                                StorageReference storageReference = taskSnapshot.getMetadata().getReference();
                                                storageReference
                                                        .getDownloadUrl()
                                                        .addOnSuccessListener(new OnSuccessListener<Uri>() {
                                                            @Override
                                                            public void onSuccess(Uri result) {
                                                                String downloadUrl = result.toString();

                                                                Glide
                                                                        .with(getApplicationContext())
                                                                        .load(downloadUrl)
                                                                        .into(userImage);

                                                                // The new URL stays only in memory until
                                                                // saveUserDetails succeeds and the returned user is
                                                                // written to preferences.
                                                                updateProfileBody.setProfileImage(downloadUrl);
                                                            }
                                                        })
                                                        .addOnFailureListener(e -> Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show());
                                            }
                                        })
                                        .addOnFailureListener(e -> Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show());
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        });

        // Runs after all listeners and launchers are registered; its result only updates
        // preferences and the company name label.
        getUserDetails();
    }

    /**
     * Fetches the user's details and saves them with Helper. For company accounts it also shows
     * the company name. A DEALER company type reads it from the dealership; every other company
     * type reads it from the service shop. A non-successful response or a failure changes nothing
     * on screen.
     */
    private void getUserDetails() {
        new RetrofitFactory().makeApiService().getMyUserDetails().enqueue(new Callback<UserDetails>() {
            @Override
            public void onResponse(Call<UserDetails> call, Response<UserDetails> response) {
                if (response.isSuccessful()) {
                    Helper.saveUserDetailsToPreferences(getApplicationContext(), response.body());

                    if (response.body().getUser().getUserType() == UserType.COMPANY) {
                        if (response.body().getUser().getCompanyType() == CompanyType.DEALER) {
                            companyNameTV.setText(String.format("%s: %s", getString(R.string.company_name), response.body().getDealership().getDealerName()));
                        }
                        else {
                            companyNameTV.setText(String.format("%s: %s", getString(R.string.company_name), response.body().getServiceShop().getServiceName()));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UserDetails> call, Throwable t) {

            }
        });
    }

    /**
     * Reads the current form into the shared body, trimming text fields so stray spaces are not
     * saved, and takes the visibility flags from the switches. Country and city are added only
     * when chosen; the city is sent both by name and by id. On success the returned user replaces
     * the saved preferences. A server error and a network failure show different toasts.
     */
    void saveUserDetails() {
        updateProfileBody.setFirstName(firstNameET.getText().toString().trim());
        updateProfileBody.setLastName(lastNameET.getText().toString().trim());
        updateProfileBody.setUsername(usernameET.getText().toString().trim());
        updateProfileBody.setPhone(phoneET.getText().toString().trim());
        updateProfileBody.setEmailVisible(switchEmail.isChecked());
        updateProfileBody.setPhoneVisible(switchPhone.isChecked());
        updateProfileBody.setNameVisible(switchName.isChecked());
        if (selectedCountry != null) {
            updateProfileBody.setCountryCode(selectedCountry.getCode());
            updateProfileBody.setCountryId(selectedCountry.getId());
        }
        if (selectedCity != null) {
            updateProfileBody.setCity(selectedCity.getName());
            updateProfileBody.setCityId(selectedCity.getId());
        }

        new RetrofitFactory().makeApiService().updateUserDetails(updateProfileBody).enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    Helper.saveUserToPreferences(getApplicationContext(), response.body());
                    Toast.makeText(getApplicationContext(), R.string.profile_updated_successfully, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                Toast.makeText(getApplicationContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    void openGalery() {
        getContent.launch("image/*");
    }
}
