/*
 * A screen that edits a vehicle search filter received under the intent extra "filter" and sends
 * it back to the caller as an activity result. onCreate binds the views and copies the incoming
 * Filter into the form: number bounds, checkbox lists, vehicle and sell type, brand, model and
 * city. It then wires the buttons and two pickers. The filter field is shared state. The
 * segmented-control helpers and the brand/model picker callback write into it at once, while
 * applyFilter copies the text fields, checkboxes and chosen city into it only when the filter
 * button is pressed. The picker launchers must be registered in onCreate. selectedCountry must be
 * set before the city row is tapped.
 */
package com.nordelin.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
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
import androidx.core.content.ContextCompat;

import com.nordelin.app.R;
import com.nordelin.app.activities.addarticle.SelectBrandModelActivity;
import com.nordelin.app.activities.createaccount.SelectCountryCityActivity;
import com.nordelin.app.models.Filter;
import com.nordelin.app.models.article.Brand;
import com.nordelin.app.models.article.BrandModel;
import com.nordelin.app.models.enums.FuelType;
import com.nordelin.app.models.enums.SellType;
import com.nordelin.app.models.enums.TransmissionType;
import com.nordelin.app.models.enums.VehicleShapeType;
import com.nordelin.app.models.enums.VehicleType;
import com.nordelin.app.models.response.Country;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;

import java.util.ArrayList;

public class FilterActivity extends AppCompatActivity {

    AppCompatImageView backIcon;
    AppCompatButton buttonBack;
    AppCompatButton buttonFilter;
    RelativeLayout cityView;
    TextView selectedCityTV;
    TextView selectedBrandTV;
    TextView selectedModelTV;
    RelativeLayout brandView;
    RelativeLayout modelView;
    /**
     * Each checkbox stands for one enum value. The restore block in onCreate and applyFilter must
     * use the same mapping, for example checkboxComby to VehicleShapeType.VAN.
     */
    CheckBox checkboxDiesel, checkboxPetrol, checkboxGas, checkboxHybrid, checkboxElectric;
    CheckBox checkboxManual, checkboxAutomatic, checkboxSemiautomatic, checkboxHatchBack, checkboxLimusine;
    CheckBox checkboxCaravan, checkboxSportback, checkboxSuv, checkboxCoupe, checkboxCaddy, checkboxPickUp, checkboxMonovolumen, checkboxComby;

    /**
     * Range fields stay free text until applyFilter parses them. An empty field means that bound
     * is unset.
     */
    EditText priceFromET, priceToET, kilometersFromET, kilometersToET, yearFromET, yearToET, kilowatsFromET, kilowatsToET;

    /**
     * Holds the filter being edited. It is read from the intent in onCreate and mutated in place
     * by the show helpers, the brand/model callback and applyFilter, then returned whole in the
     * result intent.
     */
    Filter filter;

    /**
     * Resolved from the country code stored in preferences near the end of onCreate. It is only
     * read when building the city picker intent.
     */
    Country selectedCountry;
    /**
     * Comes from the city picker or from the filter's saved city id. It is copied into filter only
     * when applyFilter runs.
     */
    Country.City selectedCity;
    ActivityResultLauncher<Intent> brandModelLauncher;
    ActivityResultLauncher<Intent> cityLauncher;
    TextView priceLabelTV;

    AppCompatImageView buttonCar, buttonMotorcycle, buttonTruck;
    TextView buttonSell, buttonRent, buttonLeasing;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        priceLabelTV = findViewById(R.id.priceLabelTV);
        // The label pairs a fixed prefix with the currency string from PreferenceUtils, so the
        // price fields read in the user's configured currency.
        priceLabelTV.setText("Cijena (" + PreferenceUtils.getCurrency(getApplicationContext()) + ")");

