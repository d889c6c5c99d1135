/*
 * Opens another user's profile and checks what it shows depending on that user's visibility
 * choices and on who is looking. In the first test Ben makes his name and phone visible through
 * his own profile screen and gets one active and one completed article. Ana then views his
 * profile, switches between article tabs, starts a dial and sends him a message. The second test
 * shows a guest the hidden details and the register prompt. It then shows that a signed-in user
 * opening their own profile is told they cannot message themselves.
 */
package com.nordelin.app.activities.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.articles.Steps;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.Users;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Another user's profile: what they made visible, their active and completed articles, the call button, a message. */
public class UserProfileActivityTest extends AppTest {

    /**
     * The id goes in as a long extra, since an int extra would read back as the default from a
     * long lookup. The container becoming visible marks the end of loading.
     */
    private UserProfileActivity openProfile(Users.Account of) {
        UserProfileActivity profile = start(UserProfileActivity.class,
                new Intent(app(), UserProfileActivity.class).putExtra("user_id", (long) of.id()));
        idleUntil(() -> profile.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        return profile;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsWhatTheUserMadeVisibleAndSendsAMessage() throws Exception {
        Users.Account ana = user("ana");
        Users.Account ben = user("ben");
        // Ben shows his name and phone, on his own profile screen.
        signIn(ben);
        MyProfileActivity own = start(MyProfileActivity.class);
        ((EditText) own.findViewById(R.id.firstNameET)).setText("Ben");
        ((EditText) own.findViewById(R.id.lastNameET)).setText("Kovac");
        ((EditText) own.findViewById(R.id.phoneET)).setText("+38761444555");
        // Each click turns a switch on; email is left off, so Ana later sees not_visible for it.
        click(own, R.id.switchName);
        click(own, R.id.switchPhone);
        click(own, R.id.buttonSave);
        idleUntil(() -> own.getString(R.string.profile_updated_successfully).equals(toast()));

        backend.articles.addArticle(ben, "Wagon 2018", 9000);
        // Marking the returned article completed moves it out of the active list and into the
        // completed one.
        backend.articles.addArticle(ben, "Coupe 2009", 4000).addProperty("completed", true);

        signIn(ana);
        UserProfileActivity profile = openProfile(ben);
        // With the name made visible the title is first and last name; the guest test shows the
        // generic user_profile title when it is hidden.
        assertEquals("Ben Kovac", text(profile, R.id.titleTV));
        RecyclerView articles = profile.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Wagon 2018"), Steps.titles(articles));
        click(profile, R.id.buttonCompleted);
        idleUntil(() -> Steps.titles(articles).equals(Arrays.asList("Coupe 2009")));
        click(profile, R.id.buttonActive);
        idleUntil(() -> Steps.titles(articles).equals(Arrays.asList("Wagon 2018")));
        assertEquals("ben", text(profile, R.id.usernameTV));
        assertEquals("+38761444555", text(profile, R.id.phoneTV));
        assertEquals(profile.getString(R.string.not_visible), text(profile, R.id.emailTV));
        // The location comes from Ben's account country, which was not edited here.
        assertEquals("Bosnia and Herzegovina", text(profile, R.id.locationTV));

        click(profile, R.id.buttonCall);
        Intent dial = nextStarted();
        // The button uses ACTION_DIAL with a tel URI, which opens the dialer with the number
        // rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        assertEquals("+38761444555", dial.getData().getSchemeSpecificPart());

        click(profile, R.id.buttonMessage);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Sending with an empty text only shows a toast; the dialog stays open and nothing is sent
        // until text is entered.
        dialog.findViewById(R.id.buttonSendMessage).performClick();
        assertEquals("Unesite poruku", toast());
        ((EditText) dialog.findViewById(R.id.sendMessageET)).setText("Hello Ben");
        dialog.findViewById(R.id.buttonSendMessage).performClick();
        idleUntil(() -> "Poruka poslana".equals(toast()));
        assertFalse(dialog.isShowing());
        Long conversation = backend.chats.conversationId(ana, ben);
        assertNotNull(conversation);
        // The new conversation is added to Ben's unread list, not Ana's.
        assertTrue(ben.unread.contains(conversation));
    }

    @Test
    public void hiddenDetailsStayHiddenAGuestGetsThePromptAndOwnProfileIsNotMessaged() {
        Users.Account ana = user("ana");
        Users.Account ben = user("ben");
        // Guest mode is set with no sign-in, so Ben's unedited profile shows with its defaults
        // hidden.
        PreferenceUtils.setGuest(app(), true);
        UserProfileActivity profile = openProfile(ben);
        assertEquals(profile.getString(R.string.user_profile), text(profile, R.id.titleTV));
        assertEquals(profile.getString(R.string.not_visible), text(profile, R.id.phoneTV));
        // With the phone hidden there is nothing to dial, so the call button is gone.
        assertEquals(View.GONE, profile.findViewById(R.id.buttonCall).getVisibility());
        click(profile, R.id.buttonMessage);
        // A guest's message tap opens the register prompt instead of the message dialog.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonRegister));

        PreferenceUtils.setGuest(app(), false);
        signIn(ana);
        UserProfileActivity mine = openProfile(ana);
        click(mine, R.id.buttonMessage);
        // On one's own profile the message button only shows this toast.
        assertEquals("Ovo je Vaš profil", toast());
    }
}
