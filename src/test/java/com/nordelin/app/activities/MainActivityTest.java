/*
 * Exercises the main screen against the test backend. It covers the five bottom tabs and Back,
 * each drawer row, a screen too low for the drawer, the details and unread badge fetched at start,
 * a forced store update, chat and article pushes with their taps, an article link and the
 * notification permission flow. Screens are reached by clicks, and started intents are read back
 * rather than run, except where a test follows them. page finds the pager's fragments by tag, so a
 * page counts as shown only once its fragment exists.
 */
package com.nordelin.app.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.addarticle.AddArticleActivity;
import com.nordelin.app.activities.articles.ArticleDetailsActivity;
import com.nordelin.app.activities.articles.ArticleListActivity;
import com.nordelin.app.activities.createaccount.LoginActivity;
import com.nordelin.app.activities.user.MyProfileActivity;
import com.nordelin.app.fragments.ArticlesFragment;
import com.nordelin.app.fragments.ChatFragment;
import com.nordelin.app.fragments.DealersFragment;
import com.nordelin.app.fragments.ForumFragment;
import com.nordelin.app.fragments.ServicesFragment;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.Users;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/** The main screen: tabs, drawer, session refresh and badge, pushes, deep link, notification permission. */
public class MainActivityTest extends AppTest {

