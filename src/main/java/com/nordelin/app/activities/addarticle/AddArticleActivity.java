/*
 * Runs a four-step wizard for creating or editing an article inside a ViewPager2 whose swiping is
 * turned off, so pages change only when the step fragments call goToNextPage or goToPreviousPage.
 * The activity holds the one Article that every step reads and fills through getActivity(). When
 * the intent marks an edit, that Article and its ArticleDetails come from the intent; otherwise a
 * new Article is created. The back button steps back one page and leaves the activity only from
 * the first page.
 */
package com.nordelin.app.activities.addarticle;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.nordelin.app.R;
import com.nordelin.app.models.article.Article;
import com.nordelin.app.models.response.ArticleDetails;

public class AddArticleActivity extends AppCompatActivity {

    ViewPager2 viewPager;
    AddArticlePagerAdapter pagerAdapter;

    /**
     * The model that all steps share and write into. It must be set before the adapter creates any
     * fragment, because the steps read it while they build their views.
     */
    Article article;
    ArticleDetails articleDetails;
    Boolean isEdit = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_article);

        // If the "is_edit" extra is missing, this defaults to false, so the screen starts a new
        // article.
        isEdit = getIntent().getBooleanExtra("is_edit", false);
        if (isEdit) {
            article = (Article) getIntent().getSerializableExtra("article");
            articleDetails = (ArticleDetails) getIntent().getSerializableExtra("article_details");
        }
        else {
            article = new Article();
        }

        pagerAdapter = new AddArticlePagerAdapter(this);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setUserInputEnabled(false); // поотключване на слайда
        viewPager.setAdapter(pagerAdapter);

    }

    public void goToNextPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    public void goToPreviousPage() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    @Override
    public void onBackPressed() {
        // On the first page, the default behaviour finishes the activity; on any later page, back
        // moves one step earlier.
        if (viewPager.getCurrentItem() > 0) {
            goToPreviousPage();
        } else {
            super.onBackPressed();
        }
    }

    private static class AddArticlePagerAdapter extends FragmentStateAdapter {

        public AddArticlePagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            // The positions give the wizard order: title and price, basic info, additional info,
            // photos. The cases must stay in step with getItemCount.
            switch (position) {
                case 0:
                    return new AddTitleAndPriceFragment();
                case 1:
                    return new AddArticleBasicInfoFragment();
                case 2:
                    return new AddArticleAdditionalInfoFragment();
                case 3:
                    return new AddArticlePhotosFragment();
                // Any position outside 0 to 3 falls back to the first step.
                default:
                    return new AddTitleAndPriceFragment();
            }
        }

        @Override
        public int getItemCount() {
            return 4;
        }

    }
}
