/*
 * Exercises the two-step dealership flow, a form screen followed by a photos screen, both for a
 * new dealership and for edits. It checks what reaches the backend, S3 and the stored preferences.
 * Each test seeds accounts in the backend, signs in, starts the form and follows the activities it
 * opens. Activity results such as the city, the location and the picked photos are fed back by
 * hand through the shadow activity. The static helpers fill the form in its check order, pick
 * generated PNG files, drag list rows and tap Next while waiting for its progress dialog. The
 * service-shop tests reuse them.
 */
package com.nordelin.app.activities.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.adapters.ArticleImageRecyclerViewAdapter;
import com.nordelin.app.adapters.DealersRecyclerviewAdapter;
import com.nordelin.app.fragments.CompanyTabsTest;
import com.nordelin.app.fragments.DealersFragment;
import com.nordelin.app.models.requests.AddDealershipBody;
import com.nordelin.app.util.Constants;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.S3;
import com.nordelin.backend.Users;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

/** Adding a dealership (form, photos reordered, rotated, deleted and uploaded to S3, dealer/add) and editing it. */
public class AddDealershipActivityTest extends AppTest {

    @Test
    public void eachEmptyFieldIsRefusedThenThePhotosAndTheDealershipAreSaved() throws IOException {
        S3 s3 = backend.startS3();
        Users.Account ana = backend.users.addAccount("ana@mail.example", "ana", "secret1", true);
        CompanyTabsTest.signIn(app(), ana);
        AddDealershipBody empty = new AddDealershipBody();
        AddDealershipActivity form = start(AddDealershipActivity.class, new Intent(app(), AddDealershipActivity.class)
                .putExtra("is_edit", false).putExtra("dealer", empty));

        // Checks the refusal for each required field in turn before filling it, then adds the
        // optional web address.
        fillRequiredFields(form, this::nextStarted);
        type(form, R.id.webET, "auto-ana.example");
        click(form, R.id.buttonNext);

        AddDealershipImagesActivity photos = follow(AddDealershipImagesActivity.class);
        click(photos, R.id.buttonNext);
        // With no photos yet, Next is refused before any upload.
        assertEquals(photos.getString(R.string.add_images), toast());
        click(photos, R.id.buttonAdd);
        // Three landscape PNGs, 40, 41 and 42 pixels wide and 30 high, arrive in that order.
        pickPhotos(photos, nextStarted(), 3);
        RecyclerView list = photos.findViewById(R.id.photosRecyclerView);
        CompanyTabsTest.layout(list);
        // Copies the order as picked, so the drag can be checked against it.
        List<Object> picked = new ArrayList<>(((ArticleImageRecyclerViewAdapter) list.getAdapter()).getData());
        // Dragging row 2 to the top puts it ahead of the others: picked [a, b, c] becomes [c, a,
        // b].
        drag(list, 2, 0);
        assertEquals(Arrays.asList(picked.get(2), picked.get(0), picked.get(1)), ((ArticleImageRecyclerViewAdapter) list.getAdapter()).getData());
        // Row 0 now holds the third photo, 42 by 30. Rotating it makes it portrait, which the S3
        // check below relies on.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageRotate).performClick();
        // Position 2 now holds the second picked photo, so two photos are left to upload.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageDelete).performClick();
        click(photos, R.id.buttonNext);
        MainActivity main = follow(MainActivity.class);
        assertEquals(photos.getString(R.string.profile_created_successfully), toast());

        JsonObject saved = backend.companies.dealershipOf(ana);
        assertEquals("Auto Ana", saved.get("dealer_name").getAsString());
        assertEquals("Tuzla", saved.get("city").getAsString());
        // This is the latitude that fillRequiredFields returned from the location picker.
        assertEquals(44.538, saved.get("latitude").getAsDouble(), 1e-9);
        assertEquals(saved.get("dealer_id").getAsInt(), PreferenceUtils.getDealerId(app()).intValue());
        // The country code comes from the stored country, not from the form.
        assertEquals("BA", PreferenceUtils.getCountryCode(app()));
        assertEquals(2, backend.companies.imagesOf(ana).size());
        for (String url : backend.companies.imagesOf(ana)) {
            assertNotNull(url, s3.objectAt(url));
        }
        // The first stored image is the rotated one, so once decoded its height exceeds its width.
        byte[] first = s3.objectAt(backend.companies.imagesOf(ana).get(0));
        Bitmap rotated = BitmapFactory.decodeByteArray(first, 0, first.length);
        assertTrue(rotated.getHeight() > rotated.getWidth());

        View dealers = CompanyTabsTest.tab(main, R.id.navigation_dealers, DealersFragment.class);
        DealersRecyclerviewAdapter rows = (DealersRecyclerviewAdapter) ((RecyclerView) dealers.findViewById(R.id.dealersRecyclerView)).getAdapter();
        // The dealers tab loads its list asynchronously, so the test waits for the single new
        // dealership.
        idleUntil(() -> rows.getData().size() == 1);
        assertEquals("Auto Ana", rows.getData().get(0).getDealerName());
    }

