/*
 * Shows dealerships for the stored country code as a searchable, paged list, loaded as soon as the
 * view is created. getDealers reads the trimmed search text, the country code, offset and limit
 * each time it runs. The search action, the clear button, pull to refresh and the scroll listener
 * each set offset and then call it. Its callback clears the adapter when offset is 0 and appends
 * otherwise, and it keeps hasMore and isLoadingData up to date for the scroll listener.
 */
package com.nordelin.app.fragments;

import android.content.Context;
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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nordelin.app.R;
import com.nordelin.app.activities.dealer.DealerProfileActivity;
import com.nordelin.app.adapters.DealersRecyclerviewAdapter;
import com.nordelin.app.adapters.interfaces.CustomClickListener;
import com.nordelin.app.models.dealer.Dealership;
import com.nordelin.app.network.ApiService;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DealersFragment extends Fragment {

    EditText searchET;
    RecyclerView dealersRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    AppCompatImageView clearImage;

    /**
     * The click listener reads dealers from this list by position; after each successful page it
     * is pointed at the adapter's data.
     */
    List<Dealership> dealershipList = new ArrayList<>();
    DealersRecyclerviewAdapter dealershipRecyclerViewAdapter;

    /**
     * Counts items, not pages: it grows by limit for each scrolled page and goes back by limit
     * when that page fails.
     */
    Integer offset = 0;
    Integer limit = 30;
    /**
     * Stays false until a full page of limit items arrives, so paging cannot start before the
     * first response.
     */
    Boolean hasMore = false;
    /**
     * Blocks only the scroll listener from starting a second page while one is in flight.
     */
    Boolean isLoadingData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dealers, container, false);
        searchET = view.findViewById(R.id.searchET);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        clearImage = view.findViewById(R.id.clearImage);

        CustomClickListener customClickListener = new CustomClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), DealerProfileActivity.class);
                intent.putExtra("dealer_id", dealershipList.get(position).getDealerId());
                startActivity(intent);
            }
        };

        dealersRecyclerView = view.findViewById(R.id.dealersRecyclerView);

        dealershipRecyclerViewAdapter = new DealersRecyclerviewAdapter(getContext(), dealershipList, customClickListener);
        dealersRecyclerView.setAdapter(dealershipRecyclerViewAdapter);

        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#0060F6"));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // update the RecyclerView with new data
                offset = 0;
                getDealers();
            }
        });

        dealersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // With limit 30, a first page of 30 items sets hasMore true, and reaching the
                // bottom sets offset to 30 to fetch items 30 to 59.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !isLoadingData && hasMore) {
                    // Scrolled to bottom of the list
                    offset += limit;
                    getDealers();
                }
            }
        });

        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires onTextChanged, which hides this icon. The reload
                // then fetches the unfiltered list from the first item.
                searchET.setText("");
                offset = 0;
                getDealers();
            }
        });

        // Starts hidden. The watcher shows it only when the trimmed text is non-empty, so typing
        // only spaces keeps it hidden.
        clearImage.setVisibility(View.GONE);
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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

                // Typing alone never queries; only the keyboard's search action does. Returning
                // true consumes that action, while false leaves other actions to their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    offset = 0;
                    getDealers();
                    hideKeyboard();
                    return true;
                } else {
                    return false;
                }
            }
        });

        getDealers();

        return view;
    }

    private void getDealers() {
        isLoadingData = true;
        RetrofitFactory retrofitFactory = new RetrofitFactory();
        ApiService apiService = retrofitFactory.makeApiService();
        String countryCode = PreferenceUtils.getCountryCode(getContext());
        // The query uses the search field as it reads now, so paging keeps the current filter and
        // a refresh after editing the text applies the new one.
        Call<List<Dealership>> getDealershipsCall = apiService.getDealerships(searchET.getText().toString().trim(), countryCode, offset, limit);
        getDealershipsCall.enqueue(new Callback<List<Dealership>>() {
            @Override
            public void onResponse(Call<List<Dealership>> call, Response<List<Dealership>> response) {

                isLoadingData = false;
                if(swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (response.isSuccessful()) {

                    // A page shorter than limit means no more dealers. A full last page leads to
                    // one more request, which comes back short and stops paging.
                    if(response.body().size() < limit) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }

                    // A new search, a clear or a refresh starts at offset 0, so the old results
                    // are dropped before the new page is added.
                    if(offset == 0) {
                        dealershipRecyclerViewAdapter.clearList();
                    }

                    dealershipRecyclerViewAdapter.addData(response.body(), hasMore);
                    // Re-pointing at the adapter's list keeps click positions in step with the
                    // rows on screen.
                    dealershipList = dealershipRecyclerViewAdapter.getData();
                } else if(offset > 0) {
                    // The page that failed is asked for again on the next scroll.
                    offset -= limit;
                }
            }

            @Override
            public void onFailure(Call<List<Dealership>> call, Throwable t) {
                isLoadingData = false;
                // This rollback matches the one for an unsuccessful response and keeps offset from
                // going below 0.
                if(offset > 0) {
                    offset -= limit;
                }
                if(swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void hideKeyboard() {
        // Uses the search field's window token to close the soft keyboard after a search is
        // submitted.
        InputMethodManager manager = (InputMethodManager) searchET.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
    }
}
