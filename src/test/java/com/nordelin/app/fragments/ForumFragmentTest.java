package com.nordelin.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.ForumAnswersActivity;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.activities.createaccount.LoginActivity;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.Users;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The forum tab: topics page by page, search, clear, refresh, the info dialog, opening and adding a topic. */
public class ForumFragmentTest extends AppTest {

    /**
     * The main screen's forum tab, once the screen's first calls and the tab's first page have answered (a first page
     * that answered after a later reload would replace that reload's list).
     */
    private static View forumTab(MainActivity main) {
        View tab = CompanyTabsTest.tab(main, R.id.navigation_forum, ForumFragment.class);
        ForumFragment forum = FragmentManager.findFragment(tab);
        settle();
        idleUntil(() -> !forum.isLoadingData);
        return tab;
    }

    private static RecyclerView.Adapter<?> list(View tab) {
        return ((RecyclerView) tab.findViewById(R.id.forumRecyclerView)).getAdapter();
    }

    @Test
    public void topicsPageSearchClearRefreshAndOpen() {
        Users.Account ana = backend.users.addAccount("ana@mail.example", "ana", "secret1", true);
        CompanyTabsTest.signIn(app(), ana);
        for (int i = 1; i <= 25; i++) {
            backend.forums.addTopic(ana, (i == 7 ? "Winter tyres " : "Topic ") + i, "Question " + i);
        }
        View tab = forumTab(start(MainActivity.class));
        RecyclerView recycler = tab.findViewById(R.id.forumRecyclerView);
        idleUntil(() -> list(tab).getItemCount() == 21);

        // While the next page fails (no network, then an error answer), each scroll to the end asks for it again.
        ForumFragment forum = FragmentManager.findFragment(tab);
        scrollToEndWhileThePageFails(recycler, () -> forum.isLoadingData);
        idleUntil(() -> list(tab).getItemCount() == 25);

        EditText search = tab.findViewById(R.id.searchET);
        search.setText("winter");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> list(tab).getItemCount() == 1);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.clearImage).getVisibility());

        tab.findViewById(R.id.clearImage).performClick();
        idleUntil(() -> list(tab).getItemCount() == 21);
        assertEquals("", search.getText().toString());

        backend.forums.addTopic(ana, "Brand new", "Fresh question");
        recycler.scrollToPosition(0);
        pullDown(tab.findViewById(R.id.swipeRefreshLayout));
        idleUntil(() -> "Brand new".equals(title(recycler, 0)));

        tab.findViewById(R.id.rightIcon).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        ForumAnswersActivity topic = follow(ForumAnswersActivity.class);
        assertEquals("Brand new", ((TextView) topic.findViewById(R.id.titleTV)).getText().toString());
    }

    @Test
    public void guestIsPromptedAndUserAddsATopic() {
        backend.users.addAccount("ana@mail.example", "ana", "secret1", true);
        PreferenceUtils.setGuest(app(), true);
        // Notifications were allowed before: neither main screen asks, so no system request waits to be taken for
        // the screen that login opens.
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        View tab = forumTab(start(MainActivity.class));
        tab.findViewById(R.id.buttonAddForum).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonLogin).performClick();
        LoginActivity login = follow(LoginActivity.class);
        ((EditText) login.findViewById(R.id.emailET)).setText("ana@mail.example");
        ((EditText) login.findViewById(R.id.passwordET)).setText("secret1");
        click(login, R.id.buttonLogin);
        tab = forumTab(follow(MainActivity.class));
        RecyclerView recycler = tab.findViewById(R.id.forumRecyclerView);

        tab.findViewById(R.id.buttonAddForum).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.titleET)).setText("Oil change");
        add.findViewById(R.id.buttonAdd).performClick();
        assertEquals("Unesite potrebna polja", toast());
        assertTrue(add.isShowing());

        ((EditText) add.findViewById(R.id.descET)).setText("How often?");
        add.findViewById(R.id.buttonAdd).performClick();
        idleUntil(() -> "Oil change".equals(title(recycler, 0)));
        assertEquals("How often?", ((TextView) recycler.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.subtitleTV)).getText().toString());
    }

    private static String title(RecyclerView recycler, int position) {
        RecyclerView.ViewHolder row = recycler.findViewHolderForAdapterPosition(position);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.titleTV)).getText().toString();
    }

    /**
     * Pull to refresh: the gesture's end runs the layout's refresh listener once its spinner animation has been
     * drawn, which nothing draws here, so the listener the screen set is run as the layout would run it.
     */
    private static void pullDown(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