    @Test
    public void theOwnerEditsTheFormAndAddsAPhotoFromTheProfile() throws IOException {
        S3 s3 = backend.startS3();
        Users.Account ana = backend.users.addAccount("ana@mail.example", "ana", "secret1", true);
        // Seeds one dealership with one image and keeps its id for the profile intent.
        long id = backend.companies.addDealership(ana, CompanyTabsTest.dealer("Auto Ana", "Tuzla", "BA"), "http://img/1")
                .get("dealer_id").getAsLong();
        CompanyTabsTest.signIn(app(), ana);
        Intent profileIntent = new Intent(app(), DealerProfileActivity.class).putExtra("dealer_id", id);
        DealerProfileActivity profile = start(DealerProfileActivity.class, profileIntent);
        idleUntil(() -> profile.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        // For the owner, this button opens the edit form instead of a message popup.
        click(profile, R.id.buttonSendMessage);

        AddDealershipActivity form = follow(AddDealershipActivity.class);
        // The form fills from the backend asynchronously, so the test waits for the name before
        // reading the other fields.
        idleUntil(() -> text(form, R.id.nameET).equals("Auto Ana"));
        // Each coordinate is shown with six decimals: the seeded point 43.85, 18.41 reads
        // 43.850000, 18.410000.
        assertEquals("43.850000, 18.410000", text(form, R.id.coordinatesET));
        assertEquals("Tuzla", text(form, R.id.selectedCityTV));
        type(form, R.id.nameET, "Auto Ana & Sons");
        click(form, R.id.buttonNext);
        AddDealershipImagesActivity photos = follow(AddDealershipImagesActivity.class);
        // The edit brings the one stored image into the photos list.
        assertEquals(1, ((RecyclerView) photos.findViewById(R.id.photosRecyclerView)).getAdapter().getItemCount());
        click(photos, R.id.buttonAdd);
        pickPhotos(photos, nextStarted(), 1);
        click(photos, R.id.buttonNext);
        follow(MainActivity.class);
        assertEquals(photos.getString(R.string.profile_updated_successfully), toast());

        DealerProfileActivity updated = start(DealerProfileActivity.class, profileIntent);
        idleUntil(() -> updated.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        assertEquals("Auto Ana & Sons", text(updated, R.id.titleTV));
        // The counter covers the one seeded image plus the one added, so it reads 1/2.
        assertEquals("1/2", text(updated, R.id.viewPagerCounterTV));
        // The existing URL keeps first place, and only the added photo is uploaded to S3.
        assertEquals("http://img/1", backend.companies.imagesOf(ana).get(0));
        assertNotNull(s3.objectAt(backend.companies.imagesOf(ana).get(1)));
    }

    @Test
    public void anEditWithAnUnlistedCityOpensAndEachFailedSaveSaysWhy() throws IOException {
        S3 s3 = backend.startS3();
        Users.Account ana = backend.users.addAccount("ana@mail.example", "ana", "secret1", true);
        // Zagreb with country BA is not in that country's city list, so the form shows no city
        // selected.
        backend.companies.addDealership(ana, CompanyTabsTest.dealer("Auto Ana", "Zagreb", "BA"), "http://img/1", "http://img/2");
        CompanyTabsTest.signIn(app(), ana);
        AddDealershipActivity form = start(AddDealershipActivity.class, new Intent(app(), AddDealershipActivity.class)
                .putExtra("is_edit", true).putExtra("dealer", new AddDealershipBody()));
        idleUntil(() -> text(form, R.id.nameET).equals("Auto Ana"));
        assertEquals(form.getString(R.string.not_selected), text(form, R.id.selectedCityTV));
        // Picks a city through the picker result, since Next needs one.
        click(form, R.id.cityView);
        shadowOf(form).receiveResult(nextStarted(), Activity.RESULT_OK,
                new Intent().putExtra("city", Helper.getCountries(form).get(0).getCityList().get(2)));
        click(form, R.id.buttonNext);

        AddDealershipImagesActivity photos = follow(AddDealershipImagesActivity.class);
        RecyclerView list = photos.findViewById(R.id.photosRecyclerView);
        CompanyTabsTest.layout(list);
        // Rotates and then deletes the first image, so the former second URL becomes the main one.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageRotate).performClick();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageDelete).performClick();
        // A token the backend does not accept makes the save fail with the backend's own message.
        PreferenceUtils.setUserAccessToken(app(), "expired");
        assertEquals("Not signed in", send(photos));
        // The body already holds the new main image URL even though the save failed.
        assertEquals("http://img/2", photos.addDealershipBody.getDealership().getMainImageUrl());
        // Nothing listens on port 1 of the loopback address, so the photos screen reports a
        // connection problem.
        Constants.BASE_URL = "http://127.0.0.1:1/";
        assertEquals(photos.getString(R.string.check_internet_connection), send(photos));
        // A new local photo forces an upload, so the refusing S3 is reached and the save ends with
        // the generic error.
        click(photos, R.id.buttonAdd);
        pickPhotos(photos, nextStarted(), 1);
        s3.refusing = true;
        try {
            assertEquals(photos.getString(R.string.error), send(photos));
        } finally {
            s3.refusing = false;
        }
    }

    /** Taps Next on a photos screen and waits until its progress dialog has closed; returns the toast then shown. */
    public static String send(Activity photos) {
        click(photos, R.id.buttonNext);
        // Takes the latest dialog right after the tap, which relies on Next showing its progress
        // dialog at once. Waiting until it is hidden means the request has finished.
        Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());
        return toast();
    }

    /** A long press on a row, then the finger moved to another row's place and lifted. */
    static void drag(RecyclerView list, int from, int to) {
        // Touches the horizontal middle of the source row at its vertical centre.
        View row = list.findViewHolderForAdapterPosition(from).itemView;
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // The lift point is 5 pixels below the target row's top, just inside that row.
        float target = list.findViewHolderForAdapterPosition(to).itemView.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling the main looper for a second lets the long-press delay pass before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Moves upward in 10-pixel steps, so only a target above the source works. With y 250 and
        // target 5, the moves are 250, 240, and so on down to 10. For a target below, the loop
        // never runs. A layout after each step lets the list rebind the swapped rows.
        for (float step = y; step >= target; step -= 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, step, 0));
            CompanyTabsTest.layout(list);
        }
        // Lifting and idling again lets the drop settle before the caller reads the adapter.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, target, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CompanyTabsTest.layout(list);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Fills the company form's required fields in screen order (city Tuzla, location picked), each after Next has
     * refused the form for it with its message; the country is the stored one.
     */
    public static void fillRequiredFields(Activity form, Supplier<Intent> nextStarted) {
        // Each refused call taps Next and expects the toast for the next empty field, so these
        // calls must follow the form's own check order. If that order changes, the assertions
        // fail.
        refused(form, R.string.select_city);
        click(form, R.id.cityView);
        // Answers the city picker with the third city of the first country in the list.
        shadowOf(form).receiveResult(nextStarted.get(), Activity.RESULT_OK,
                new Intent().putExtra("city", Helper.getCountries(form).get(0).getCityList().get(2)));
        refused(form, R.string.enter_company_name);
        type(form, R.id.nameET, "Auto Ana");
        refused(form, R.string.enter_desc);
        type(form, R.id.descET, "Used cars with warranty");
        refused(form, R.string.enter_address);
        type(form, R.id.addressET, "Main street 1");
        refused(form, R.string.enter_location);
        click(form, R.id.coordinatesET);
        // Answers the location picker with a coordinate pair, the same extras the map screen
        // returns.
        shadowOf(form).receiveResult(nextStarted.get(), Activity.RESULT_OK,
                new Intent().putExtra("latitude", 44.538).putExtra("longitude", 18.676));
        refused(form, R.string.enter_phone);
        type(form, R.id.phoneET, "+387 35 123 456");
        refused(form, R.string.enter_contact_email);
        type(form, R.id.contactEmailET, "sales@auto-ana.example");
    }

