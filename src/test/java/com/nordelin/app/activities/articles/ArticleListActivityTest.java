package com.nordelin.app.activities.articles;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.adapters.ArticlesRecyclerViewAdapter;
import com.nordelin.app.models.article.Article;
import com.nordelin.backend.Users;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The article lists: my articles (active, completed), saved articles, a dealer's articles. */
public class ArticleListActivityTest extends AppTest {

    static List<String> titles(ArticleListActivity screen) {
        RecyclerView list = screen.findViewById(R.id.articlesRecyclerView);
        return ((ArticlesRecyclerViewAdapter) list.getAdapter()).getData().stream().map(Article::getTitle).collect(Collectors.toList());
    }

    private static String title(ArticleListActivity screen) {
        return ((TextView) screen.findViewById(R.id.titleTV)).getText().toString();
    }

    @Test
    public void myArticlesByTabSavedArticlesAndADealersArticles() {
        Users.Account dealer = backend.users.addAccount("dealer@mail.example", "dealer", "secret1", true);
        JsonObject liked = backend.articles.addArticle(dealer, "Dealer estate", 20000);
        backend.articles.addArticle(dealer, "Dealer coupe", 30000);
        Users.Account me = Steps.signIn(backend, "ana");
        backend.articles.addArticle(me, "My old car", 3000);
        backend.articles.addArticle(me, "My sold car", 4000).addProperty("completed", true);
        JsonObject newest = backend.articles.addArticle(me, "My new car", 5000);
        backend.articles.like(me, liked);

        MainActivity main = start(MainActivity.class);
        ListView drawer = main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 2, 2);
        ArticleListActivity mine = follow(ArticleListActivity.class);
        assertEquals(main.getString(R.string.my_articles), title(mine));
        idleUntil(() -> titles(mine).equals(Arrays.asList("My new car", "My old car")));
        click(mine, R.id.buttonCompleted);
        idleUntil(() -> titles(mine).equals(Arrays.asList("My sold car")));
        click(mine, R.id.buttonActive);
        assertEquals(Arrays.asList("My new car", "My old car"), titles(mine));
        Steps.clickRow(mine.findViewById(R.id.articlesRecyclerView), 0);
        assertEquals(newest.get("article_id").getAsInt(), nextStarted().getIntExtra("article_id", 0));

        drawer.performItemClick(null, 3, 3);
        ArticleListActivity saved = follow(ArticleListActivity.class);
        assertEquals(main.getString(R.string.saved_articles), title(saved));
        idleUntil(() -> titles(saved).equals(Arrays.asList("Dealer estate")));

        // "see all" on a dealer's profile
        ArticleListActivity dealers = start(ArticleListActivity.class, new Intent(app(), ArticleListActivity.class)
                .putExtra("list_type", ArticleListActivity.ArticleListType.DEALER)
                .putExtra("dealer_id", dealer.id()).putExtra("dealer_name", "Best Cars"));
        assertEquals("Best Cars", title(dealers));
        idleUntil(() -> titles(dealers).equals(Arrays.asList("Dealer coupe", "Dealer estate")));
    }
}
