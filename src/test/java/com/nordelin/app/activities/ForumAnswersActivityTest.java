/*
 * Drives the topic screen against the backend replacement: it loads a topic's answers and replies,
 * posts answers and replies, toggles likes, follows a topic, and opens authors' profiles. Topics
 * are built on the backend and opened the way a tap in the forum list does, with a Forum parsed
 * from the backend's JSON, or through a delivered push. The row helpers wait for view holders by
 * adapter position. The reply helper expands an answer's nested list first. Checks read both the
 * screen and the backend's counts and sets.
 */
package com.nordelin.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.dealer.DealerProfileActivity;
import com.nordelin.app.activities.serviceshop.ServiceShopDetailsActivity;
import com.nordelin.app.activities.user.UserProfileActivity;
import com.nordelin.app.fragments.CompanyTabsTest;
import com.nordelin.app.models.forum.Forum;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.Backend;
import com.nordelin.backend.Users;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A topic's answers and replies: reading, answering, replying, likes, following, and authors' profiles. */
public class ForumAnswersActivityTest extends AppTest {

    /**
     * Signs the account in through CompanyTabsTest.signIn and returns it, so a test can create,
     * sign in and keep an account in one expression.
     */
    private Users.Account session(Users.Account account) {
        CompanyTabsTest.signIn(app(), account);
        return account;
    }

