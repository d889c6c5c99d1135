/*
 * Runs the app against a local backend replacement. The base and image URLs are pointed at it, an
 * optional start state is stored, and then one intent is carried from screen to screen. Each
 * screen is built from the intent's class, given time for its network calls, reported, and drawn
 * to a PNG. The next intent is whatever that screen started, so the walk ends when a screen opens
 * nothing.
 */
package com.nordelin.app;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.nordelin.app.util.Constants;
import com.nordelin.app.util.PreferenceUtils;
import com.nordelin.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README: mvn -q test -Pstart): the backend replacement on this machine, the app pointed at it, and
 * the manifest's launcher run as a phone runs it, following each screen it opens. Each screen's class is printed
 * and its picture saved under target/screens/. -Dstart.as=guest starts with a stored guest flag, -Dstart.as=user
 * with a stored session; by default the app starts as for a new user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        // Set before any screen is built, so every screen's network calls reach the local backend.
        Constants.BASE_URL = backend.url();
        Constants.IMAGE_BASE_URL = backend.url() + "images";
        backend.proxyOutsideServices();
        backend.startS3();
        // Any value other than guest or user is handled as new: nothing is stored, so the app
        // starts with empty preferences.
        String as = System.getProperty("start.as", "new");
        if (as.equals("guest")) {
            PreferenceUtils.setGuest(RuntimeEnvironment.getApplication(), true);
        } else if (as.equals("user")) {
            Backend.log("signed in as demo@mail.example / demo123");
            // Only the access token and the verified flag are stored for the demo account; unlike
            // AppTest.signIn, no user id, name or country is set.
            PreferenceUtils.setUserAccessToken(RuntimeEnvironment.getApplication(),
                    backend.users.addAccount("demo@mail.example", "demo", "demo123", true).token());
            PreferenceUtils.setEmailVerified(RuntimeEnvironment.getApplication(), true);
        }

        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // At most five screens are walked. For example, a launcher that opens a second screen and
        // then stops gives screen 1 and screen 2, and the loop ends when getNextStartedActivity
        // returns null.
        for (int n = 1; intent != null && n <= 5; n++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // 100 rounds of idling the main looper with 20 ms sleeps give about two seconds for
            // background network answers to be posted and handled before the picture is taken.
            for (int i = 0; i < 100; i++) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("screen " + n + ": " + screen.getName());
            View decor = activity.getWindow().getDecorView();
            // A window that was never laid out has zero size and cannot back a bitmap, so such a
            // screen is printed but not saved.
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(shot));
                // Names are the step number and the simple class name, so the second screen of
                // class X is saved as target/screens/2-X.png.
                File file = new File(dir, n + "-" + screen.getSimpleName() + ".png");
                try (OutputStream out = new FileOutputStream(file)) {
                    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("  saved " + file.getPath());
            }
            // Read after the screen has settled, so it is the activity that this screen started,
            // if it started one.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // An intent without a component names no class for Class.forName, so the walk stops
            // and prints the intent instead.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("  it asked the system for " + intent);
                break;
            }
        }
        // Stopped only when the walk ends normally; an exception earlier leaves the backend
        // running until the test process ends.
        backend.stop();
    }
}
