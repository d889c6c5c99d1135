/*
 * Lets the user pick either a brand or one model of a given brand, and returns the pick to the
 * calling screen as an activity result. The mode and any preselected ids arrive as Intent extras
 * in onCreate. Brand data comes from Helper.getBrandList() when that list is non-empty, and
 * otherwise from a Retrofit request in getBrands. Both paths mark the preselected entries and then
 * call refreshList. Each list has a shown copy, which search can narrow, and an "Original" copy
 * that search always filters from.
 */
package com.nordelin.app.activities.addarticle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.R;
import com.nordelin.app.adapters.BrandRecyclerViewAdapter;
import com.nordelin.app.adapters.ModelRecyclerViewAdapter;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.models.article.Brand;
import com.nordelin.app.models.article.BrandModel;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.Helper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectBrandModelActivity extends AppCompatActivity {

    RecyclerView brandsRecyclerView;
    EditText searchET;
    ProgressBar progressBar;
    TextView titleTV;
    ModelRecyclerViewAdapter modelRecyclerViewAdapter;
    BrandRecyclerViewAdapter brandRecyclerViewAdapter;
    /**
     * Overwritten in onCreate from the "is_model" extra, which defaults to false, so a caller that
     * omits it gets brand selection.
     */
    Boolean selectModel = true;
    /**
     * Both default to 0 when the extras are missing, and a model id of 0 or less preselects no
     * model.
     */
    Integer selectedBrandId = 0, selectedModelId = 0;

    /**
     * brandList and modelList hold what the adapters currently show, possibly filtered; the
     * matching Original lists hold the full set that empty search text restores.
     */
    List<Brand> brandList = new ArrayList<>();
    List<BrandModel> modelList = new ArrayList<>();
    List<Brand> brandListOriginal = new ArrayList<>();
    List<BrandModel> modelListOriginal = new ArrayList<>();

    Brand selectedBrand;
    BrandModel selectedBrandModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_brand_model);

        brandsRecyclerView = findViewById(R.id.brandsRecyclerView);
        searchET = findViewById(R.id.searchET);
        progressBar = findViewById(R.id.progressBar);
        titleTV = findViewById(R.id.titleTV);

        selectModel = getIntent().getBooleanExtra("is_model", false);
        selectedBrandId = getIntent().getIntExtra("brand_id", 0);
        selectedModelId = getIntent().getIntExtra("model_id", 0);

        if (selectModel){
            titleTV.setText(R.string.select_model);
        } else {
            titleTV.setText(R.string.select_brand);
        }

        // The adapter starts with the initial empty list, and the real data reaches it later
        // through setData, from refreshList or the search watcher.
        brandRecyclerViewAdapter = new BrandRecyclerViewAdapter(getApplicationContext(), brandList, new CustomClickListener() {
            @Override
            public void onItemClick(int position) {

                // Clears every flag before marking the tapped row, so only one brand is selected.
                // It then returns that brand under the "brand" extra with RESULT_OK and closes.
                // The position indexes brandList, which is the filtered list while a search is
                // active.
                for (int i = 0; i < brandList.size(); i++) {
                    brandList.get(i).setSelected(false);
                }
                brandList.get(position).setSelected(true);

                selectedBrand = brandList.get(position);

                Intent data = new Intent();
                data.putExtra("brand", selectedBrand);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        modelRecyclerViewAdapter = new ModelRecyclerViewAdapter(getApplicationContext(), modelList, new CustomClickListener() {
            @Override
            public void onItemClick(int position) {

                // Follows the same single-selection flow as the brand listener, but returns the
                // tapped model under the "model" extra.
                for (int i = 0; i < modelList.size(); i++) {
                    modelList.get(i).setSelected(false);
                }
                modelList.get(position).setSelected(true);

                selectedBrandModel = modelList.get(position);

                Intent data = new Intent();
                data.putExtra("model", selectedBrandModel);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });

        // A non-empty list from Helper skips the network request; otherwise getBrands fills the
        // same fields asynchronously.
        if (Helper.getBrandList() != null && Helper.getBrandList().size() > 0){
            brandList = Helper.getBrandList();
            brandListOriginal = Helper.getBrandList();

            if (selectModel){
                // In model mode, the brand whose id equals selectedBrandId supplies the model
                // list; if no brand matches, modelList stays the empty list it started as.
                for (int j = 0; j < brandList.size(); j++) {
                    if (brandList.get(j).getBrandId().equals(selectedBrandId)) {
                        brandList.get(j).setSelected(true);

                        modelList = brandList.get(j).getModeli();
                        modelListOriginal = brandList.get(j).getModeli();

                        // A model id of 0 means nothing is preselected. The cached models may
                        // still carry an earlier pick, so every flag is cleared first.
                        for (BrandModel model : modelList) model.setSelected(false);
                        if (selectedModelId > 0) {
                            for (int k = 0; k < modelList.size(); k++) {
                                if (modelList.get(k).getId() == selectedModelId){
                                    modelList.get(k).setSelected(true);
                                }
                            }
                        }
                    }
                }
            }
            refreshList();
        } else {
            getBrands();
        }

        // Only the adapter for the current mode is attached, so the other one is never displayed.
        if (selectModel){
            brandsRecyclerView.setAdapter(modelRecyclerViewAdapter);
        } else {
            brandsRecyclerView.setAdapter(brandRecyclerViewAdapter);
        }

        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Filtering is a case-insensitive substring match on the trimmed text, always run
                // against the Original list, so the query can both narrow and widen; for example,
                // "di" keeps "Audi". Text made only of whitespace counts as empty and restores the
                // full list.
                if (searchET.getText().toString().trim().length() > 0){
                    if (selectModel){
                        // search models
                        modelList = new ArrayList<>();
                        for (int i = 0; i < modelListOriginal.size(); i++) {
                            if (modelListOriginal.get(i).getNaziv().toLowerCase().contains(searchET.getText().toString().trim().toLowerCase())){
                                modelList.add(modelListOriginal.get(i));
                            }
                        }
                        modelRecyclerViewAdapter.setData(modelList);
                    } else {
                        // search brands
                        brandList = new ArrayList<>();
                        for (int i = 0; i < brandListOriginal.size(); i++) {
                            if (brandListOriginal.get(i).getBrandName().toLowerCase().contains(searchET.getText().toString().trim().toLowerCase())){
                                brandList.add(brandListOriginal.get(i));
                            }
                        }
                        brandRecyclerViewAdapter.setData(brandList);
                    }
                } else {
                    if (selectModel){
                        modelList = modelListOriginal;
                        modelRecyclerViewAdapter.setData(modelList);
                    } else {
                        brandList = brandListOriginal;
                        brandRecyclerViewAdapter.setData(brandList);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    /**
     * Pushes the current list for the active mode into its adapter and redraws it.
     */
    private void refreshList() {

        if (selectModel){
            modelRecyclerViewAdapter.setData(modelList);
            modelRecyclerViewAdapter.notifyDataSetChanged();
        } else {
            // Sorts brandList in place by priority, highest first, so priorities 1, 5, 3 become 5,
            // 3, 1. Models keep the order they arrived in.
            brandList.sort(Comparator.comparing(Brand::getPriority).reversed());

            brandRecyclerViewAdapter.setData(brandList);
            brandRecyclerViewAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Shows the progress bar and then loads brands with their models in the background; the
     * callbacks run after onCreate has already returned and attached an adapter.
     */
    private void getBrands(){
        progressBar.setVisibility(View.VISIBLE);
        RetrofitFactory retrofitFactory = new RetrofitFactory();

        Call<List<Brand>> brandsCall = retrofitFactory.makeApiService().getBrandsAndModels();

        brandsCall.enqueue(new Callback<List<Brand>>() {
            @Override
            public void onResponse(Call<List<Brand>> call, Response<List<Brand>> response) {

                // On a non-successful response the lists stay empty, the progress bar hides and
                // an error shows.
                if (response.isSuccessful()){
                    // Hands the response to Helper.setBrandList, the same source that onCreate
                    // reads through Helper.getBrandList() before deciding whether to make this
                    // request.
                    Helper.setBrandList(response.body());
                    brandList = response.body();

                    brandListOriginal = response.body();

                    // In model mode, marks the brand matching selectedBrandId and takes its
                    // models. When selectedModelId is positive, the model with that id is also
                    // flagged.
                    if (selectModel){
                        for (int j = 0; j < brandList.size(); j++) {
                            if (brandList.get(j).getBrandId().equals(selectedBrandId)) {
                                brandList.get(j).setSelected(true);

                                modelList = brandList.get(j).getModeli();
                                modelListOriginal = brandList.get(j).getModeli();

                                if (selectedModelId > 0) {
                                    for (int k = 0; k < modelList.size(); k++) {
                                        if (modelList.get(k).getId() == selectedModelId){
                                            modelList.get(k).setSelected(true);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    progressBar.setVisibility(View.GONE);

                    refreshList();
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<List<Brand>> call, Throwable t) {
                // Network failures land here rather than in onResponse, and the lists stay empty.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
            }
        });

    }

}
