/*
 * Lists articles in a two-column grid with an adapter that can mix in ads, loading them page by
 * page from the API through searchArticles. Search text, a sort spinner, a filter screen opened
 * for a result, pull-to-refresh and a cancel button all change the shared filter, sort and offset
 * fields and then call searchArticles. Scrolling to the bottom advances offset by limit when
 * hasMore is set, and isLoadingData blocks a second page request while one is running. Each
 * response either replaces the adapter's data when offset is 0 or appends to it. Ads are fetched
 * once in onCreateView and are hidden while a search or filter is applied.
 */
package com.nordelin.app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nordelin.app.R;
import com.nordelin.app.activities.FilterActivity;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.activities.addarticle.AddArticleActivity;
import com.nordelin.app.activities.articles.ArticleDetailsActivity;
import com.nordelin.app.activities.helper.NDSpinner;
import com.nordelin.app.adapters.CustomArticlesWithAdsRecyclerViewAdapter;
import com.nordelin.app.adapters.CustomSpinnerAdapter;
import com.nordelin.app.adapters.interfaces.ItemClickListener;
import com.nordelin.app.models.AdsData;
import com.nordelin.app.models.Filter;
import com.nordelin.app.models.article.Article;
import com.nordelin.app.network.ApiService;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticlesFragment extends Fragment {

    FloatingActionButton buttonAddArticle;
    RecyclerView articlesRecyclerView;
    AppCompatImageView imageFilter;
    EditText searchET;
    TextView cancelTV;
    ProgressBar progressBar;
    CustomArticlesWithAdsRecyclerViewAdapter customArticlesRecyclerViewAdapter;
    List<Article> articleList = new ArrayList<>();
    List<Article> searchArticleList = new ArrayList<>();
    List<AdsData> adsDataList = new ArrayList<>();
    Filter filter = new Filter();
    /**
     * Index of the first article of the next page. It grows by limit for each page and is reset to
     * 0 to reload from the start.
     */
    Integer offset = 0;
    Integer limit = 16;
    /**
     * Set from the last response; it is true only when a full page of limit articles came back.
     */
    Boolean hasMore = false;
    /**
     * True from the start of a request until its response or failure, so the scroll listener asks
     * for no second page meanwhile.
     */
    Boolean isLoadingData = false;
    /**
     * Spinner position of the chosen sort. searchArticles copies it into the filter before every
     * request.
     */
    int sort = 0;
    TextView emptyTV;
    RelativeLayout clearSearchView;
    NDSpinner spinnerSort;
    TextView sortTV;
    LinearLayout sortView;
    ListView sortListView;
    SwipeRefreshLayout swipeRefreshLayout;
    AppCompatImageView imageMenu;
    /**
     * Static, so every instance of the fragment shares it. Each search and each accepted filter
     * result set it true, and cancel sets it false.
     */
    public static boolean isFilterActive;
    /**
     * Registered in onCreateView and used by the filter icon to open the filter screen for a
     * result.
     */
    ActivityResultLauncher<Intent> mLauncher;

    public ArticlesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_articles, container, false);

        buttonAddArticle = view.findViewById(R.id.buttonAddArticle);
        articlesRecyclerView = view.findViewById(R.id.articlesRecyclerView);
        imageFilter = view.findViewById(R.id.imageFilter);
        searchET = view.findViewById(R.id.searchET);
        clearSearchView = view.findViewById(R.id.clearSearchView);
        cancelTV = view.findViewById(R.id.cancelTV);
        spinnerSort = view.findViewById(R.id.spinnerSort);
        sortTV = view.findViewById(R.id.sortTV);
        sortView = view.findViewById(R.id.sortView);
        sortListView = view.findViewById(R.id.sortListView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        imageMenu = view.findViewById(R.id.imageMenu);
        progressBar = view.findViewById(R.id.progressBar);
        emptyTV = view.findViewById(R.id.emptyTV);

        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#0060F6"));

        // Stays visible until the first searchArticles response or failure hides it.
        progressBar.setVisibility(View.VISIBLE);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions 0 and articleList.size() + 1 take both columns, and every other
                // position takes one. With 4 articles, positions 0 and 5 are full width.
                return (position == 0 || position == articleList.size() + 1) ? 2 : 1;
            }
        });
        articlesRecyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is built around articleList; responses later reach it through setData and
        // addData.
        customArticlesRecyclerViewAdapter = new CustomArticlesWithAdsRecyclerViewAdapter(getContext(), articleList);
        articlesRecyclerView.setAdapter(customArticlesRecyclerViewAdapter);

        //positions of items in spinner (needed for sorting)
        List<String> sortOptions = new ArrayList<>();
        // onItemSelected stores the chosen index in sort and shows this same text in sortTV, so
        // the order of this list and the request's sort value move together.
        sortOptions.add("Najnovije");
        sortOptions.add("Najstarije");
        sortOptions.add("Cijena najniža");
        sortOptions.add("Cijena najviša");
        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(getActivity().getApplicationContext(), sortOptions);
        spinnerSort.setAdapter(customSpinnerAdapter);

        // Casts the host to MainActivity, so the fragment must sit in that activity for the menu
        // icon to open the drawer.
        imageMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).openDrawer();
            }
        });

        customArticlesRecyclerViewAdapter.setClickListener(onItemClickListener);

        articlesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Asks for the next page only when every condition holds: the list cannot scroll
                // further down, it has come to rest, no refresh or load is running, and the last
                // page was full. With limit 16, offset goes from 0 to 16 to 32.
                if (!recyclerView.canScrollVertically(1)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (swipeRefreshLayout.isRefreshing()) {
                            return;
                        }
                        if (!isLoadingData) {
                            if (hasMore) {
                                offset += limit;
                                searchArticles();
                            }
                        }
                    }
                }
            }
        });

        buttonAddArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests get a popup instead of the add-article screen.
                if(PreferenceUtils.isGuest(getContext())){
                    Helper.showGuestPopup(getActivity());
                }else {
                    Intent intent = new Intent(getActivity(), AddArticleActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        imageFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                // The current filter travels as a serializable extra so the filter screen starts
                // from it.
                intent.putExtra("filter", filter);
                mLauncher.launch(intent);
            }
        });

        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (i == EditorInfo.IME_ACTION_SEARCH) {

                    // Blank or whitespace-only text starts no search, but the keyboard is still
                    // hidden and the action is still consumed.
                    if (searchET.getText().toString().trim().length() > 0) {

                        filter.setSearchQuery(searchET.getText().toString().trim());
                        clearSearchView.setVisibility(View.VISIBLE);
                        // Ads stay hidden while search results are shown; cancel turns them back
                        // on.
                        customArticlesRecyclerViewAdapter.setShowAds(false);

                        progressBar.setVisibility(View.VISIBLE);
                        offset=0;
                        searchArticles();
                    }

                    hideKeyboard();
                    return true;
                }

                return false;
            }

        });

        clearSearchView.setVisibility(View.GONE);

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets search, filter, offset and sort to their starting values. It then swaps
                // in a new adapter over articleList, with ads on and the cached ads list, and
                // reloads the first page.
                isFilterActive=false;
                clearSearchView.setVisibility(View.GONE);
                searchET.setText("");
                filter = new Filter();
                offset = 0;

                sort=0;
                sortTV.setText("Najnovije");

                progressBar.setVisibility(View.VISIBLE);

                // A new adapter needs the click listener set again, otherwise taps on rows would
                // open nothing.
                customArticlesRecyclerViewAdapter = new CustomArticlesWithAdsRecyclerViewAdapter(getContext(), articleList);
                customArticlesRecyclerViewAdapter.setShowAds(true);
                customArticlesRecyclerViewAdapter.setAds(adsDataList);
                customArticlesRecyclerViewAdapter.setClickListener(onItemClickListener);
                articlesRecyclerView.setAdapter(customArticlesRecyclerViewAdapter);

                searchArticles();
            }
        });

        sortListView.setVisibility(View.GONE);
        sortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole row acts as the trigger, opening the spinner's dropdown.
                spinnerSort.performClick();
            }
        });

        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Any selection resets offset to 0 and reloads the first page with the new sort,
                // including the one the spinner may report when it is first set up.
                sort = i;
                sortTV.setText(sortOptions.get(i));

                progressBar.setVisibility(View.VISIBLE);
                offset = 0;
                searchArticles();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                sortListView.setVisibility(View.GONE);

                progressBar.setVisibility(View.VISIBLE);

                filter.setSort(i);

                searchArticles();
            }
        });

        // registerForActivityResult has to be called before the fragment is started, and
        // onCreateView runs early enough for that.
        mLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // An OK result replaces the whole filter with the returned one, clears
                        // both its search text and the search field, hides ads and reloads from
                        // offset 0. A cancelled result runs the cancel button's reset instead.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            isFilterActive=true;
                            searchET.setText("");
                            filter = (Filter) result.getData().getSerializableExtra("filter");
                            filter.setSearchQuery("");
                            offset = 0;
                            clearSearchView.setVisibility(View.VISIBLE);
                            customArticlesRecyclerViewAdapter.setShowAds(false);
                            progressBar.setVisibility(View.VISIBLE);
                            searchArticles();
                        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                            cancelTV.performClick();
                        }
                    }
                });

        // Pull-to-refresh reloads from offset 0. onResponse or onFailure stops the spinner, and
        // the scroll listener skips paging while it is showing.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                searchArticles();
            }
        });

        // The first page load and the ads request run in parallel, and either callback may return
        // first.
        searchArticles();

        getAds();

        return view;
    }

    /**
     * Hides ads, then asks the API for the ads of the stored country code. On success the list is
     * cached in adsDataList for the cancel path and ads are shown again; a failed or unsuccessful
     * response leaves them hidden.
     */
    private void getAds(){
        customArticlesRecyclerViewAdapter.setShowAds(false);

        RetrofitFactory retrofitFactory=new RetrofitFactory();
        ApiService apiService=retrofitFactory.makeApiService();
        apiService.getAds(PreferenceUtils.getCountryCode(getContext())).enqueue(new Callback<List<AdsData>>() {
            @Override
            public void onResponse(Call<List<AdsData>> call, Response<List<AdsData>> response) {
                if (response.isSuccessful()) {
                    adsDataList = response.body();
                    customArticlesRecyclerViewAdapter.setAds(adsDataList);
                    customArticlesRecyclerViewAdapter.setShowAds(true);
                }
            }

            @Override
            public void onFailure(Call<List<AdsData>> call, Throwable t) {
            }
        });
    }

    /**
     * Sends one page request with the current offset, limit and filter, after copying the stored
     * country code and the sort index into the filter.
     */
    private void searchArticles() {
        isLoadingData = true;
        isFilterActive=true;

        RetrofitFactory retrofitFactory=new RetrofitFactory();
        ApiService apiService=retrofitFactory.makeApiService();
        filter.setCountryCode(PreferenceUtils.getCountryCode(getContext()));
        filter.setSort(sort);
        apiService.filterArticle(offset, limit, filter).enqueue(new Callback<List<Article>>() {
            @Override
            public void onResponse(Call<List<Article>> call, Response<List<Article>> response) {
                isLoadingData = false;

                progressBar.setVisibility(View.GONE);

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                if (response.isSuccessful()) {
                    // A short page means the end. With limit 16, a page of 10 sets hasMore false
                    // and a page of 16 sets it true, so a total that is an exact multiple of 16
                    // costs one extra empty request.
                    if (response.body().size() < limit) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }

                    // Offset 0 replaces the adapter's data and decides whether the empty message
                    // shows; any other offset appends the page.
                    if (offset == 0) {
                        if (response.body().size() == 0) {
                            emptyTV.setVisibility(View.VISIBLE);
                        } else {
                            emptyTV.setVisibility(View.GONE);
                        }
                        customArticlesRecyclerViewAdapter.setData(response.body(), hasMore);
                    } else {
                        customArticlesRecyclerViewAdapter.addData(response.body(), hasMore);
                    }
                    // Mirrors the adapter's current list after each change.
                    searchArticleList = customArticlesRecyclerViewAdapter.getData();
                } else if (offset > 0) {
                    // The page that failed is asked for again on the next scroll.
                    offset -= limit;
                }
            }

            @Override
            public void onFailure(Call<List<Article>> call, Throwable t) {
                isLoadingData = false;
                // Undoes the scroll listener's step so the same page is asked for again. With
                // offset 32 and limit 16, offset returns to 16 and the next scroll requests 32
                // again.
                if (offset > 0) {
                    offset -= limit;
                }

                progressBar.setVisibility(View.GONE);

                swipeRefreshLayout.setRefreshing(false);

                // getContext() returns null once the fragment is detached, and Toast.makeText then
                // throws; the catch keeps a late failure from crashing the app.
                try{
                    Toast.makeText(getContext(), "Greška prilikom učitavanja", Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Looks up the tapped row by position in the adapter's own list and opens its details, passing
     * the article id as an extra.
     */
    ItemClickListener onItemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view,int position) {
            Intent intent = new Intent(getActivity(), ArticleDetailsActivity.class);
            intent.putExtra("article_id", customArticlesRecyclerViewAdapter.getData().get(position).getArticleId());
            startActivity(intent);
        }
    };

    /**
     * Hides the soft keyboard using the search field's window token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) searchET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
    }
}
