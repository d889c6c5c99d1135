/*
 * Seeds a verified account with a stored session, then opens the username screen. It checks that
 * the chosen username reaches the backend whether or not the location lookup succeeds. The backend
 * fields ipCountryCode and ipCity decide what the lookup answers.
 */
package com.nordelin.app.activities.createaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.util.PreferenceUtils;

import org.junit.Test;

/** Choosing the username; the location comes from the ip-api lookup (answered by the backend). */
public class ChooseUsernameTest extends AccountTest {

    /**
     * On the failure path settle() runs pending work, and then no toast may have appeared. The
     * input " ab " is refused even though it is four characters long counting its spaces, while
     * anna_b enables Next.
     */
    private void chooseUsername(boolean locationFound) {
        storeSession(backend.users.addAccount("ana@mail.example", "ana", "secret1", true), "ana@mail.example", true);
        ChooseUsernameActivity screen = start(ChooseUsernameActivity.class);
        if (locationFound) {
            idleUntil(() -> "Location found".equals(toast()));
        } else {
            settle();
            assertNull(toast());
        }
        View next = screen.findViewById(R.id.buttonNext);
        type(screen, R.id.usernameET, " ab ");
        assertFalse(next.isEnabled());
        type(screen, R.id.usernameET, "anna_b");
        assertTrue(next.isEnabled());
        click(screen, R.id.buttonNext);
        follow(MainActivity.class);
        assertEquals("anna_b", backend.users.byEmail("ana@mail.example").username());
    }

    @Test
    public void usernameIsStoredWithTheLookedUpCity() {
        backend.users.ipCountryCode = "HR";
        backend.users.ipCity = "Varaždin";
        chooseUsername(true);
        assertEquals("Varaždin", PreferenceUtils.getCity(app()));
        // 209 is Varaždin's city id, the same id the city picker test marks as the current city.
        assertEquals(209, (int) PreferenceUtils.getCityId(app()));
        assertEquals("HR", PreferenceUtils.getCountryCode(app()));
    }

    @Test
    public void failedLookupStillStoresTheUsername() {
        backend.users.ipCountryCode = null;
        chooseUsername(false);
        // A failed lookup leaves the stored city empty, yet the account still ends up with country
        // code BA.
        assertEquals("", PreferenceUtils.getCity(app()));
        assertEquals("BA", backend.users.byEmail("ana@mail.example").countryCode());
    }
}
