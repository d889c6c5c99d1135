/*
 * Robolectric tests of the dealers and service-shops tabs. Each test seeds the backend with 31
 * companies in BA and one in HR, then signs in and opens the tab. It then checks a first page of
 * 30, a second page that is retried while it fails, search and clear, pull to refresh (dealers
 * only) and that tapping a row starts a screen carrying the row's id. The static helpers sign in,
 * pick a tab, build company JSON, lay a view out and fake a refresh gesture, and the forum tests
 * reuse several of them.
 */
package com.nordelin.app.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordelin.app.AppTest;
import com.nordelin.app.R;
import com.nordelin.app.activities.MainActivity;
import com.nordelin.app.adapters.DealersRecyclerviewAdapter;
import com.nordelin.app.adapters.ServiceShopRecyclerViewAdapter;
import com.nordelin.app.models.response.Country;
import com.nordelin.app.network.RetrofitFactory;
import com.nordelin.app.util.Helper;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.Users;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The dealers and services tabs: rows of the stored country, 30 at a time, search, clear, pull to refresh. */
public class CompanyTabsTest extends AppTest {

    @Test
    public void dealersOfTheCountryAreListedPagedSearchedAndRefreshed() {
        // Thirty-one BA dealers is one more than a page of 30, so the second page holds exactly
        // one row; Auto 7 is the only one in Tuzla.
        for (int i = 1; i <= 31; i++) {
            backend.companies.addDealership(owner("d" + i), dealer("Auto " + i, i == 7 ? "Tuzla" : "Sarajevo", "BA"), "http://img/" + i);
        }
        // The HR dealer must stay out: the counts of 30 and then 31 would break if it were listed.
        backend.companies.addDealership(owner("hr"), dealer("Auto Zagreb", "Zagreb", "HR"), "http://img/hr");
        View tab = openTab(R.id.navigation_dealers, DealersFragment.class);
        RecyclerView list = tab.findViewById(R.id.dealersRecyclerView);
        DealersRecyclerviewAdapter adapter = (DealersRecyclerviewAdapter) list.getAdapter();
        idleUntil(() -> adapter.getData().size() == 30);
        // The last one added comes first, so the first page runs from Auto 31 down to Auto 2.
        assertEquals("Auto 31", adapter.getData().get(0).getDealerName());

        // While the next page fails (no network, then an error answer), each scroll to the end asks for it again.
        DealersFragment dealers = FragmentManager.findFragment(tab);
        scrollToEndWhileThePageFails(list, () -> dealers.isLoadingData);
        idleUntil(() -> adapter.getData().size() == 31);
        assertEquals("Auto 1", adapter.getData().get(30).getDealerName());

        EditText search = tab.findViewById(R.id.searchET);
        // The query is lower case with a trailing space, yet it must still match only Auto 7 in
        // Tuzla.
        search.setText("tuzla ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> adapter.getData().size() == 1);
        assertEquals("Auto 7", adapter.getData().get(0).getDealerName());
        // Clearing must bring back the full first page and empty the field.
        tab.findViewById(R.id.clearImage).performClick();
        idleUntil(() -> adapter.getData().size() == 30);
        assertEquals("", search.getText().toString());

        backend.companies.addDealership(owner("new"), dealer("Auto New", "Mostar", "BA"), "http://img/new");
        // The list is scrolled to the top first, since a swipe-refresh layout only starts a
        // refresh while its child cannot scroll up.
        list.scrollToPosition(0);
        pull(tab.findViewById(R.id.swipeRefreshLayout));
        idleUntil(() -> "Auto New".equals(adapter.getData().get(0).getDealerName()));

        // Without a measured layout the list binds no rows, and findViewHolderForAdapterPosition
        // would return null.
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The default of -1 makes a missing extra fail, since store ids are compared as longs.
        assertEquals(adapter.getData().get(0).getDealerId().longValue(), nextStarted().getLongExtra("dealer_id", -1));
    }

    @Test
    public void shopsOfTheCountryAreListedPagedAndSearched() {
        for (int i = 1; i <= 31; i++) {
            // Shop 7 is the only BA shop named with "Tyre"; Zagreb Tyres also matches "tyre" but
            // is in HR, so the search must still give one row.
            backend.companies.addServiceShop(owner("s" + i), i == 7 ? shop("Tyre Centre", "Sarajevo", "BA", "3")
                    : shop("Body Works " + i, "Mostar", "BA", "4"), "http://img/s" + i);
        }
        backend.companies.addServiceShop(owner("hr"), shop("Zagreb Tyres", "Zagreb", "HR", "3"), "http://img/hr");
        View tab = openTab(R.id.navigation_srvices, ServicesFragment.class);
        RecyclerView list = tab.findViewById(R.id.servicesRecyclerView);
        ServiceShopRecyclerViewAdapter adapter = (ServiceShopRecyclerViewAdapter) list.getAdapter();
        idleUntil(() -> adapter.getData().size() == 30);

        // While the next page fails (no network, then an error answer), each scroll to the end asks for it again.
        ServicesFragment services = FragmentManager.findFragment(tab);
        scrollToEndWhileThePageFails(list, () -> services.isLoadingData);
        idleUntil(() -> adapter.getData().size() == 31);

        EditText search = tab.findViewById(R.id.searchET);
        search.setText("tyre");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> adapter.getData().size() == 1);
        assertEquals("Tyre Centre", adapter.getData().get(0).getServiceName());

        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(adapter.getData().get(0).getServiceId().longValue(), nextStarted().getLongExtra("service_id", -1));
    }

