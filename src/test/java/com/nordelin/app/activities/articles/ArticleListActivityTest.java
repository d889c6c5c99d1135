/*
 * Drives the article list screen against the backend fixture. Accounts and articles are seeded
 * first. The screen is then reached from the main screen's drawer, or started with an explicit
 * list type. Rows are read back through Steps.titles inside idleUntil, because the lists fill
 * asynchronously. The second test checks that switching tabs while a request is still pending
 * leaves the list showing the tab chosen last.
 */
package com.nordelin.app.activities.articles;

import static com.nordelin.app.activities.articles.Steps.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.backend.Users;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The article lists: my articles (active, completed), saved articles, a dealer's articles. */
public class ArticleListActivityTest extends AppTest {

    /**
     * Reads the heading the screen shows. The own and saved lists take it from a string resource;
     * a dealer's list takes it from the dealer_name extra.
     */
    private static String title(ArticleListActivity screen) {
        return ((TextView) screen.findViewById(R.id.titleTV)).getText().toString();
    }

    /**
     * Seeds one signed-in user with two active articles and one completed article, plus a dealer
     * with two articles, one of which the user likes. The active tab lists the newest first, so My
     * new car comes before My old car. Tapping row 0 must start a screen whose article_id extra is
     * that article's id.
     */
    @Test
    public void myArticlesByTabSavedArticlesAndADealersArticles() {
        Users.Account dealer = backend.users.addAccount("dealer@mail.example", "dealer", "secret1", true);
        JsonObject liked = backend.articles.addArticle(dealer, "Dealer estate", 20000);
        backend.articles.addArticle(dealer, "Dealer coupe", 30000);
        Users.Account me = signIn("ana");
        backend.articles.addArticle(me, "My old car", 3000);
        backend.articles.addArticle(me, "My sold car", 4000).addProperty("completed", true);
        JsonObject newest = backend.articles.addArticle(me, "My new car", 5000);
        backend.articles.like(me, liked);

        MainActivity main = start(MainActivity.class);
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer position 2 opens the user's own articles; position 3 further down opens the saved
        // ones.
        drawer.performItemClick(null, 2, 2);
        ArticleListActivity mine = follow(ArticleListActivity.class);
        RecyclerView list = mine.findViewById(R.id.articlesRecyclerView);
        assertEquals(main.getString(R.string.my_articles), title(mine));
        idleUntil(() -> titles(list).equals(Arrays.asList("My new car", "My old car")));
        click(mine, R.id.buttonCompleted);
        idleUntil(() -> titles(list).equals(Arrays.asList("My sold car")));
        click(mine, R.id.buttonActive);
        assertEquals(Arrays.asList("My new car", "My old car"), titles(list));
        Steps.clickRow(list, 0);
        assertEquals(newest.get("article_id").getAsInt(), nextStarted().getIntExtra("article_id", 0));

        drawer.performItemClick(null, 3, 3);
        ArticleListActivity saved = follow(ArticleListActivity.class);
        assertEquals(main.getString(R.string.saved_articles), title(saved));
        // Only Dealer estate was liked, so the saved list holds that one article and not the
        // dealer's coupe.
        idleUntil(() -> titles(saved.findViewById(R.id.articlesRecyclerView)).equals(Arrays.asList("Dealer estate")));

        // what "see all" on a dealer's profile opens
        ArticleListActivity dealers = start(ArticleListActivity.class, new Intent(app(), ArticleListActivity.class)
                .putExtra("list_type", ArticleListActivity.ArticleListType.DEALER)
                .putExtra("dealer_id", dealer.id()).putExtra("dealer_name", "Best Cars"));
        // The dealer's articles are listed newest first, so the coupe, added after the estate,
        // comes first.
        assertEquals("Best Cars", title(dealers));
        idleUntil(() -> titles(dealers.findViewById(R.id.articlesRecyclerView)).equals(Arrays.asList("Dealer coupe", "Dealer estate")));
    }

    /**
     * Each list type gets exactly one active and one completed article: My car and My sold car for
     * the user's own list, Saved car and Saved sold car for the liked dealer articles. A list of
     * size 1 therefore shows which tab's data is on screen.
     */
    @Test
    public void aTabsListThatArrivesAfterTheTabWasLeftStaysUnderThatTab() {
        Users.Account dealer = backend.users.addAccount("dealer@mail.example", "dealer", "secret1", true);
        Users.Account me = signIn("ana");
        backend.articles.addArticle(me, "My car", 3000);
        backend.articles.addArticle(me, "My sold car", 4000).addProperty("completed", true);
        backend.articles.like(me, backend.articles.addArticle(dealer, "Saved car", 5000));
        JsonObject savedSold = backend.articles.addArticle(dealer, "Saved sold car", 6000);
        savedSold.addProperty("completed", true);
        backend.articles.like(me, savedSold);

        for (ArticleListActivity.ArticleListType type : new ArticleListActivity.ArticleListType[]{
                ArticleListActivity.ArticleListType.MY_ARTICLES, ArticleListActivity.ArticleListType.FAVORITED}) {
            ArticleListActivity screen = start(ArticleListActivity.class, new Intent(app(), ArticleListActivity.class).putExtra("list_type", type));
            RecyclerView list = screen.findViewById(R.id.articlesRecyclerView);
            idleUntil(() -> titles(list).size() == 1);
            List<String> active = titles(list);
            // back to "active" before the completed list has arrived
            screen.findViewById(R.id.buttonCompleted).performClick();
            screen.findViewById(R.id.buttonActive).performClick();
            // Waiting for the progress bar to hide lets any pending answer land. The active rows
            // captured earlier must still be shown, so a late completed answer must not be written
            // into the active tab.
            idleUntil(() -> screen.progressBar.getVisibility() == View.GONE);
            assertEquals(active, titles(list));
            click(screen, R.id.buttonCompleted);
            assertEquals(1, titles(list).size());
            // endsWith covers both loop passes: My sold car for MY_ARTICLES and Saved sold car for
            // FAVORITED.
            assertTrue(titles(list).get(0).endsWith("sold car"));
        }
    }
}
