package com.nordelin.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nordelin.app.util.Constants;
import com.nordelin.app.util.MyFirebaseMessagingService;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.Backend;
import com.nordelin.backend.Users;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh backend replacement per test, the app pointed at it, and the steps a user
 * takes (start a screen, follow the screen it opens, wait for the network).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        Constants.BASE_URL = backend.url();
        Constants.IMAGE_BASE_URL = backend.url() + "images";
        backend.proxyOutsideServices();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new account (country BA, e-mail verified). */
    protected Users.Account user(String name) {
        return backend.users.addAccount(name + "@mail.example", name, "secret1", true);
    }

    /** A new account, signed in on this device. */
    protected Users.Account signIn(String name) {
        Users.Account account = user(name);
        signIn(account);
        return account;
    }

    /** This account signed in on this device, as the app stores a session; notifications were allowed before. */
    protected void signIn(Users.Account account) {
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        PreferenceUtils.setUserAccessToken(app(), account.token());
        PreferenceUtils.setUserId(app(), account.id());
        PreferenceUtils.setUsername(app(), account.username());
        PreferenceUtils.setEmailVerified(app(), true);
        PreferenceUtils.setCountryCode(app(), account.countryCode());
        PreferenceUtils.setCountryId(app(), 70);
    }

    /** Runs the main looper until the condition holds; the network threads get time to answer. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Lets pending network calls answer: idles until the backend has been quiet for a moment. */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** A finger scrolls the list to its end, where a paged list asks for its next page, and lets it come to rest. */
    public static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(getMainLooper()).idle();
        list.smoothScrollBy(0, 200);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * While the list's next page fails (the app's calls point at a closed port, then at no known path: no network,
     * then an error answer), each scroll to its end asks for that page again; then, with the backend back, the list
     * is scrolled to its end once more.
     */
    protected void scrollToEndWhileThePageFails(RecyclerView list, BooleanSupplier loading) {
        for (String down : new String[] {"http://127.0.0.1:1/", backend.url() + "gone/"}) {
            Constants.BASE_URL = down;
            scrollToEnd(list);
            idleUntil(() -> !loading.getAsBoolean());
        }
        Constants.BASE_URL = backend.url();
        scrollToEnd(list);
    }

    /** The host delivers a data message to the app's messaging service. */
    protected static void deliver(Bundle push) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
    }

    /** The data of the backend's latest chat push, as the host hands it to the app. */
    protected Bundle latestChatPush() {
        Bundle push = new Bundle();
        JsonObject data = (JsonObject) backend.chats.pushes.get(backend.chats.pushes.size() - 1).get("data");
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            push.putString(entry.getKey(), entry.getValue().getAsString());
        }
        return push;
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app(), screen));
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** The screen the app asked to open next: it must be of this class; it is started as the system would. */
    protected <T extends Activity> T follow(Class<T> screen) {
        Intent next = nextStarted();
        assertNotNull("no screen was opened", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    /** Waits until the app opens another screen, and returns its intent. */
    protected Intent nextStarted() {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }
}