    /** A signed-in user of Bosnia (BA) on the main screen, on the given tab. */
    private View openTab(int menuItem, Class<? extends Fragment> type) {
        // The session is stored before the activity starts, so the main screen reads it at
        // creation.
        signIn(app(), owner("viewer"));
        return tab(start(MainActivity.class), menuItem, type);
    }

    /** The main screen's tab of this menu item: its fragment's view. */
    public static View tab(MainActivity main, int menuItem, Class<? extends Fragment> type) {
        click(main, menuItem);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // The first fragment of the requested class wins; if none is attached, an
            // AssertionError names the missing type.
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private Users.Account owner(String name) {
        return backend.users.addAccount(name + "@mail.example", name + "user", "secret1", true);
    }

    /** A stored session as login leaves it: the token, then the user's details (with their company ids) saved. */
    public static void signIn(Context context, Users.Account account) {
        PreferenceUtils.setUserAccessToken(context, account.token());
        try {
            // The details call runs synchronously and after the token is stored, as login does; a
            // network failure becomes an AssertionError.
            Helper.saveUserDetailsToPreferences(context, new RetrofitFactory().makeApiService().getMyUserDetails().execute().body());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public static String dealer(String name, String city, String country) {
        return "{\"dealer_name\":\"" + name + "\"," + fields(city, country) + "}";
    }

    public static String shop(String name, String city, String country, String servicesIds) {
        return "{\"service_name\":\"" + name + "\",\"services_ids\":\"" + servicesIds + "\"," + fields(city, country) + "}";
    }

    /** The other fields a company form gives; the city's id is the app's own for that name. */
    private static String fields(String city, String country) {
        // cityId stays null when no known city has this name, and JSON then gets the literal null;
        // if several countries share the name, the last match wins.
        Integer cityId = null;
        for (Country each : Helper.getCountries(RuntimeEnvironment.getApplication())) {
            for (Country.City known : each.getCityList()) {
                cityId = known.getName().equals(city) ? known.getId() : cityId;
            }
        }
        return "\"description\":\"Cars and service since 1990\",\"address\":\"Main street 1\",\"city\":\"" + city
                + "\",\"city_id\":" + cityId + ",\"country_code\":\"" + country + "\",\"latitude\":43.85,\"longitude\":18.41,"
                + "\"phone\":\"+387 33 123 456\",\"contact_email\":\"sales@company.example\"";
    }

    public static void layout(View view) {
        // A fixed 720×1280 with EXACTLY specs gives the same measured size on every run.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    /** Pull to refresh: a finger dragged down the list, then the spinner's animation played to its end. */
    static void pull(View view) {
        // Pending main-looper work runs first, so the gesture meets a settled layout.
        shadowOf(getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y=100, then moves in 20-pixel steps from 120 to 900, with event
        // times rising with y; it lifts at 900 one second after the start.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 900; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        // Its end (seen when the screen is drawn, twice) starts the refresh: drawn as if long after.
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getAnimation() != null) {
                // A start time of −100000 makes each running animation look long finished when it
                // is next drawn.
                group.getChildAt(i).getAnimation().setStartTime(-100_000);
            }
        }
        // The bitmap takes the view's current size, so the view must already have a non-zero width
        // and height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        view.draw(canvas);
        // Idling lets the refresh's posted work and replies run before the caller waits on the
        // list.
        shadowOf(getMainLooper()).idle();
    }
}
