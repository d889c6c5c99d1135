/*
 * Tests the article feed shown on the main screen. The feed is a RecyclerView whose position 0 is
 * an ads header holding a ViewPager, followed by article cards and, while more pages may exist, a
 * loading row. The paging test fills the backend with 20 articles in the user's country plus one
 * elsewhere and walks the pages, including failed loads. It counts adapter notifications against
 * the final row count, then refreshes with a synthetic pull-down. Other tests check search, the
 * four sort choices, cancel, and tapping an ad.
 */
package com.nordelin.app.fragments;

import static android.os.Looper.getMainLooper;
import static com.nordelin.app.activities.articles.Steps.feed;
import static com.nordelin.app.activities.articles.Steps.titles;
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

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.activities.articles.Steps;
import com.nordelin.backend.Users;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/** The article feed: paging under the ads, refresh, search, sort, ads. */
public class ArticlesFragmentTest extends AppTest {

    /** A finger pulls the feed down from its top; the spinner then runs the refresh. */
    private static void pullDown(SwipeRefreshLayout view) throws ReflectiveOperationException {
        // The gesture goes down at y=10, moves in 50 px steps to y=610 (13 moves, timestamps
        // rising with y) and lifts at 700 ms. A 600 px drag is enough for the layout to start
        // refreshing.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 10; y <= 610; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 700, MotionEvent.ACTION_UP, x, 610, 0));
        assertTrue(view.isRefreshing());
        // The spinner's end-of-animation callback, which starts the refresh, waits for a drawn frame, which Robolectric
        // does not draw: call the listener the layout was given, as that callback does.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }

    /**
     * findViewHolderForAdapterPosition returns null while the header is not laid out, so callers
     * must allow null.
     */
    private static ViewPager ads(RecyclerView feed) {
        RecyclerView.ViewHolder header = feed.findViewHolderForAdapterPosition(0);
        return header == null ? null : header.itemView.findViewById(R.id.adPager);
    }

    @Test
    public void feedPagesSixteenAtATimeUnderTheAdsAndRefreshesFromTheStart() throws Exception {
        Users.Account seller = backend.users.addAccount("sel@mail.example", "seller", "secret1", true);
        // This article belongs to another country and must never reach the feed, as the last
        // paging check confirms.
        backend.articles.addArticle(seller, "Elsewhere", 900).addProperty("country_code", "HR");
        for (int i = 1; i <= 20; i++) {
            // Prices rise with i; newest first puts Car 20 at the top.
            backend.articles.addArticle(seller, "Car " + i, 1000 * i);
        }
        signIn("ana");
        MainActivity main = start(MainActivity.class);
        RecyclerView list = feed(main);
        // 18 rows are the header, 16 cards and the loading row.
        idleUntil(() -> list.getAdapter().getItemCount() == 18); // ads header, 16 cards, loading row
        assertEquals("Car 20", titles(list).get(0));
        idleUntil(() -> ads(list) != null && ads(list).getAdapter().getCount() == 2);

        // Starts from the current count and follows every insert and remove notice. If the adapter
        // changed its data without telling the list, the final tally would differ from the 21 real
        // rows. A one-element array is used because the anonymous observer can only capture
        // effectively final locals.
        int[] announced = {list.getAdapter().getItemCount()};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                announced[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                announced[0] -= count;
            }
        });
        // While the next page fails (no network, then an error answer), each scroll to the end asks for it again.
        scrollToEndWhileThePageFails(list, () -> ((ArticlesFragment) FragmentManager.findFragment(Steps.feedView(main))).isLoadingData);
        // The second page brings only 4 cards, so the loading row goes away: header plus 20 cards
        // gives 21.
        idleUntil(() -> list.getAdapter().getItemCount() == 21); // the last 4 cards, no loading row
        // One more second of main-looper time lets pending layout and animations finish before
        // view holders are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("rows the list was told of", 21, announced[0]);
        // Adapter position 17 is header 0 plus the 17th card; counting down from Car 20, position
        // k holds Car (21 - k), so 17 gives Car 4.
        assertEquals("Car 4", ((TextView) list.findViewHolderForAdapterPosition(17).itemView.findViewById(R.id.titleTV)).getText());
        // titles counts cards only, so index 19 is the twentieth card, Car 1.
        assertEquals("Car 1", titles(list).get(19));
        assertFalse(titles(list).contains("Elsewhere"));

