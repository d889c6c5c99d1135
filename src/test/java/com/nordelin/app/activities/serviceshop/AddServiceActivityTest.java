/*
 * Runs the two-step service-shop flow, a form with a services checklist followed by a photos
 * screen. It covers a new shop and an edit opened from the user's profile. It reuses the
 * dealership test helpers to fill the shared required fields, pick photos and send. It then checks
 * the saved shop, its services string and the images stored in S3.
 */
package com.nordelin.app.activities.serviceshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.activities.dealer.AddDealershipActivityTest;
import com.nordelin.app.activities.user.MyProfileActivity;
import com.nordelin.app.adapters.ServiceShopRecyclerViewAdapter;
import com.nordelin.app.fragments.CompanyTabsTest;
import com.nordelin.app.fragments.ServicesFragment;
import com.nordelin.app.models.requests.AddServiceShopBody;
import com.nordelin.app.util.Constants;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.S3;
import com.nordelin.backend.Users;

import org.junit.Test;

import java.io.IOException;

/** Adding a service shop: the form, the services checklist, at most 15 photos uploaded to S3, then service/add. */
public class AddServiceActivityTest extends AppTest {

    @Test
    public void theFormTheServicesAndThePhotosMakeTheShop() throws IOException {
        S3 s3 = backend.startS3();
        Users.Account ana = backend.users.addAccount("ana@mail.example", "ana", "secret1", true);
        CompanyTabsTest.signIn(app(), ana);
        AddServiceActivity form = start(AddServiceActivity.class, new Intent(app(), AddServiceActivity.class)
                .putExtra("is_edit", false).putExtra("service", new AddServiceShopBody()));
        RecyclerView services = form.findViewById(R.id.servicesRecyclerView);
        // The checklist loads its ten services asynchronously, and the clicks below need those
        // rows present.
        idleUntil(() -> services.getAdapter().getItemCount() == 10);

        AddDealershipActivityTest.fillRequiredFields(form, this::nextStarted);
        // Every field is filled but no service is checked, so Next asks for services.
        click(form, R.id.buttonNext);
        assertEquals(form.getString(R.string.select_services_that_you_provide), toast());
        // Checks rows 0 and 2. A layout before each click lets getChildAt find laid-out rows.
        for (int row : new int[]{0, 2}) {
            CompanyTabsTest.layout(services);
            services.getChildAt(row).performClick();
        }
        click(form, R.id.buttonNext);

        AddServiceShopPhotosActivity photos = follow(AddServiceShopPhotosActivity.class);
        click(photos, R.id.buttonNext);
        assertEquals(photos.getString(R.string.add_images), toast());
        click(photos, R.id.buttonAdd);
        // Sixteen photos are picked, but the list stops at 15 and says so.
        AddDealershipActivityTest.pickPhotos(photos, nextStarted(), 16);
        assertEquals(photos.getString(R.string.max_images_count) + ": 15", toast());
        click(photos, R.id.buttonNext);
        MainActivity main = follow(MainActivity.class);
        assertEquals(photos.getString(R.string.profile_created_successfully), toast());

        JsonObject saved = backend.companies.serviceShopOf(ana);
        assertEquals("Auto Ana", saved.get("service_name").getAsString());
        // Checked rows 0 and 2 come back as service ids 1 and 3.
        assertEquals("1, 3", saved.get("services_ids").getAsString());
        assertEquals(saved.get("service_id").getAsInt(), PreferenceUtils.getServiceShopId(app()).intValue());
        // Only the 15 photos kept are uploaded.
        assertEquals(15, backend.companies.imagesOf(ana).size());
        for (String url : backend.companies.imagesOf(ana)) {
            assertNotNull(url, s3.objectAt(url));
        }
        View tab = CompanyTabsTest.tab(main, R.id.navigation_srvices, ServicesFragment.class);
        ServiceShopRecyclerViewAdapter rows = (ServiceShopRecyclerViewAdapter)
                ((RecyclerView) tab.findViewById(R.id.servicesRecyclerView)).getAdapter();
        idleUntil(() -> rows.getData().size() == 1);
        assertEquals("Auto Ana", rows.getData().get(0).getServiceName());
    }

    @Test
    public void editCompanyOpensTheShopAsStoredAndSavesTheChanges() throws IOException {
        S3 s3 = backend.startS3();
        Users.Account ana = backend.users.addAccount("ana@mail.example", "ana", "secret1", true);
        // Seeds a shop in Zagreb, HR, offering services 1 and 3, with two images.
        backend.companies.addServiceShop(ana, CompanyTabsTest.shop("Zagreb Tyres", "Zagreb", "HR", "1, 3"), "http://img/1", "http://img/2");
        CompanyTabsTest.signIn(app(), ana);
        MyProfileActivity me = start(MyProfileActivity.class);
        click(me, R.id.buttonEditCompany);

        AddServiceActivity form = follow(AddServiceActivity.class);
        idleUntil(() -> text(form, R.id.nameET).equals("Zagreb Tyres"));
        // The HR country code is shown as the country's name.
        assertEquals("Croatia", text(form, R.id.selectedCountryTV));
        assertEquals("Zagreb", text(form, R.id.selectedCityTV));
        RecyclerView services = form.findViewById(R.id.servicesRecyclerView);
        idleUntil(() -> services.getAdapter().getItemCount() == 10);
        CompanyTabsTest.layout(services);
        // Checks row 1 as well, so the services become 1, 2 and 3.
        services.getChildAt(1).performClick();
        ((EditText) form.findViewById(R.id.descET)).setText("Tyres for every season");
        click(form, R.id.buttonNext);
        AddServiceShopPhotosActivity photos = follow(AddServiceShopPhotosActivity.class);
        RecyclerView list = photos.findViewById(R.id.photosRecyclerView);
        CompanyTabsTest.layout(list);
        // Rotating and then deleting the first image leaves the second URL as the main one.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageRotate).performClick();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageDelete).performClick();
        click(photos, R.id.buttonAdd);
        AddDealershipActivityTest.pickPhotos(photos, nextStarted(), 1);
        // While S3 refuses, uploading the new photo fails with the generic error.
        s3.refusing = true;
        try {
            assertEquals(photos.getString(R.string.error), AddDealershipActivityTest.send(photos));
        } finally {
            s3.refusing = false;
        }
        // Keeps the backend URL so it can be restored after the unreachable attempt, which lets
        // the third try succeed.
        String api = Constants.BASE_URL;
        Constants.BASE_URL = "http://127.0.0.1:1/";
        assertEquals(photos.getString(R.string.check_internet_connection), AddDealershipActivityTest.send(photos));
        Constants.BASE_URL = api;
        // The third Next succeeds and returns to the main screen.
        click(photos, R.id.buttonNext);
        follow(MainActivity.class);
        assertEquals(photos.getString(R.string.profile_updated_successfully), toast());
        assertEquals("http://img/2", photos.addServiceShopBody.getServiceShop().getMainImageUrl());

        JsonObject saved = backend.companies.serviceShopOf(ana);
        assertEquals("Tyres for every season", saved.get("description").getAsString());
        assertEquals("1, 2, 3", saved.get("services_ids").getAsString());
        assertEquals("HR", saved.get("country_code").getAsString());
        assertEquals("Zagreb", saved.get("city").getAsString());
        // The kept URL stays first, and the new photo is stored in S3.
        assertEquals("http://img/2", backend.companies.imagesOf(ana).get(0));
        assertNotNull(s3.objectAt(backend.companies.imagesOf(ana).get(1)));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
