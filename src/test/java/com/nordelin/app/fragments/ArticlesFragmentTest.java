package com.nordelin.app.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.activities.articles.Steps;
import com.nordelin.app.adapters.CustomArticlesWithAdsRecyclerViewAdapter;
import com.nordelin.app.models.article.Article;
import com.nordelin.backend.Users;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The article feed: paging, ads, refresh, search, sort and the filter screen. */
public class ArticlesFragmentTest extends AppTest {

    private static CustomArticlesWithAdsRecyclerViewAdapter adapter(RecyclerView list) {
        return (CustomArticlesWithAdsRecyclerViewAdapter) list.getAdapter();
    }

    /** The feed: page 0 of the main screen. */
    private static View feed(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("f0").getView();
    }

    private static List<String> titles(RecyclerView list) {
        return adapter(list).getData().stream().map(Article::getTitle).collect(Collectors.toList());
    }

    /** A finger dragging down from the top of the view. */
    private static void pullDown(SwipeRefreshLayout view) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 10; y <= 610; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, x, 610, 0));
        // The spinner now shows; its end-of-animation callback, which starts the refresh, needs a drawn frame, which
        // Robolectric does not draw: call the listener the layout was given as that callback does.
        assertTrue(view.isRefreshing());
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void feedPagesSixteenAtATimeUnderTheAdsAndRefreshesFromTheStart() {
        Users.Account seller = backend.users.addAccount("sel@mail.example", "seller", "secret1", true);
        backend.articles.addArticle(seller, "Elsewhere", 900).addProperty("country_code", "HR");
        for (int i = 1; i <= 20; i++) {
            backend.articles.addArticle(seller, "Car " + i, 1000 * i);
        }
        Steps.signIn(backend, "ana");
        MainActivity main = start(MainActivity.class);
        RecyclerView list = feed(main).findViewById(R.id.articlesRecyclerView);
        idleUntil(() -> adapter(list).getItemCount() == 18); // ads header, 16 cards, loading row
        assertEquals("Car 20", titles(list).get(0));
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && ((ViewPager) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adPager)).getAdapter().getCount() == 2);

        int[] announced = {adapter(list).getItemCount()};
        adapter(list).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                announced[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                announced[0] -= count;
            }
        });
        list.smoothScrollToPosition(17);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil(() -> adapter(list).getItemCount() == 21); // the last 4 cards, no loading row
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Car 1", titles(list).get(19));
        assertEquals("rows the list was told of", 21, announced[0]);
        View row17 = list.findViewHolderForAdapterPosition(17).itemView;
        assertEquals("Car 4", ((TextView) row17.findViewById(R.id.titleTV)).getText().toString());
        assertFalse(titles(list).contains("Elsewhere"));

        backend.articles.addArticle(seller, "Car 21", 500);
        list.scrollToPosition(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        pullDown(feed(main).findViewById(R.id.swipeRefreshLayout));
        idleUntil(() -> titles(list).get(0).equals("Car 21"));
        assertEquals(18, adapter(list).getItemCount());
    }

    @Test
    public void searchAndSortShowOnlyMatchesInOrderAndCancelResetsThem() {
        Users.Account seller = backend.users.addAccount("sel@mail.example", "seller", "secret1", true);
        backend.articles.addArticle(seller, "Alvora A3 diesel", 9000);
        backend.articles.addArticle(seller, "Brenna Bolt", 5000).addProperty("brand", "Brenna");
        backend.articles.addArticle(seller, "Alvora A5", 15000);
        backend.articles.addArticle(seller, "Alvora Tessa", 12000);
        Steps.signIn(backend, "ana");
        MainActivity main = start(MainActivity.class);
        View feed = feed(main);
        RecyclerView list = feed.findViewById(R.id.articlesRecyclerView);
        idleUntil(() -> titles(list).size() == 4);

        EditText search = feed.findViewById(R.id.searchET);
        search.setText("alvora");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> titles(list).equals(Arrays.asList("Alvora Tessa", "Alvora A5", "Alvora A3 diesel")));
        assertEquals(View.VISIBLE, feed.findViewById(R.id.clearSearchView).getVisibility());

        Spinner sort = feed.findViewById(R.id.spinnerSort);
        sort.setSelection(2);
        idleUntil(() -> titles(list).equals(Arrays.asList("Alvora A3 diesel", "Alvora Tessa", "Alvora A5")));
        assertEquals("Cijena najniža", ((TextView) feed.findViewById(R.id.sortTV)).getText().toString());
        sort.setSelection(3);
        idleUntil(() -> titles(list).equals(Arrays.asList("Alvora A5", "Alvora Tessa", "Alvora A3 diesel")));
        sort.setSelection(1);
        idleUntil(() -> titles(list).equals(Arrays.asList("Alvora A3 diesel", "Alvora A5", "Alvora Tessa")));

        search.setText("zzz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> titles(list).isEmpty());
        assertEquals(View.VISIBLE, feed.findViewById(R.id.emptyTV).getVisibility());

        feed.findViewById(R.id.cancelTV).performClick();
        idleUntil(() -> titles(list).equals(Arrays.asList("Alvora Tessa", "Alvora A5", "Brenna Bolt", "Alvora A3 diesel")));
        assertEquals("", search.getText().toString());
        assertEquals("Najnovije", ((TextView) feed.findViewById(R.id.sortTV)).getText().toString());
        assertEquals(View.GONE, feed.findViewById(R.id.clearSearchView).getVisibility());
        assertEquals(View.GONE, feed.findViewById(R.id.emptyTV).getVisibility());
    }

    @Test
    public void tappingAnAdOpensItsLink() {
        Steps.signIn(backend, "ana");
        MainActivity main = start(MainActivity.class);
        RecyclerView list = feed(main).findViewById(R.id.articlesRecyclerView);
        idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && ((ViewPager) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adPager)).getAdapter().getCount() == 2);
        ViewPager pager = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adPager);
        pager.getChildAt(0).findViewById(R.id.image).performClick();
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith("https://ads.example/ba/"));
    }
}
