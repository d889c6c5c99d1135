/*
 * Collects the mandatory basic vehicle data for an article: brand and model, engine size,
 * kilometers, kilowats, production year and six enum choices. It writes these into the article
 * held by the hosting AddArticleActivity. onCreateView binds the views, registers the launcher for
 * SelectBrandModelActivity, then calls initViews. initViews fills the option lists, builds spinner
 * adapters from them, wires the click handlers and, in edit mode, preloads the fields from the
 * existing article. Brand and model are stored in the article as soon as the launcher returns
 * them, while text fields and spinner choices are copied only when Next passes validate; every
 * handler casts getActivity() to AddArticleActivity, so that activity must be the host.
 */
package com.nordelin.app.activities.addarticle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.nordelin.app.R;
import com.nordelin.app.adapters.CustomSpinnerAdapter;
import com.nordelin.app.models.article.Brand;
import com.nordelin.app.models.article.BrandModel;
import com.nordelin.app.models.enums.DoorsType;
import com.nordelin.app.models.enums.DoorsTypeItem;
import com.nordelin.app.models.enums.DriveType;
import com.nordelin.app.models.enums.DriveTypeItem;
import com.nordelin.app.models.enums.EmissionStandardType;
import com.nordelin.app.models.enums.EmissionStandardTypeItem;
import com.nordelin.app.models.enums.FuelType;
import com.nordelin.app.models.enums.FuelTypeItem;
import com.nordelin.app.models.enums.TransmissionType;
import com.nordelin.app.models.enums.TransmissionTypeItem;
import com.nordelin.app.models.enums.VehicleShapeType;
import com.nordelin.app.models.enums.VehicleShapeTypeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/*
 * add/edit article. on this page we add basic car info such as make/model, engine size, production year, kilometers, transmission,
 * drive, engine type, engine size... These fields are mandatory.
 */
public class AddArticleBasicInfoFragment extends Fragment {

    AppCompatButton buttonNext;
    AppCompatImageView backIcon;

    /**
     * Tappable rows that open the brand/model selection page; the model row acts only once the
     * article holds a brand id greater than zero.
     */
    RelativeLayout brandView, modelView;

    /*
     * fields for car base info.
     */
    EditText engineSizeET;
    EditText kilometersET;
    EditText kilowatsET;
    EditText productionYearET;
    AppCompatSpinner spinnerFuelType;
    AppCompatSpinner vehicleShapeTypeSpinner;
    AppCompatSpinner doorsTypeSpinner;
    AppCompatSpinner transmissionTypeSpinner;
    AppCompatSpinner driveTypeSpinner;
    AppCompatSpinner emissionTypeSpinner;
    /**
     * Labels showing the chosen brand and model names; validate checks the article fields, not
     * these labels.
     */
    TextView selectedBrandTV;
    TextView selectedModelTV;

    /**
     * Backing lists for the spinners. The Next handler maps a spinner's selected position back to
     * an item by index, and edit mode maps an item's id to a position as id - 1, so list order,
     * adapter order and ids 1..n must stay aligned.
     */
    List<FuelTypeItem> fuelList = new ArrayList<>();
    List<TransmissionTypeItem> transmissionList = new ArrayList<>();
    List<DriveTypeItem> driveTypeList = new ArrayList<>();
    List<VehicleShapeTypeItem> vehicleShapeTypeList = new ArrayList<>();
    List<EmissionStandardTypeItem> emissionTypeList = new ArrayList<>();
    List<DoorsTypeItem> doorsTypenList = new ArrayList<>();

