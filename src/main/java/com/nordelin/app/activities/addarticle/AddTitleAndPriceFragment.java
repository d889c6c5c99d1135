/*
 * Runs the first page of the article form: it fills the fields with defaults, or with the host
 * activity's article when editing, and on Next copies the checked values back onto that same
 * article before asking the activity for the next page. Vehicle type and sell type are not kept in
 * this fragment; the show*View methods highlight the chosen segment and write the choice straight
 * onto the article. checkData reads that stored sell type to pick which price fields to check, and
 * it also parses and stores the prices, so the Next handler copies only the remaining fields
 * afterwards. Cities come from SelectCountryCityActivity through a result launcher registered in
 * onCreateView.
 */
package com.nordelin.app.activities.addarticle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.nordelin.app.R;
import com.nordelin.app.activities.createaccount.SelectCountryCityActivity;
import com.nordelin.app.models.enums.SellType;
import com.nordelin.app.models.enums.VehicleType;
import com.nordelin.app.models.response.Country;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

/**
 * Works only inside AddArticleActivity: every handler casts getActivity() to it and reads or
 * writes its isEdit and article fields, so any other host throws ClassCastException.
 */
public class AddTitleAndPriceFragment extends Fragment {

    EditText titleET;
    EditText descriptionET;
    EditText longDescriptionET;
    EditText priceET;
    EditText leasingPriceET;
    EditText leasingDownPriceET;
    EditText rentPriceET;
    CheckBox priceCheckBox;
    CheckBox isNewCheckBox;
    CheckBox replacementCheckBox;
    TextView replacementET;
    TextView priceTV;
    TextView priceLeasingTV;
    TextView priceRentTV;
    AppCompatButton buttonNext;
    AppCompatImageView backIcon;
    TextView selectedCityTV;
    RelativeLayout cityView;
    /**
     * Resolved from the saved country code or from the edited article in onCreateView; the city
     * click handler reads its id, and Next stores its code and id on the article.
     */
    Country selectedCountry;
    /**
     * Stays null when no city id is saved, and then checkData stops with the select-city message,
     * so the Next handler can call getName and getId on it.
     */
    Country.City selectedCity;
    /**
     * Text for the toast after a failed checkData; every failing branch sets its own text, so the
     * empty start value is never shown.
     */
    String message = "";
    AppCompatImageView buttonCar;
    AppCompatImageView buttonMotorcycle;
    AppCompatImageView buttonTruck;
    TextView buttonSell;
    TextView buttonRent;
    TextView buttonLeasing;
    LinearLayout paymentTypeLayout;
    LinearLayout isNewLayout;
    LinearLayout priceLayout;
    LinearLayout priceRentLayout;
    LinearLayout priceLeasingLayout;
    /**
     * Its callback stores the picked city; a cancelled picker leaves the earlier choice in place.
     */
    ActivityResultLauncher<Intent> cityLauncher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_title_and_price, container, false);

        replacementCheckBox = v.findViewById(R.id.replacementCheckBox);
        replacementET = v.findViewById(R.id.replacementET);
        descriptionET = v.findViewById(R.id.descriptionET);
        longDescriptionET = v.findViewById(R.id.longDescriptionET);
        buttonNext = v.findViewById(R.id.buttonNext);
        titleET = v.findViewById(R.id.titleET);
        priceET = v.findViewById(R.id.priceET);
        priceCheckBox = v.findViewById(R.id.priceCheckBox);
        rentPriceET = v.findViewById(R.id.rentPriceET);
        leasingPriceET = v.findViewById(R.id.leasingPriceET);
        leasingDownPriceET = v.findViewById(R.id.leasingDownPriceET);
        selectedCityTV = v.findViewById(R.id.selectedCityTV);
        cityView = v.findViewById(R.id.cityView);
        isNewCheckBox = v.findViewById(R.id.isNewCheckBox);
        isNewLayout =  v.findViewById(R.id.isNewLayout);
        priceLeasingTV =  v.findViewById(R.id.priceLeasingTV);
        priceRentTV =  v.findViewById(R.id.priceRentTV);
        priceTV = v.findViewById(R.id.priceTV);
        backIcon = v.findViewById(R.id.backIcon);
        // The three price labels get their texts here in code rather than from the layout.
        priceTV.setText(R.string.price_sell);
        priceLeasingTV.setText(R.string.price_leasing);
        priceRentTV.setText(R.string.price_rent);
        buttonCar = v.findViewById(R.id.buttonCar);
        buttonMotorcycle = v.findViewById(R.id.buttonMotorcycle);
        buttonTruck = v.findViewById(R.id.buttonTruck);
        buttonSell = v.findViewById(R.id.buttonSell);
        buttonRent = v.findViewById(R.id.buttonRent);
        buttonLeasing = v.findViewById(R.id.buttonLeasing);
        paymentTypeLayout = v.findViewById(R.id.paymentTypeLayout);
        priceLayout = v.findViewById(R.id.priceLayout);
        priceRentLayout = v.findViewById(R.id.priceRentLayout);
        priceLeasingLayout = v.findViewById(R.id.priceLeasingLayout);

        // Hide the soft keyboard while the user scrolls
        NestedScrollView scrollView = v.findViewById(R.id.scrollView);
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_MOVE hides the keyboard, so a tap that focuses a field inside the
                // scroll view leaves it open.
                if( event != null && event.getAction() == MotionEvent.ACTION_MOVE) {

                        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        // Hiding is skipped when no text field is taking input.
                        if( inputMethodManager.isAcceptingText()) {
                            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }

                }
                // Returning false lets the NestedScrollView handle the same event, so scrolling
                // still works.
                return false;
            }
        });

        // The new-vehicle row and the sell/rent/leasing row appear only for company accounts with
        // a dealer id above zero. Other users cannot change the sell type, so a new article keeps
        // the SELL default set below, and the hidden isNewCheckBox is still read on Next.
        if( PreferenceUtils.getIsCompany(getContext()) && PreferenceUtils.getDealerId(getContext()).intValue() > 0 ) {
            isNewLayout.setVisibility(View.VISIBLE);
            paymentTypeLayout.setVisibility(View.VISIBLE);
        } else {
            isNewLayout.setVisibility(View.GONE);
            paymentTypeLayout.setVisibility(View.GONE);
        }

        cityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only RESULT_OK is handled. The result carries a city but no country, so
                        // selectedCountry keeps its earlier value.
                        if( result.getResultCode() == Activity.RESULT_OK ) {
                            // The picker must return the city as a Serializable extra under the
                            // key "city".
                            selectedCity = (Country.City) result.getData().getSerializableExtra("city");
                            selectedCityTV.setText(selectedCity.getName());
                        }
                    }
                });

        // The replacement text starts hidden and follows the checkbox. Its trimmed text is still
        // saved on Next even when the box is unchecked.
        replacementET.setVisibility(View.GONE);
        replacementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean onOff) {
                if( onOff ) {
                    replacementET.setVisibility(View.VISIBLE);
                } else {
                    replacementET.setVisibility(View.GONE);
                }
            }
        });

        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SelectCountryCityActivity.class);
                // selectedCountry is set further down in onCreateView, before the view can be
                // clicked, so it is filled by the time this handler runs.
                intent.putExtra("country_id", selectedCountry.getId());
                // city_id is sent only when a city is already chosen; is_country false opens the
                // picker for a city rather than a country.
                if( selectedCity != null ) {
                    intent.putExtra("city_id", selectedCity.getId());
                }
                intent.putExtra("is_country", false);
                cityLauncher.launch(intent);

            }
        });

        // Get default country and city
        List<Country> countries = Helper.getCountries(getContext());
        String countryCode = PreferenceUtils.getCountryCode(getContext());
        Integer cityId = PreferenceUtils.getCityId(getContext());
        selectedCountry = Helper.getCountryForCountryCode(getContext(), countryCode);
        // A saved city id of zero or less counts as no city, so selectedCity stays null in a new
        // article and checkData asks the user to pick one.
        if( cityId > 0 ) {
            selectedCity = Helper.getCity(selectedCountry, cityId);
        }

        // New articles only: the country is looked up again by matching its code in the full list,
        // and if several entries match, the last one wins.
        if( cityId > 0 && !((AddArticleActivity) getActivity()).isEdit ) {
            for( int i = 0; i < countries.size(); i++ ) {
                if( countries.get(i).getCode().equals(countryCode) ) {
                    selectedCountry = countries.get(i);
                }
            }
            // This fallback applies only when neither lookup found the saved code; the first
            // country in the list is used then.
            if( selectedCountry == null ) {
                selectedCountry = countries.get(0);
            }

            // A city id with no match in the list leaves the city that Helper.getCity returned
            // above.
            for( int i = 0; i < selectedCountry.getCityList().size(); i++ ) {
                if( Objects.equals(selectedCountry.getCityList().get(i).getId(), cityId ) ) {
                    selectedCity = selectedCountry.getCityList().get(i);
                }
            }
            // This sets the label for new articles; edit mode sets it again in the branch below,
            // which also replaces both values read here.
            if( selectedCity != null ) {
                selectedCityTV.setText(selectedCity.getName());
            }
        }

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AddArticleActivity)getActivity()).onBackPressed();
            }
        });
        // Edit mode overrides the preference defaults with the article's own country and city. A
        // city id missing from that country gives the country's first city (Helper.getCity).
        if( ((AddArticleActivity)getActivity()).isEdit ) {
            selectedCountry = Helper.getCountryForCountryCode(getContext(), ((AddArticleActivity)getActivity()).article.getCountryCode());
            selectedCity = Helper.getCity(selectedCountry, ((AddArticleActivity)getActivity()).article.getCityId());
            selectedCityTV.setText(selectedCity.getName());
            // Fill in the data
            titleET.setText(((AddArticleActivity)getActivity()).article.getTitle());
            descriptionET.setText(((AddArticleActivity)getActivity()).article.getDescription());
            longDescriptionET.setText(((AddArticleActivity)getActivity()).article.getLongDescription());
            descriptionET.setVisibility(View.VISIBLE);
            longDescriptionET.setVisibility(View.VISIBLE);
            isNewCheckBox.setChecked(((AddArticleActivity)getActivity()).article.getNew());

            // A null sell price shows as a checked priceCheckBox, the reverse of checkData, which
            // stores null when that box is checked.
            if(((AddArticleActivity)getActivity()).article.getSellType() == SellType.SELL) {
                if (((AddArticleActivity) getActivity()).article.getPrice() != null) {
                    // Shown without trailing zeros, so 1999.99 appears as "1999.99" and 15000.0 as
                    // "15000".
                    priceET.setText(BigDecimal.valueOf(((AddArticleActivity) getActivity()).article.getPrice()).stripTrailingZeros().toPlainString());
                } else {
                    priceCheckBox.setChecked(true);
                }
                showSellView();
            } else if(((AddArticleActivity)getActivity()).article.getSellType() == SellType.RENT) {
                // Unlike the sell price, rent and leasing amounts go through Double.toString, so
                // 1500.0 shows as "1500.0"; parseDouble in checkData reads it back as 1500.0.
                rentPriceET.setText(Double.toString(((AddArticleActivity)getActivity()).article.getPriceRent()));
                showRentView();
            } else {
                // Any sell type other than SELL or RENT is shown as leasing.
                leasingPriceET.setText(Double.toString(((AddArticleActivity)getActivity()).article.getPriceLeasingMonthlyPayment()));
                leasingDownPriceET.setText(Double.toString(((AddArticleActivity)getActivity()).article.getPriceLeasingDownPayment()));
                showLeasingView();
            }

            // Any vehicle type other than CAR or MOTORCYCLE goes to showTruckView, which stores
            // TRANSPORT on the article.
            if(((AddArticleActivity)getActivity()).article.getVehicleType() == VehicleType.CAR) {
                showCarView();
            } else if(((AddArticleActivity)getActivity()).article.getVehicleType() == VehicleType.MOTORCYCLE) {
                showMotorView();
            } else {
                showTruckView();
            }

            // This is the only place the fragment changes the enabled state of the Next button.
            buttonNext.setEnabled(true);
        } else {
            // Set defaults
            ((AddArticleActivity)getActivity()).article.setSellType(SellType.SELL);
            ((AddArticleActivity)getActivity()).article.setVehicleType(VehicleType.CAR);
        }

        buttonCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCarView();
            }
        });

        buttonMotorcycle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMotorView();
            }
        });

        buttonTruck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTruckView();
            }
        });

        buttonSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSellView();
            }
        });

        buttonRent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRentView();
            }
        });

        buttonLeasing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLeasingView();
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checkData has already written the parsed prices. When it fails partway, prices
                // parsed before the failing check stay on the article; for example, a valid sell
                // price is stored even if the short description is empty.
                if( checkData() ) {
                    ((AddArticleActivity)getActivity()).article.setTitle(titleET.getText().toString());
                    ((AddArticleActivity)getActivity()).article.setDescription(descriptionET.getText().toString());
                    ((AddArticleActivity)getActivity()).article.setLongDescription(longDescriptionET.getText().toString());
                    ((AddArticleActivity)getActivity()).article.setNew(isNewCheckBox.isChecked());
                    ((AddArticleActivity)getActivity()).article.setCountryCode(selectedCountry.getCode());
                    ((AddArticleActivity)getActivity()).article.setCountryId(selectedCountry.getId());
                    ((AddArticleActivity)getActivity()).article.setCity(selectedCity.getName());
                    ((AddArticleActivity)getActivity()).article.setCityId(selectedCity.getId());
                    ((AddArticleActivity)getActivity()).article.setCurrency(PreferenceUtils.getCurrency(getContext()));
                    ((AddArticleActivity) getActivity()).article.setReplacement(replacementCheckBox.isChecked());
                    ((AddArticleActivity) getActivity()).article.setReplacementText(replacementET.getText().toString().trim());
                    ((AddArticleActivity)getActivity()).goToNextPage();
                } else {
                    // message holds the text of the check that failed.
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return v;
    }

    /**
     * The three vehicle buttons work as a segmented control: the chosen one gets the active
     * background and the other two are cleared with null. The choice is stored on the article
     * right away.
     */
    private void showCarView() {
        buttonCar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.segmented_control_active_item_background));
        buttonMotorcycle.setBackground(null);
        buttonTruck.setBackground(null);

        ((AddArticleActivity) getActivity()).article.setVehicleType(VehicleType.CAR);
    }

    private void showMotorView() {
        buttonMotorcycle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.segmented_control_active_item_background));
        buttonCar.setBackground(null);
        buttonTruck.setBackground(null);

        ((AddArticleActivity) getActivity()).article.setVehicleType(VehicleType.MOTORCYCLE);
    }

    /**
     * The truck button stores VehicleType.TRANSPORT.
     */
    private void showTruckView() {
        buttonTruck.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.segmented_control_active_item_background));
        buttonMotorcycle.setBackground(null);
        buttonCar.setBackground(null);

        ((AddArticleActivity) getActivity()).article.setVehicleType(VehicleType.TRANSPORT);
    }

    /**
     * Returns false at the first missing field or unreadable price and leaves the matching text in
     * message. The checks run in a fixed order: city, title, price for the current sell type, short
     * description.
     */
    private Boolean checkData() {
        // Every failing branch below replaces this text with a message for its own field.
        message = getContext().getString(R.string.enter_required_fields);
        if( selectedCity == null ) {
            message = getString(R.string.select_city);
            return false;
        }
        if( titleET.getText().toString().trim().length() == 0 ) {
            message = getString(R.string.enter_article_title);
            return false;
        }
        // The sell type is read from the article, where the show*View methods store it; which
        // price layout is visible plays no part.
        SellType sellType = ((AddArticleActivity)getActivity()).article.getSellType();
        if( sellType == SellType.SELL ) {
            // A checked priceCheckBox skips the sell price check and stores a null price.
            if (priceCheckBox.isChecked()) {
                ((AddArticleActivity) getActivity()).article.setPrice(null);
            } else {
                // The empty check uses trimmed text, but the number is parsed from the raw text;
                // parseDouble ignores surrounding blanks, so " 1500 " gives 1500.0. "1,5" throws
                // NumberFormatException and ends with the price message, while "1e3" is accepted
                // as 1000.0.
                if (priceET.getText().toString().trim().length() == 0) {
                    message = getString(R.string.enter_vehicle_price);
                    return false;
                }
                try {
                    ((AddArticleActivity) getActivity()).article.setPrice(Double.parseDouble(priceET.getText().toString()));
                } catch (NumberFormatException e) {
                    message = getString(R.string.enter_vehicle_price);
                    return false;
                }
            }
        } else if( sellType == SellType.RENT ) {
            // A rent price is always required; this branch has no checkbox to skip it.
            if (rentPriceET.getText().toString().trim().length() == 0) {
                message = getString(R.string.enter_vehicle_price_rent);
                return false;
            }
            try {
                ((AddArticleActivity)getActivity()).article.setPriceRent(Double.parseDouble(rentPriceET.getText().toString()));
            } catch (NumberFormatException e) {
                message = getString(R.string.enter_vehicle_price_rent);
                return false;
            }
        } else {
            // The monthly payment and the down payment must both be filled in.
            if(leasingPriceET.getText().toString().trim().length() == 0 ||
                    leasingDownPriceET.getText().toString().trim().length() == 0) {
                message = getString(R.string.enter_vehicle_price_leasing);
                return false;
            }
            // The monthly payment is stored before the down payment is parsed, so an unreadable
            // down payment leaves the new monthly value on the article.
            try {
                ((AddArticleActivity)getActivity()).article.setPriceLeasingMonthlyPayment(Double.parseDouble(leasingPriceET.getText().toString()));
                ((AddArticleActivity)getActivity()).article.setPriceLeasingDownPayment(Double.parseDouble(leasingDownPriceET.getText().toString()));
            } catch (NumberFormatException e) {
                message = getString(R.string.enter_vehicle_price_leasing);
                return false;
            }
        }
        // The short description is checked last, so a missing price is reported before a missing
        // description.
        if( descriptionET.getText().toString().trim().length() == 0 ) {
            message = getString(R.string.enter_short_desc);
            return false;
        }

        return true;
    }

    /**
     * Shows only the sell price layout, highlights the sell segment, and sets SELL on the article;
     * showRentView and showLeasingView do the same for their own layout and type.
     */
    private void showSellView() {
        buttonSell.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.segmented_control_active_item_background));
        buttonRent.setBackground(null);
        buttonLeasing.setBackground(null);
        priceLayout.setVisibility(View.VISIBLE);
        priceRentLayout.setVisibility(View.GONE);
        priceLeasingLayout.setVisibility(View.GONE);

        ((AddArticleActivity) getActivity()).article.setSellType(SellType.SELL);
    }

    /**
     * Shows only the rent price layout and sets SELL to RENT on the article, so checkData then
     * checks the rent field.
     */
    private void showRentView() {
        buttonRent.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.segmented_control_active_item_background));
        buttonSell.setBackground(null);
        buttonLeasing.setBackground(null);
        priceLayout.setVisibility(View.GONE);
        priceRentLayout.setVisibility(View.VISIBLE);
        priceLeasingLayout.setVisibility(View.GONE);

        ((AddArticleActivity) getActivity()).article.setSellType(SellType.RENT);
    }

    /**
     * Shows only the leasing layout with its monthly and down payment fields, and sets LEASING on
     * the article.
     */
    private void showLeasingView() {
        buttonLeasing.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.segmented_control_active_item_background));
        buttonRent.setBackground(null);
        buttonSell.setBackground(null);
        priceLayout.setVisibility(View.GONE);
        priceRentLayout.setVisibility(View.GONE);
        priceLeasingLayout.setVisibility(View.VISIBLE);

        ((AddArticleActivity) getActivity()).article.setSellType(SellType.LEASING);
    }
}
