/*
 * Checks that the feed's filter screen narrows the feed on the server's answer and that its back
 * icon clears it. Eleven decoy cars each break exactly one condition of the filter that is
 * entered, so only "Match" can remain. The filter screen is started from the intent MainActivity
 * asked for, and its result is handed back by hand with receiveResult, as the system would on
 * finish. Reopening the screen shows it keeps the last values.
 */
package com.nordelin.app.activities;

import static com.nordelin.app.activities.articles.Steps.feed;
import static com.nordelin.app.activities.articles.Steps.pick;
import static com.nordelin.app.activities.articles.Steps.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.addarticle.SelectBrandModelActivity;
import com.nordelin.app.activities.articles.Steps;
import com.nordelin.app.activities.createaccount.SelectCountryCityActivity;
import com.nordelin.backend.Users;

import org.junit.Test;

import java.util.Collections;

/** The feed's filter screen. */
public class FilterActivityTest extends AppTest {

    /**
     * Set at the start of the test, before car is first called; car adds every article under this
     * account.
     */
    private Users.Account seller;

    /** A car that the filter below matches; the decoys change one field. */
    private JsonObject car(String title) {
        // Each base car fits every bound entered below: price 12000 lies in 10000 to 20000, 80000
        // km is at most 100000, 110 kW is at least 100, and 2018 is no earlier than 2016.
        JsonObject car = backend.articles.addArticle(seller, title, 12000);
        car.addProperty("brand_id", 2);
        car.addProperty("model_id", 201);
        car.addProperty("kilometers", 80000);
        car.addProperty("kilowats", 110);
        car.addProperty("production_year", 2018);
        car.addProperty("transmision_type", "AUTOMATIC");
        car.addProperty("vehicle_shape_type", "SUV");
        car.addProperty("city_id", 103);
        return car;
    }

    private static String text(FilterActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void filterShowsOnlyMatchingArticlesAndBackClearsIt() {
        seller = backend.users.addAccount("sel@mail.example", "seller", "secret1", true);
        car("Match");
        car("Other model").addProperty("model_id", 202);
        // Each decoy misses by one field: 30000 is above 20000, 250000 km above 100000, 60 kW
        // below 100, and 2010 before 2016.
        car("Too dear").addProperty("price", 30000);
        car("Too far").addProperty("kilometers", 250000);
        car("Too weak").addProperty("kilowats", 60);
        car("Too old").addProperty("production_year", 2010);
        car("Petrol").addProperty("fuel_type", "PETROL");
        car("Manual").addProperty("transmision_type", "MANUAL");
        car("Caravan").addProperty("vehicle_shape_type", "CARAVAN");
        car("Elsewhere").addProperty("city_id", 101);
        car("Motorbike").addProperty("vehicle_type", "MOTORCYCLE");
        JsonObject rent = car("For rent");
        rent.addProperty("sell_type", "RENT");
        rent.addProperty("price_rent", 12000);
        signIn("ana");
        MainActivity main = start(MainActivity.class);
        RecyclerView list = feed(main);
        // Twelve articles are listed before filtering: Match and eleven decoys.
        idleUntil(() -> titles(list).size() == 12);

        Steps.feedView(main).findViewById(R.id.imageFilter).performClick();
        // The request intent is kept so that the filter's result can be returned to the main
        // screen for this same request.
        Intent request = nextStarted();
        FilterActivity filter = start(FilterActivity.class, request);
        ((EditText) filter.findViewById(R.id.priceFromET)).setText("10000");
        ((EditText) filter.findViewById(R.id.priceToET)).setText("20000");
        ((EditText) filter.findViewById(R.id.kilometersToET)).setText("100000");
        ((EditText) filter.findViewById(R.id.kilowatsFromET)).setText("100");
        ((EditText) filter.findViewById(R.id.yearFromET)).setText("2016");
        // Diesel, automatic and SUV leave out the Petrol, Manual and Caravan decoys.
        for (int box : new int[]{R.id.checkboxDiesel, R.id.checkboxAutomatic, R.id.checkboxSuv}) {
            ((CheckBox) filter.findViewById(box)).setChecked(true);
        }
        ((EditText) filter.findViewById(R.id.kilometersFromET)).setText("3000000000");
        // 3,000,000,000 is above Java's int maximum of 2,147,483,647; the screen answers it with
        // the valid-number toast and stays open.
        click(filter, R.id.buttonFilter);
        assertEquals(filter.getString(R.string.enter_valid_number), toast());
        assertFalse(filter.isFinishing());
        ((EditText) filter.findViewById(R.id.kilometersFromET)).setText("");
        // Brand, model and city are chosen through their picker screens by search text, and each
        // choice is checked on the filter's label.
        pick(filter, filter.findViewById(R.id.brandView), SelectBrandModelActivity.class, R.id.brandsRecyclerView, "bren");
        assertEquals("Brenna", text(filter, R.id.selectedBrandTV));
        pick(filter, filter.findViewById(R.id.modelView), SelectBrandModelActivity.class, R.id.brandsRecyclerView, "bolt");
        assertEquals("Bolt", text(filter, R.id.selectedModelTV));
        pick(filter, filter.findViewById(R.id.cityView), SelectCountryCityActivity.class, R.id.countryRecyclerView, "tuz");
        assertEquals("Tuzla", text(filter, R.id.selectedCityTV));
        click(filter, R.id.buttonFilter);
        // The result is passed to the main screen only here; until then the feed still shows all
        // twelve.
        shadowOf(main).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // The model, city and vehicle-type decoys also drop out, and the rent decoy drops out as
        // well, so one title is left.
        idleUntil(() -> titles(list).equals(Collections.singletonList("Match")));

        Steps.feedView(main).findViewById(R.id.imageFilter).performClick();
        request = nextStarted();
        FilterActivity again = start(FilterActivity.class, request);
        // The reopened screen shows the values of the filter that is in force.
        assertEquals("10000", text(again, R.id.priceFromET));
        // Leaving by the back icon returns a result that clears the filter, so the feed goes back
        // to twelve articles.
        click(again, R.id.backIcon);
        shadowOf(main).receiveResult(request, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        idleUntil(() -> titles(list).size() == 12);
    }
}
