/*
 * Robolectric tests drive the article details screen against an in-process test backend, covering
 * what it displays, its image pager, likes, sharing, messaging the seller, opening the seller's
 * profile and marking the article sold. Each test builds an article through the article helper,
 * signs in a user, starts the screen through the open helper or from another screen, then taps
 * views and checks the texts, started intents, dialogs and toasts that follow. The article helper
 * sets the seller field as a side effect, so it must run before any test reads the seller. Because
 * the backend answers asynchronously, the tests wait with idleUntil or settle before asserting.
 */
package com.nordelin.app.activities.articles;

import static android.os.Looper.getMainLooper;
import static com.nordelin.app.activities.articles.Steps.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.JsonObject;
import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.activities.dealer.DealerProfileActivity;
import com.nordelin.app.activities.helper.ImagesFullScreen;
import com.nordelin.app.activities.serviceshop.ServiceShopDetailsActivity;
import com.nordelin.app.activities.user.UserProfileActivity;
import com.nordelin.app.models.response.ConversationResponse;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.Users;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The article's details screen: what it shows, its images, likes, sharing, messages, the seller, selling. */
public class ArticleDetailsActivityTest extends AppTest {

    /**
     * Owner of the article most recently built by the article helper; it stays null until that
     * helper has run.
     */
    private Users.Account seller;

    /** The seller's article with three images. */
    private JsonObject article(String title) {
        // Every call adds a new seller account with the same credentials and overwrites the field,
        // so a test that builds two articles this way keeps only the later seller.
        seller = backend.users.addAccount("sel@mail.example", "seller", "secret1", true);
        JsonObject article = backend.articles.addArticle(seller, title, 25000);
        backend.articles.setImages(article, backend.url() + "ads/ba-1.png", backend.url() + "ads/ba-2.png", backend.url() + "ads/hr-1.png");
        return article;
    }

    /**
     * Starts the screen with the article's id and waits until the fetched article is set, so
     * assertions run against loaded data. Each call starts a fresh screen, which the backend
     * counts as another view.
     */
    private ArticleDetailsActivity open(JsonObject article) {
        ArticleDetailsActivity details = start(ArticleDetailsActivity.class,
                new Intent(app(), ArticleDetailsActivity.class).putExtra("article_id", article.get("article_id").getAsInt()));
        idleUntil(() -> details.article != null);
        return details;
    }

    private ArticleListActivity list(ArticleListActivity.ArticleListType type) {
        return start(ArticleListActivity.class, new Intent(app(), ArticleListActivity.class).putExtra("list_type", type));
    }

