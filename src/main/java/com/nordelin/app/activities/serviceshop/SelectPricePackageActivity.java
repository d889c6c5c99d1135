/*
 * Shows a list of price packages for a new service shop or dealership and then moves on to the
 * matching add screen. The "is_service" extra picks the branch. It selects which endpoint
 * getPrices() calls, and it decides whether the Next button opens AddServiceActivity or
 * AddDealershipActivity. getPrices() swaps in the server's list, and the item click listener keeps
 * exactly one package marked as selected in that list. The adapter is created before the request
 * starts, so the callback can always hand it the new data.
 */
package com.nordelin.app.activities.serviceshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.R;
import com.nordelin.app.activities.dealer.AddDealershipActivity;
import com.nordelin.app.adapters.CustomSelectPricePackageRecyclerViewAdapter;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.models.dealer.Dealership;
import com.nordelin.app.models.requests.AddDealershipBody;
import com.nordelin.app.models.requests.AddServiceShopBody;
import com.nordelin.app.models.response.PricePackage;
import com.nordelin.app.models.service.ServiceShop;
import com.nordelin.app.network.ApiService;
import com.nordelin.app.network.RetrofitFactory;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SelectPricePackageActivity extends AppCompatActivity {

    RecyclerView pricesRecyclerView;
    CustomSelectPricePackageRecyclerViewAdapter customSelectPricePackageRecyclerViewAdapter;
    /**
     * Starts empty so the adapter has a list before the response arrives. The callback then
     * replaces the reference with the response body, and the click listener reads whichever list
     * is current at click time.
     */
    List<PricePackage> pricePackageList = new ArrayList<>();
    AppCompatImageView backIcon;
    AppCompatButton buttonNext;
    /**
     * Only one of the two bodies is forwarded, depending on isService: this one in the service
     * branch, addDealershipBody in the dealer branch.
     */
    AddServiceShopBody addServiceShopBody;
    AddDealershipBody addDealershipBody;
    boolean isService = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_price_package);
        pricesRecyclerView = findViewById(R.id.pricesRecyclerView);
        buttonNext = findViewById(R.id.buttonNext);
        backIcon = findViewById(R.id.backIcon);
        // Both bodies are built here with a new shop or dealership object and an empty image list,
        // so the next screen receives them without images.
        addServiceShopBody = new AddServiceShopBody();
        addServiceShopBody.setServiceShop(new ServiceShop());
        addServiceShopBody.setImages(new ArrayList<>());
        addDealershipBody = new AddDealershipBody();
        addDealershipBody.setDealership(new Dealership());
        addDealershipBody.setImages(new ArrayList<>());
        // If the extra is missing, this falls back to false, which means the dealers' price
        // endpoint and the dealership screen.
        isService = getIntent().getBooleanExtra("is_service", false);

        CustomClickListener customClickListener = new CustomClickListener() {
            @Override
            public void onItemClick(int position) {

                // Clearing every flag before setting one keeps a single selection. For example,
                // with three packages and a tap at position 2, all three become false and then
                // only index 2 becomes true.
                for (PricePackage pricePackage : pricePackageList){
                    pricePackage.setSelected(false);
                }
                pricePackageList.get(position).setSelected(true);
                customSelectPricePackageRecyclerViewAdapter.setData(pricePackageList);

            }
        };

        customSelectPricePackageRecyclerViewAdapter = new CustomSelectPricePackageRecyclerViewAdapter
                (getApplicationContext(), pricePackageList, customClickListener);

        pricesRecyclerView.setAdapter(customSelectPricePackageRecyclerViewAdapter);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isService) {
                    Intent intent = new Intent(SelectPricePackageActivity.this, AddServiceActivity.class);
                    // Only the service intent repeats "is_service". The dealer intent carries just
                    // the "dealer" body.
                    intent.putExtra("is_service", true);
                    intent.putExtra("service", addServiceShopBody);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(SelectPricePackageActivity.this, AddDealershipActivity.class);
                    intent.putExtra("dealer", addDealershipBody);
                    startActivity(intent);
                }

            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs last, after the adapter is attached, so the response callback always finds
        // customSelectPricePackageRecyclerViewAdapter set.
        getPrices();

    }

    private void getPrices(){
        ApiService apiService = new RetrofitFactory().makeApiService();
        Call<List<PricePackage>> call;

        // Reads isService, which onCreate has already taken from the intent, to choose which price
        // list to request.
        if (isService)
            call = apiService.getServicePrices();
        else
            call = apiService.getDealersPrices();

        call.enqueue(new Callback<List<PricePackage>>() {
            @Override
            public void onResponse(Call<List<PricePackage>> call, Response<List<PricePackage>> response) {

                if (response.isSuccessful()) {
                    // Replacing the field means later clicks iterate and mark the server's list
                    // rather than the initial empty one.
                    pricePackageList = response.body();
                    if (pricePackageList != null && !pricePackageList.isEmpty())
                        pricePackageList.get(0).setSelected(true);
                    customSelectPricePackageRecyclerViewAdapter.setData(pricePackageList);
                }

            }

            // On failure nothing changes, and the adapter keeps showing the initial empty list.
            @Override
            public void onFailure(Call<List<PricePackage>> call, Throwable t) {

            }
        });
    }
}
