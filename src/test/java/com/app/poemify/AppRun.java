/*
 * Runs the app once under Robolectric and records its screen. MainActivity is set up first. If a
 * poemify.login email is given, the run logs in through CloudManager and opens CreateFragment. The
 * main looper is then drained with real sleeps in between, so network callbacks can post back.
 * Finally the decor view's texts are printed and the view is drawn into a bitmap, saved as a PNG
 * at the poemify.screenshot path or target/app-screen.png.
 */
package com.app.poemify;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.app.poemify.cloud.CloudManager;
import com.app.poemify.main.CreateFragment;
import com.app.poemify.main.MainActivity;
import com.app.poemify.model.UserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts the app in Robolectric against the backend the setting names (README), prints the texts the
 * screen shows and saves a PNG of it. -Dpoemify.login=EMAIL first logs that Google identity in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Marks the window as visible to the app, as a device does once it is shown, so the decor
        // view behaves as it would on screen.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        String email = System.getProperty("poemify.login");
        if (email != null && !email.isEmpty()) {
            AtomicReference<UserItem> user = new AtomicReference<>();
            CloudManager.loginUserWithGoogle(activity, email, user::set);
            // Polls at most 500 times at about 20 ms each, roughly ten seconds, and stops as soon
            // as the login callback has set a user.
            for (int i = 0; i < 500 && user.get() == null; i++) settle(20);
            // A failed or timed-out login leaves the app on whatever screen it opened with, and
            // the picture is still taken.
            if (user.get() != null) {
                UserItem.save(user.get());
                CreateFragment.go(activity);
            }
        }
        // A further 100 settles, about two seconds, give the work started by setup or login time
        // to finish.
        for (int i = 0; i < 100; i++) settle(20);

        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen texts:\n" + String.join("\n", PoemifyTestBase.texts(screen)));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The first draw happens before this 500 ms advance and the second after it, over the same
        // bitmap, so the file shows the later state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        screen.draw(new Canvas(bitmap));
        String path = System.getProperty("poemify.screenshot", "target/app-screen.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + path);
    }

    private static void settle(long millis) throws InterruptedException {
        // Runs all due main-looper tasks, then sleeps for real so work on other threads, such as
        // HTTP calls, can post its results back.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
    }
}
