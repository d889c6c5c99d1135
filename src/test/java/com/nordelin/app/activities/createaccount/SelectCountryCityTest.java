/*
 * Opens the country picker from the register screen and a city picker from an explicit intent. It
 * checks the indicator that marks the current choice, the search filter and the value handed back.
 * Results reach the register screen by passing the picker's result intent through receiveResult.
 */
package com.nordelin.app.activities.createaccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.R;
import com.nordelin.app.models.response.Country;

import org.junit.Test;

/** The country and city pickers, with ids above 127 (Croatia 191, Varaždin 209, Zadar 205). */
public class SelectCountryCityTest extends AccountTest {

    /**
     * Lays the list out and returns the visibility of that row's indicator image, which marks the
     * current choice.
     */
    private static int indicator(RecyclerView list, int position) {
        return row(list, position).findViewById(R.id.indicatorImage).getVisibility();
    }

    @Test
    public void pickersMarkTheCurrentOneFilterAndReturnTheChoice() {
        RegisterActivity register = start(RegisterActivity.class);
        click(register, R.id.countryView);
        Intent pick = nextStarted();
        SelectCountryCityActivity countries = start(SelectCountryCityActivity.class, pick);
        RecyclerView list = countries.findViewById(R.id.countryRecyclerView);
        // Before any choice is made, row 0 is marked. After Croatia at row 1 is returned,
        // reopening the picker moves the mark to row 1, so the current country travels in the
        // launch intent.
        assertEquals(View.VISIBLE, indicator(list, 0));
        row(list, 1).performClick();
        shadowOf(register).receiveResult(pick, Activity.RESULT_OK, shadowOf(countries).getResultIntent());
        assertEquals("Croatia", ((TextView) register.findViewById(R.id.selectedCountryTV)).getText().toString());

        click(register, R.id.countryView);
        countries = start(SelectCountryCityActivity.class, nextStarted());
        list = countries.findViewById(R.id.countryRecyclerView);
        assertEquals(View.GONE, indicator(list, 0));
        assertEquals(View.VISIBLE, indicator(list, 1));

        Intent cities = new Intent(app(), SelectCountryCityActivity.class)
                .putExtra("country_id", 191).putExtra("city_id", 209).putExtra("is_country", false);
        SelectCountryCityActivity picker = start(SelectCountryCityActivity.class, cities);
        list = picker.findViewById(R.id.countryRecyclerView);
        // Croatia (191) has ten cities here, with Varaždin (209) marked at row 8. The search "
        // ZAD", with a leading space and capitals, still narrows the list to Zadar alone, which
        // comes back as a Country.City with id 205.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, indicator(list, 8));
        AccountTest.type(picker, R.id.searchET, " ZAD");
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).performClick();
        Country.City city = (Country.City) shadowOf(picker).getResultIntent().getSerializableExtra("city");
        assertEquals("Zadar", city.getName());
        assertEquals(205, (int) city.getId());
    }
}
