/*
 * Opens a dealership profile against the in-process backend as a visitor, as its owner and as a
 * guest, and also when the profile cannot be loaded. Each test seeds an owner and a dealership,
 * opens the profile with its dealer id and waits for the progress layout to be hidden before
 * reading views. Links are checked through the data URI of the intent each tap starts, via the
 * opened helper.
 */
package com.nordelin.app.activities.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.JsonObject;
import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.articles.ArticleListActivity;
import com.nordelin.app.activities.helper.ImagesFullScreen;
import com.nordelin.app.adapters.ArticlesRecyclerViewAdapter;
import com.nordelin.app.fragments.CompanyTabsTest;
import com.nordelin.app.util.Constants;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.Users;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** A dealer's profile as another user sees it. */
public class DealerProfileActivityTest extends AppTest {

    @Test
    public void profileShowsTheDealerImagesAndContacts() {
        Users.Account owner = backend.users.addAccount("auto@mail.example", "autoowner", "secret1", true);
        // String.replace changes every closing brace, so this adds the web and Facebook fields
        // correctly only if the seeded JSON has a single brace, at its end.
        JsonObject dealer = backend.companies.addDealership(owner, CompanyTabsTest.dealer("Auto Ana", "Tuzla", "BA")
                .replace("}", ",\"web\":\"auto.example\",\"facebook\":\"https://facebook.example/auto\"}"),
                "http://img/1", "http://img/2", "http://img/3");
        // Seeds seven articles priced 1000 to 7000, so the list's limit and order can be checked.
        for (int i = 1; i <= 7; i++) {
            backend.articles.addArticle(owner, "Car " + i, 1000 * i);
        }
        Users.Account viewer = backend.users.addAccount("ana@mail.example", "ana", "secret1", true);
        CompanyTabsTest.signIn(app(), viewer);

        Intent intent = new Intent(app(), DealerProfileActivity.class).putExtra("dealer_id", dealer.get("dealer_id").getAsLong());
        DealerProfileActivity profile = start(DealerProfileActivity.class, intent);
        idleUntil(() -> profile.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        assertEquals("Auto Ana", text(profile, R.id.titleTV));
        assertEquals("autoowner", text(profile, R.id.ownerNameTV));
        assertEquals("Tuzla", text(profile, R.id.locationTV));
        assertEquals("+387 33 123 456", text(profile, R.id.phoneTV));
        assertEquals("auto.example", text(profile, R.id.webTV));
        assertEquals(profile.getString(R.string.send_message), text(profile, R.id.buttonSendMessage));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.facebookImage).getVisibility());
        // No Instagram link was seeded, so its icon is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.instagramImage).getVisibility());

        ArticlesRecyclerViewAdapter articles = (ArticlesRecyclerViewAdapter)
                ((RecyclerView) profile.findViewById(R.id.articlesRecyclerView)).getAdapter();
        // The profile shows six of the seven articles, with the last one added first.
        assertEquals(6, articles.getData().size());
        assertEquals("Car 7", articles.getData().get(0).getTitle());

        assertEquals("1/3", text(profile, R.id.viewPagerCounterTV));
        click(profile, R.id.viewPagerNext);
        assertEquals("2/3", text(profile, R.id.viewPagerCounterTV));
        ViewPager pager = profile.findViewById(R.id.imagesViewPager);
        // Taps the image on the pager's second child. The full-screen intent carries position 1
        // and all three URLs in order.
        pager.getChildAt(1).findViewById(R.id.image).performClick();
        Intent full = nextStarted();
        assertEquals(ImagesFullScreen.class.getName(), full.getComponent().getClassName());
        assertEquals(1, full.getIntExtra("position", -1));
        assertEquals(Arrays.asList("http://img/1", "http://img/2", "http://img/3"), full.getStringArrayListExtra("images"));
        ViewPager fullScreen = start(ImagesFullScreen.class, full).findViewById(R.id.fullScreenViewPager);
        // The full-screen pager opens at the tapped image.
        assertEquals(1, fullScreen.getCurrentItem());
        assertEquals(3, fullScreen.getAdapter().getCount());

        assertEquals("https://www.auto.example", opened(profile, R.id.webView));
        assertEquals("mailto:sales@company.example", opened(profile, R.id.emailView));
        // The phone number is percent-encoded in the tel URI, + as %2B and each space as %20.
        assertEquals("tel:%2B387%2033%20123%20456", opened(profile, R.id.phoneView));
        assertEquals("https://facebook.example/auto", opened(profile, R.id.facebookImage));
        // The geo URI repeats the point and labels it with the dealership name.
        assertEquals("geo:43.85,18.41?q=(Auto Ana)@43.85,18.41", opened(profile, R.id.openMapTV));

