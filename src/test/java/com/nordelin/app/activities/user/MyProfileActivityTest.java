/*
 * Edits the signed-in user's profile through the real screens. The profile is reached the way a
 * user gets there: MainActivity loads the session, then the drawer's first row opens
 * MyProfileActivity. Results from the country and city picker and from the gallery picker are fed
 * back through Robolectric's for-result queue. One test checks that edits persist into the backend
 * and into a freshly started screen. Two tests cover the photo: one upload lands in the local
 * storage folder and is saved with the profile, and a gallery whose insert returns null causes no
 * upload at all.
 */
package com.nordelin.app.activities.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.activities.createaccount.SelectCountryCityActivity;
import com.nordelin.app.models.response.Country;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.Users;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Editing my profile: the fields, visibility switches, country and city, and a new photo. */
public class MyProfileActivityTest extends AppTest {

    /**
     * Set by openMyProfile. Tests read it afterwards to see what the backend actually stored.
     */
    private Users.Account account;

    /** Signed in; the profile opens from the drawer's first item once the main screen has loaded the session. */
    private MyProfileActivity openMyProfile() {
        account = backend.users.addAccount("ana@mail.example", "ana", "secret1", true);
        // With the token already saved, MainActivity starts as a signed-in session instead of a
        // guest one.
        PreferenceUtils.setUserAccessToken(app(), account.token());
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = start(MainActivity.class);
        idleUntil(() -> "ana".equals(PreferenceUtils.getUsername(app())));
        ListView drawer = main.findViewById(R.id.left_drawer);
        main.openDrawer();
        // The drawer's rows are created asynchronously, and performItemClick needs a real child
        // view for row 0.
        idleUntil(() -> drawer.getChildCount() > 0);
        drawer.performItemClick(drawer.getChildAt(0), 0, 0);
        return follow(MyProfileActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Answers the screen the activity opened for a result, as that screen would. */
    private static void answer(Activity activity, String expectedScreen, Intent result) {
        // Takes the oldest pending for-result request. Explicit requests are matched by class name
        // and implicit ones, such as the gallery's GET_CONTENT, by action. Passing the same
        // request intent to receiveResult routes RESULT_OK and the result extras to the activity's
        // result handler.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(expectedScreen, request.intent.getComponent() != null
                ? request.intent.getComponent().getClassName() : request.intent.getAction());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void editedProfileIsSavedAndShownOnReopening() {
        MyProfileActivity profile = openMyProfile();
        assertEquals("ana", text(profile, R.id.usernameET));
        type(profile, R.id.firstNameET, "Ana");
        type(profile, R.id.lastNameET, "Horvat");
        type(profile, R.id.usernameET, "ana_h");
        type(profile, R.id.phoneET, "+38761222333");
        // Each click toggles its switch. For a fresh account they start off, so phone and name end
        // up on and email stays off, as the reopened screen checks.
        click(profile, R.id.switchPhone);
        click(profile, R.id.switchName);

        // Index 1 of the app's own country list is the country the backend is then expected to
        // store as HR. City index 2 is simply the third city of that country.
        Country croatia = Helper.getCountries(app()).get(1);
        click(profile, R.id.countryView);
        // The result intents carry the Country and City objects under the country and city keys,
        // as the select screen returns them.
        answer(profile, SelectCountryCityActivity.class.getName(), new Intent().putExtra("country", croatia));
        click(profile, R.id.cityView);
        answer(profile, SelectCountryCityActivity.class.getName(), new Intent().putExtra("city", croatia.getCityList().get(2)));

        click(profile, R.id.buttonSave);
        idleUntil(() -> profile.getString(R.string.profile_updated_successfully).equals(toast()));
        assertEquals("ana_h", account.username());
        assertEquals("HR", account.countryCode());

        // A new activity instance must load the saved values itself, so this proves persistence
        // rather than fields left over in the first screen.
        MyProfileActivity again = start(MyProfileActivity.class);
        assertEquals("Ana", text(again, R.id.firstNameET));
        assertEquals("Horvat", text(again, R.id.lastNameET));
        assertEquals("ana_h", text(again, R.id.usernameET));
        assertEquals("+38761222333", text(again, R.id.phoneET));
        assertTrue(((Checkable) again.findViewById(R.id.switchPhone)).isChecked());
        assertTrue(((Checkable) again.findViewById(R.id.switchName)).isChecked());
        assertFalse(((Checkable) again.findViewById(R.id.switchEmail)).isChecked());
        assertEquals(croatia.getName(), text(again, R.id.selectedCountryTV));
        assertEquals(croatia.getCityList().get(2).getName(), text(again, R.id.selectedCityTV));
    }

    /** Picks a picture in the gallery's picker, as the user does after tapping the photo. */
    private void pickPhoto(MyProfileActivity profile) throws Exception {
        // A real 400 by 300 PNG is written to the cache so the activity has a decodable image. The
        // quality value of 100 is ignored for PNG, which is lossless.
        File picture = new File(app().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(profile, R.id.userImage);
        // The photo tap is expected to launch an implicit GET_CONTENT picker, which is answered
        // with the file's URI.
        answer(profile, Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void pickedPhotoIsUploadedAndSavedWithTheProfile() throws Exception {
        MyProfileActivity profile = openMyProfile();
        pickPhoto(profile);
        // Uploads end up as files under this folder, so exactly one entry means exactly one upload
        // finished.
        File store = new File(app().getFilesDir(), "firebase-storage/images");
        idleUntil(() -> store.isDirectory() && store.list().length == 1);
        settle();

        click(profile, R.id.buttonSave);
        idleUntil(() -> profile.getString(R.string.profile_updated_successfully).equals(toast()));
        File uploaded = store.listFiles()[0];
        // The saved profile keeps the uploaded file's URI as its image URL, and the preferences
        // copy must match it.
        assertEquals(Uri.fromFile(uploaded).toString(), account.imageUrl());
        assertEquals(account.imageUrl(), PreferenceUtils.getUserImageUrl(app()));
        assertTrue(uploaded.length() > 0);
    }

    @Test
    public void aPhotoTheGalleryRefusesIsNotUploaded() throws Exception {
        MyProfileActivity profile = openMyProfile();
        // A gallery that takes no new images: its insert answers null.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new FileProvider() {
            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }
        });
        pickPhoto(profile);
        idleUntil(() -> profile.getString(R.string.error).equals(toast()));
        // The upload folder is never even created, so the refused image stops the flow before any
        // upload starts.
        assertFalse(new File(app().getFilesDir(), "firebase-storage/images").exists());
    }
}