        backIcon = findViewById(R.id.backIcon);
        buttonBack = findViewById(R.id.buttonBack);
        buttonFilter = findViewById(R.id.buttonFilter);
        selectedCityTV = findViewById(R.id.selectedCityTV);
        cityView = findViewById(R.id.cityView);
        selectedBrandTV = findViewById(R.id.selectedBrandTV);
        selectedModelTV = findViewById(R.id.selectedModelTV);
        brandView = findViewById(R.id.brandView);
        modelView = findViewById(R.id.modelView);
        checkboxDiesel = findViewById(R.id.checkboxDiesel);
        checkboxPetrol = findViewById(R.id.checkboxPetrol);
        checkboxGas = findViewById(R.id.checkboxGas);
        checkboxHybrid = findViewById(R.id.checkboxHybrid);
        checkboxElectric = findViewById(R.id.checkboxElectric);
        checkboxManual = findViewById(R.id.checkboxManual);
        checkboxAutomatic = findViewById(R.id.checkboxAutomatic);
        checkboxSemiautomatic = findViewById(R.id.checkboxSemiautomatic);
        checkboxHatchBack = findViewById(R.id.checkboxHatchBack);
        checkboxLimusine = findViewById(R.id.checkboxLimusine);
        checkboxCaravan = findViewById(R.id.checkboxCaravan);
        checkboxSportback = findViewById(R.id.checkboxSportback);
        checkboxSuv = findViewById(R.id.checkboxSuv);
        checkboxCoupe = findViewById(R.id.checkboxCoupe);
        checkboxCaddy = findViewById(R.id.checkboxCaddy);
        checkboxPickUp = findViewById(R.id.checkboxPickUp);
        checkboxMonovolumen = findViewById(R.id.checkboxMonovolumen);
        checkboxComby = findViewById(R.id.checkboxComby);
        priceFromET = findViewById(R.id.priceFromET);
        priceToET = findViewById(R.id.priceToET);
        kilometersFromET = findViewById(R.id.kilometersFromET);
        kilometersToET = findViewById(R.id.kilometersToET);
        yearFromET = findViewById(R.id.yearFromET);
        yearToET = findViewById(R.id.yearToET);
        kilowatsFromET = findViewById(R.id.kilowatsFromET);
        kilowatsToET = findViewById(R.id.kilowatsToET);

        buttonCar = findViewById(R.id.buttonCar);
        buttonMotorcycle = findViewById(R.id.buttonMotorcycle);
        buttonTruck = findViewById(R.id.buttonTruck);
        buttonSell = findViewById(R.id.buttonSell);
        buttonRent = findViewById(R.id.buttonRent);
        buttonLeasing = findViewById(R.id.buttonLeasing);


        // The caller must supply a Filter under "filter". Every step below dereferences it without
        // a null check.
        filter = (Filter) getIntent().getSerializableExtra("filter");

