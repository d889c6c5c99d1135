package com.nordelin.app.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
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
import com.nordelin.app.adapters.CustomArticlesWithAdsRecyclerViewAdapter;
import com.nordelin.app.models.article.Article;
import com.nordelin.backend.Users;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The feed's filter screen. */
public class FilterActivityTest extends AppTest {

    private Users.Account seller;

    /** A car that the filter below matches; the decoys change one field. */
    private JsonObject car(String title) {
        JsonObject car = backend.articles.addArticle(seller, title, 12000);
        car.addProperty("brand_id", 2);
        car.addProperty("brand", "Brenna");
        car.addProperty("model_id", 201);
        car.addProperty("model", "Bolt");
        car.addProperty("kilometers", 80000);
        car.addProperty("kilowats", 110);
        car.addProperty("production_year", 2018);
        car.addProperty("transmision_type", "AUTOMATIC");
        car.addProperty("vehicle_shape_type", "SUV");
        car.addProperty("city_id", 103);
        return car;
    }

    private static List<String> titles(View feed) {
        RecyclerView list = feed.findViewById(R.id.articlesRecyclerView);
        return ((CustomArticlesWithAdsRecyclerViewAdapter) list.getAdapter()).getData().stream()
                .map(Article::getTitle).collect(Collectors.toList());
    }

    /** Opens a picker from the screen, types into its search box, taps the first row and brings its answer back. */
    private void pick(android.app.Activity screen, int opener, Class<? extends android.app.Activity> picker, int list, String search) {
        click(screen, opener);
        Intent request = nextStarted();
        android.app.Activity opened = start(picker, request);
        RecyclerView rows = opened.findViewById(list);
        idleUntil(() -> rows.getAdapter().getItemCount() > 1);
        ((EditText) opened.findViewById(R.id.searchET)).setText(search);
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        Steps.clickRow(rows, 0);
        Steps.answer(screen, request, opened);
    }

    @Test
    public void filterShowsOnlyMatchingArticlesAndBackClearsIt() {
        seller = backend.users.addAccount("sel@mail.example", "seller", "secret1", true);
        car("Match");
        car("Other model").addProperty("model_id", 202);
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
        Steps.signIn(backend, "ana");
        MainActivity main = start(MainActivity.class);
        View feed = main.getSupportFragmentManager().findFragmentByTag("f0").getView();
        idleUntil(() -> titles(feed).size() == 12);

        feed.findViewById(R.id.imageFilter).performClick();
        Intent request = nextStarted();
        FilterActivity filter = start(FilterActivity.class, request);
        ((EditText) filter.findViewById(R.id.priceFromET)).setText("10000");
        ((EditText) filter.findViewById(R.id.priceToET)).setText("20000");
        ((EditText) filter.findViewById(R.id.kilometersToET)).setText("100000");
        ((EditText) filter.findViewById(R.id.kilowatsFromET)).setText("100");
        ((EditText) filter.findViewById(R.id.yearFromET)).setText("2016");
        for (int box : new int[]{R.id.checkboxDiesel, R.id.checkboxAutomatic, R.id.checkboxSuv}) {
            ((CheckBox) filter.findViewById(box)).setChecked(true);
        }
        pick(filter, R.id.brandView, SelectBrandModelActivity.class, R.id.brandsRecyclerView, "bren");
        assertEquals("Brenna", ((TextView) filter.findViewById(R.id.selectedBrandTV)).getText().toString());
        pick(filter, R.id.modelView, SelectBrandModelActivity.class, R.id.brandsRecyclerView, "bolt");
        assertEquals("Bolt", ((TextView) filter.findViewById(R.id.selectedModelTV)).getText().toString());
        pick(filter, R.id.cityView, SelectCountryCityActivity.class, R.id.countryRecyclerView, "tuz");
        assertEquals("Tuzla", ((TextView) filter.findViewById(R.id.selectedCityTV)).getText().toString());
        click(filter, R.id.buttonFilter);
        Steps.answer(main, request, filter);
        idleUntil(() -> titles(feed).equals(Collections.singletonList("Match")));

        feed.findViewById(R.id.imageFilter).performClick();
        request = nextStarted();
        FilterActivity again = start(FilterActivity.class, request);
        assertEquals("10000", ((EditText) again.findViewById(R.id.priceFromET)).getText().toString());
        click(again, R.id.backIcon);
        Steps.answer(main, request, again);
        idleUntil(() -> titles(feed).size() == 12);
    }
}
