/*
 * Checks the map screen that returns a location to the dealership form's coordinates field. It
 * also checks how that screen behaves before its map is ready and after a permission is denied.
 * The pick helper starts the map screen from the form's request, taps Select and hands the result
 * back to the form by hand.
 */
package com.nordelin.app.activities.serviceshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.dealer.AddDealershipActivity;
import com.nordelin.app.fragments.CompanyTabsTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Picking a location from the form's coordinates field: the default point, then the device's last location. */
public class SelectLocationActivityTest extends AppTest {

    @Test
    public void selectReturnsTheMapCentreToTheForm() {
        CompanyTabsTest.signIn(app(), backend.users.addAccount("auto@mail.example", "autoowner", "secret1", true));
        // With coarse location granted, the map screen can use the device's last known location.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AddDealershipActivity form = start(AddDealershipActivity.class,
                new Intent(app(), AddDealershipActivity.class).putExtra("is_edit", false));

        // With no known location, Select returns the default point.
        assertEquals("43.856430, 18.413029", pick(form));

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(44.538);
        here.setLongitude(18.676);
        here.setTime(System.currentTimeMillis());
        // Once a network location is known, the next pick returns it with six decimals per
        // coordinate.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        assertEquals("44.538000, 18.676000", pick(form));
    }

    @Test
    public void selectWaitsForTheMapAndADenialThatIsFinalIsNotAskedAgain() {
        // Created without an intent, and before any map is ready.
        SelectLocationActivity map = Robolectric.buildActivity(SelectLocationActivity.class).create().get();
        click(map, R.id.buttonSelectLocation);
        // Select before the map is ready leaves the screen open.
        assertFalse(map.isFinishing());
        ShadowActivity.PermissionsRequest asked = shadowOf(map).getLastRequestedPermission();
        // After a denial the screen asks no more, so the latest request is still the same object.
        map.onRequestPermissionsResult(123, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(map).getLastRequestedPermission());
    }

    /** Taps the coordinates field, selects on the map screen, and returns what the form then shows. */
    private String pick(AddDealershipActivity form) {
        click(form, R.id.coordinatesET);
        Intent request = nextStarted();
        SelectLocationActivity map = start(SelectLocationActivity.class, request);
        // Lets the map load before Select is tapped.
        settle();
        click(map, R.id.buttonSelectLocation);
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        // Results are not passed between these activities on their own here, so the map screen's
        // result is handed to the form.
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        return ((EditText) form.findViewById(R.id.coordinatesET)).getText().toString();
    }
}
