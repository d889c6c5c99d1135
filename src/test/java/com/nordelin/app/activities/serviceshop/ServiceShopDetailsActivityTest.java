/*
 * Drives the service shop details screen against the in-process backend. The first test has one
 * account create a shop and a second account sign in and open it by id. It then checks the texts,
 * the services list, the two-image pager and its full-screen hand-off, the outward links, and the
 * message dialog, which must leave a conversation from viewer to owner. The second test opens an
 * id that no shop has and expects the error toast and a stopped shimmer.
 */
package com.nordelin.app.activities.serviceshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.helper.ImagesFullScreen;
import com.nordelin.app.fragments.CompanyTabsTest;
import com.nordelin.backend.Users;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** A service shop's details as another user sees them, and a message to its owner. */
public class ServiceShopDetailsActivityTest extends AppTest {

    @Test
    public void detailsShowTheShopItsServicesAndContacts() {
        Users.Account owner = backend.users.addAccount("tyres@mail.example", "tyreowner", "secret1", true);
        // The shop JSON from CompanyTabsTest.shop has an instagram handle spliced in where its
        // closing brace was, so the Instagram icon has a link to open. The two image URLs give the
        // pager exactly two pages, and the returned service_id is the id the screen is opened
        // with.
        long shopId = backend.companies.addServiceShop(owner, CompanyTabsTest.shop("Tyre Centre", "Mostar", "BA", "3, 7")
                .replace("}", ",\"instagram\":\"tyrecentre\"}"), "http://img/1", "http://img/2").get("service_id").getAsLong();
        Users.Account viewer = backend.users.addAccount("ana@mail.example", "ana", "secret1", true);
        // The viewer is a different account from the owner, so the screen shows someone else's
        // shop and the message later goes from viewer to owner.
        CompanyTabsTest.signIn(app(), viewer);

        ServiceShopDetailsActivity shop = start(ServiceShopDetailsActivity.class,
                new Intent(app(), ServiceShopDetailsActivity.class).putExtra("service_id", shopId));
        // The progress layout going away is the sign that the shop has loaded; asserting before
        // that would read empty views.
        idleUntil(() -> shop.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        assertEquals("Tyre Centre", text(shop, R.id.titleTV));
        assertEquals("tyreowner", text(shop, R.id.ownerNameTV));
        assertEquals("Mostar", text(shop, R.id.locationTV));
        // The shop is given no website, so the text falls back to the not_added string, and with
        // no Facebook entry the icon stays hidden.
        assertEquals(shop.getString(R.string.not_added), text(shop, R.id.webTV));
        assertEquals(View.GONE, shop.findViewById(R.id.facebookImage).getVisibility());
        RecyclerView services = shop.findViewById(R.id.servicesRecyclerView);
        // The RecyclerView needs a layout pass before getChildAt returns rows; the two rows come
        // in the order the shop's services were given.
        CompanyTabsTest.layout(services);
        assertEquals(2, services.getAdapter().getItemCount());
        assertEquals("Tyres and wheels", ((TextView) services.getChildAt(0).findViewById(R.id.keyTV)).getText().toString());
        assertEquals("Towing", ((TextView) services.getChildAt(1).findViewById(R.id.keyTV)).getText().toString());

        // The counter is one-based as current/total, so two images start at 1/2 and one tap on
        // next gives 2/2.
        assertEquals("1/2", text(shop, R.id.viewPagerCounterTV));
        click(shop, R.id.viewPagerNext);
        assertEquals("2/2", text(shop, R.id.viewPagerCounterTV));
        ((ViewPager) shop.findViewById(R.id.imagesViewPager)).getChildAt(1).findViewById(R.id.image).performClick();
        Intent full = nextStarted();
        assertEquals(ImagesFullScreen.class.getName(), full.getComponent().getClassName());
        // The position extra is the zero-based page index, so tapping the second page's image
        // sends 1.
        assertEquals(1, full.getIntExtra("position", -1));

        assertEquals("https://www.instagram.com/tyrecentre", opened(shop, R.id.instagramImage));
        assertEquals("mailto:sales@company.example", opened(shop, R.id.emailView));
        assertEquals("geo:43.85,18.41?q=(Tyre Centre)@43.85,18.41", opened(shop, R.id.openMapTV));

        click(shop, R.id.buttonSendMessage);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.sendMessageET)).setText("Do you have winter tyres?");
        popup.findViewById(R.id.buttonSendMessage).performClick();
        idleUntil(() -> shop.getString(R.string.message_sent).equals(toast()));
        // The conversation lookup succeeds only if the dialog's send reached the backend for this
        // viewer and owner pair.
        assertNotNull(backend.chats.conversationId(viewer, owner));
    }

    @Test
    public void aShopThatIsNotFoundSaysSo() {
        // No shop was added in this test, so id 99 matches nothing and the load fails.
        ServiceShopDetailsActivity shop = start(ServiceShopDetailsActivity.class,
                new Intent(app(), ServiceShopDetailsActivity.class).putExtra("service_id", 99L));
        idleUntil(() -> shop.getString(R.string.error).equals(toast()));
        // After the failure the loading shimmer must be stopped, not left animating.
        assertFalse(((ShimmerFrameLayout) shop.findViewById(R.id.shimmer_view_container)).isShimmerStarted());
    }

    /**
     * Clicks the view and returns the data URI of the intent it started, which covers the web,
     * mailto and geo links alike.
     */
    private String opened(ServiceShopDetailsActivity shop, int id) {
        click(shop, id);
        return nextStarted().getDataString();
    }

    private static String text(ServiceShopDetailsActivity shop, int id) {
        return ((TextView) shop.findViewById(id)).getText().toString();
    }
}