        click(profile, R.id.seeAllTV);
        Intent all = nextStarted();
        assertEquals(ArticleListActivity.class.getName(), all.getComponent().getClassName());
        assertEquals(ArticleListActivity.ArticleListType.DEALER, all.getSerializableExtra("list_type"));
        // The list of all articles receives the owner's user id under dealer_id.
        assertEquals(owner.id().intValue(), all.getIntExtra("dealer_id", 0));
    }

    @Test
    public void aMessageToTheOwnerMustHaveTextAndStartsTheirConversation() {
        Users.Account owner = backend.users.addAccount("auto@mail.example", "autoowner", "secret1", true);
        long dealerId = backend.companies.addDealership(owner, CompanyTabsTest.dealer("Auto Ana", "Tuzla", "BA"),
                "http://img/1").get("dealer_id").getAsLong();
        Users.Account viewer = backend.users.addAccount("ana@mail.example", "ana", "secret1", true);
        CompanyTabsTest.signIn(app(), viewer);
        DealerProfileActivity profile = start(DealerProfileActivity.class,
                new Intent(app(), DealerProfileActivity.class).putExtra("dealer_id", dealerId));
        idleUntil(() -> profile.findViewById(R.id.progressLayout).getVisibility() == View.GONE);

        click(profile, R.id.buttonSendMessage);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.sendMessageET)).setText("  ");
        popup.findViewById(R.id.buttonSendMessage).performClick();
        assertEquals(profile.getString(R.string.enter_your_message), toast());
        assertNull(backend.chats.conversationId(viewer, owner));

        ((EditText) popup.findViewById(R.id.sendMessageET)).setText(" Is the blue one still for sale? ");
        popup.findViewById(R.id.buttonSendMessage).performClick();
        // Sending is asynchronous, so the test waits for the sent toast; by then the popup has
        // closed.
        idleUntil(() -> profile.getString(R.string.message_sent).equals(toast()));
        assertFalse(popup.isShowing());
        Long conversation = backend.chats.conversationId(owner, viewer);
        assertNotNull(conversation);
        // The new conversation is marked unread for the owner.
        assertTrue(owner.unread.contains(conversation));
    }

    @Test
    public void theOwnerGetsEditAndAGuestTheSignInPrompt() {
        Users.Account owner = backend.users.addAccount("auto@mail.example", "autoowner", "secret1", true);
        long dealerId = backend.companies.addDealership(owner, CompanyTabsTest.dealer("Auto Ana", "Tuzla", "BA"),
                "http://img/1").get("dealer_id").getAsLong();
        Intent intent = new Intent(app(), DealerProfileActivity.class).putExtra("dealer_id", dealerId);
        CompanyTabsTest.signIn(app(), owner);
        DealerProfileActivity mine = start(DealerProfileActivity.class, intent);
        idleUntil(() -> mine.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        // For the owner, the message button reads edit profile and opens the form in edit mode.
        assertEquals(mine.getString(R.string.edit_profile), text(mine, R.id.buttonSendMessage));
        click(mine, R.id.buttonSendMessage);
        Intent edit = nextStarted();
        assertEquals(AddDealershipActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("is_edit", false));

        // Clears the stored dealer id to 0 and marks the session as a guest before opening the
        // same profile again.
        PreferenceUtils.setDealerId(app(), 0);
        PreferenceUtils.setGuest(app(), true);
        DealerProfileActivity guest = start(DealerProfileActivity.class, intent);
        idleUntil(() -> guest.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        click(guest, R.id.buttonSendMessage);
        // A guest who taps the button gets a dialog with a login button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonLogin));
    }

    @Test
    public void aProfileThatIsNotFoundOrNotReachedSaysSo() {
        // No dealership is seeded, so id 99 is not found and the load ends with the generic error.
        Intent intent = new Intent(app(), DealerProfileActivity.class).putExtra("dealer_id", 99L);
        DealerProfileActivity missing = start(DealerProfileActivity.class, intent);
        idleUntil(() -> missing.getString(R.string.error).equals(toast()));
        // The loading shimmer is stopped after the failure.
        assertFalse(((ShimmerFrameLayout) missing.findViewById(R.id.shimmer_view_container)).isShimmerStarted());

        // Nothing listens on port 1, so the connection fails and the no-connection message is
        // shown.
        Constants.BASE_URL = "http://127.0.0.1:1/";
        DealerProfileActivity offline = start(DealerProfileActivity.class, intent);
        idleUntil(() -> offline.getString(R.string.check_internet_connection).equals(toast()));
        assertFalse(((ShimmerFrameLayout) offline.findViewById(R.id.shimmer_view_container)).isShimmerStarted());
    }

    /**
     * Taps a view and returns the data URI of the activity it started.
     */
    private String opened(DealerProfileActivity profile, int id) {
        click(profile, id);
        return nextStarted().getDataString();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
