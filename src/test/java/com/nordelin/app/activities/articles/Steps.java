package com.nordelin.app.activities.articles;

import static android.os.Looper.getMainLooper;
import static com.nordelin.app.AppTest.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.adapters.ArticlesRecyclerViewAdapter;
import com.nordelin.app.adapters.CustomArticlesWithAdsRecyclerViewAdapter;
import com.nordelin.app.models.article.Article;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

/** Steps the article tests share: the feed, a list's titles, a tap on a row, a picker. */
public final class Steps {

    private Steps() {
    }

    /** The feed: page 0 of the main screen. */
    public static View feedView(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("f0").getView();
    }

    /** The feed's list. */
    public static RecyclerView feed(MainActivity main) {
        return feedView(main).findViewById(R.id.articlesRecyclerView);
    }

    /** The titles a feed or an article list holds. */
    public static List<String> titles(RecyclerView list) {
        List<Article> data = list.getAdapter() instanceof ArticlesRecyclerViewAdapter
                ? ((ArticlesRecyclerViewAdapter) list.getAdapter()).getData()
                : ((CustomArticlesWithAdsRecyclerViewAdapter) list.getAdapter()).getData();
        return data.stream().map(Article::getTitle).collect(Collectors.toList());
    }

    /** Taps the list's row at this adapter position (scrolled into view first). */
    public static void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the opener, types into the picker that opens and takes its only row back to the screen. */
    public static void pick(Activity screen, View opener, Class<? extends Activity> picker, int list, String search) {
        opener.performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity opened = Robolectric.buildActivity(picker, request).setup().get();
        RecyclerView rows = opened.findViewById(list);
        idleUntil(() -> rows.getAdapter().getItemCount() > 1);
        ((EditText) opened.findViewById(R.id.searchET)).setText(search);
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        clickRow(rows, 0);
        shadowOf(screen).receiveResult(request, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        shadowOf(getMainLooper()).idle();
    }
}
