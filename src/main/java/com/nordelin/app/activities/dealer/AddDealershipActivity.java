/*
 * Collects the first page of a dealership form, for a new dealership or for editing the current
 * dealer, and passes the filled request body on to AddDealershipImagesActivity. onCreate wires the
 * views, builds or receives the AddDealershipBody, preselects a country and city from saved
 * preferences, and registers two result launchers: one for a map location pick and one shared by
 * the country and city pickers. In edit mode getDealer loads the dealer from the API, and showData
 * overwrites the form and both selections with it. The Next button runs validate, copies the
 * trimmed field text and the chosen country and city into the body's Dealership, then opens the
 * images screen with the body and the edit flag.
 */
package com.nordelin.app.activities.dealer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;

import com.nordelin.app.R;
import com.nordelin.app.activities.createaccount.SelectCountryCityActivity;
import com.nordelin.app.activities.serviceshop.SelectLocationActivity;
import com.nordelin.app.adapters.CustomSpinnerAdapter;
import com.nordelin.app.models.dealer.Dealership;
import com.nordelin.app.models.dealer.DealershipDetails;
import com.nordelin.app.models.requests.AddDealershipBody;
import com.nordelin.app.models.response.Country;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddDealershipActivity extends AppCompatActivity {
    AppCompatSpinner spinnerCountry, spinnerCity;
    EditText nameET, addressET, descET, phoneET, contactEmailET, webET, facebookET, instagramET, coordinatesET;

    List<Country> countryList;
    CustomSpinnerAdapter cityAdapter, countryAdapter;

    AppCompatImageView backIcon, countryImage;
    RelativeLayout countryView, cityView;
    TextView selectedCityTV, selectedCountryTV;
    AppCompatButton buttonNext;

    ActivityResultLauncher<Intent> mLauncher;
    ActivityResultLauncher<Intent> countryLauncher;
    /**
     * Request body built up across this screen and the images screen; its Dealership is filled
     * only when Next passes validation.
     */
    AddDealershipBody addDealershipBody;
    /**
     * Current picks. They start from preferences, change through the picker results, and are
     * overwritten by showData in edit mode.
     */
    Country selectedCountry;
    Country.City selectedCity;
    /**
     * dealerDetailsLoaded becomes true only after a successful details response has been shown.
     */
    Boolean isEdit = false, dealerDetailsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dealership);
        countryList = new ArrayList<>();
        countryView = findViewById(R.id.countryView);
        cityView = findViewById(R.id.cityView);
        selectedCountryTV = findViewById(R.id.selectedCountryTV);
        selectedCityTV = findViewById(R.id.selectedCityTV);
        countryImage = findViewById(R.id.countryImage);
        buttonNext = findViewById(R.id.buttonNext);
        nameET = findViewById(R.id.nameET);

        addressET = findViewById(R.id.addressET);
        descET = findViewById(R.id.descET);
        phoneET = findViewById(R.id.phoneET);
        contactEmailET = findViewById(R.id.contactEmailET);
        coordinatesET = findViewById(R.id.coordinatesET);
        webET = findViewById(R.id.webET);
        facebookET = findViewById(R.id.facebookET);
        instagramET = findViewById(R.id.instagramET);
        backIcon = findViewById(R.id.backIcon);

        // The extra defaults to false, so a launch without it creates a new dealership.
        isEdit = getIntent().getBooleanExtra("is_edit", false);
        if (isEdit) {
            // In edit mode the caller's body is used, but getDealer later replaces its dealership
            // and images with the server's copy.
            addDealershipBody = (AddDealershipBody) getIntent().getSerializableExtra("dealer");
        } else {
            // A new body gets an empty Dealership and image list so the Next handler and the
            // images screen can call their getters directly.
            addDealershipBody = new AddDealershipBody();
            addDealershipBody.setDealership(new Dealership());
            addDealershipBody.setImages(new ArrayList<>());
        }


        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate has already shown a toast for the first missing value, so nothing is
                // copied into the body.
                if (!validate()) {
                    return;
                }


                // Both selections are non-null here because validate rejects a missing country or
                // city.
                addDealershipBody.getDealership().setCountryCode(selectedCountry.getCode());
                addDealershipBody.getDealership().setCountryId(selectedCountry.getId());
                addDealershipBody.getDealership().setCity(selectedCity.getName());
                addDealershipBody.getDealership().setCityId(selectedCity.getId());
                addDealershipBody.getDealership().setDealerName(nameET.getText().toString().trim());
                addDealershipBody.getDealership().setAddress(addressET.getText().toString().trim());
                addDealershipBody.getDealership().setDescription(descET.getText().toString().trim());


                // validate does not check web, Facebook or Instagram, so these may be stored as
                // empty strings.
                addDealershipBody.getDealership().setWeb(webET.getText().toString().trim());
                addDealershipBody.getDealership().setFacebook(facebookET.getText().toString().trim());
                addDealershipBody.getDealership().setInstagram(instagramET.getText().toString().trim());
                addDealershipBody.getDealership().setPhone(phoneET.getText().toString().trim());
                addDealershipBody.getDealership().setContactEmail(contactEmailET.getText().toString().trim());


                Intent intent = new Intent(AddDealershipActivity.this, AddDealershipImagesActivity.class);
                intent.putExtra("dealer",addDealershipBody);
                intent.putExtra("is_edit",isEdit);
                startActivity(intent);
            }
        });


        // Activity Result launchers must be registered before the activity is started, which is
        // why both are set up in onCreate.
        mLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // Handle the Intent
                            Double latitude = result.getData().getDoubleExtra("latitude", 0.0);
                            Double longitude = result.getData().getDoubleExtra("longitude", 0.0);
                            addDealershipBody.getDealership().setLongitude(longitude);
                            addDealershipBody.getDealership().setLatitude(latitude);
                            // validate only checks this text for a location, so filling it here is
                            // what lets the form pass that check.
                            coordinatesET.setText(String.format("%f, %f", latitude, longitude));

                        }
                    }
                });

        coordinatesET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddDealershipActivity.this, SelectLocationActivity.class);
                mLauncher.launch(intent);

            }
        });

        // Replaces the empty list created above with the full country list, each country carrying
        // its own city list.
        countryList = Helper.getCountries(getApplicationContext());

        String countryCode = PreferenceUtils.getCountryCode(getApplicationContext());
        // The match ignores case and does not break, so if several countries share the code, the
        // last one wins.
        for (int i = 0; i < countryList.size(); i++) {
            if (countryList.get(i).getCode().equalsIgnoreCase(countryCode)) {
                selectedCountry = (countryList.get(i));
            }
        }
        // Falls back to the first country, so selectedCountry is set before the city lookup and
        // the click handlers use it.
        if (selectedCountry == null)
            selectedCountry = (countryList.get(0));


        // Only a positive saved id is looked up. If it is not in this country's cities,
        // selectedCity stays null and the city label is not set here.
        Integer cityId = PreferenceUtils.getCityId(getApplicationContext());
        if (cityId > 0) {
            for (int i = 0; i < selectedCountry.getCityList().size(); i++) {
                if (cityId.equals(selectedCountry.getCityList().get(i).getId())) {
                    selectedCity = selectedCountry.getCityList().get(i);
                    selectedCityTV.setText(selectedCity.getName());

                }
            }
        } else {
            selectedCityTV.setText(getString(R.string.not_selected));
        }
        //add the name of the selected country/city
        selectedCountryTV.setText(selectedCountry.getName());
        // getImage supplies a drawable resource id for the flag.
        countryImage.setImageResource(selectedCountry.getImage());

        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Country and city use the same picker and launcher. is_country chooses the list,
                // and country_id tells the picker which country's cities to offer.
                Intent intent = new Intent(AddDealershipActivity.this, SelectCountryCityActivity.class);
                intent.putExtra("country_id", selectedCountry.getId());
                intent.putExtra("is_country", true);
                countryLauncher.launch(intent);
            }
        });

        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddDealershipActivity.this, SelectCountryCityActivity.class);
                intent.putExtra("country_id", selectedCountry.getId());
                intent.putExtra("is_country", false);
                countryLauncher.launch(intent);
            }
        });

        // The click handlers above read countryLauncher only when clicked, which happens after
        // onCreate has assigned it.
        countryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // Handle the Intent
                            if (result.getData().getSerializableExtra("country") != null) {
                                selectedCountry = (Country) result.getData().getSerializableExtra("country");
                                selectedCity = null;
                                countryImage.setImageResource(selectedCountry.getImage());
                                selectedCountryTV.setText(selectedCountry.getName());
                                selectedCityTV.setText(getString(R.string.not_selected));
                            } else if (result.getData().getSerializableExtra("city") != null) {
                                // A city result replaces only the city and leaves the country
                                // unchanged.
                                selectedCity = (Country.City) result.getData().getSerializableExtra("city");
                                selectedCityTV.setText(selectedCity.getName());
                            }


                        }
                    }
                });

        // The request is asynchronous, so the preference-based selections stay on screen until the
        // response arrives.
        if (isEdit) {
            getDealer();
        }

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without saving, so nothing entered on this screen is kept.
                finish();
            }
        });


    }

    /**
     * Checks run in a fixed order and stop at the first failure with its toast. Whitespace-only
     * text counts as empty because of trim. The location is judged by the coordinates text, not by
     * the stored latitude and longitude.
     */
    private boolean validate() {

        if (selectedCountry == null) {
            Toast.makeText(getApplicationContext(), R.string.select_country, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (selectedCity == null) {
            Toast.makeText(getApplicationContext(), R.string.select_city, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (nameET.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), R.string.enter_company_name, Toast.LENGTH_SHORT).show();
            return false;
        }


        if (descET.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), R.string.enter_desc, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (addressET.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), R.string.enter_address, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (coordinatesET.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), R.string.enter_location, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (phoneET.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), R.string.enter_phone, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (contactEmailET.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), R.string.enter_contact_email, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void getDealer() {
        // The dealer id comes from preferences, not from the body passed in the intent. On
        // Android, Retrofit delivers these callbacks on the main thread, so the views can be
        // updated directly.
        new RetrofitFactory().makeApiService().getDealershipDetails(PreferenceUtils.getDealerId(getApplicationContext()).longValue()).enqueue(new Callback<DealershipDetails>() {
            @Override
            public void onResponse(Call<DealershipDetails> call, Response<DealershipDetails> response) {

                if (response.isSuccessful()) {
                    // Overwrites the dealership and images that came with the intent, so the
                    // server's data is what the form shows and what Next sends on.
                    addDealershipBody.setDealership(response.body().getDealership());
                    addDealershipBody.setImages(response.body().getDealerImages());

                    showData();
                    dealerDetailsLoaded = true;
                } else {
                    // On a non-success status the form keeps its preselected values and empty
                    // fields.
                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<DealershipDetails> call, Throwable t) {
                // Called for network or conversion errors, where no response body exists.
                Toast.makeText(getApplicationContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the form from the loaded dealership, then restores the country by code and the city by
     * id from the country's city list.
     */
    private void showData() {
        nameET.setText(addDealershipBody.getDealership().getDealerName());
        descET.setText(addDealershipBody.getDealership().getDescription());
        addressET.setText(addDealershipBody.getDealership().getAddress());
        // Uses the same format as the location picker result, so validate accepts the loaded
        // location without a new pick.
        coordinatesET.setText(String.format("%f, %f", addDealershipBody.getDealership().getLatitude(), addDealershipBody.getDealership().getLongitude()));

        facebookET.setText(addDealershipBody.getDealership().getFacebook());
        instagramET.setText(addDealershipBody.getDealership().getInstagram());
        webET.setText(addDealershipBody.getDealership().getWeb());
        phoneET.setText(addDealershipBody.getDealership().getPhone());
        contactEmailET.setText(addDealershipBody.getDealership().getContactEmail());

        // A local list that shadows the field, freshly loaded from Helper.
        List<Country> countryList = Helper.getCountries(getApplicationContext());

        for (int i = 0; i < countryList.size(); i++) {
            // This comparison is case-sensitive, unlike the one in onCreate. If no code matches,
            // selectedCountry keeps its preselected value.
            if (addDealershipBody.getDealership().getCountryCode().equals(countryList.get(i).getCode())) {
                selectedCountry = countryList.get(i);
            }
        }
        for (int i = 0; i < selectedCountry.getCityList().size(); i++) {
            // If no city id matches, selectedCity keeps its earlier value, which may be null when
            // nothing was restored from preferences; the city then shows as not selected.
            if (addDealershipBody.getDealership().getCityId().equals(selectedCountry.getCityList().get(i).getId())) {
                selectedCity = selectedCountry.getCityList().get(i);
            }
        }

        countryImage.setImageResource(selectedCountry.getImage());
        selectedCountryTV.setText(selectedCountry.getName());
        // Falls back to the not-selected text when no city was matched or restored.
        selectedCityTV.setText(selectedCity != null ? selectedCity.getName() : getString(R.string.not_selected));


    }
}
