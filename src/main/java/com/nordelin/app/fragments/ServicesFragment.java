/*
 * Shows a paged, searchable list of service shops for the stored country code and opens a shop's
 * details when one is tapped. getServices sends the trimmed search text with the shared offset and
 * limit fields. On success it replaces the adapter's rows when offset is 0 and appends them
 * otherwise. Search, the clear icon and pull-to-refresh reset offset to 0, while reaching the
 * bottom advances it by limit if the last page was full and no load is pending. A failed page
 * moves offset back by limit.
 */
package com.nordelin.app.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nordelin.app.R;
import com.nordelin.app.activities.serviceshop.ServiceShopDetailsActivity;
import com.nordelin.app.adapters.ServiceShopRecyclerViewAdapter;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.models.service.ServiceShop;
import com.nordelin.app.network.ApiService;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServicesFragment extends Fragment {

    RecyclerView servicesRecyclerView;
    List<ServiceShop> serviceShopList = new ArrayList<>();
    ServiceShopRecyclerViewAdapter serviceShopRecyclerViewAdapter;
    EditText searchET;
    SwipeRefreshLayout swipeRefreshLayout;
    Integer offset = 0;
    /**
     * Page size; with 30 the second page starts at offset 30 and the third at 60.
     */
    Integer limit = 30;
    Boolean hasMore = false;
    /**
     * Set from the start of a request until its callback runs; the scroll listener starts no page
     * while it is set.
     */
    Boolean isLoadingData = false;
    AppCompatImageView clearImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_services, container, false);
        searchET = view.findViewById(R.id.searchET);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        clearImage = view.findViewById(R.id.clearImage);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#0060F6"));

        CustomClickListener customClickListener = new CustomClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), ServiceShopDetailsActivity.class);
                // Only the shop's id goes to the details screen. serviceShopList is read at click
                // time, so it is the list taken from the adapter after the latest load.
                intent.putExtra("service_id", serviceShopList.get(position).getServiceId());
                startActivity(intent);
            }
        };

        servicesRecyclerView = view.findViewById(R.id.servicesRecyclerView);
        serviceShopRecyclerViewAdapter = new ServiceShopRecyclerViewAdapter(getContext(), serviceShopList, customClickListener);
        servicesRecyclerView.setAdapter(serviceShopRecyclerViewAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                getServices();
            }
        });

        servicesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The list cannot move further down, so the last row is in view; requiring the
                // idle state makes one fling start at most one load.
                if (!recyclerView.canScrollVertically(1)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !isLoadingData && hasMore) {
                        // After a full first page of 30 this moves offset from 0 to 30.
                        offset = offset + limit;
                        getServices();
                    }
                }
            }
        });

        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the text watcher, which hides this icon again.
                searchET.setText("");
                offset = 0;
                getServices();
            }
        });

        clearImage.setVisibility(View.GONE);

        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Whitespace-only text counts as empty, matching the trimmed text that getServices
                // sends.
                if (searchET.getText().toString().trim().length() == 0) {
                    clearImage.setVisibility(View.GONE);
                } else {
                    clearImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    offset = 0;
                    getServices();
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        // First load runs after every listener is attached, with the search box still empty.
        getServices();

        return view;
    }

    /**
     * Requests one page at the current offset; callers set offset first. The callbacks read offset
     * when the answer arrives.
     */
    private void getServices() {
        isLoadingData = true;

        RetrofitFactory retrofitFactory = new RetrofitFactory();

        ApiService apiService = retrofitFactory.makeApiService();

        // Read from preferences on every request, so the latest stored code is the one sent with
        // each page.
        String countryCode = PreferenceUtils.getCountryCode(getContext());

        // Leading and trailing spaces are dropped, so a search of only spaces sends an empty term.
        Call<List<ServiceShop>> call = apiService.getServiceShops(searchET.getText().toString().trim(),
                countryCode, offset, limit);
        call.enqueue(new Callback<List<ServiceShop>>() {
            @Override
            public void onResponse(Call<List<ServiceShop>> call, Response<List<ServiceShop>> response) {

                isLoadingData = false;
                // Only stops the spinner if a pull-to-refresh is showing it.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                if (response.isSuccessful()) {

                    // A page shorter than limit ends paging: 12 rows set hasMore to false, while
                    // 30 leave it true.
                    if (response.body().size() < limit) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }

                    // Offset 0 means a new search or refresh, so the old rows go before the new
                    // page is added.
                    if (offset == 0) {
                        serviceShopRecyclerViewAdapter.clearList();
                    }

                    serviceShopRecyclerViewAdapter.addData(response.body(), hasMore);
                    // Keeps the click listener's list in step with the adapter after clearList and
                    // addData.
                    serviceShopList = serviceShopRecyclerViewAdapter.getData();
                } else if (offset > 0) {
                    // The page that failed is asked for again on the next scroll.
                    offset -= limit;
                }
            }

            @Override
            public void onFailure(Call<List<ServiceShop>> call, Throwable t) {
                isLoadingData = false;
                // Undoes the scroll advance: a failed page at 60 moves offset back to 30, so the
                // next bottom scroll asks for 60 again; at 0 offset is left alone.
                if (offset > 0) {
                    offset -= limit;
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Uses the search box's window token, since the keyboard is only raised for that field here.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchET.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
    }
}