        // Each bound is a nullable Integer and is prefilled only when set. A null bound leaves the
        // field blank, and applyFilter turns a blank field back into null, so an untouched form
        // keeps the filter unchanged.
        if (filter.getPriceFrom() != null) {
            priceFromET.setText(String.format("%d", filter.getPriceFrom()));
        }
        if (filter.getPriceTo() != null) {
            priceToET.setText(String.format("%d", filter.getPriceTo()));
        }
        if (filter.getKilometersFrom() != null) {
            kilometersFromET.setText(String.format("%d", filter.getKilometersFrom()));
        }
        if (filter.getKilometersTo() != null) {
            kilometersToET.setText(String.format("%d", filter.getKilometersTo()));
        }
        if (filter.getKilowatsFrom() != null) {
            kilowatsFromET.setText(String.format("%d", filter.getKilowatsFrom()));
        }
        if (filter.getKilowatsTo() != null) {
            kilowatsToET.setText(String.format("%d", filter.getKilowatsTo()));
        }
        if (filter.getProductionYearFrom() != null) {
            yearFromET.setText(String.format("%d", filter.getProductionYearFrom()));
        }
        if (filter.getProductionYearTo() != null) {
            yearToET.setText(String.format("%d", filter.getProductionYearTo()));
        }
        // When a list is null, its checkboxes keep their layout defaults. When a list is present,
        // every box in the group is set explicitly, including unchecked ones.
        if (filter.getTransmissionTypeList() != null) {
            checkboxManual.setChecked(filter.getTransmissionTypeList().contains(TransmissionType.MANUAL));
            checkboxAutomatic.setChecked(filter.getTransmissionTypeList().contains(TransmissionType.AUTOMATIC));
            checkboxSemiautomatic.setChecked(filter.getTransmissionTypeList().contains(TransmissionType.SEMIAUTOMATIC));
        }
        if (filter.getFuelTypeList() != null) {
            checkboxDiesel.setChecked(filter.getFuelTypeList().contains(FuelType.DIESEL));
            checkboxPetrol.setChecked(filter.getFuelTypeList().contains(FuelType.PETROL));
            checkboxGas.setChecked(filter.getFuelTypeList().contains(FuelType.GAS));
            checkboxHybrid.setChecked(filter.getFuelTypeList().contains(FuelType.HYBRID));
            checkboxElectric.setChecked(filter.getFuelTypeList().contains(FuelType.ELECTRIC));
        }
        if (filter.getVehicleShapeTypeList() != null) {
            checkboxHatchBack.setChecked(filter.getVehicleShapeTypeList().contains(VehicleShapeType.HATCHBACK));
            checkboxLimusine.setChecked(filter.getVehicleShapeTypeList().contains(VehicleShapeType.LIMUSINE));
            checkboxCaravan.setChecked(filter.getVehicleShapeTypeList().contains(VehicleShapeType.CARAVAN));
            checkboxSportback.setChecked(filter.getVehicleShapeTypeList().contains(VehicleShapeType.SPORTBACK));
            checkboxSuv.setChecked(filter.getVehicleShapeTypeList().contains(VehicleShapeType.SUV));
            checkboxCoupe.setChecked(filter.getVehicleShapeTypeList().contains(VehicleShapeType.COUPE));
            checkboxCaddy.setChecked(filter.getVehicleShapeTypeList().contains(VehicleShapeType.CADDY));
            checkboxPickUp.setChecked(filter.getVehicleShapeTypeList().contains(VehicleShapeType.PICKUP));
            checkboxMonovolumen.setChecked(filter.getVehicleShapeTypeList().contains(VehicleShapeType.MONOVOLUMEN));
            checkboxComby.setChecked(filter.getVehicleShapeTypeList().contains(VehicleShapeType.VAN));
        }

        // Any vehicle type other than MOTORCYCLE or TRANSPORT, including null, selects the car
        // segment. Because showCarView also writes VehicleType.CAR into filter, an incoming null
        // comes back as CAR even if the user changes nothing.
        if (filter.getVehicleType() == null) {
            showCarView();
        } else if (filter.getVehicleType().equals(VehicleType.MOTORCYCLE)) {
            showMotorcycleView();
        } else if (filter.getVehicleType().equals(VehicleType.TRANSPORT)) {
            showTruckView();
        } else {
            showCarView();
        }

        // Sell type follows the same pattern: null or an unmatched value falls back to
        // showSellView, which stores SellType.SELL, so the returned filter always carries a sell
        // type.
        if (filter.getSellType() == null) {
            showSellView();
        } else if (filter.getSellType().equals(SellType.RENT)) {
            showRentView();
        } else if (filter.getSellType().equals(SellType.LEASING)) {
            showLeasingView();
        } else {
            showSellView();
        }

        // Only a positive brand id counts as a selection. A null or 0 id leaves the layout's
        // default brand text.
        if (filter.getBrandId() != null && filter.getBrandId() > 0) {
            selectedBrandTV.setText(filter.getBrandName());
        }

        // The model label uses the same positive-id rule, checked independently of the brand.
        if (filter.getModelId() != null && filter.getModelId() > 0) {
            selectedModelTV.setText(filter.getModelName());
        }


