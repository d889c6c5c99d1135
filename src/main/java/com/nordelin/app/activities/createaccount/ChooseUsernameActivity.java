/*
 * Lets a newly created account pick a username, enabling Next only once the trimmed text has at
 * least three characters. On start it parses the bundled locations JSON into a country list and
 * asks the API for location info. If the reported country code and city name match an entry, it
 * keeps the matching ids and names. Pressing Next sends the trimmed username, plus the matched
 * location only when one was found. On success it saves the returned user and opens either the
 * company-type step or the main screen, depending on user type.
 */
package com.nordelin.app.activities.createaccount;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.activities.helper.BaseActivity;
import com.nordelin.app.models.IpAddressInfo;
import com.nordelin.app.models.User;
import com.nordelin.app.models.enums.UserType;
import com.nordelin.app.models.requests.UpdateUsernameBody;
import com.nordelin.app.models.response.Country;
import com.nordelin.app.network.ApiService;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.Helper;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChooseUsernameActivity extends BaseActivity {

    TextInputEditText usernameET;
    AppCompatButton buttonNext;

    List<Country> countriesList = new ArrayList<>();

    /**
     * These are set only by a successful match in getLocationInfo. locationFound guards their use,
     * so the zero and empty defaults are not put in the request.
     */
    int selectedCityId = 0;
    int selectedCountryId = 0;

    String selectedCityName = "";
    String selectedCountryCode = "";

    Boolean locationFound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_username);

        buttonNext = findViewById(R.id.buttonNext);
        usernameET = findViewById(R.id.usernameET);

        buttonNext.setEnabled(false);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateUsername();
            }
        });

        usernameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the field's text rather than s. For example, "  ab " trims to 2
                // characters and keeps Next disabled, while "abc" enables it.
                if (usernameET.getText().toString().trim().length() >= 3) {
                    buttonNext.setEnabled(true);
                }
                else {
                    buttonNext.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing
            }
        });

        // If readFile throws, countriesList stays empty, so no location can match and the username
        // is sent without one.
        try {
            String json = readFile();
            Gson gson = new GsonBuilder().create();
            countriesList = gson.fromJson(json, new TypeToken<List<Country>>() {}.getType());
        } catch (IOException e) {
            e.printStackTrace();
        }

        getLocationInfo();

    }

    private void getLocationInfo() {
        new RetrofitFactory()
                .makeApiService()
                .getLocationInfo()
                .enqueue(new Callback<IpAddressInfo>() {
                    @Override
                    public void onResponse(Call<IpAddressInfo> call, Response<IpAddressInfo> response) {
                        if (response.isSuccessful()) {
                            // Country codes must match exactly, while city names match ignoring
                            // case. Each match overwrites the previous one, so if a country lists
                            // the same city name twice, the last entry wins.
                            for(Country country: countriesList ) {
                                System.out.println("response.body().getCountryCode()");
                                System.out.println(response.body().getCountryCode());

                                if (country.getCode().equals(response.body().getCountryCode())) {
                                    for(Country.City city: country.getCityList()) {
                                        if(city.getName().equalsIgnoreCase(response.body().getCity())) {
                                            selectedCityId = city.getId();
                                            selectedCityName = city.getName();
                                            selectedCountryId = country.getId();
                                            selectedCountryCode = country.getCode();
                                            locationFound = true;
                                            Toast.makeText(getApplicationContext(), "Location found", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }

                        }
                    }

                    @Override
                    public void onFailure(Call<IpAddressInfo> call, Throwable t) {

                    }
                });
    }


    private void updateUsername() {
            ApiService apiService = new RetrofitFactory().makeApiService();
            UpdateUsernameBody updateUsernameBody = new UpdateUsernameBody();
            // The lookup runs asynchronously from onCreate, so location is attached only if it
            // finished with a match before Next was pressed.
            if (locationFound) {
                updateUsernameBody.setCity(selectedCityName);
                updateUsernameBody.setCityId(selectedCityId);
                updateUsernameBody.setCountryId(selectedCountryId);
                updateUsernameBody.setCountryCode(selectedCountryCode);
            }
            updateUsernameBody.setUsername(usernameET.getText().toString().trim());
            apiService.updateUsername(updateUsernameBody).enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.isSuccessful()) {
                            Helper.saveUserToPreferences(getApplicationContext(), response.body());
                            // The user is saved before either screen starts. COMPANY users go to
                            // the company-type step, and every other type goes to MainActivity.
                            if(response.body().getUserType().equals(UserType.COMPANY)) {
                                Intent intent = new Intent(ChooseUsernameActivity.this, SelectCompanyTypeActivity.class);
                                startActivity(intent);
                            }
                            else {
                                Intent intent = new Intent(ChooseUsernameActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                    }
                    else {
                        // Non-successful replies go to the base activity's error parser, while
                        // network failures show a generic toast instead.
                        parseErrorResponse(response.errorBody());

                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                }
            });


    }

    /**
     * Copies the raw locations resource into a string in 1024-char chunks decoded as UTF-8. A read
     * error is only printed, leaving whatever was read so far. The finally block closes the input
     * stream, and an IOException from that close is the only one that reaches the caller.
     */
    private String readFile() throws IOException {
        InputStream is = getResources().openRawResource(R.raw.locations);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];

        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            is.close();
        }

        return writer.toString();
    }
}