        backend.articles.addArticle(seller, "Car 21", 500);
        // The pull only starts a refresh when the list cannot scroll further up, so it is first
        // returned to the top.
        list.scrollToPosition(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        pullDown(Steps.feedView(main).findViewById(R.id.swipeRefreshLayout));
        idleUntil(() -> titles(list).get(0).equals("Car 21"));
        // A refresh reloads from page one: header, 16 cards and a loading row again, although 21
        // articles now match.
        assertEquals(18, list.getAdapter().getItemCount());
    }

    @Test
    public void searchAndSortShowOnlyMatchesInOrderAndCancelResetsThem() {
        Users.Account seller = backend.users.addAccount("sel@mail.example", "seller", "secret1", true);
        backend.articles.addArticle(seller, "Alvora A3 diesel", 9000);
        // Only this article has its brand set to Brenna, and its title lacks the search word, so
        // it drops out of the alvora search.
        backend.articles.addArticle(seller, "Brenna Bolt", 5000).addProperty("brand", "Brenna");
        backend.articles.addArticle(seller, "Alvora A5", 15000);
        backend.articles.addArticle(seller, "Alvora Tessa", 12000);
        signIn("ana");
        MainActivity main = start(MainActivity.class);
        RecyclerView list = feed(main);
        View feed = Steps.feedView(main);
        idleUntil(() -> titles(list).size() == 4);

        EditText search = feed.findViewById(R.id.searchET);
        search.setText("alvora");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search ignores case, and the default newest-first order gives the reverse of
        // insertion.
        idleUntil(() -> titles(list).equals(Arrays.asList("Alvora Tessa", "Alvora A5", "Alvora A3 diesel")));
        Spinner sort = feed.findViewById(R.id.spinnerSort);
        // Choice 2 sorts by lowest price (9000, 12000, 15000), choice 3 by highest price, and
        // choice 1 gives the order the articles were added.
        sort.setSelection(2);
        idleUntil(() -> titles(list).equals(Arrays.asList("Alvora A3 diesel", "Alvora Tessa", "Alvora A5")));
        // The sort label follows the chosen option.
        assertEquals("Cijena najniža", ((TextView) feed.findViewById(R.id.sortTV)).getText());
        sort.setSelection(3);
        idleUntil(() -> titles(list).equals(Arrays.asList("Alvora A5", "Alvora Tessa", "Alvora A3 diesel")));
        sort.setSelection(1);
        idleUntil(() -> titles(list).equals(Arrays.asList("Alvora A3 diesel", "Alvora A5", "Alvora Tessa")));

        search.setText("zzz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> titles(list).isEmpty());
        // With no match the list is empty and the empty text shows.
        assertEquals(View.VISIBLE, feed.findViewById(R.id.emptyTV).getVisibility());

        // Cancel clears the text, restores the default sort label, and hides the clear button and
        // the empty text. The list returns to all four articles, newest first.
        feed.findViewById(R.id.cancelTV).performClick();
        idleUntil(() -> titles(list).equals(Arrays.asList("Alvora Tessa", "Alvora A5", "Brenna Bolt", "Alvora A3 diesel")));
        assertEquals("", search.getText().toString());
        assertEquals("Najnovije", ((TextView) feed.findViewById(R.id.sortTV)).getText());
        assertEquals(View.GONE, feed.findViewById(R.id.clearSearchView).getVisibility());
        assertEquals(View.GONE, feed.findViewById(R.id.emptyTV).getVisibility());
    }

    @Test
    public void tappingAnAdOpensItsLink() {
        signIn("ana");
        RecyclerView list = feed(start(MainActivity.class));
        idleUntil(() -> ads(list) != null && ads(list).getAdapter().getCount() == 2);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A zero-height header would still have a bound view holder, so its height is checked to
        // prove the ads are really shown.
        assertTrue("the ads header shows", list.findViewHolderForAdapterPosition(0).itemView.getHeight() > 0);
        ads(list).getChildAt(0).findViewById(R.id.image).performClick();
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The ad opens its link with ACTION_VIEW; only the URL prefix is fixed here.
        assertTrue(opened.getDataString().startsWith("https://ads.example/ba/"));
    }
}