    /**
     * ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which the
     * tab test shows equals the position here; null means that page has not been created yet.
     */
    private static Fragment page(MainActivity main, int position) {
        return main.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    @Test
    public void bottomBarShowsEachTabAndBackReturnsToArticles() throws Exception {
        Users.Account ana = signIn("ana");
        backend.chats.send(user("ben"), ana.id(), "Is the car still for sale?", null);
        MainActivity main = start(MainActivity.class);
        ViewPager2 pager = main.findViewById(R.id.viewPager);
        int[] items = {R.id.navigation_articles, R.id.navigation_dealers, R.id.navigation_srvices, R.id.navigation_chat,
                R.id.navigation_forum};
        Class<?>[] pages = {ArticlesFragment.class, DealersFragment.class, ServicesFragment.class, ChatFragment.class,
                ForumFragment.class};
        // Walking from the last tab down means every click changes the page, and the loop ends
        // back on the first tab. Each page must be the expected fragment type and resumed, not
        // merely created.
        for (int i = items.length - 1; i >= 0; i--) {
            click(main, items[i]);
            settle();
            assertEquals(i, pager.getCurrentItem());
            assertTrue(pages[i].isInstance(page(main, i)));
            assertTrue(page(main, i).isResumed());
        }

        click(main, R.id.navigation_chat);
        RecyclerView chats = main.findViewById(R.id.chatRecyclerView);
        // Ben's one message makes the only conversation, so the list settles at one row showing
        // its text and the sender's name.
        idleUntil(() -> chats.getChildCount() == 1);
        assertEquals("Is the car still for sale?", ((TextView) chats.getChildAt(0).findViewById(R.id.messageTV)).getText().toString());
        assertEquals("ben", ((TextView) chats.getChildAt(0).findViewById(R.id.personNameTV)).getText().toString());

        // The pager is on the chat tab here, so the first Back only returns to the articles tab
        // and keeps the screen open; the second Back, already on that tab, finishes it.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.id.navigation_articles, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getSelectedItemId());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        signIn("ana");
        PreferenceUtils.setUsername(app(), "ana");
        MainActivity main = start(MainActivity.class);
        main.openDrawer();
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Nine children: the header with the username at position 0, then the item rows. The last
        // row, log-out, is left out of the loop below.
        idleUntil(() -> drawer.getChildCount() == 9);
        assertEquals("ana", ((TextView) drawer.getChildAt(0).findViewById(R.id.usernameTV)).getText().toString());

        String[] opened = new String[8];
        for (int i = 0; i < 8; i++) {
            drawer.performItemClick(drawer.getChildAt(i), i, i);
            Intent next = nextStarted();
            // Each click is recorded as one string. An explicit intent gives its class plus any
            // list_type extra; any other intent gives its action and data, and a chooser is read
            // through the intent it wraps.
            opened[i] = next.getComponent() != null ? next.getComponent().getClassName()
                    + (next.hasExtra("list_type") ? " " + next.getSerializableExtra("list_type") : "")
                    : next.getAction() + " " + (Intent.ACTION_CHOOSER.equals(next.getAction())
                    ? next.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString() : next.getDataString());
        }
        assertEquals(MyProfileActivity.class.getName(), opened[0]);
        assertEquals(AddArticleActivity.class.getName(), opened[1]);
        assertEquals(ArticleListActivity.class.getName() + " MY_ARTICLES", opened[2]);
        assertEquals(ArticleListActivity.class.getName() + " FAVORITED", opened[3]);
        // Position 4 starts a chooser around a mail intent, 5 opens the store page, and 6 and 7
        // open external pages built from string resources.
        assertEquals(Intent.ACTION_CHOOSER + " mailto:support@company.example", opened[4]);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.nordelin.app", opened[5]);
        assertEquals(Intent.ACTION_VIEW + " https://www.instagram.com/" + main.getString(R.string.app_instagram), opened[6]);
        assertEquals(Intent.ACTION_VIEW + " " + main.getString(R.string.app_facebook), opened[7]);

        // A guest: add article asks to sign in; the profile item goes to the login screen.
        PreferenceUtils.setGuest(app(), true);
        // The drawer is not rebuilt, yet the guest flag set after it was built takes effect: item
        // 1 now shows the sign-in dialog instead of starting the wizard.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonRegister));
        // The header row sends a guest to the login screen and closes the main screen.
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /**
     * At 360dp high the drawer's nine rows do not all fit, so the last rows come into view only by
     * scrolling.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-xhdpi")
    public void onALowScreenTheDrawerScrollsToItsLastItemAndBackToItsHeader() {
        signIn("ana");
        MainActivity main = start(MainActivity.class);
        main.openDrawer();
        ListView drawer = main.findViewById(R.id.left_drawer);
        idleUntil(() -> drawer.getChildCount() > 0);
        // Four scrolls of 300 pixels, each followed by an idle so the list lays out the rows
        // coming into view. The last visible position must then be 8, the log-out row.
        for (int i = 0; i < 4; i++) {
            drawer.scrollListBy(300);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(8, drawer.getLastVisiblePosition());
        assertEquals(main.getString(R.string.log_out), ((TextView) drawer.getChildAt(drawer.getChildCount() - 1)
                .findViewById(R.id.drawer_itemName)).getText().toString());
        // Scrolling the same distance back must bring the header, with the username, to the top
        // again.
        for (int i = 0; i < 4; i++) {
            drawer.scrollListBy(-300);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(0, drawer.getFirstVisiblePosition());
        assertEquals("ana", ((TextView) drawer.getChildAt(0).findViewById(R.id.usernameTV)).getText().toString());
    }

    @Test
    public void signedInStartStoresTheDetailsAndBadgesUnreadChats() throws Exception {
        Users.Account ana = signIn("ana");
        backend.chats.send(user("ben"), ana.id(), "Hello", null);
        backend.chats.send(user("cleo"), ana.id(), "Hi", null);
        MainActivity main = start(MainActivity.class);
        // The account details arrive asynchronously; the stored username is the sign that the
        // start-up fetch has finished.
        idleUntil(() -> "ana".equals(PreferenceUtils.getUsername(app())));
        assertEquals("ana@mail.example", PreferenceUtils.getEmail(app()));
        // Two conversations hold unread messages. They are stored as their ids joined by a comma
        // and a space, and counted on the chat tab's badge.
        assertEquals("1, 2", PreferenceUtils.getUnreadConversationIds(app()));
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(2, nav.getBadge(R.id.navigation_chat).getNumber());
        settle();
        // With the backend's default minimum version, nothing is started after start-up, unlike in
        // the next test.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void newerMinimumVersionOpensTheStoreAndNoUnreadMeansNoBadge() throws Exception {
        // With this minimum version set on the backend, start-up opens the app's store page. With
        // no chats there is no badge at all, rather than a badge of zero.
        backend.users.minAndroidVersion = "78";
        signIn("ana");
        MainActivity main = start(MainActivity.class);
        Intent store = nextStarted();
        assertEquals("market://details?id=com.nordelin.app", store.getDataString());
        assertNull(((BottomNavigationView) main.findViewById(R.id.nav_view)).getBadge(R.id.navigation_chat));
    }

    @Test
    public void chatPushRefreshesTheBadgeAndItsTapOpensTheConversation() throws Exception {
        Users.Account ana = signIn("ana");
        Users.Account ben = user("ben");
        // The controller is kept so the running screen can later receive notification taps through
        // newIntent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BottomNavigationView nav = controller.get().findViewById(R.id.nav_view);
        settle();
        // Nothing is unread yet, so the chat tab has no badge.
        assertNull(nav.getBadge(R.id.navigation_chat));

        // Ben writes; the host delivers the backend's data message to the app's messaging service.
        backend.chats.send(ben, ana.id(), "Still available?", null);
        // One delivery both posts a notification under id 0 and raises the badge to one unread
        // conversation.
        deliver(latestChatPush());
        idleUntil(() -> nav.getBadge(R.id.navigation_chat) != null);
        assertEquals(1, nav.getBadge(R.id.navigation_chat).getNumber());

        Notification notification = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("ben", shadowOf(notification).getContentTitle().toString());
        assertEquals("Still available?", shadowOf(notification).getContentText().toString());
        // The tap intent targets the main screen, not the chat; the main screen opens the chat
        // itself, as the next steps show.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // The tap reaches the main screen that is open.
        controller.newIntent(tap);
        // Handling the new intent starts the chat screen, with the conversation id of Ana and Ben
        // as a long extra named id.
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals((long) backend.chats.conversationId(ana, ben), chat.getLongExtra("id", 0));

        // A type-3 push names an article: its tap opens that article's details.
        int article = backend.articles.addArticle(ben, "Wagon 2018", 9000).get("article_id").getAsInt();
        Bundle push = new Bundle();
        push.putString("title", "Wagon 2018");
        push.putString("body", "A car you may like");
        // Both the type and the subject id travel as strings, as values in a data message do.
        push.putString("notification_type", "3");
        push.putString("subject_id", String.valueOf(article));
        deliver(push);
        // The article push is read back under id 0 as well, so its tap intent is taken from there.
        controller.newIntent(shadowOf(shadowOf(app().getSystemService(NotificationManager.class)).getNotification(0).contentIntent).getSavedIntent());
        Intent details = nextStarted();
        assertEquals(ArticleDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(article, details.getIntExtra("article_id", 0));

        // A push without type and subject id, as a plain notification comes, is still shown.
        Bundle plain = new Bundle();
        plain.putString("title", "Nordelin");
        plain.putString("body", "New cars this week");
        // Without notification_type or subject_id, the push still posts a notification under id 0
        // with its body as text.
        deliver(plain);
        Notification shown = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("New cars this week", shadowOf(shown).getContentText().toString());
    }

    @Test
    public void articleLinkOpensTheArticle() throws Exception {
        signIn("ana");
        // A link whose id is empty opens nothing, and the main screen just stays.
        start(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://autoads.example/article?id=")));
        settle();
        assertNull(shadowOf(app()).getNextStartedActivity());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://autoads.example/article?id=42"));
        // The manifest routes this link to the main screen, which reads 42 from the id query
        // parameter and opens that article's details.
        assertEquals(MainActivity.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        start(MainActivity.class, link);
        Intent next = nextStarted();
        assertEquals(ArticleDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(42, next.getIntExtra("article_id", 0));
    }

    @Test
    public void notificationPermissionIsAskedAndTheChatBannerOpensSettings() throws Exception {
        signIn("ana");
        // Because the permission is denied before start, start-up asks for POST_NOTIFICATIONS with
        // request code 100.
        shadowOf(app()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = start(MainActivity.class);
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        click(main, R.id.navigation_chat);
        // While notifications are not allowed, the chat tab shows a banner whose link opens this
        // app's notification settings.
        assertEquals(View.VISIBLE, main.findViewById(R.id.notificationsView).getVisibility());
        click(main, R.id.enablePushTV);
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.nordelin.app", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Once the permission is granted, a fresh main screen neither asks again nor shows the
        // banner.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity again = start(MainActivity.class);
        assertNull(shadowOf(again).getLastRequestedPermission());
        click(again, R.id.navigation_chat);
        assertEquals(View.GONE, again.findViewById(R.id.notificationsView).getVisibility());
    }
}
