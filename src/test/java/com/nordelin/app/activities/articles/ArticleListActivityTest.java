package com.nordelin.app.activities.articles;

import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.adapters.ArticlesRecyclerViewAdapter;
import com.nordelin.app.models.article.Article;

import java.util.List;
import java.util.stream.Collectors;

/** The article lists: my articles (active, completed), saved articles, a dealer's articles. */
public class ArticleListActivityTest extends AppTest {

    static List<String> titles(ArticleListActivity screen) {
        RecyclerView list = screen.findViewById(R.id.articlesRecyclerView);
        return ((ArticlesRecyclerViewAdapter) list.getAdapter()).getData().stream().map(Article::getTitle).collect(Collectors.toList());
    }
}