    /** Opens the topic as a tap in the forum list does, and waits for its answers. */
    private ForumAnswersActivity open(long forumId) {
        // Backend.GSON turns the backend's topic JSON into the Forum object that the screen
        // expects in its "forum" extra.
        Forum forum = Backend.GSON.fromJson(backend.forums.topicJson(forumId), Forum.class);
        ForumAnswersActivity screen = start(ForumAnswersActivity.class,
                new Intent(app(), ForumAnswersActivity.class).putExtra("forum", forum));
        // The progress layout is hidden once loading ends, after a failed load as well, which the
        // server-down test relies on.
        idleUntil(() -> screen.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        return screen;
    }

    private static View row(RecyclerView list, int position) {
        // Positions are adapter positions, unlike getChildAt; the wait covers rows not yet bound
        // after a load or an expand.
        AppTest.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(ForumAnswersActivity screen, int position) {
        return row((RecyclerView) screen.findViewById(R.id.answersRecyclerView), position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the answer's replies and returns the row of its reply at this position. */
    private static View reply(View answer, int position) {
        // showRepliesTV toggles the nested list, so it is tapped only while the list is hidden;
        // tapping an open answer would collapse it.
        if (answer.findViewById(R.id.subAnswersRecyclerView).getVisibility() != View.VISIBLE) {
            answer.findViewById(R.id.showRepliesTV).performClick();
        }
        return row((RecyclerView) answer.findViewById(R.id.subAnswersRecyclerView), position);
    }

    @Test
    public void pushOpensTheTopicWithRepliesNestedAndTheGuestCover() {
        Users.Account bob = user("bob");
        // Two top-level answers, with two replies under the first, let the test check that replies
        // nest rather than appear as rows.
        long id = backend.forums.addTopic(bob, "Brakes", "Squeaking brakes?");
        long pads = backend.forums.addAnswer(bob, id, null, "Check the pads");
        backend.forums.addAnswer(bob, id, pads, "Thanks");
        backend.forums.addAnswer(bob, id, pads, "Done");
        backend.forums.addAnswer(bob, id, null, "Or the discs");
        // The guest flag makes the topic screen show its login cover.
        PreferenceUtils.setGuest(app(), true);

        Bundle data = new Bundle();
        // A push of type 2 with the topic id as subject_id leads to the topic screen.
        data.putString("notification_type", "2");
        data.putString("subject_id", Long.toString(id));
        data.putString("title", "Brakes");
        data.putString("body", "bob: Or the discs");
        deliver(data);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's saved intent starts the main screen, which opens the topic screen in
        // turn.
        start(MainActivity.class, shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent());
        ForumAnswersActivity screen = follow(ForumAnswersActivity.class);
        idleUntil(() -> screen.findViewById(R.id.progressLayout).getVisibility() == View.GONE);

        assertEquals("Brakes", text(screen.getWindow().getDecorView(), R.id.titleTV));
        // Three rows: the topic's question at row 0 and the two top-level answers; the replies are
        // not counted.
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.answersRecyclerView)).getAdapter().getItemCount());
        assertEquals("Squeaking brakes?", text(row(screen, 0), R.id.messageTV));
        assertEquals("Or the discs", text(row(screen, 2), R.id.messageTV));
        View answer = row(screen, 1);
        assertEquals("Check the pads", text(answer, R.id.messageTV));
        // The label carries the reply count, "(2)", until the replies are shown, and then becomes
        // hide_replies.
        assertEquals(screen.getString(R.string.show_replies) + " (2)", text(answer, R.id.showRepliesTV));
        assertEquals("Done", text(reply(answer, 1), R.id.messageTV));
        assertEquals(screen.getString(R.string.hide_replies), text(answer, R.id.showRepliesTV));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loginView).getVisibility());
    }

    @Test
    public void answerAndReplyAppearInTheirPlaces() {
        Users.Account bob = user("bob");
        long id = backend.forums.addTopic(bob, "Brakes", "Squeaking brakes?");
        backend.forums.addAnswer(bob, id, null, "Check the pads");
        session(user("ana"));
        ForumAnswersActivity screen = open(id);
        assertEquals(View.GONE, screen.findViewById(R.id.loginView).getVisibility());
        EditText message = screen.findViewById(R.id.messageET);

        // Whitespace-only text is refused like empty text.
        message.setText("  ");
        click(screen, R.id.buttonSendMessage);
        // Compared with the literal message text.
        assertEquals("Unesite Va\u0161 komentar", toast());

        message.setText("Try new discs");
        click(screen, R.id.buttonSendMessage);
        // The new answer is added after the existing rows, at row 2, with the signed-in user's
        // name.
        idleUntil(() -> ((RecyclerView) screen.findViewById(R.id.answersRecyclerView)).getAdapter().getItemCount() == 3);
        assertEquals("Try new discs", text(row(screen, 2), R.id.messageTV));
        assertEquals("ana", text(row(screen, 2), R.id.usernameTV));

        row(screen, 1).findViewById(R.id.replyImage).performClick();
        // The reply icon sets the reply target, shown as a line ending with the answer author's
        // name.
        assertTrue(text(screen.getWindow().getDecorView(), R.id.replyToTV).endsWith("bob"));
        message.setText("Which pads?");
        click(screen, R.id.buttonSendMessage);
        idleUntil(() -> text(row(screen, 1), R.id.showRepliesTV).endsWith("(1)"));
        assertEquals("Which pads?", text(reply(row(screen, 1), 0), R.id.messageTV));
        // Sending a reply clears the reply target and hides its bar.
        assertEquals(View.GONE, screen.findViewById(R.id.replyToLayout).getVisibility());
        // The topic's answers_count includes replies: two answers plus one reply make 3.
        assertEquals(3L, backend.forums.topicJson(id).get("answers_count").getAsLong());
    }

    @Test
    public void likesAreOnePerUserAndCountedForTheCaller() {
        Users.Account bob = user("bob");
        long id = backend.forums.addTopic(bob, "Brakes", "Squeaking brakes?");
        long pads = backend.forums.addAnswer(bob, id, null, "Check the pads");
        long thanks = backend.forums.addAnswer(bob, id, pads, "Thanks");
        // carl's like makes the reply start at 1, so ana's like below takes it to 2.
        backend.forums.addLike(user("carl"), thanks);
        session(user("ana"));
        ForumAnswersActivity screen = open(id);

        row(screen, 1).findViewById(R.id.likeImage).performClick();
        idleUntil(() -> backend.forums.likesOf(pads) == 1);
        View reply = reply(row(screen, 1), 0);
        assertEquals("1", text(reply, R.id.likesCountTV));
        reply.findViewById(R.id.likeImage).performClick();
        // The reply's like is checked on the toast and on the backend's count, and then on the
        // row's label.
        idleUntil(() -> "liked".equals(toast()) && backend.forums.likesOf(thanks) == 2);
        assertEquals("2", text(reply, R.id.likesCountTV));

        // Reopening shows the counts the server returns for this caller, not counts kept on the
        // screen.
        screen = open(id);
        reply = reply(row(screen, 1), 0);
        assertEquals("2", text(reply, R.id.likesCountTV));
        assertEquals("1", text(row(screen, 1), R.id.likesCountTV));
        // A second tap by the same user removes the like: the reply goes back to 1 and the answer
        // to 0.
        reply.findViewById(R.id.likeImage).performClick();
        row(screen, 1).findViewById(R.id.likeImage).performClick();
        idleUntil(() -> backend.forums.likesOf(thanks) == 1 && backend.forums.likesOf(pads) == 0);
        assertEquals("1", text(reply, R.id.likesCountTV));
    }

    @Test
    public void bellFollowsAndUnfollowsTheTopic() {
        Users.Account ana = session(user("ana"));
        long id = backend.forums.addTopic(user("bob"), "Brakes", "Squeaking brakes?");
        ForumAnswersActivity screen = open(id);
        // A topic the user does not follow opens with the off bell.
        assertEquals(R.drawable.ic_notifications_off, bell(screen));

        click(screen, R.id.notificationIcon);
        idleUntil(() -> "Notifications turned on for this topic".equals(toast()));
        // Following subscribes to the messaging topic "forum_" plus the topic id, so topic 5 gives
        // "forum_5", and records the follow on the backend.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("forum_" + id));
        assertTrue(ana.followedForums.contains(id));

        // Starting the main screen stores the followed topic ids in preferences; the topic screen
        // reads them to show the on bell.
        start(MainActivity.class);
        // With one followed topic the stored value is just its id as a string.
        idleUntil(() -> Long.toString(id).equals(PreferenceUtils.getFollowedForumsIds(app())));
        screen = open(id);
        assertEquals(R.drawable.ic_notifications_on, bell(screen));
        click(screen, R.id.notificationIcon);
        idleUntil(() -> "Notifications turned off for this topic".equals(toast()));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("forum_" + id));
        assertFalse(ana.followedForums.contains(id));
        assertEquals(R.drawable.ic_notifications_off, bell(screen));
    }

    @Test
    public void authorsOpenTheirOwnProfiles() {
        Users.Account bob = user("bob");
        Users.Account dealer = backend.users.addCompany("auto@mail.example", "autoana", "secret1", true);
        Users.Account shop = backend.users.addCompany("tyres@mail.example", "tyres", "secret1", true);
        backend.companies.addDealership(dealer, CompanyTabsTest.dealer("Auto Ana", "Tuzla", "BA"), "http://img/1");
        backend.companies.addServiceShop(shop, CompanyTabsTest.shop("Tyre Centre", "Mostar", "BA", "3"), "http://img/2");
        long id = backend.forums.addTopic(bob, "Brakes", "Squeaking brakes?");
        backend.forums.addAnswer(dealer, id, null, "Come to us");
        backend.forums.addAnswer(shop, id, null, "Or to us");
        session(user("ana"));
        ForumAnswersActivity screen = open(id);

        // Row 0 is the topic itself, so its author bob opens a user profile with his id under
        // user_id.
        row(screen, 0).findViewById(R.id.usernameTV).performClick();
        Intent next = nextStarted();
        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals((long) bob.id(), next.getLongExtra("user_id", 0));

        row(screen, 1).findViewById(R.id.usernameTV).performClick();
        // A dealer author opens the dealership screen, and a shop author below opens the service
        // shop screen, each showing the company's name.
        DealerProfileActivity dealership = follow(DealerProfileActivity.class);
        idleUntil(() -> "Auto Ana".equals(text(dealership.getWindow().getDecorView(), R.id.titleTV)));

        row(screen, 2).findViewById(R.id.usernameTV).performClick();
        ServiceShopDetailsActivity tyres = follow(ServiceShopDetailsActivity.class);
        idleUntil(() -> "Tyre Centre".equals(text(tyres.getWindow().getDecorView(), R.id.serviceNameTV)));
    }

    @Test
    public void withTheServerDownTheCommentStaysAndTheLoadingEnds() {
        long id = backend.forums.addTopic(user("bob"), "Brakes", "Squeaking brakes?");
        session(user("ana"));
        ForumAnswersActivity screen = open(id);
        // Stopped after the topic has loaded, so only the send fails.
        backend.stop();
        EditText message = screen.findViewById(R.id.messageET);
        message.setText("Try new discs");
        click(screen, R.id.buttonSendMessage);
        idleUntil(() -> screen.getString(R.string.check_internet_connection).equals(toast()));
        // A failed send keeps the comment text in the field.
        assertEquals("Try new discs", message.getText().toString());

        // Clearing the toasts makes the check below see only the toast from opening with the
        // backend down.
        ShadowToast.reset();
        // open still returns because its wait ends when loading ends, even on failure.
        open(id);
        assertEquals(screen.getString(R.string.check_internet_connection), toast());
    }

    /**
     * The bell's state is read as the drawable resource it was created from, which is compared
     * with the on and off icons.
     */
    private static int bell(ForumAnswersActivity screen) {
        return shadowOf(((ImageView) screen.findViewById(R.id.notificationIcon)).getDrawable()).getCreatedFromResId();
    }
}
