/*
 * Shows a two-column grid of articles from one of three sources: the signed-in user's own
 * articles, their favorited articles, or a dealer's articles named by intent extras. The grid is
 * split into "active" and "completed" tabs. onCreate reads the list type and user id, wires the
 * adapter and tab buttons, then calls getData. getData redraws from a per-tab cached list when
 * that list is non-empty, and otherwise sets the title and picks a fetch method. Both fetch
 * methods enqueue a Retrofit call and store the result under the tab it was requested for. They
 * draw it only if that tab is still selected, so a late reply for a tab the user has left does not
 * overwrite the grid.
 */
package com.nordelin.app.activities.articles;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.R;
import com.nordelin.app.adapters.ArticlesRecyclerViewAdapter;
import com.nordelin.app.adapters.interfaces.ItemClickListener;
import com.nordelin.app.models.article.Article;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleListActivity extends AppCompatActivity {

    AppCompatImageView backIcon;
    TextView titleTV;

    TextView buttonActive;
    TextView buttonCompleted;

    ProgressBar progressBar;

    /**
     * Per-tab caches filled by the fetch callbacks. getData treats an empty list as not yet
     * loaded, so a tab whose server reply was empty is fetched again each time it is selected.
     */
    List<Article> articleList = new ArrayList<>();
    List<Article> articleListCompleted = new ArrayList<>();
    /**
     * The selected tab, either "active" or "completed". It is sent as the status of each request,
     * and callbacks compare their captured status against it.
     */
    String selectedStatus = "active";

    /**
     * For DEALER this is the dealer id from the intent, or 0 when that extra is absent. Otherwise
     * it is the signed-in user's id from preferences. FAVORITED requests do not send it.
     */
    Integer userId = 0;

    String dealerName = "";

    public enum ArticleListType {
        MY_ARTICLES,
        FAVORITED,
        DEALER
    }

    /**
     * This default lasts only until onCreate replaces it with the "list_type" extra.
     */
    private ArticleListType articleListType = ArticleListType.MY_ARTICLES;

    RecyclerView articlesRecyclerView;
    ArticlesRecyclerViewAdapter customArticlesRecyclerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);

        backIcon = findViewById(R.id.backIcon);
        titleTV = findViewById(R.id.titleTV);
        buttonActive = findViewById(R.id.buttonActive);
        buttonCompleted = findViewById(R.id.buttonCompleted);
        progressBar = findViewById(R.id.progressBar);

        articleListType = (ArticleListType) getIntent().getSerializableExtra("list_type");

        if (articleListType.equals(ArticleListType.DEALER)) {
            userId = getIntent().getIntExtra("dealer_id", 0);
            dealerName = getIntent().getStringExtra("dealer_name");
        }
        else {
            userId = PreferenceUtils.getUserId(getApplicationContext());
        }

        // set up the RecyclerView
        articlesRecyclerView = findViewById(R.id.articlesRecyclerView);
        articlesRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        customArticlesRecyclerViewAdapter = new ArticlesRecyclerViewAdapter(getApplicationContext(), articleList);
        articlesRecyclerView.setAdapter(customArticlesRecyclerViewAdapter);
        // The article id is read from the adapter's current data at the clicked position, so the
        // click follows whichever tab's list is drawn.
        customArticlesRecyclerViewAdapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(ArticleListActivity.this, ArticleDetailsActivity.class);
                intent.putExtra("article_id", customArticlesRecyclerViewAdapter.getData().get(position).getArticleId());
                startActivity(intent);
            }
        });

        buttonActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab is marked selected before getData runs, so getData picks this tab's
                // cache or fetch. Only the clicked button keeps the highlight background.
                selectedStatus = "active";
                buttonActive.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.segmented_control_active_item_background));
                buttonCompleted.setBackground(null);
                getData();
            }
        });

        buttonCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedStatus = "completed";
                buttonCompleted.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.segmented_control_active_item_background));
                buttonActive.setBackground(null);
                getData();
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getData();
    }

    /**
     * Example: the user switches to "completed" after that list loaded with 4 articles. The
     * adapter is cleared and those 4 are added back with no request. If that list is still empty,
     * the title is set and a request goes out for that status.
     */
    void getData() {
        if (selectedStatus.equals("active") && articleList.size() > 0) {
            customArticlesRecyclerViewAdapter.clearList();
            customArticlesRecyclerViewAdapter.addData(articleList, false);
            return;
        }
        else if (selectedStatus.equals("completed") && articleListCompleted.size() > 0) {
            customArticlesRecyclerViewAdapter.clearList();
            customArticlesRecyclerViewAdapter.addData(articleListCompleted, false);
            return;
        }
        if (articleListType.equals(ArticleListType.FAVORITED)) {
            titleTV.setText(R.string.saved_articles);
            getFavoriteArticles();
        } else if (articleListType.equals(ArticleListType.MY_ARTICLES)) {
            titleTV.setText(R.string.my_articles);
            getUserArticles();
        } else {
            titleTV.setText(dealerName);
            getUserArticles();
        }
    }

    void getUserArticles() {
        progressBar.setVisibility(View.VISIBLE);
        // The status is copied at call time because selectedStatus can change before the reply
        // arrives. The callback uses the copy to choose the cache and the live field to decide
        // whether to draw.
        final String status = selectedStatus;
        new RetrofitFactory().makeApiService().getUserArticles(userId, status)
                .enqueue(new Callback<List<Article>>() {
                    @Override
                    public void onResponse(Call<List<Article>> call, Response<List<Article>> response) {
                        progressBar.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            // The list is stored under the tab it was requested for, so a later tab
                            // switch can redraw it without refetching; it is shown only while that
                            // tab is still selected.
                            if (status.equals("active")) {
                                articleList = response.body();
                            }
                            else {
                                articleListCompleted = response.body();
                            }
                            if (status.equals(selectedStatus)) {
                                customArticlesRecyclerViewAdapter.clearList();
                                customArticlesRecyclerViewAdapter.addData(response.body(), false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Article>> call, Throwable t) {
                        // On failure nothing is cached, so the next selection of this tab retries.
                        // The grid is emptied only if this tab is still the one shown.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
                        if (status.equals(selectedStatus)) {
                            customArticlesRecyclerViewAdapter.clearList();
                            customArticlesRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    void getFavoriteArticles() {
        progressBar.setVisibility(View.VISIBLE);
        // Same flow as getUserArticles, except that the favorites endpoint takes only the status
        // and no user id.
        final String status = selectedStatus;
        new RetrofitFactory().makeApiService().getMyFavoritedArticles(status)
                .enqueue(new Callback<List<Article>>() {
                    @Override
                    public void onResponse(Call<List<Article>> call, Response<List<Article>> response) {
                        progressBar.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            if (status.equals("active")) {
                                articleList = response.body();
                            }
                            else {
                                articleListCompleted = response.body();
                            }
                            if (status.equals(selectedStatus)) {
                                customArticlesRecyclerViewAdapter.clearList();
                                customArticlesRecyclerViewAdapter.addData(response.body(), false);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Article>> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), R.string.check_internet_connection, Toast.LENGTH_SHORT).show();
                        if (status.equals(selectedStatus)) {
                            customArticlesRecyclerViewAdapter.clearList();
                            customArticlesRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

}
