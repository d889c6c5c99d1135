/*
 * Drives the conversation screen against the backend replacement and checks both the screen and
 * the backend's own records: the unread sets on accounts, the stored unread ids, and the
 * bottom-navigation badge. Conversations are set up through backend.chats before the app opens
 * them, either from the chat list in MainActivity or directly with the conversation id in the "id"
 * extra. The header checks read the intent a tap produces, through nextStarted, rather than
 * starting the target screen.
 */
package com.nordelin.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.articles.ArticleDetailsActivity;
import com.nordelin.app.activities.dealer.DealerProfileActivity;
import com.nordelin.app.activities.serviceshop.ServiceShopDetailsActivity;
import com.nordelin.app.activities.user.UserProfileActivity;
import com.nordelin.app.fragments.CompanyTabsTest;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.Users;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** One conversation: read on opening, messages sent and received, its header's profile and article. */
public class ChatActivityTest extends AppTest {

    /**
     * getChildAt counts laid-out children, so row is a position among the rows on screen; with one
     * or two short messages that is also the adapter position.
     */
    private static String text(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.messageTV)).getText().toString();
    }

    @Test
    public void openingMarksItReadAndASentMessageReachesTheOtherUser() throws Exception {
        Users.Account ana = signIn("ana");
        Users.Account ben = user("ben");
        // Two senders give ana two unread conversations, one with ben and one with cleo; only
        // ben's is opened below.
        backend.chats.send(ben, ana.id(), "Is it still for sale?", null);
        backend.chats.send(user("cleo"), ana.id(), "Hello", null);
        long id = backend.chats.conversationId(ana, ben);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        BottomNavigationView nav = main.get().findViewById(R.id.nav_view);
        idleUntil(() -> nav.getBadge(R.id.navigation_chat) != null);
        // The badge exists only after the unread conversations have loaded, and it counts
        // conversations, not messages: 2 here.
        assertEquals(2, nav.getBadge(R.id.navigation_chat).getNumber());
        click(main.get(), R.id.navigation_chat);
        RecyclerView conversations = main.get().findViewById(R.id.chatRecyclerView);
        idleUntil(() -> conversations.getChildCount() == 2);
        // Row 1 has to be ben's conversation, as the message and title checks below require.
        conversations.getChildAt(1).performClick();
        // Paused to match the chat screen taking over, so that main.resume below runs the main
        // screen's resume path, as returning to it would.
        main.pause();
        ChatActivity chat = follow(ChatActivity.class);

        // Opening the conversation is what clears it from ana's unread set on the backend; no
        // message has to be sent.
        idleUntil(() -> !ana.unread.contains(id));
        RecyclerView messages = chat.findViewById(R.id.messagesRecyclerView);
        idleUntil(() -> messages.getChildCount() == 1);
        assertEquals("Is it still for sale?", text(messages, 0));
        // View type 1 marks a message from the other user; ana's own message below is type 0.
        assertEquals(1, messages.getAdapter().getItemViewType(0));
        assertEquals("ben", ((TextView) chat.findViewById(R.id.userTitleTV)).getText().toString());

        click(chat, R.id.buttonSendMessage);
        // An empty field only shows this toast; no message is added, which the later count of two
        // rows relies on.
        assertEquals(chat.getString(R.string.enter_your_message), toast());

        ((EditText) chat.findViewById(R.id.messageET)).setText("Yes, it is");
        click(chat, R.id.buttonSendMessage);
        idleUntil(() -> messages.getChildCount() == 2);
        assertEquals("Yes, it is", text(messages, 1));
        assertEquals(0, messages.getAdapter().getItemViewType(1));
        // Sending marks the conversation unread for the recipient.
        assertTrue(ben.unread.contains(id));

        // Back on the main screen the badge counts only the other conversation.
        chat.finish();
        main.resume();
        // After resume the stored unread ids hold just the id of cleo's conversation as a single
        // string, since ben's was read.
        assertEquals(String.valueOf(backend.chats.conversationId(ana, backend.users.byEmail("cleo@mail.example"))),
                PreferenceUtils.getUnreadConversationIds(app()));
        assertEquals(1, nav.getBadge(R.id.navigation_chat).getNumber());
    }

    @Test
    public void headerOpensTheOtherUsersProfileAndTheLinkedArticle() throws Exception {
        Users.Account ana = signIn("ana");
        Users.Account ben = user("ben");
        JsonObject article = backend.articles.addArticle(ben, "Hatchback 2016", 9500);
        // Passing the article id ties the conversation to that article, which is what makes the
        // header's article view appear.
        backend.chats.send(ana, ben.id(), "About your car", article.get("article_id").getAsInt());

        Intent open = new Intent(app(), ChatActivity.class).putExtra("id", backend.chats.conversationId(ana, ben));
        ChatActivity chat = start(ChatActivity.class, open);
        // The article view is shown only after the conversation has loaded with its article, so
        // its title is read after this wait.
        idleUntil(() -> chat.findViewById(R.id.articleView).getVisibility() == View.VISIBLE);
        assertEquals("Hatchback 2016", ((TextView) chat.findViewById(R.id.articleTitileTV)).getText().toString());

        click(chat, R.id.userView);
        Intent profile = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile target is given ben's id as a long under user_id.
        assertEquals((long) ben.id(), profile.getLongExtra("user_id", 0));

        click(chat, R.id.articleView);
        Intent details = nextStarted();
        assertEquals(ArticleDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(article.get("article_id").getAsInt(), details.getIntExtra("article_id", 0));
        // Opening the article leaves the chat screen open beneath it.
        assertFalse(chat.isFinishing());

        // A dealer's header opens the dealership, a service shop's the shop.
        Users.Account dealer = backend.users.addCompany("auto@mail.example", "autoana", "secret1", true);
        // A company account with a dealership and one with a service shop give the two other
        // header targets.
        backend.companies.addDealership(dealer, CompanyTabsTest.dealer("Auto Ana", "Tuzla", "BA"), "http://img/1");
        Users.Account shop = backend.users.addCompany("tyres@mail.example", "tyres", "secret1", true);
        backend.companies.addServiceShop(shop, CompanyTabsTest.shop("Tyre Centre", "Mostar", "BA", "3"), "http://img/2");
        // Each company's header opens its company screen, with the dealership's or shop's own id
        // as the extra, not the account id.
        profile = header(ana, dealer);
        assertEquals(DealerProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(backend.companies.dealershipOf(dealer).get("dealer_id").getAsLong(), profile.getLongExtra("dealer_id", 0));
        profile = header(ana, shop);
        assertEquals(ServiceShopDetailsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(backend.companies.serviceShopOf(shop).get("service_id").getAsLong(), profile.getLongExtra("service_id", 0));
    }

    @Test
    public void aSendThatFailsKeepsItsTextAndEndsTheWait() throws Exception {
        Users.Account ana = signIn("ana");
        Users.Account ben = user("ben");
        backend.chats.send(ben, ana.id(), "Is it still for sale?", null);
        Intent open = new Intent(app(), ChatActivity.class).putExtra("id", backend.chats.conversationId(ana, ben));

        // Offline: the conversation does not load, so no message gives the subject.
        backend.stop();
        ChatActivity chat = start(ChatActivity.class, open);
        // The progress bar being gone shows that the failed load ended the wait.
        idleUntil(() -> chat.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        EditText field = chat.findViewById(R.id.messageET);
        field.setText("Yes, it is");
        click(chat, R.id.buttonSendMessage);
        idleUntil(() -> chat.getString(R.string.check_internet_connection).equals(toast()));
        // The wait dialog shown while sending is dismissed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A failed send keeps the typed text, so nothing has to be typed again.
        assertEquals("Yes, it is", field.getText().toString());
    }

    /** The screen a tap on the header of the conversation with this user opens. */
    private Intent header(Users.Account me, Users.Account other) throws Exception {
        // A message from the other side creates the conversation, so the header shows that
        // account.
        backend.chats.send(other, me.id(), "Come and see us", null);
        ChatActivity chat = start(ChatActivity.class,
                new Intent(app(), ChatActivity.class).putExtra("id", backend.chats.conversationId(me, other)));
        // The header view is hidden until the conversation has loaded; a tap before that would
        // open nothing.
        idleUntil(() -> chat.findViewById(R.id.userView).getVisibility() == View.VISIBLE);
        click(chat, R.id.userView);
        return nextStarted();
    }
}