        // finish() runs without setResult, so the caller gets RESULT_CANCELED with no data intent.
        // Unlike buttonBack, no Filter comes back.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This cancels, but still attaches a freshly constructed Filter, so a caller that reads
        // "filter" on cancel gets an empty one instead of the edited one.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("filter", new Filter());
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });

        // applyFilter writes fields into filter one by one before parsing the next. If priceFrom
        // is "100" and priceTo is "abc", 100 is already stored when the exception fires. The toast
        // appears, finish is skipped, and the partial values stay in the in-memory filter until
        // the next attempt overwrites them.
        buttonFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    applyFilter();
                } catch (NumberFormatException e) {
                    Toast.makeText(getApplicationContext(), R.string.enter_valid_number, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The six segment buttons write vehicle type or sell type into filter immediately, not at
        // apply time, so those choices survive even if a later parse fails.
        buttonCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCarView();
            }
        });
        buttonMotorcycle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMotorcycleView();
            }
        });
        buttonTruck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTruckView();
            }
        });
        buttonSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSellView();
            }
        });
        buttonRent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRentView();
            }
        });
        buttonLeasing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeasingView();
            }
        });

        // registerForActivityResult has to be called before the activity reaches STARTED, which is
        // why both launchers are created here in onCreate rather than inside the click handlers.
        brandModelLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only RESULT_OK is handled, and getData() is assumed non-null then. The
                        // picker reports a brand under "brand" or a model under "model". The brand
                        // is checked first, so if both are present only the brand is applied.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Brand brand = (Brand) result.getData().getSerializableExtra("brand");
                            BrandModel brandModel = (BrandModel) result.getData().getSerializableExtra("model");
                            if (brand != null) {
                                filter.setBrandId(brand.getBrandId());
                                filter.setBrandName(brand.getBrandName());
                                selectedBrandTV.setText(brand.getBrandName());
                                // Picking a brand resets the model in both the label and the
                                // filter, so a model id from the previous brand cannot be sent
                                // with the new brand.
                                selectedModelTV.setText(R.string.not_selected);
                                filter.setModelId(null);
                                filter.setModelName(null);
                            } else if (brandModel != null) {
                                // The model branch leaves the brand fields untouched, because a
                                // model can only be picked after a brand is set.
                                filter.setModelId(brandModel.getId());
                                filter.setModelName(brandModel.getNaziv());
                                selectedModelTV.setText(brandModel.getNaziv());
                            }
                        }
                    }
                });
        brandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current brand id, possibly null, is passed along with is_model false to open
                // the picker for brand choice.
                Intent intent = new Intent(FilterActivity.this, SelectBrandModelActivity.class);
                intent.putExtra("brand_id", filter.getBrandId());
                intent.putExtra("is_model", false);
                brandModelLauncher.launch(intent);
            }
        });

        modelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model picker opens only when a positive brand id exists. Before a brand is
                // chosen, tapping the model row does nothing.
                if (filter.getBrandId() != null && filter.getBrandId() > 0) {
                    Intent intent = new Intent(FilterActivity.this, SelectBrandModelActivity.class);
                    intent.putExtra("brand_id", filter.getBrandId());
                    intent.putExtra("model_id", filter.getModelId());
                    intent.putExtra("is_model", true);
                    brandModelLauncher.launch(intent);
                }
            }
        });

        cityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // The chosen city is shown right away but stays out of filter until
                            // applyFilter copies it. getData() is assumed non-null when the result
                            // is RESULT_OK.
                            selectedCity = (Country.City) result.getData().getSerializableExtra("city");
                            selectedCityTV.setText(selectedCity.getName());
                        }
                    }
                });

        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SelectCountryCityActivity.class);
                // selectedCountry is dereferenced here without a check. It is assigned further
                // down in onCreate, which always finishes before any click can be delivered.
                intent.putExtra("country_id", selectedCountry.getId());
                // city_id is added only when a city is already known, so the picker opens with the
                // current choice when one exists.
                if (selectedCity != null) {
                    intent.putExtra("city_id", selectedCity.getId());
                }
                intent.putExtra("is_country", false);
                cityLauncher.launch(intent);
            }
        });

        // The country comes from preferences, not from the filter, so both the city restore below
        // and the picker are scoped to the user's stored country code.
        selectedCountry = Helper.getCountryForCountryCode(getApplicationContext(),
                PreferenceUtils.getCountryCode(getApplicationContext()));
        // A positive saved city id is looked up in that country and displayed. The result of
        // Helper.getCity is used without a null check.
        if (filter.getCity_id() != null && filter.getCity_id() > 0) {
            selectedCity = Helper.getCity(selectedCountry, filter.getCity_id());
            selectedCityTV.setText(selectedCity.getName());
        }

    }

    /**
     * Copies the form into filter and returns it with RESULT_OK. Blank or whitespace-only fields
     * become null, meaning no bound. Other text goes to Integer.parseInt, which accepts only an
     * optional sign and digits that fit in an int. For example, "15000" gives 15000, but "15.000"
     * or "3000000000" throws NumberFormatException, which the click handler answers with a toast,
     * leaving the screen open.
     */
    private void applyFilter() {
        if (priceFromET.getText().toString().trim().length() > 0) {
            filter.setPriceFrom(Integer.parseInt(priceFromET.getText().toString().trim()));
        } else {
            filter.setPriceFrom(null);
        }
        if (priceToET.getText().toString().trim().length() > 0) {
            filter.setPriceTo(Integer.parseInt(priceToET.getText().toString().trim()));
        } else {
            filter.setPriceTo(null);
        }
        if (kilometersFromET.getText().toString().trim().length() > 0) {
            filter.setKilometersFrom(Integer.parseInt(kilometersFromET.getText().toString().trim()));
        } else {
            filter.setKilometersFrom(null);
        }
        if (kilometersToET.getText().toString().trim().length() > 0) {
            filter.setKilometersTo(Integer.parseInt(kilometersToET.getText().toString().trim()));
        } else {
            filter.setKilometersTo(null);
        }

        if (kilowatsFromET.getText().toString().trim().length() > 0) {
            filter.setKilowatsFrom(Integer.parseInt(kilowatsFromET.getText().toString().trim()));
        } else {
            filter.setKilowatsFrom(null);
        }
        if (kilowatsToET.getText().toString().trim().length() > 0) {
            filter.setKilowatsTo(Integer.parseInt(kilowatsToET.getText().toString().trim()));
        } else {
            filter.setKilowatsTo(null);
        }
        if (yearFromET.getText().toString().trim().length() > 0) {
            filter.setProductionYearFrom(Integer.parseInt(yearFromET.getText().toString().trim()));
        } else {
            filter.setProductionYearFrom(null);
        }
        if (yearToET.getText().toString().trim().length() > 0) {
            filter.setProductionYearTo(Integer.parseInt(yearToET.getText().toString().trim()));
        } else {
            filter.setProductionYearTo(null);
        }
        // Without a selected city, filter keeps whatever city_id and city name it arrived with.
        // This screen offers no way to clear a city back to null.
        if (selectedCity != null) {
            filter.setCity_id(selectedCity.getId());
            filter.setCityName(selectedCity.getName());
        }
        // Each list is replaced with a new ArrayList before being filled, so unchecked boxes drop
        // out. A group with nothing checked becomes an empty list, not null. For example, checking
        // only Diesel and Electric gives [DIESEL, ELECTRIC].
        filter.setTransmissionTypeList(new ArrayList<>());
        if (checkboxManual.isChecked()) {
            filter.getTransmissionTypeList().add(TransmissionType.MANUAL);
        }
        if (checkboxAutomatic.isChecked()) {
            filter.getTransmissionTypeList().add(TransmissionType.AUTOMATIC);
        }
        if (checkboxSemiautomatic.isChecked()) {
            filter.getTransmissionTypeList().add(TransmissionType.SEMIAUTOMATIC);
        }
        filter.setFuelTypeList(new ArrayList<>());
        if (checkboxDiesel.isChecked()) {
            filter.getFuelTypeList().add(FuelType.DIESEL);
        }
        if (checkboxPetrol.isChecked()) {
            filter.getFuelTypeList().add(FuelType.PETROL);
        }
        if (checkboxGas.isChecked()) {
            filter.getFuelTypeList().add(FuelType.GAS);
        }
        if (checkboxHybrid.isChecked()) {
            filter.getFuelTypeList().add(FuelType.HYBRID);
        }
        if (checkboxElectric.isChecked()) {
            filter.getFuelTypeList().add(FuelType.ELECTRIC);
        }
        filter.setVehicleShapeTypeList(new ArrayList<>());
        if (checkboxHatchBack.isChecked()) {
            filter.getVehicleShapeTypeList().add(VehicleShapeType.HATCHBACK);
        }
        if (checkboxLimusine.isChecked()) {
            filter.getVehicleShapeTypeList().add(VehicleShapeType.LIMUSINE);
        }
        if (checkboxCaravan.isChecked()) {
            filter.getVehicleShapeTypeList().add(VehicleShapeType.CARAVAN);
        }
        if (checkboxSportback.isChecked()) {
            filter.getVehicleShapeTypeList().add(VehicleShapeType.SPORTBACK);
        }
        if (checkboxSuv.isChecked()) {
            filter.getVehicleShapeTypeList().add(VehicleShapeType.SUV);
        }
        if (checkboxCoupe.isChecked()) {
            filter.getVehicleShapeTypeList().add(VehicleShapeType.COUPE);
        }
        if (checkboxCaddy.isChecked()) {
            filter.getVehicleShapeTypeList().add(VehicleShapeType.CADDY);
        }
        if (checkboxPickUp.isChecked()) {
            filter.getVehicleShapeTypeList().add(VehicleShapeType.PICKUP);
        }
        if (checkboxMonovolumen.isChecked()) {
            filter.getVehicleShapeTypeList().add(VehicleShapeType.MONOVOLUMEN);
        }
        if (checkboxComby.isChecked()) {
            filter.getVehicleShapeTypeList().add(VehicleShapeType.VAN);
        }

        // The same mutated filter object goes back under "filter", matching the key it arrived
        // under, with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("filter", filter);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Each sell helper highlights its own button and clears the other two, so the three helpers
     * together keep exactly one segment highlighted. Each also stores its SellType, which is why
     * calling one from onCreate normalises a null sell type.
     */
    private void showSellView() {
        buttonSell.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.segmented_control_active_item_background));
        buttonRent.setBackground(null);
        buttonLeasing.setBackground(null);
        filter.setSellType(SellType.SELL);
    }

    /**
     * This matches showSellView except that it highlights Rent and stores SellType.RENT.
     */
    private void showRentView() {
        buttonRent.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.segmented_control_active_item_background));
        buttonSell.setBackground(null);
        buttonLeasing.setBackground(null);
        filter.setSellType(SellType.RENT);
    }

    /**
     * This matches showSellView except that it highlights Leasing and stores SellType.LEASING.
     */
    private void showLeasingView() {
        buttonLeasing.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.segmented_control_active_item_background));
        buttonRent.setBackground(null);
        buttonSell.setBackground(null);
        filter.setSellType(SellType.LEASING);
    }

    /**
     * The vehicle helpers follow the same highlight-one, clear-two pattern and store CAR,
     * MOTORCYCLE or TRANSPORT. TRANSPORT is the value behind the truck button.
     */
    private void showCarView() {
        buttonCar.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.segmented_control_active_item_background));
        buttonMotorcycle.setBackground(null);
        buttonTruck.setBackground(null);
        filter.setVehicleType(VehicleType.CAR);
    }

    /**
     * This highlights the motorcycle button and stores VehicleType.MOTORCYCLE.
     */
    private void showMotorcycleView() {
        buttonMotorcycle.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.segmented_control_active_item_background));
        buttonTruck.setBackground(null);
        buttonCar.setBackground(null);
        filter.setVehicleType(VehicleType.MOTORCYCLE);
    }

    /**
     * The truck button maps to VehicleType.TRANSPORT, the value onCreate checks when it restores
     * this segment.
     */
    private void showTruckView() {
        buttonTruck.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.segmented_control_active_item_background));
        buttonCar.setBackground(null);
        buttonMotorcycle.setBackground(null);
        filter.setVehicleType(VehicleType.TRANSPORT);
    }

    // Hides the soft keyboard on any touch while a view has focus.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // getCurrentFocus is checked first because a focused view is needed to supply the window
        // token that hideSoftInputFromWindow requires.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        // The event is always forwarded after the keyboard is hidden, so the touch still reaches
        // its target, such as a checkbox or button, in the same gesture.
        return super.dispatchTouchEvent(event);
    }
}