    /**
     * Throws a ClassCastException if the id isn't a TextView, and a NullPointerException if the
     * screen has no view with that id.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The Robolectric shadow records which drawable resource the heart's image was built from, so
     * the tests compare that id with the white or red heart resources.
     */
    private static int heart(ArticleDetailsActivity details) {
        return shadowOf(((ImageView) details.findViewById(R.id.heartIcon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void detailsShowTheArticleItsImagesAndTabsAndCountViews() {
        JsonObject article = article("Alvora A3 1.6 TDI");
        article.addProperty("publish_date", 1768478400000L); // 15 January 2026, noon UTC
        article.addProperty("kilowats", 100);
        article.addProperty("engine_size", 1598);
        article.addProperty("new", true);
        article.addProperty("replacement", true);
        article.addProperty("replacement_text", "a smaller car");
        article.addProperty("long_description", "Serviced every year.");
        article.remove("color");
        signIn("ana");
        PreferenceUtils.setSessions(app(), 7);
        RecyclerView feed = Steps.feed(start(MainActivity.class));
        // Waits until the feed's adapter reports two items before tapping row 1, since tapping
        // earlier would find no row to click.
        idleUntil(() -> feed.getAdapter().getItemCount() == 2);
        Steps.clickRow(feed, 1);
        ArticleDetailsActivity details = follow(ArticleDetailsActivity.class);
        idleUntil(() -> details.article != null);

        assertEquals("Alvora A3 1.6 TDI", text(details, R.id.articleNameTV));
        // The price of 25000 from the article helper is shown with a dot as the thousands
        // separator.
        assertEquals("25.000 KM", text(details, R.id.priceTV));
        assertEquals("Sarajevo", text(details, R.id.locationTV));
        assertEquals("15/01/2026", text(details, R.id.dateTV));
        assertEquals("seller", text(details, R.id.ownerNameTV));
        assertEquals("150.000 km", text(details, R.id.kilometersTV));
        assertEquals("100 kW (136 KS)", text(details, R.id.kilowatsTV));
        // An engine size of 1598 is shown as 1598 / 1000 = 1.598, rounded to one decimal, which
        // gives 1.6.
        assertEquals("1.6", text(details, R.id.engineSizeTV));
        assertEquals("2015", text(details, R.id.yearTV));
        assertEquals(details.getString(R.string.diesel), text(details, R.id.fuelTV));
        assertTrue(text(details, R.id.articleDescTV).endsWith(details.getString(R.string.replacement) + ": a smaller car"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.newTV).getVisibility());
        // The first open counts one view; the open at the end of the test expects 2.
        assertEquals("1", text(details, R.id.viewsTV));
        click(details, R.id.adImageView);
        assertTrue(nextStarted().getDataString().startsWith("https://ads.example/ba/"));

        RecyclerView specs = details.findViewById(R.id.specificationsListView);
        // findViewHolderForAdapterPosition returns null for rows that aren't laid out, so row 8 is
        // only read after scrolling to it and idling the main looper.
        TextView firstSpec = specs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.valueTV);
        assertEquals("Alvora", firstSpec.getText().toString());
        specs.scrollToPosition(8);
        shadowOf(getMainLooper()).idle();
        assertEquals("Drugo", ((TextView) specs.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.valueTV)).getText().toString());
        // The long description and the specifications list take turns on screen: showing one hides
        // the other.
        click(details, R.id.buttonLongDesc);
        assertEquals(View.GONE, specs.getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.longDescTV).getVisibility());
        assertEquals("Serviced every year.", text(details, R.id.longDescTV));
        click(details, R.id.buttonSpecs);
        assertEquals(View.VISIBLE, specs.getVisibility());

        // The counter is 1-based: page 0 of 3 reads 1/3, and after one tap on next it reads 2/3.
        assertEquals("1/3", text(details, R.id.viewPagerCounterTV));
        click(details, R.id.viewPagerNext);
        assertEquals("2/3", text(details, R.id.viewPagerCounterTV));
        ((ViewPager) details.findViewById(R.id.imagesViewPager)).getChildAt(1).findViewById(R.id.image).performClick();
        ImagesFullScreen viewer = follow(ImagesFullScreen.class);
        // The viewer receives every image URL in the stored order and opens on the page that was
        // tapped, index 1.
        assertEquals(Arrays.asList(backend.url() + "ads/ba-1.png", backend.url() + "ads/ba-2.png", backend.url() + "ads/hr-1.png"),
                viewer.getIntent().getStringArrayListExtra("images"));
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.fullScreenViewPager)).getCurrentItem());

        // The session count was 7: the review request went to the Play library, which fails here; the screen stays.
        settle();
        // getSessions returns a boxed value, so the cast selects the int overload of assertEquals.
        assertEquals(8, (int) PreferenceUtils.getSessions(app()));
        assertFalse(details.isFinishing());
        assertEquals("Alvora A3 1.6 TDI", text(details, R.id.articleNameTV));
        assertEquals("2", text(open(article), R.id.viewsTV));
    }

    @Test
    public void heartLikesOncePerUserSavesTheArticleAndUnlikes() {
        JsonObject article = article("Liked car");
        Users.Account ana = signIn("ana");
        ArticleDetailsActivity details = open(article);
        assertEquals(R.drawable.ic_heart_white, heart(details));
        click(details, R.id.heartIcon);
        assertEquals(R.drawable.ic_heart_red, heart(details));
        // Waits for the like to be stored before loading favorites; otherwise the list could be
        // fetched before the backend saved it.
        idleUntil(() -> details.articleDetails.getArticleLike() != null);
        ArticleListActivity saved = list(ArticleListActivity.ArticleListType.FAVORITED);
        idleUntil(() -> titles(saved.findViewById(R.id.articlesRecyclerView)).equals(Arrays.asList("Liked car")));

        signIn("ben");
        click(open(article), R.id.heartIcon);
        signIn(seller);
        // Likes from two users, ana and ben, give a count of 2 when the seller opens the article.
        assertEquals("2", text(open(article), R.id.likesTV));

        signIn(ana);
        ArticleDetailsActivity liked = open(article);
        assertEquals(R.drawable.ic_heart_red, heart(liked));
        click(liked, R.id.heartIcon);
        assertEquals(R.drawable.ic_heart_white, heart(liked));
        idleUntil(() -> liked.articleDetails.getArticleLike() == null);
        // After ana's unlike only ben's like remains, so the backend's count drops from 2 to 1.
        assertEquals(1, article.get("likes").getAsInt());
        ArticleListActivity unsaved = list(ArticleListActivity.ArticleListType.FAVORITED);
        // settle runs first because a wait for an empty list would already pass before the list
        // had loaded.
        settle();
        assertTrue(titles(unsaved.findViewById(R.id.articlesRecyclerView)).isEmpty());

        // In guest mode the heart tap shows a dialog with a login button instead of liking, and
        // the icon stays white.
        PreferenceUtils.setGuest(app(), true);
        click(liked, R.id.heartIcon);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonLogin));
        assertEquals(R.drawable.ic_heart_white, heart(liked));
    }

    @Test
    public void shareCarriesTheArticlesLink() {
        JsonObject article = article("Shared car");
        signIn("ana");
        click(open(article), R.id.shareIcon);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT, and that inner intent carries
        // the link built from the article id.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://autoads.example/article/" + article.get("article_id").getAsInt(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void messageToTheSellerIsRefusedEmptyAndReachesBothConversations() throws Exception {
        JsonObject article = article("Asked car");
        Users.Account ana = signIn("ana");
        click(open(article), R.id.buttonSendMessage);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Sending with an empty field only shows a toast; the dialog stays open for the retry
        // below.
        dialog.findViewById(R.id.buttonSendMessage).performClick();
        assertEquals("Unesite poruku", toast());
        ((EditText) dialog.findViewById(R.id.sendMessageET)).setText("Is it still for sale?");
        dialog.findViewById(R.id.buttonSendMessage).performClick();
        idleUntil(() -> "Poruka poslana".equals(toast()));
        assertFalse(dialog.isShowing());

        // Both the buyer and the seller must each see exactly one conversation, holding the sent
        // text and linked to this article.
        for (Users.Account user : new Users.Account[]{ana, seller}) {
            signIn(user);
            // execute makes a synchronous Retrofit call, which is why the test declares throws
            // Exception.
            List<ConversationResponse> conversations = new RetrofitFactory().makeApiService().getConversations(0, 20).execute().body();
            assertEquals(1, conversations.size());
            assertEquals("Is it still for sale?", conversations.get(0).getConversation().getLastMessageText());
            assertEquals(article.get("article_id").getAsInt(), (int) conversations.get(0).getArticle().getArticleId());
        }
    }

    @Test
    public void sellerOpensTheProfileOfItsKind() {
        JsonObject personal = article("Private car");
        Users.Account dealer = backend.users.addAccount("dealer@mail.example", "dealer", "secret1", true);
        JsonObject dealerCar = backend.articles.addArticle(dealer, "Dealer car", 30000);
        backend.articles.asCompany(dealer, "DEALER", 7);
        Users.Account shop = backend.users.addAccount("shop@mail.example", "shop", "secret1", true);
        JsonObject shopCar = backend.articles.addArticle(shop, "Shop car", 8000);
        backend.articles.asCompany(shop, "SERVICE", 9);
        signIn("ana");

        // The screen picks the profile by the owner's kind: a plain account opens the user
        // profile, a DEALER company the dealer profile and a SERVICE company the service shop,
        // each with the matching id extra. Both the owner's name and image react to taps.
        click(open(personal), R.id.ownerNameTV);
        Intent profile = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals((long) seller.id(), profile.getLongExtra("user_id", 0));
        click(open(dealerCar), R.id.ownerImage);
        profile = nextStarted();
        assertEquals(DealerProfileActivity.class.getName(), profile.getComponent().getClassName());
        // getLongExtra falls back to 0, so a missing extra fails against the expected ids 7 and 9.
        assertEquals(7L, profile.getLongExtra("dealer_id", 0));
        click(open(shopCar), R.id.ownerNameTV);
        profile = nextStarted();
        assertEquals(ServiceShopDetailsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(9L, profile.getLongExtra("service_id", 0));
    }

    @Test
    public void ownerMarksTheArticleSoldAndItMovesToCompleted() {
        JsonObject article = article("Sold car");
        article.remove("completed"); // stored without the flag
        signIn(seller);
        ArticleDetailsActivity details = open(article);
        markSold(details);
        // Waits for the toast, so the sold label is checked only after the backend has answered.
        idleUntil(() -> details.getString(R.string.article_is_sold).equals(toast()));
        assertEquals(details.getString(R.string.sold), text(details, R.id.completedTV));
        assertEquals(View.VISIBLE, details.findViewById(R.id.completedTV).getVisibility());

        ArticleListActivity mine = list(ArticleListActivity.ArticleListType.MY_ARTICLES);
        settle();
        // The default My articles list leaves out the sold article; it appears only after
        // switching to completed.
        assertTrue(titles(mine.findViewById(R.id.articlesRecyclerView)).isEmpty());
        click(mine, R.id.buttonCompleted);
        idleUntil(() -> titles(mine.findViewById(R.id.articlesRecyclerView)).equals(Arrays.asList("Sold car")));
    }

    /** Taps the options icon, "mark as sold" and its confirmation; returns the progress dialog. */
    private static Dialog markSold(ArticleDetailsActivity details) {
        // The popup is never drawn, so its click listener is called directly with the complete
        // item, and the confirmation's positive button is pressed after that.
        click(details, R.id.optionIcon);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.complete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Read after the confirmation is pressed, so the latest dialog is the progress dialog
        // rather than the confirmation.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void markingSoldThatFailsIsReportedAndFreesTheScreen() {
        JsonObject article = article("Unsold car");
        signIn(seller);
        ArticleDetailsActivity details = open(article);
        // The screen was loaded as the seller, but the request now goes out under ben's session,
        // so the backend answers with an error.
        signIn("ben"); // the session changed meanwhile: the backend refuses
        Dialog progress = markSold(details);
        idleUntil(() -> details.getString(R.string.error).equals(toast()));
        assertFalse(progress.isShowing());

        // With the backend stopped the request fails to connect, which is reported differently
        // from a refused request.
        backend.stop();
        Dialog again = markSold(details);
        idleUntil(() -> details.getString(R.string.check_internet_connection).equals(toast()));
        assertFalse(again.isShowing());
        // Neither failure marks the article, so the sold label stays hidden.
        assertEquals(View.GONE, details.findViewById(R.id.completedTV).getVisibility());

        // Details that can't be fetched say so and stop the loading shimmer.
        ShadowToast.reset();
        // ShadowToast.reset above clears the earlier identical toast, so this wait can only pass
        // on the toast raised by the new screen.
        ArticleDetailsActivity offline = start(ArticleDetailsActivity.class,
                new Intent(app(), ArticleDetailsActivity.class).putExtra("article_id", article.get("article_id").getAsInt()));
        idleUntil(() -> details.getString(R.string.check_internet_connection).equals(toast()));
        assertFalse(((ShimmerFrameLayout) offline.findViewById(R.id.shimmer_view_container)).isShimmerStarted());
    }
}
