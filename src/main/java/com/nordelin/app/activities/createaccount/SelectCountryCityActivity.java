/*
 * Picker screen that lists either countries or the cities of one country, both taken from
 * Helper.getCountries. The intent supplies the mode and the ids of the current choices, and the
 * matching entry is marked as selected. Tapping a row returns that Country or City to the caller
 * under RESULT_OK and closes the screen. In city mode a search field filters the cities by a
 * case-insensitive substring match on the name.
 */
package com.nordelin.app.activities.createaccount;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.R;
import com.nordelin.app.adapters.SelectCityAdapter;
import com.nordelin.app.adapters.SelectCountryAdapter;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.models.response.Country;
import com.nordelin.app.util.Helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class SelectCountryCityActivity extends AppCompatActivity {

    RecyclerView countryRecyclerView;
    private SelectCountryAdapter selectCountryAdapter;
    private SelectCityAdapter selectCityAdapter;
    List<Country> countryList = new ArrayList<>();
    List<Country.City> cityList = new ArrayList<>();
    /**
     * Full city list of the chosen country, kept apart from cityList, which the search filter
     * replaces. Clearing the search points cityList back at this list.
     */
    List<Country.City> cityListOriginal = new ArrayList<>();
    TextView titleTV;
    EditText searchET;
    /**
     * Both ids default to 0 when the caller passes nothing. They are compared with equals, so
     * nothing is marked as selected unless some entry's id is 0.
     */
    Integer selectedCountryId = 0;
    Integer selectedCityId = 0;
    boolean selectCountry = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_country_city);
        countryRecyclerView = findViewById(R.id.countryRecyclerView);
        titleTV = findViewById(R.id.titleTV);
        searchET = findViewById(R.id.searchET);

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        selectedCountryId = getIntent().getIntExtra("country_id", 0);
        selectedCityId = getIntent().getIntExtra("city_id", 0);
        // Defaults to country mode when the extra is absent.
        selectCountry = getIntent().getBooleanExtra("is_country", true);

        countryList = Helper.getCountries(getApplicationContext());

        if (selectCountry) {
            searchET.setVisibility(View.GONE);
            // Sets the flag on every country, not only the match, so a stale true from an earlier
            // pass is cleared. For example, with country_id 3 only the entry whose id is 3 ends up
            // selected.
            for (int i = 0; i < countryList.size(); i++) {
                if (countryList.get(i).getId().equals(selectedCountryId)) {
                    countryList.get(i).setSelected(true);
                } else {
                    countryList.get(i).setSelected(false);
                }
            }
            this.selectCountryAdapter = new SelectCountryAdapter(getApplicationContext(), countryList, new CustomClickListener() {
                @Override
                public void onItemClick(int index) {
                    // The chosen Country goes back under the key "country". Because it is passed
                    // with putExtra, Country must be Parcelable or Serializable.
                    Intent intent = new Intent();
                    intent.putExtra("country", countryList.get(index));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            countryRecyclerView.setAdapter(this.selectCountryAdapter);
        } else {
            titleTV.setText("Odaberi grad");
            searchET.setVisibility(View.VISIBLE);
            // Looks up the cities of the country given by country_id. If no country matches,
            // cityList stays the empty list from the field initializer and the screen shows no
            // rows. If several match, the last one wins.
            for (int i = 0; i < countryList.size(); i++) {
                if (countryList.get(i).getId().equals(selectedCountryId)) {
                    cityList = countryList.get(i).getCityList();
                    cityListOriginal = countryList.get(i).getCityList();
                }
            }
            // Same marking as for countries, keyed on city_id.
            for (int i = 0; i < cityList.size(); i++) {
                if (cityList.get(i).getId().equals(selectedCityId)) {
                    cityList.get(i).setSelected(true);
                } else {
                    cityList.get(i).setSelected(false);
                }
            }
            this.selectCityAdapter = new SelectCityAdapter(getApplicationContext(), cityList, new CustomClickListener() {
                @Override
                public void onItemClick(int index) {
                    Intent intent = new Intent();
                    // The index is read against the current cityList, which the search listener
                    // replaces. A tap on a filtered row therefore returns the city shown in that
                    // row, not the one at that position in the full list.
                    intent.putExtra("city", cityList.get(index));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            countryRecyclerView.setAdapter(this.selectCityAdapter);
        }

        // The listener is attached in both modes, but in country mode the search field is hidden,
        // so it is not shown for typing.
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The query is trimmed and both sides are lowercased before matching. For example,
                // typing "  sp " keeps every city whose name contains "sp" in any case.
                if (searchET.getText().toString().trim().length() > 0) {
                    cityList = new ArrayList<>();
                    for (int i = 0; i < cityListOriginal.size(); i++) {
                        if (cityListOriginal.get(i).getName().toLowerCase().contains(searchET.getText().toString().trim().toLowerCase())) {
                            cityList.add(cityListOriginal.get(i));
                        }
                    }
                } else {
                    // A blank or whitespace-only query restores the full list. In both branches
                    // setData hands the adapter the new list.
                    cityList = cityListOriginal;
                }
                selectCityAdapter.setData(cityList);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Reads the raw resource "locations" as UTF-8 text in chunks of 1024 characters and returns it
     * as one string. An IOException while reading is only printed, so whatever was read up to that
     * point is returned.
     */
    private String readFile() throws IOException {
        InputStream inputStream = getResources().openRawResource(R.raw.locations);
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The underlying stream is closed in finally even after a read error. An IOException
            // from close itself propagates to the caller through the throws clause.
            inputStream.close();
        }

        return writer.toString();
    }
}
