package com.nordelin.app.activities.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.adapters.DealersRecyclerviewAdapter;
import com.nordelin.app.fragments.CompanyTabsTest;
import com.nordelin.app.fragments.DealersFragment;
import com.nordelin.app.models.requests.AddDealershipBody;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.S3;
import com.nordelin.backend.Users;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** Adding a dealership: the form with its required fields, then the photos uploaded to S3, then dealer/add. */
public class AddDealershipActivityTest extends AppTest {

    @Test
    public void eachEmptyFieldIsRefusedThenThePhotosAndTheDealershipAreSaved() throws IOException {
        S3 s3 = backend.startS3();
        Users.Account ana = backend.users.addAccount("ana@mail.example", "ana", "secret1", true);
        CompanyTabsTest.signIn(app(), ana);
        AddDealershipBody empty = new AddDealershipBody();
        AddDealershipActivity form = start(AddDealershipActivity.class, new Intent(app(), AddDealershipActivity.class)
                .putExtra("is_edit", false).putExtra("dealer", empty));

        refused(form, R.string.select_city);
        click(form, R.id.cityView);
        shadowOf(form).receiveResult(nextStarted(), Activity.RESULT_OK,
                new Intent().putExtra("city", Helper.getCountries(app()).get(0).getCityList().get(2)));
        refused(form, R.string.enter_company_name);
        type(form, R.id.nameET, "Auto Ana");
        refused(form, R.string.enter_desc);
        type(form, R.id.descET, "Used cars with warranty");
        refused(form, R.string.enter_address);
        type(form, R.id.addressET, "Main street 1");
        refused(form, R.string.enter_location);
        click(form, R.id.coordinatesET);
        shadowOf(form).receiveResult(nextStarted(), Activity.RESULT_OK,
                new Intent().putExtra("latitude", 44.538).putExtra("longitude", 18.676));
        refused(form, R.string.enter_phone);
        type(form, R.id.phoneET, "+387 35 123 456");
        refused(form, R.string.enter_contact_email);
        type(form, R.id.contactEmailET, "sales@auto-ana.example");
        type(form, R.id.webET, "auto-ana.example");
        click(form, R.id.buttonNext);

        AddDealershipImagesActivity photos = follow(AddDealershipImagesActivity.class);
        click(photos, R.id.buttonNext);
        assertEquals(photos.getString(R.string.add_images), toast());
        click(photos, R.id.buttonAdd);
        pickPhotos(photos, nextStarted(), 3);
        RecyclerView list = photos.findViewById(R.id.photosRecyclerView);
        CompanyTabsTest.layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageRotate).performClick();
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageDelete).performClick();
        click(photos, R.id.buttonNext);
        MainActivity main = follow(MainActivity.class);
        assertEquals(photos.getString(R.string.profile_created_successfully), toast());

        JsonObject saved = backend.companies.dealershipOf(ana);
        assertEquals("Auto Ana", saved.get("dealer_name").getAsString());
        assertEquals("Tuzla", saved.get("city").getAsString());
        assertEquals(44.538, saved.get("latitude").getAsDouble(), 1e-9);
        assertEquals(saved.get("dealer_id").getAsInt(), PreferenceUtils.getDealerId(app()).intValue());
        assertEquals("BA", PreferenceUtils.getCountryCode(app()));
        assertEquals(2, backend.companies.imagesOf(ana).size());
        for (String url : backend.companies.imagesOf(ana)) {
            assertNotNull(url, s3.objectAt(url));
        }
        byte[] first = s3.objectAt(backend.companies.imagesOf(ana).get(0));
        Bitmap rotated = BitmapFactory.decodeByteArray(first, 0, first.length);
        assertTrue(rotated.getHeight() > rotated.getWidth());

        View dealers = CompanyTabsTest.tab(main, R.id.navigation_dealers, DealersFragment.class);
        DealersRecyclerviewAdapter rows = (DealersRecyclerviewAdapter) ((RecyclerView) dealers.findViewById(R.id.dealersRecyclerView)).getAdapter();
        idleUntil(() -> rows.getData().size() == 1);
        assertEquals("Auto Ana", rows.getData().get(0).getDealerName());
    }

    private static void refused(AddDealershipActivity form, int message) {
        click(form, R.id.buttonNext);
        assertEquals(form.getString(message), toast());
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Picks this many photos (PNG files) in the system picker the add button opened; waits until all are shown. */
    public static void pickPhotos(Activity screen, Intent picker, int count) throws IOException {
        RecyclerView list = screen.findViewById(R.id.photosRecyclerView);
        int before = list.getAdapter().getItemCount();
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File file = new File(screen.getCacheDir(), "picked-" + System.nanoTime() + ".png");
            Bitmap bitmap = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(200, 30 * i, 40));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris.add(Uri.fromFile(file));
        }
        Intent result = new Intent();
        ClipData clip = ClipData.newRawUri("photos", uris.get(0));
        for (Uri uri : uris.subList(1, uris.size())) {
            clip.addItem(new ClipData.Item(uri));
        }
        result.setClipData(clip);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, result);
        idleUntil(() -> list.getAdapter().getItemCount() == Math.min(15, before + count));
    }
}
