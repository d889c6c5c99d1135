/*
 * Is the third wizard step. It offers spinners for gears, tires, air conditioning, colour and
 * wheel size, plus a list of 25 specifications that can each be toggled on or off, and on Next
 * writes every choice into the activity's shared Article. initViews fills the option lists in a
 * fixed order, gives each spinner a name-only adapter, seeds the specification rows from the
 * Article's current flags and, in edit mode, preselects the spinners from the Article. The Next
 * handler depends on those orders: a spinner position indexes straight into the matching list, and
 * specification indexes 0 to 24 map to fixed setters. Any reorder in initViews must therefore be
 * mirrored in the handler.
 */
package com.nordelin.app.activities.addarticle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.R;
import com.nordelin.app.adapters.CustomSpinnerAdapter;
import com.nordelin.app.adapters.SelectSpecificationsRecyclerViewAdapter;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.models.KeyValue;
import com.nordelin.app.models.article.Article;
import com.nordelin.app.models.article.SpecificationItem;
import com.nordelin.app.models.enums.AirConditionType;
import com.nordelin.app.models.enums.AirConditionTypeItem;
import com.nordelin.app.models.enums.GearType;
import com.nordelin.app.models.enums.GearTypeItem;
import com.nordelin.app.models.enums.TireType;
import com.nordelin.app.models.enums.TireTypeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class AddArticleAdditionalInfoFragment extends Fragment {

    RecyclerView specificationsRecyclerView;
    SelectSpecificationsRecyclerViewAdapter adapter;
    AppCompatSpinner spinnerGears;
    AppCompatSpinner spinnerTires;
    AppCompatSpinner spinnerAirCondition;
    AppCompatSpinner spinnerColor;
    AppCompatSpinner spinnerWheelSize;
    AppCompatButton buttonNext;
    AppCompatImageView backIcon;


    // spinner data
    List<GearTypeItem> gearsList = new ArrayList<>();
    List<TireTypeItem> tiresList = new ArrayList<>();
    /**
     * Each key is the value stored on the Article through setColor; each value is the localized
     * label shown in the spinner.
     */
    List<KeyValue> colors = new ArrayList<>();
    /**
     * Each key is the bare size as text and is parsed to an int on Next; each value adds an inch
     * mark, e.g. key "17" has label 17".
     */
    List<KeyValue> wheelsSizes = new ArrayList<>();
    List<AirConditionTypeItem> airConditionList = new ArrayList<>();

    // specifications
    List<SpecificationItem> specificationItems = new ArrayList<>();


    /**
     * Finds the views and attaches the click handlers before calling initViews, because initViews
     * sets adapters and selections on those views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_article_additional_info, container, false);

        specificationsRecyclerView = view.findViewById(R.id.specificationsRecyclerView);
        spinnerGears = view.findViewById(R.id.spinnerGears);
        spinnerAirCondition = view.findViewById(R.id.spinnerAirCondition);
        spinnerTires = view.findViewById(R.id.spinnerTires);
        spinnerColor = view.findViewById(R.id.spinnerColor);
        spinnerWheelSize = view.findViewById(R.id.spinnerWheelSize);
        buttonNext = view.findViewById(R.id.buttonNext);
        backIcon = view.findViewById(R.id.backIcon);

        // Each spinner's selected position is used as an index into its own list, so adapter order
        // and list order must match. For example, choosing the third tire entry gives position 2,
        // tiresList.get(2) and TireType.ALLSEASON. Wheel keys run from "10" to "25", so parseInt
        // always gets digits. Specification indexes 0 (registered) to 24 (isofix) follow the add
        // order in initViews. The page advances only after all the setters have run.
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddArticleActivity) getActivity()).article.setGearType(gearsList.get(spinnerGears.getSelectedItemPosition()).getGearType());
                ((AddArticleActivity) getActivity()).article.setTireType(tiresList.get(spinnerTires.getSelectedItemPosition()).getTireType());
                ((AddArticleActivity) getActivity()).article.setAirConditionType(airConditionList.get(spinnerAirCondition.getSelectedItemPosition()).getAirConditionType());
                ((AddArticleActivity) getActivity()).article.setColor(colors.get(spinnerColor.getSelectedItemPosition()).getKey());
                ((AddArticleActivity) getActivity()).article.setWheelSize(Integer.parseInt(wheelsSizes.get(spinnerWheelSize.getSelectedItemPosition()).getKey()));

                // setting those values to article
                ((AddArticleActivity) getActivity()).article.setRegistered(specificationItems.get(0).getSelected());
                ((AddArticleActivity) getActivity()).article.setAbs(specificationItems.get(1).getSelected());
                ((AddArticleActivity) getActivity()).article.setEsp(specificationItems.get(2).getSelected());
                ((AddArticleActivity) getActivity()).article.setElectricMirrors(specificationItems.get(3).getSelected());
                ((AddArticleActivity) getActivity()).article.setElectricWindows(specificationItems.get(4).getSelected());
                ((AddArticleActivity) getActivity()).article.setHasStartStop(specificationItems.get(5).getSelected());
                ((AddArticleActivity) getActivity()).article.setHasServiceBook(specificationItems.get(6).getSelected());
                ((AddArticleActivity) getActivity()).article.setAirbag(specificationItems.get(7).getSelected());
                ((AddArticleActivity) getActivity()).article.setServo(specificationItems.get(8).getSelected());
                ((AddArticleActivity) getActivity()).article.setTurbo(specificationItems.get(9).getSelected());
                ((AddArticleActivity) getActivity()).article.setTempomat(specificationItems.get(10).getSelected());
                ((AddArticleActivity) getActivity()).article.setCentralLock(specificationItems.get(11).getSelected());
                ((AddArticleActivity) getActivity()).article.setDistanceLock(specificationItems.get(12).getSelected());
                ((AddArticleActivity) getActivity()).article.setNavigation(specificationItems.get(13).getSelected());
                ((AddArticleActivity) getActivity()).article.setTouchScreen(specificationItems.get(14).getSelected());
                ((AddArticleActivity) getActivity()).article.setVirtualCockpit(specificationItems.get(15).getSelected());
                ((AddArticleActivity) getActivity()).article.setMfSteeringWheel(specificationItems.get(16).getSelected());
                ((AddArticleActivity) getActivity()).article.setLeaderInterior(specificationItems.get(17).getSelected());
                ((AddArticleActivity) getActivity()).article.setAlarm(specificationItems.get(18).getSelected());
                ((AddArticleActivity) getActivity()).article.setMechanicalProtection(specificationItems.get(19).getSelected());
                ((AddArticleActivity) getActivity()).article.setElectricalProtection(specificationItems.get(20).getSelected());
                ((AddArticleActivity) getActivity()).article.setMetalic(specificationItems.get(21).getSelected());
                ((AddArticleActivity) getActivity()).article.setAluWheels(specificationItems.get(22).getSelected());
                ((AddArticleActivity) getActivity()).article.setTaxPaid(specificationItems.get(23).getSelected());
                ((AddArticleActivity) getActivity()).article.setIsofix(specificationItems.get(24).getSelected());

                ((AddArticleActivity) getActivity()).goToNextPage();
            }
        });

        // Goes back one step without copying this page's current selections into the Article.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AddArticleActivity) getActivity()).goToPreviousPage();
            }
        });

        // Runs on every view creation. Lists are cleared and refilled, and the specification flags
        // are read again from the Article, so values saved by an earlier Next come back.
        initViews();

        return view;
    }


    /**
     * Reads the activity's article and isEdit, so it needs the fragment to be attached to an
     * AddArticleActivity whose onCreate has already run.
     */
    void initViews() {   // spinner - choosing tire type, gear type,  etc

        // A view built again for the same fragment fills the lists from empty.
        colors.clear();
        gearsList.clear();
        tiresList.clear();
        airConditionList.clear();
        wheelsSizes.clear();
        specificationItems.clear();

        // The add order is the spinner order. In edit mode, the colour preselection loop matches
        // on these keys by list index.
        colors.add(new KeyValue("BLACK", getString(R.string.black)));
        colors.add(new KeyValue("BROWN", getString(R.string.brown)));
        colors.add(new KeyValue("GRAY", getString(R.string.gray)));
        colors.add(new KeyValue("WHITE", getString(R.string.white)));
        colors.add(new KeyValue("BLUE", getString(R.string.blue)));
        colors.add(new KeyValue("RED", getString(R.string.red)));
        colors.add(new KeyValue("ORANGE", getString(R.string.orange)));
        colors.add(new KeyValue("YELLOW", getString(R.string.yellow)));
        colors.add(new KeyValue("GREEN", getString(R.string.green)));
        colors.add(new KeyValue("PURPLE", getString(R.string.purple)));
        colors.add(new KeyValue("PINK", getString(R.string.pink)));

        // Ids start at 1 and equal the list position plus one. The edit-mode preselection depends
        // on this by calling setSelection(id - 1), e.g. GEAR_6 has id 6 and selects position 5.
        gearsList.add(new GearTypeItem(1, getString(R.string.gear_1), GearType.GEAR_1));
        gearsList.add(new GearTypeItem(2, getString(R.string.gear_2), GearType.GEAR_2));
        gearsList.add(new GearTypeItem(3, getString(R.string.gear_3), GearType.GEAR_3));
        gearsList.add(new GearTypeItem(4, getString(R.string.gear_4), GearType.GEAR_4));
        gearsList.add(new GearTypeItem(5, getString(R.string.gear_5), GearType.GEAR_5));
        gearsList.add(new GearTypeItem(6, getString(R.string.gear_6), GearType.GEAR_6));
        gearsList.add(new GearTypeItem(7, getString(R.string.gear_7), GearType.GEAR_7));
        gearsList.add(new GearTypeItem(8, getString(R.string.gear_8), GearType.GEAR_8));
        gearsList.add(new GearTypeItem(9, getString(R.string.gear_9), GearType.GEAR_9));
        gearsList.add(new GearTypeItem(10, getString(R.string.gear_10), GearType.GEAR_10));

        // The ids follow the same rule as the gears: id minus one is the spinner position, e.g.
        // WINTER has id 2 and position 1.
        tiresList.add(new TireTypeItem(1, getString(R.string.summer_tires), TireType.SUMMER));
        tiresList.add(new TireTypeItem(2,getString(R.string.winter_tires), TireType.WINTER));
        tiresList.add(new TireTypeItem(3,getString(R.string.allseason_tires), TireType.ALLSEASON));
        tiresList.add(new TireTypeItem(4,getString(R.string.summer_and_winter_tires), TireType.SUMMER_AND_WINTER));

        // The ids run from 1 to 6 in list order, so setSelection(id - 1) lands on the matching
        // row; NONE is first and is the default selection for a new article.
        airConditionList.add(new AirConditionTypeItem(1, getString(R.string.none_air_condition), AirConditionType.NONE));
        airConditionList.add(new AirConditionTypeItem(2, getString(R.string.manual_air_condition), AirConditionType.MANUAL));
        airConditionList.add(new AirConditionTypeItem(3, getString(R.string.automatic_air_condition), AirConditionType.AUTOMATIC));
        airConditionList.add(new AirConditionTypeItem(4, getString(R.string.automatic_air_condition_2_zones), AirConditionType.AUTOMATIC_TWO_ZONES));
        airConditionList.add(new AirConditionTypeItem(5, getString(R.string.automatic_air_condition_3_zones), AirConditionType.AUTOMATIC_THREE_ZONES));
        airConditionList.add(new AirConditionTypeItem(6, getString(R.string.automatic_air_condition_4_zones), AirConditionType.AUTOMATIC_FOUR_ZONES));


        // set adapter for spinners

        // gears
        // The spinner shows names only; the selected position maps back to gearsList on Next.
        spinnerGears.setAdapter(new CustomSpinnerAdapter(getActivity().getApplicationContext(), gearsList.stream().map(GearTypeItem::getName).collect(Collectors.toList())));

        // tires
        spinnerTires.setAdapter(new CustomSpinnerAdapter(getActivity().getApplicationContext(), tiresList.stream().map(TireTypeItem::getName).collect(Collectors.toList())));

        // air condition
        spinnerAirCondition.setAdapter(new CustomSpinnerAdapter(getActivity().getApplicationContext(), airConditionList.stream().map(AirConditionTypeItem::getName).collect(Collectors.toList())));

        // colors
        spinnerColor.setAdapter(new CustomSpinnerAdapter(getActivity().getApplicationContext(), colors.stream().map(KeyValue::getValue).collect(Collectors.toList())));

        // wheel sizes
        for (int i = 10; i <= 25; i ++) {
            // Adds 16 entries, sizes 10 through 25 inclusive. Position p holds size p + 10, e.g.
            // position 7 is "17", which the edit-mode loop below reverses.
            wheelsSizes.add(new KeyValue(Integer.toString(i), Integer.toString(i) + "\""));
        }
        // Builds the label list with a loop; the result is the same as the stream mapping used for
        // the other spinners.
        List<String> wheelSizeNames = new ArrayList<>();
        for (KeyValue wheelSize: wheelsSizes) {
            wheelSizeNames.add(wheelSize.getValue());
        }
        spinnerWheelSize.setAdapter(new CustomSpinnerAdapter(getActivity().getApplicationContext(), wheelSizeNames));

        // specifications
        Article article = ((AddArticleActivity) getActivity()).article;
        // Each row starts from the Article's current flag, so an edit shows the stored values and
        // a new Article shows its default values. The add order fixes the index that the Next
        // handler uses for each setter, from 0 for registered to 24 for isofix.
        specificationItems.add(new SpecificationItem(getString(R.string.registered), article.getRegistered()));
        specificationItems.add(new SpecificationItem(getString(R.string.abs), article.getAbs()));
        specificationItems.add(new SpecificationItem(getString(R.string.esp), article.getEsp()));
        specificationItems.add(new SpecificationItem(getString(R.string.electric_mirrors), article.getElectricMirrors()));
        specificationItems.add(new SpecificationItem(getString(R.string.electric_windows), article.getElectricWindows()));
        specificationItems.add(new SpecificationItem(getString(R.string.start_stop), article.getHasStartStop()));
        specificationItems.add(new SpecificationItem(getString(R.string.service_book), article.getHasServiceBook()));
        specificationItems.add(new SpecificationItem(getString(R.string.airbag), article.getAirbag()));
        specificationItems.add(new SpecificationItem(getString(R.string.servo), article.getServo()));
        specificationItems.add(new SpecificationItem(getString(R.string.turbo), article.getTurbo()));
        specificationItems.add(new SpecificationItem(getString(R.string.tempomat), article.getTempomat()));
        specificationItems.add(new SpecificationItem(getString(R.string.central_lock), article.getCentralLock()));
        specificationItems.add(new SpecificationItem(getString(R.string.distance_lock), article.getDistanceLock()));
        specificationItems.add(new SpecificationItem(getString(R.string.navigation), article.getNavigation()));
        specificationItems.add(new SpecificationItem(getString(R.string.touch_screen), article.getTouchScreen()));
        specificationItems.add(new SpecificationItem(getString(R.string.virtual_cockpit), article.getVirtualCockpit()));
        specificationItems.add(new SpecificationItem(getString(R.string.mf_steering_wheel), article.getMfSteeringWheel()));
        specificationItems.add(new SpecificationItem(getString(R.string.leader_interior), article.getLeaderInterior()));
        specificationItems.add(new SpecificationItem(getString(R.string.alarm), article.getAlarm()));
        specificationItems.add(new SpecificationItem(getString(R.string.mechanical_protection), article.getMechanicalProtection()));
        specificationItems.add(new SpecificationItem(getString(R.string.electrical_protection), article.getElectricalProtection()));
        specificationItems.add(new SpecificationItem(getString(R.string.metallic_color), article.getMetalic()));
        specificationItems.add(new SpecificationItem(getString(R.string.alu_wheels), article.getAluWheels()));
        specificationItems.add(new SpecificationItem(getString(R.string.tax_paid), article.getTaxPaid()));
        specificationItems.add(new SpecificationItem(getString(R.string.isofix), article.getIsofix()));
        // Flips the tapped row's flag and redraws the whole list. The new state lives only in
        // specificationItems until Next copies it into the Article.
        CustomClickListener customClickListener = new CustomClickListener() {
            @Override
            public void onItemClick(int position) {
                specificationItems.get(position).setSelected(!specificationItems.get(position).getSelected());
                adapter.notifyDataSetChanged();
            }
        };
        // The adapter receives the same list instance, so toggles made through the listener are
        // the ones it displays.
        adapter = new SelectSpecificationsRecyclerViewAdapter(getActivity().getApplicationContext(), specificationItems, customClickListener);
        specificationsRecyclerView.setAdapter(adapter);


        // when editing article, set already existing data to the views
        if (((AddArticleActivity) getActivity()).isEdit) {
            // gears
            for(GearTypeItem t: gearsList) {
                // Selects the entry whose enum equals the stored gear type at position id - 1. If
                // nothing matches, including a null stored value, since equals(null) is false, the
                // spinner stays on its first entry.
                if (t.getGearType().equals(((AddArticleActivity) getActivity()).article.getGearType()))
                    spinnerGears.setSelection(t.getId() - 1);
            }
            // tires
            for(TireTypeItem t: tiresList) {
                // Same matching as for gears: the stored tire type picks position id - 1, and no
                // match leaves the first entry selected.
                if (t.getTireType().equals(((AddArticleActivity) getActivity()).article.getTireType()))
                    spinnerTires.setSelection(t.getId() - 1);
            }
            // air condition
            for(AirConditionTypeItem t: airConditionList) {
                // Same matching as for gears: the stored air-conditioning type picks position id -
                // 1, and no match leaves NONE selected.
                if (t.getAirConditionType().equals(((AddArticleActivity) getActivity()).article.getAirConditionType()))
                    spinnerAirCondition.setSelection(t.getId() - 1);
            }
            // colors
            for (int i = 0; i < colors.size(); i++) {
                // Colours carry no id, so the loop index i is the spinner position. Each key is
                // compared with the value from article.getColorEnum().
                if (colors.get(i).getKey().equals(((AddArticleActivity) getActivity()).article.getColorEnum()))
                    spinnerColor.setSelection(i);
            }
            // wheel size
            for (int i = 10; i <= 25; i++) {
                // Reverses the key-to-position mapping, e.g. a stored size of 17 selects position
                // 7. A size outside 10 to 25 matches nothing and leaves 10" selected.
                if (((AddArticleActivity) getActivity()).article.getWheelSize() == i)
                    spinnerWheelSize.setSelection(i - 10);
            }
        }

    }
}
