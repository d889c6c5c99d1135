package com.nordelin.app.activities.createaccount;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.AppTest;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.Users;

import org.junit.Before;

/** The steps the account tests share: typing, a stored session, a row of a list. */
public abstract class AccountTest extends AppTest {

    /** Notifications allowed already, so the main screen asks for nothing (no permission screen opens). */
    @Before
    public void allowNotifications() {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The session a sign-in stores: the account's token and e-mail. */
    public void storeSession(Users.Account account, String email, boolean verified) {
        PreferenceUtils.setUserAccessToken(app(), account.token());
        PreferenceUtils.setEmail(app(), email);
        PreferenceUtils.setEmailVerified(app(), verified);
    }

    /** The list laid out on the screen's size, and the row at that position. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }
}