    /**
     * Taps Next and asserts that the toast shown is the given message.
     */
    private static void refused(Activity form, int message) {
        click(form, R.id.buttonNext);
        assertEquals(form.getString(message), toast());
    }

    /**
     * Sets the text directly, without key events.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Picks this many photos (PNG files) in the system picker the add button opened; waits until all are shown. */
    public static void pickPhotos(Activity screen, Intent picker, int count) throws IOException {
        RecyclerView list = screen.findViewById(R.id.photosRecyclerView);
        // Counts the rows already present, so the wait below also works when photos are added to
        // an edit.
        int before = list.getAdapter().getItemCount();
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The nanosecond time keeps file names distinct across calls.
            File file = new File(screen.getCacheDir(), "picked-" + System.nanoTime() + ".png");
            // Each photo differs in width (40 + i) and in colour, so every PNG is distinct. All of
            // them are landscape.
            Bitmap bitmap = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(200, 30 * i, 40));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris.add(Uri.fromFile(file));
        }
        Intent result = new Intent();
        // The first URI seeds the ClipData, so count must be at least one; the others are added as
        // further items.
        ClipData clip = ClipData.newRawUri("photos", uris.get(0));
        for (Uri uri : uris.subList(1, uris.size())) {
            clip.addItem(new ClipData.Item(uri));
        }
        result.setClipData(clip);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, result);
        // The list keeps at most 15 photos: with before 0 and count 16, the wait ends at 15.
        idleUntil(() -> list.getAdapter().getItemCount() == Math.min(15, before + count));
    }
}
