/*
 * Collects a service shop's location, contact fields, coordinates and offered service categories
 * into an AddServiceShopBody, then passes it to AddServiceShopPhotosActivity. In edit mode the
 * body arrives in the intent and is then refreshed from the server; in create mode a fresh body is
 * built and the country defaults to the one saved in preferences. Two network requests run side by
 * side, one for the shop details and one for the category list, and the shop's categories are
 * marked only after both have finished. Country, city and coordinates come back from child
 * activities through two result launchers.
 */
package com.nordelin.app.activities.serviceshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.R;
import com.nordelin.app.activities.createaccount.SelectCountryCityActivity;
import com.nordelin.app.adapters.ServiceItemRecyclerViewAdapter;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.models.requests.AddServiceShopBody;
import com.nordelin.app.models.response.Country;
import com.nordelin.app.models.service.ServiceShop;
import com.nordelin.app.models.service.ServiceShopDetails;
import com.nordelin.app.models.service.ServiceShopItem;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddServiceActivity extends AppCompatActivity {
    RelativeLayout countryView, cityView;
    TextView selectedCountryTV;
    TextView selectedCityTV;
    AppCompatImageView countryImage;
    AppCompatButton buttonNext;
    EditText nameET;
    EditText addressET;
    EditText descET;
    EditText coordinatesET;
    EditText facebookET;
    EditText instagramET;
    EditText webET;
    EditText phoneET;
    EditText contactEmailET;
    /**
     * Receives the latitude and longitude picked in SelectLocationActivity and writes them
     * straight onto the shop.
     */
    ActivityResultLauncher<Intent> mLauncher;
    /**
     * Shared by the country and city pickers; the result handler tells them apart by which extra
     * the returned intent carries.
     */
    ActivityResultLauncher<Intent> countryLauncher;
    List<Country> countriesList = new ArrayList<>();
    Country selectedCountry;
    Country.City selectedCity;
    /**
     * Replaced wholesale by getServices. The click listener and the next button read this field
     * when they run, so they always see the most recently loaded list.
     */
    List<ServiceShopItem> servicesList = new ArrayList<>();
    RecyclerView servicesRecyclerView;
    ServiceItemRecyclerViewAdapter adapter;
    /**
     * Built up on this screen and handed to the photos step; onCreate replaces this instance with
     * the intent's copy or with a new empty one.
     */
    AddServiceShopBody addServiceShopBody = new AddServiceShopBody();
    Boolean isEdit = false;
    AppCompatImageView backIcon;
    /**
     * Full country list, used only to choose the starting country.
     */
    List<Country> countryList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service);


        countryView = findViewById(R.id.countryView);
        cityView = findViewById(R.id.cityView);
        selectedCountryTV = findViewById(R.id.selectedCountryTV);
        selectedCityTV = findViewById(R.id.selectedCityTV);
        countryImage = findViewById(R.id.countryImage);
        buttonNext = findViewById(R.id.buttonNext);
        nameET = findViewById(R.id.nameET);
        addressET = findViewById(R.id.addressET);
        descET = findViewById(R.id.descET);
        coordinatesET = findViewById(R.id.coordinatesET);
        webET = findViewById(R.id.webET);
        phoneET = findViewById(R.id.phoneET);
        contactEmailET = findViewById(R.id.contactEmailET);
        facebookET = findViewById(R.id.facebookET);
        instagramET = findViewById(R.id.instagramET);
        servicesRecyclerView = findViewById(R.id.servicesRecyclerView);
        backIcon = findViewById(R.id.backIcon);

        // In edit mode the country code and city id stored on the incoming shop are resolved to
        // Country and City objects, so the pickers and validate start from the saved location.
        isEdit = getIntent().getBooleanExtra("is_edit", false);
        if (isEdit) {
            addServiceShopBody = (AddServiceShopBody) getIntent().getSerializableExtra("service");
            selectedCountry = Helper.getCountryForCountryCode(getApplicationContext(), addServiceShopBody.getServiceShop().getCountryCode());
            selectedCity = Helper.getCity(selectedCountry, addServiceShopBody.getServiceShop().getCityId());
        } else {
            // A new shop starts empty with an empty image list rather than a null one.
            addServiceShopBody = new AddServiceShopBody();
            addServiceShopBody.setServiceShop(new ServiceShop());
            addServiceShopBody.setImages(new ArrayList<>());
        }

        CustomClickListener customClickListener = new CustomClickListener() {
            @Override
            public void onItemClick(int position) {
                // Flips the tapped category's selection and redraws; position indexes the current
                // servicesList.
                servicesList.get(position).setSelected(!servicesList.get(position).getSelected());
                adapter.setData(servicesList);
            }
        };

        adapter = new ServiceItemRecyclerViewAdapter(getApplicationContext(), servicesList, customClickListener);
        servicesRecyclerView.setAdapter(adapter);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate rejects a null country or city, so the dereferences below cannot fail
                // on them.
                if (!validate()) return;
                addServiceShopBody.getServiceShop().setCountryCode(selectedCountry.getCode());
                addServiceShopBody.getServiceShop().setCountryId(selectedCountry.getId());
                addServiceShopBody.getServiceShop().setCity(selectedCity.getName());
                addServiceShopBody.getServiceShop().setCityId(selectedCity.getId());
                // Category ids are joined with ", ", the same separator updateServiceList splits
                // on; ids 3 and 7 give "3, 7".
                List<String> selectedServices = new ArrayList<>();
                for (ServiceShopItem item : servicesList) {
                    if (item.getSelected()) {
                        selectedServices.add(Integer.toString(item.getCategoryId()));
                    }
                }
                // At least one category is required before moving on; the toast names the missing
                // step.
                if (selectedServices.size() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.select_services_that_you_provide, Toast.LENGTH_SHORT).show();
                    return;
                }
                String serviceIds = TextUtils.join(", ", selectedServices);
                addServiceShopBody.getServiceShop().setServicesIds(serviceIds);
                // Coordinates are not read from their text field here. Latitude and longitude were
                // already set on the shop by the location result, or came with the loaded shop.
                addServiceShopBody.getServiceShop().setServiceName(nameET.getText().toString().trim());
                addServiceShopBody.getServiceShop().setAddress(addressET.getText().toString().trim());
                addServiceShopBody.getServiceShop().setDescription(descET.getText().toString().trim());
                addServiceShopBody.getServiceShop().setWeb(webET.getText().toString().trim());
                addServiceShopBody.getServiceShop().setFacebook(facebookET.getText().toString().trim());
                addServiceShopBody.getServiceShop().setInstagram(instagramET.getText().toString().trim());
                addServiceShopBody.getServiceShop().setPhone(phoneET.getText().toString().trim());
                addServiceShopBody.getServiceShop().setContactEmail(contactEmailET.getText().toString().trim());

                // The whole body travels as a serializable extra together with the edit flag, so
                // the next screen continues the same create or edit flow.
                Intent intent = new Intent(AddServiceActivity.this, AddServiceShopPhotosActivity.class);
                intent.putExtra("is_edit", isEdit);
                intent.putExtra("service", addServiceShopBody);
                startActivity(intent);
            }
        });


        mLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A cancelled pick leaves the current coordinates unchanged; missing
                        // extras default to 0.
                        if (result.getResultCode() != Activity.RESULT_OK) return;
                        Double latitude = result.getData().getDoubleExtra("latitude", 0d);
                        Double longitude = result.getData().getDoubleExtra("longitude", 0d);
                        addServiceShopBody.getServiceShop().setLongitude(longitude);
                        addServiceShopBody.getServiceShop().setLatitude(latitude);
                        // With %f each value is printed with six decimals in the default locale,
                        // so 42.5 and 19.25 show as "42.500000, 19.250000"; validate only checks
                        // that this text is non-empty.
                        coordinatesET.setText(String.format("%f, %f", latitude, longitude));
                    }
                });

        coordinatesET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddServiceActivity.this, SelectLocationActivity.class);
                intent.putExtra("add_service", true);
                mLauncher.launch(intent);
            }
        });

        // The details load asynchronously. The country and city shown below stay the ones resolved
        // from the intent, because this response does not change them.
        if (isEdit) getServiceDetails();

        countryList = Helper.getCountries(getApplicationContext());
        String code = PreferenceUtils.getCountryCode(getApplicationContext());
        // The saved country code is used only in create mode; if several countries match, the last
        // one wins because the loop never breaks.
        for (int i = 0; i < countryList.size(); i++) {
            if (!isEdit && countryList.get(i).getCode().equalsIgnoreCase(code))
                selectedCountry = countryList.get(i);
        }

        // Falls back to the first country when nothing matched or the edit-mode code did not
        // resolve, so the country list must not be empty.
        if (selectedCountry == null) {
            selectedCountry = countryList.get(0);
        }
        selectedCountryTV.setText(selectedCountry.getName());
        countryImage.setImageResource(selectedCountry.getImage());

        if (selectedCity != null) {
            selectedCityTV.setText(selectedCity.getName());
        } else {
            selectedCityTV.setText(R.string.not_selected);
        }

        // Both pickers receive the current country id, and is_country distinguishes a country
        // request from a city request.
        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddServiceActivity.this, SelectCountryCityActivity.class);
                intent.putExtra("country_id", selectedCountry.getId());
                intent.putExtra("is_country", true);
                countryLauncher.launch(intent);
            }
        });
        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddServiceActivity.this, SelectCountryCityActivity.class);
                intent.putExtra("country_id", selectedCountry.getId());
                intent.putExtra("is_country", false);
                countryLauncher.launch(intent);
            }
        });

        // This launcher is registered after the click listeners that use it, which works because
        // they read the field only when clicked. Registration must still happen here in onCreate,
        // because the result API requires it before the activity starts.
        countryLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() != Activity.RESULT_OK) return;
                        // A new country clears the city, so a city from the previous country
                        // cannot be submitted with it.
                        if (result.getData().getSerializableExtra("country") != null) {
                            selectedCountry = (Country) result.getData().getSerializableExtra("country");
                            selectedCity = null;
                            countryImage.setImageResource(selectedCountry.getImage());
                            selectedCountryTV.setText(selectedCountry.getName());
                            selectedCityTV.setText(R.string.not_selected);
                        } else if (result.getData().getSerializableExtra("city") != null) {
                            selectedCity = (Country.City) result.getData().getSerializableExtra("city");
                            selectedCityTV.setText(selectedCity.getName());
                        }
                    }
                });

        // The category list loads alongside any shop details request, and either may finish first.
        getServices();
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Checks the required inputs in a fixed order and stops at the first gap, showing that gap's
     * toast. Web, Facebook and Instagram are optional. The location counts as present whenever the
     * coordinates text is non-empty.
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

    /**
     * Fetches the shop by the id saved in preferences, not by any id carried in the intent body.
     */
    private void getServiceDetails() {
        // The Integer shop id from preferences is unboxed by intValue() and widened to long by the
        // cast, as the call takes a Long.
        new RetrofitFactory().makeApiService().getServiceShopDetails((long) PreferenceUtils.getServiceShopId(getApplicationContext()).intValue()).enqueue(new Callback<ServiceShopDetails>() {
            @Override
            public void onResponse(Call<ServiceShopDetails> call, Response<ServiceShopDetails> response) {
                // An unsuccessful response or a failure leaves the form empty and shows a toast.
                if (response.isSuccessful()) {
                    // Server data replaces the shop and images that came in the intent, then the
                    // form is filled from it.
                    addServiceShopBody.setServiceShop(response.body().getServiceShop());
                    addServiceShopBody.setImages(response.body().getServiceImages());
                    showData();
                    // The flag is set before updateServiceList, so that if the category list has
                    // already arrived, the shop's categories are marked now.
                    serviceDetailsLoaded = true;
                    updateServiceList();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ServiceShopDetails> call, Throwable t) {
                Toast.makeText(getApplicationContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the form from the loaded shop. Coordinates use the same format as a location pick, so
     * the coordinates check in validate passes without a new pick.
     */
    private void showData() {
        nameET.setText(addServiceShopBody.getServiceShop().getServiceName());
        descET.setText(addServiceShopBody.getServiceShop().getDescription());
        addressET.setText(addServiceShopBody.getServiceShop().getAddress());
        coordinatesET.setText(String.format("%f, %f", addServiceShopBody.getServiceShop().getLatitude(), addServiceShopBody.getServiceShop().getLongitude()));
        facebookET.setText(addServiceShopBody.getServiceShop().getFacebook());
        instagramET.setText(addServiceShopBody.getServiceShop().getInstagram());
        webET.setText(addServiceShopBody.getServiceShop().getWeb());
        phoneET.setText(addServiceShopBody.getServiceShop().getPhone());
        contactEmailET.setText(addServiceShopBody.getServiceShop().getContactEmail());
    }

    /**
     * Completion flags for the two parallel requests; whichever request finishes second triggers
     * the marking. In create mode the details never load, so no category is pre-selected.
     */
    Boolean serviceDetailsLoaded = false;
    Boolean serviceListLoaded = false;

    /**
     * Marks the categories listed in the shop's servicesIds only once both loads are done, and
     * always refreshes the adapter. Ids are compared as strings: "3, 7" splits into "3" and "7",
     * selecting the items with category ids 3 and 7. Selections are only set here, never cleared.
     */
    private void updateServiceList() {
        if (serviceDetailsLoaded && serviceListLoaded) {
            List<String> selectedServices = Arrays.asList(addServiceShopBody.getServiceShop().getServicesIds().split(", "));
            for (ServiceShopItem item : servicesList) {
                if (selectedServices.contains(Integer.toString(item.getCategoryId()))) {
                    item.setSelected(true);
                }
            }
        }
        adapter.setData(servicesList);
    }

    /**
     * Loads the category list and replaces servicesList with the response. A non-successful
     * response leaves the list empty without a message; only a network failure shows a toast.
     */
    private void getServices() {
        new RetrofitFactory().makeApiService().getServiceShopItems().enqueue(new Callback<List<ServiceShopItem>>() {
            @Override
            public void onResponse(Call<List<ServiceShopItem>> call, Response<List<ServiceShopItem>> response) {
                if (response.isSuccessful()) {
                    servicesList = response.body();
                    // Sorts by priority, highest first: priorities 1, 5, 3 become 5, 3, 1.
                    servicesList.sort(Comparator.comparing(ServiceShopItem::getPriority).reversed());
                    adapter.setData(servicesList);
                    // Same flag-then-update order as in getServiceDetails, so the marking happens
                    // whichever request returns last.
                    serviceListLoaded = true;
                    updateServiceList();
                }
            }

            @Override
            public void onFailure(Call<List<ServiceShopItem>> call, Throwable t) {
                Toast.makeText(getApplicationContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }


}
