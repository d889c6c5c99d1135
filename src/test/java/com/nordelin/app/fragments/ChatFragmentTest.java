/*
 * Tests the chat tab of the main screen. The signed-in user's conversations load newest first in
 * pages of 15, with unread ones styled differently. The list is reloaded from its first page both
 * by a chat push and by a pull to refresh. A user with no conversations gets the empty text. A
 * guest gets a login card whose buttons open the login and register screens.
 */
package com.nordelin.app.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.activities.createaccount.LoginActivity;
import com.nordelin.app.activities.createaccount.RegisterActivity;
import com.nordelin.app.adapters.CustomConversationsRecyclerViewAdapter;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.Users;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.stream.Collectors;

/** The chat tab: the signed-in user's conversations, the empty state, and the guest's login card. */
public class ChatFragmentTest extends AppTest {

    private MainActivity chatTab() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.navigation_chat);
        return main;
    }

    private static View chat(MainActivity main) {
        // The chat fragment is looked up by this tag in the main screen's fragment manager.
        return main.getSupportFragmentManager().findFragmentByTag("f3").getView();
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Goes down at y=10, moves in 30 px steps from 30 to 600 (20 moves) and lifts at 700 ms,
     * enough drag for the layout to start refreshing.
     */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
    }

    @Test
    public void conversationsComeNewestFirstFifteenAtATimeWithUnreadStyled() throws Exception {
        Users.Account ana = signIn("ana");
        for (int i = 1; i <= 16; i++) {
            Users.Account other = backend.users.addAccount("u" + i + "@mail.example", "user" + i, "secret1", true);
            // Each sender opens a new conversation with Ana, so conversation ids rise with i and
            // conversation 16 is the newest.
            backend.chats.send(other, ana.id(), "Message " + i, null);
        }
        // Dropping 16 from the unread set makes the newest row read and leaves the rest unread.
        // The preference stores the ids as one string joined by a comma and a space, so the app
        // sees the same set.
        ana.unread.remove(16L);
        PreferenceUtils.setUnreadConversationIds(app(), ana.unread.stream().map(String::valueOf).collect(Collectors.joining(", ")));

        MainActivity main = chatTab();
        RecyclerView list = chat(main).findViewById(R.id.chatRecyclerView);
        CustomConversationsRecyclerViewAdapter adapter = (CustomConversationsRecyclerViewAdapter) list.getAdapter();
        // The second condition waits until at least two rows are laid out, because rows 0 and 1
        // are read below.
        idleUntil(() -> adapter.getData().size() == 15 && list.getChildCount() > 1);
        assertEquals("Message 16", text(list, 0, R.id.messageTV));
        assertEquals("user16", text(list, 0, R.id.personNameTV));
        assertEquals("Message 15", text(list, 1, R.id.messageTV));
        int read = ContextCompat.getColor(main, R.color.text_color);
        int unread = ContextCompat.getColor(main, R.color.primary_button_color);
        assertEquals(read, ((TextView) list.getChildAt(0).findViewById(R.id.messageTV)).getCurrentTextColor());
        // The read row uses the normal text colour and the unread row uses the primary button
        // colour.
        assertEquals(unread, ((TextView) list.getChildAt(1).findViewById(R.id.messageTV)).getCurrentTextColor());

        // Scrolling to the end loads the next page; while that fails (no network, then an error answer), each
        // scroll asks for the same page again.
        ChatFragment fragment = FragmentManager.findFragment(chat(main));
        scrollToEndWhileThePageFails(list, () -> fragment.isLoadingData);
        // The second page holds just the oldest conversation, making 16.
        idleUntil(() -> adapter.getData().size() == 16);
        assertEquals("Message 1", adapter.getData().get(15).getConversation().getLastMessageText());

        // A chat push reloads the list from its first page: the new conversation on top, no row twice.
        backend.chats.send(backend.users.addAccount("yan@mail.example", "yan", "secret1", true), ana.id(), "Pushed", null);
        deliver(latestChatPush());
        idleUntil(() -> "Pushed".equals(adapter.getData().get(0).getConversation().getLastMessageText()));
        // After the push the list is reloaded from page one, not appended: Pushed plus Messages 16
        // down to 3 gives exactly 15 rows, ending at Message 3.
        assertEquals(15, adapter.getData().size());
        assertEquals("Message 3", adapter.getData().get(14).getConversation().getLastMessageText());

        // A new conversation shows after a pull to refresh, on top.
        backend.chats.send(backend.users.addAccount("zoe@mail.example", "zoe", "secret1", true), ana.id(), "New one", null);
        // The list is brought back to the top and given time to settle first, since the pull
        // cannot start while the list can still scroll up.
        list.scrollToPosition(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        SwipeRefreshLayout refresh = chat(main).findViewById(R.id.swipeRefreshLayout);
        pullDown(refresh);
        assertTrue(refresh.isRefreshing());
        // The layout tells its listener when its spinner animation ends; no view animation runs here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        idleUntil(() -> "New one".equals(adapter.getData().get(0).getConversation().getLastMessageText()));
    }

    @Test
    public void noConversationsShowTheEmptyStateAndAGuestGetsTheLoginCard() {
        signIn("ana");
        MainActivity main = chatTab();
        // The empty text appears only once loading finds no conversations; a signed-in user never
        // sees the login card.
        idleUntil(() -> chat(main).findViewById(R.id.noMessagesTV).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chat(main).findViewById(R.id.loginView).getVisibility());

        // Guest mode takes effect in a freshly started main screen.
        PreferenceUtils.setGuest(app(), true);
        MainActivity guest = chatTab();
        assertEquals(View.VISIBLE, chat(guest).findViewById(R.id.loginView).getVisibility());
        chat(guest).findViewById(R.id.buttonLogin).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        chat(guest).findViewById(R.id.buttonRegister).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        // By the end the guest's main screen is finishing, after the buttons have opened the login
        // and register screens.
        assertTrue(guest.isFinishing());
    }
}