    //callback for launcher. this launcher we use for launching SelectBrandModelActivity page. On this page we select brand and after brand, model
    ActivityResultLauncher<Intent> brandModelLauncher;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one must
     * stay without parameters.
     */
    public AddArticleBasicInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_article_basic_info, container, false);

        spinnerFuelType = view.findViewById(R.id.spinnerFuelType);
        transmissionTypeSpinner = view.findViewById(R.id.transmissionTypeSpinner);
        emissionTypeSpinner = view.findViewById(R.id.emissionTypeSpinner);
        doorsTypeSpinner = view.findViewById(R.id.doorsTypeSpinner);
        vehicleShapeTypeSpinner = view.findViewById(R.id.vehicleShapeTypeSpinner);
        driveTypeSpinner = view.findViewById(R.id.driveTypeSpinner);
        engineSizeET = view.findViewById(R.id.engineSizeET);
        productionYearET = view.findViewById(R.id.productionYearET);
        kilometersET = view.findViewById(R.id.kilometersET);
        kilowatsET = view.findViewById(R.id.kilowatsET);
        buttonNext = view.findViewById(R.id.buttonNext);
        backIcon = view.findViewById(R.id.backIcon);
        selectedBrandTV = view.findViewById(R.id.selectedBrandTV);
        selectedModelTV = view.findViewById(R.id.selectedModelTV);
        brandView = view.findViewById(R.id.brandView);
        modelView = view.findViewById(R.id.modelView);

        NestedScrollView nestedScrollView = view.findViewById(R.id.scrollView);
        // Hides the soft keyboard when the user drags the form, so an open keyboard does not cover
        // fields while scrolling.
        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_MOVE triggers the hide, so a plain tap on a field still lets the
                // keyboard open.
                if (event != null && event.getAction() == MotionEvent.ACTION_MOVE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hiding is attempted only while an input is accepting text, i.e. when a
                    // keyboard is actually attached.
                    if (imm.isAcceptingText()) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(),
                                0);
                    }
                }
                // Returning false leaves the event unconsumed, so the scroll view still performs
                // the scroll.
                return false;
            }
        });

        /*
         * callback for launching page where user selects brand and model
         */
        brandModelLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    // Runs when the selection page returns; any result code other than RESULT_OK,
                    // such as a cancelled selection, leaves the article and both labels unchanged.
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // get result from SubActivity
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // Either extra may be absent; each variable stays null unless its
                            // extra is present.
                            Brand brand = null;
                            BrandModel model = null;
                            if (result.getData().getSerializableExtra("brand") != null)
                                brand = (Brand) result.getData().getSerializableExtra("brand");
                            if (result.getData().getSerializableExtra("model") != null)
                                model = (BrandModel) result.getData().getSerializableExtra("model");
                            // A brand result wins over a model result. Choosing a brand also
                            // clears the model id and name and shows not_selected, so a model
                            // picked under an earlier brand is not kept. Validate then asks for a
                            // model again, because getModel() is null.
                            if (brand != null) {
                                ((AddArticleActivity) getActivity()).article.setBrandId(brand.getBrandId());
                                ((AddArticleActivity) getActivity()).article.setBrand(brand.getBrandName());
                                selectedBrandTV.setText(brand.getBrandName());
                                selectedModelTV.setText(R.string.not_selected);
                                ((AddArticleActivity) getActivity()).article.setModelId(null);
                                ((AddArticleActivity) getActivity()).article.setModel(null);
                            } else if (model != null) {
                                ((AddArticleActivity) getActivity()).article.setModelId(model.getId());
                                ((AddArticleActivity) getActivity()).article.setModel(model.getNaziv());
                                // Reached only when the result carries a model and no brand; the
                                // brand label and brand fields in the article stay as they were.
                                selectedModelTV.setText(model.getNaziv());
                            }
                        }
                    }
                });

        // Called after the views are bound and the launcher is registered, because the click
        // handlers it installs use both.
        initViews();

        return view;
    }

    /**
     * Fills the six option lists, attaches spinner adapters built from them, wires Next, brand,
     * model and back handlers, and in edit mode copies the article's stored values into the form.
     */
    private void initViews() {

        // A view built again for the same fragment fills the lists from empty.
        fuelList.clear();
        transmissionList.clear();
        driveTypeList.clear();
        vehicleShapeTypeList.clear();
        emissionTypeList.clear();
        doorsTypenList.clear();

        // Ids run 1..5 in list order, one more than the position. For example, ELECTRIC has id 4
        // and sits at position 3, so edit mode selects 4 - 1 = 3 for an electric article.
        fuelList.add(new FuelTypeItem(1, getString(R.string.diesel), FuelType.DIESEL));
        fuelList.add(new FuelTypeItem(2, getString(R.string.petrol), FuelType.PETROL));
        fuelList.add(new FuelTypeItem(3, getString(R.string.gas), FuelType.GAS));
        fuelList.add(new FuelTypeItem(4, getString(R.string.electric), FuelType.ELECTRIC));
        fuelList.add(new FuelTypeItem(5, getString(R.string.hybrid), FuelType.HYBRID));

        // Same id/position rule: ids 1..3 map to spinner positions 0..2.
        transmissionList.add(new TransmissionTypeItem(1, getString(R.string.manual), TransmissionType.MANUAL));
        transmissionList.add(new TransmissionTypeItem(2, getString(R.string.automatic), TransmissionType.AUTOMATIC));
        transmissionList.add(new TransmissionTypeItem(3, getString(R.string.semi_automatic), TransmissionType.SEMIAUTOMATIC));

        driveTypeList.add(new DriveTypeItem(1, getString(R.string.front_wheel_drive), DriveType.FRONT_WHEEL_DRIVE));
        driveTypeList.add(new DriveTypeItem(2, getString(R.string.rear_wheel_drive), DriveType.REAR_WHEEL_DRIVE));
        driveTypeList.add(new DriveTypeItem(3, getString(R.string.all_wheel_drive), DriveType.FOUR_WHEEL_DRIVE));

        // Eleven shapes with ids 1..11; OTHER at id 11 is position 10.
        vehicleShapeTypeList.add(new VehicleShapeTypeItem(1, getString(R.string.hatchback), VehicleShapeType.HATCHBACK));
        vehicleShapeTypeList.add(new VehicleShapeTypeItem(2, getString(R.string.limusine), VehicleShapeType.LIMUSINE));
        vehicleShapeTypeList.add(new VehicleShapeTypeItem(3, getString(R.string.caravan), VehicleShapeType.CARAVAN));
        vehicleShapeTypeList.add(new VehicleShapeTypeItem(4, getString(R.string.sportback), VehicleShapeType.SPORTBACK));
        vehicleShapeTypeList.add(new VehicleShapeTypeItem(5, getString(R.string.suv), VehicleShapeType.SUV));
        vehicleShapeTypeList.add(new VehicleShapeTypeItem(6, getString(R.string.coupe), VehicleShapeType.COUPE));
        vehicleShapeTypeList.add(new VehicleShapeTypeItem(7, getString(R.string.caddy), VehicleShapeType.CADDY));
        vehicleShapeTypeList.add(new VehicleShapeTypeItem(8, getString(R.string.pick_up), VehicleShapeType.PICKUP));
        vehicleShapeTypeList.add(new VehicleShapeTypeItem(9, getString(R.string.monovolumen), VehicleShapeType.MONOVOLUMEN));
        vehicleShapeTypeList.add(new VehicleShapeTypeItem(10, getString(R.string.van), VehicleShapeType.VAN));
        vehicleShapeTypeList.add(new VehicleShapeTypeItem(11, getString(R.string.other), VehicleShapeType.OTHER));

        // Ids 1..6 follow the standard's number, so EURO_4 has id 4 and position 3.
        emissionTypeList.add(new EmissionStandardTypeItem(1, getString(R.string.euro_1), EmissionStandardType.EURO_1));
        emissionTypeList.add(new EmissionStandardTypeItem(2, getString(R.string.euro_2), EmissionStandardType.EURO_2));
        emissionTypeList.add(new EmissionStandardTypeItem(3, getString(R.string.euro_3), EmissionStandardType.EURO_3));
        emissionTypeList.add(new EmissionStandardTypeItem(4, getString(R.string.euro_4), EmissionStandardType.EURO_4));
        emissionTypeList.add(new EmissionStandardTypeItem(5, getString(R.string.euro_5), EmissionStandardType.EURO_5));
        emissionTypeList.add(new EmissionStandardTypeItem(6, getString(R.string.euro_6), EmissionStandardType.EURO_6));

        // Two door ranges, ids 1 and 2 at positions 0 and 1.
        doorsTypenList.add(new DoorsTypeItem(1, getString(R.string.doors_2_3), DoorsType.DOORS_2_3));
        doorsTypenList.add(new DoorsTypeItem(2, getString(R.string.doors_4_5), DoorsType.DOORS_4_5));

        //set adapters for spinners
        spinnerFuelType.setAdapter(new CustomSpinnerAdapter(getActivity().getApplicationContext(),
                fuelList.stream().map(f -> f.getName()).collect(Collectors.toList())));

        // Each adapter gets only the display names, mapped in list order, so spinner position i
        // shows list.get(i).getName().
        transmissionTypeSpinner.setAdapter(new CustomSpinnerAdapter(getActivity().getApplicationContext(),
                transmissionList.stream().map(f -> f.getName()).collect(Collectors.toList())));

        driveTypeSpinner.setAdapter(new CustomSpinnerAdapter(getActivity().getApplicationContext(),
                driveTypeList.stream().map(f -> f.getName()).collect(Collectors.toList())));

        vehicleShapeTypeSpinner.setAdapter(new CustomSpinnerAdapter(getActivity().getApplicationContext(),
                vehicleShapeTypeList.stream().map(f -> f.getName()).collect(Collectors.toList())));

        doorsTypeSpinner.setAdapter(new CustomSpinnerAdapter(getActivity().getApplicationContext(),
                doorsTypenList.stream().map(f -> f.getName()).collect(Collectors.toList())));

        emissionTypeSpinner.setAdapter(new CustomSpinnerAdapter(getActivity().getApplicationContext(),
                emissionTypeList.stream().map(f -> f.getName()).collect(Collectors.toList())));

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is written to the article unless every check passes. Then the four
                // numbers are parsed from the fields and each spinner's position is turned into
                // its enum through the matching list, and the host moves to the next page.
                if (validate()) {
                    //add values to article object
                    ((AddArticleActivity) getActivity()).article.setKilowats(Integer.parseInt(kilowatsET.getText().toString()));
                    ((AddArticleActivity) getActivity()).article.setKilometers(Integer.parseInt(kilometersET.getText().toString()));
                    ((AddArticleActivity) getActivity()).article.setProductionYear(Integer.parseInt(productionYearET.getText().toString()));
                    ((AddArticleActivity) getActivity()).article.setEngineSize(Integer.parseInt(engineSizeET.getText().toString()));

                    ((AddArticleActivity) getActivity()).article.setFuelType(fuelList.get(spinnerFuelType.getSelectedItemPosition()).getFuelType());
                    ((AddArticleActivity) getActivity()).article.setTransmisionType(transmissionList.get(transmissionTypeSpinner.getSelectedItemPosition()).getTransmissionType());
                    ((AddArticleActivity) getActivity()).article.setDriveType(driveTypeList.get(driveTypeSpinner.getSelectedItemPosition()).getDriveType());
                    ((AddArticleActivity) getActivity()).article.setVehicleShapeType(vehicleShapeTypeList.get(vehicleShapeTypeSpinner.getSelectedItemPosition()).getVehicleShapeType());
                    ((AddArticleActivity) getActivity()).article.setDoorsType(doorsTypenList.get(doorsTypeSpinner.getSelectedItemPosition()).getDoorsType());
                    ((AddArticleActivity) getActivity()).article.setEmissionStandardType(emissionTypeList.get(emissionTypeSpinner.getSelectedItemPosition()).getEmissionStandardType());

                    ((AddArticleActivity) getActivity()).goToNextPage();
                }
            }
        });

        //edit mode, display values
        if(((AddArticleActivity) getActivity()).isEdit){
            // Edit mode: numeric article values are shown as decimal text, and the brand and model
            // labels take the stored names.
            kilometersET.setText(Integer.toString(((AddArticleActivity) getActivity()).article.getKilometers()));
            kilowatsET.setText(Integer.toString(((AddArticleActivity) getActivity()).article.getKilowats()));
            productionYearET.setText(Integer.toString(((AddArticleActivity) getActivity()).article.getProductionYear()));
            engineSizeET.setText(Integer.toString(((AddArticleActivity) getActivity()).article.getEngineSize()));
            selectedBrandTV.setText(((AddArticleActivity) getActivity()).article.getBrand());
            selectedModelTV.setText(((AddArticleActivity) getActivity()).article.getModel());



            // Selects the spinner entry whose enum equals the article's value; if none matches,
            // the spinner keeps its current selection.
            for(FuelTypeItem item : fuelList){
                if(item.getFuelType().equals(((AddArticleActivity) getActivity()).article.getFuelType())){
                    // Position is id - 1 by the ordering rule of the lists; e.g. DIESEL with id 1
                    // becomes position 0.
                    spinnerFuelType.setSelection(item.getId() -1);
                }
            }

            for(TransmissionTypeItem item : transmissionList){
                if(item.getTransmissionType().equals(((AddArticleActivity) getActivity()).article.getTransmisionType())){
                    transmissionTypeSpinner.setSelection(item.getId() -1);
                }
            }

            for(VehicleShapeTypeItem item : vehicleShapeTypeList){
                if(item.getVehicleShapeType().equals(((AddArticleActivity) getActivity()).article.getVehicleShapeType())){
                    vehicleShapeTypeSpinner.setSelection(item.getId() -1);
                }
            }

            // Drive type uses the same lookup; FOUR_WHEEL_DRIVE, id 3, gives position 2.
            for(DriveTypeItem item : driveTypeList){
                if(item.getDriveType().equals(((AddArticleActivity) getActivity()).article.getDriveType())){
                    driveTypeSpinner.setSelection(item.getId() -1);
                }
            }

            for(DoorsTypeItem item : doorsTypenList){
                if(item.getDoorsType().equals(((AddArticleActivity) getActivity()).article.getDoorsType())){
                    doorsTypeSpinner.setSelection(item.getId() -1);
                }
            }

            for(EmissionStandardTypeItem item : emissionTypeList){
                if(item.getEmissionStandardType().equals(((AddArticleActivity) getActivity()).article.getEmissionStandardType())){
                    emissionTypeSpinner.setSelection(item.getId() -1);
                }
            }
        }

        // Opens the page in brand mode, passing the currently stored brand id (possibly null) with
        // is_model false.
        brandView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show page where user can select brand and model
                Intent i = new Intent(getActivity(), SelectBrandModelActivity.class);
                i.putExtra("brand_id", ((AddArticleActivity) getActivity()).article.getBrandId());
                i.putExtra("is_model", false);
                brandModelLauncher.launch(i);
            }
        });

        // Model selection needs a brand first. With a null or non-positive brand id the tap does
        // nothing and shows no message.
        modelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show page where user can select brand and model
                if(((AddArticleActivity) getActivity()).article.getBrandId() != null
                        && ((AddArticleActivity) getActivity()).article.getBrandId() > 0){
                    Intent i = new Intent(getActivity(), SelectBrandModelActivity.class);
                    i.putExtra("brand_id", ((AddArticleActivity) getActivity()).article.getBrandId());
                    // Passes the current model id along with the brand id, and is_model true tells
                    // the page to list models of that brand.
                    i.putExtra("model_id", ((AddArticleActivity) getActivity()).article.getModelId());
                    i.putExtra("is_model", true);
                    brandModelLauncher.launch(i);
                }
            }
        });

        // Returns to the previous page through the host without copying the entered numbers or
        // spinner choices into the article.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AddArticleActivity) getActivity()).goToPreviousPage();
            }
        });
    }

    /**
     * Checks run in a fixed order; the first failure shows its toast and returns false, so only
     * one message appears per tap. Brand and model are read from the article, which only the
     * launcher callback or edit data fill.
     */
    private boolean validate() {
        if (((AddArticleActivity) getActivity()).article.getBrand() == null) {
            Toast.makeText(getContext(), R.string.select_brand, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (((AddArticleActivity) getActivity()).article.getModel() == null) {
            Toast.makeText(getContext(), R.string.select_model, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Text made only of spaces counts as empty after trim, e.g. "   " fails here.
        if (kilometersET.getText().toString().trim().length() == 0) {
            Toast.makeText(getContext(), R.string.enter_kilometers, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (kilowatsET.getText().toString().trim().length() == 0) {
            Toast.makeText(getContext(), R.string.enter_kilowats, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (productionYearET.getText().toString().trim().length() == 0) {
            Toast.makeText(getContext(), R.string.enter_production_year, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (engineSizeET.getText().toString().trim().length() == 0) {
            Toast.makeText(getContext(), R.string.enter_engine_size, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Engine size must be at least 40: "39" is rejected, "40" passes. The emptiness check
        // above runs first, so parsing never sees a blank field.
        if (Integer.parseInt(engineSizeET.getText().toString().trim()) < 40) {
            Toast.makeText(getContext(), R.string.engine_size_min_message, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Used articles need at least 100 km with the default message; a new article lowers the
        // minimum to 0 and uses its own message.
        int minKm = 100;
        String msg = getString(R.string.kilometers_min_message);
        if(((AddArticleActivity) getActivity()).article.getNew()) {
            minKm = 0;
            msg = getString(R.string.kilometers_min_message_new);
        }

        // For example, 50 km fails for a used article (50 < 100) but passes for a new one (50 >=
        // 0).
        if (Integer.parseInt(kilometersET.getText().toString().trim()) < minKm) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            return false;
        }

        // Every check passed; the Next handler may now parse and store the values.
        return true;
    }
}
