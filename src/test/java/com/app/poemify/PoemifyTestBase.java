package com.app.poemify;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.poemify.cloud.CloudManager;
import com.app.poemify.main.MainActivity;
import com.app.poemify.model.UserItem;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.OkHttpClient;

/** Starts the backend stand-in on loopback and points the app at it, as the README's run does. */
@RunWith(RobolectricTestRunner.class)
public abstract class PoemifyTestBase {
    protected static BackendServer backend;
    protected MainActivity activity;

    @BeforeClass
    public static void startBackend() {
        backend = BackendServer.start(0);
        System.setProperty("poemify.backend", "http://127.0.0.1:" + backend.port());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Launches the app as its launcher does and lets the first screen settle. */
    protected MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Launches the app, logs a new user in by a Google identity, stores it and opens Create. */
    protected UserItem launchLoggedIn(String email) {
        launch();
        AtomicReference<UserItem> user = new AtomicReference<>();
        CloudManager.loginUserWithGoogle(activity, email, user::set);
        waitUntil(() -> user.get() != null);
        UserItem.save(user.get());
        com.app.poemify.main.CreateFragment.go(activity);
        idle();
        settleNetwork();
        return user.get();
    }

    /** After the test changed the server's copy of the user: stores that copy and reopens Create on it. */
    protected void reopenCreateWithServerUser() {
        UserItem.getOnlineUser(user -> { });
        settleNetwork();
        com.app.poemify.main.CreateFragment.go(activity);
        idle();
        settleNetwork();
    }

    /** No answer of this test may land in the next one, whose looper would run it. */
    @After
    public void settleNetwork() {
        do {
            waitUntil(() -> pendingCalls() == 0);
            idle();
        } while (pendingCalls() != 0);
    }

    /** The calls still on the wire of the client the networking replacement was last given. */
    private static int pendingCalls() {
        OkHttpClient client = client();
        return client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount();
    }

    private static OkHttpClient client() {
        try {
            java.lang.reflect.Field field = com.androidnetworking.AndroidNetworking.class.getDeclaredField("client");
            field.setAccessible(true);
            return (OkHttpClient) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Until the next launch, the app's calls pass this step first, as a slow or failing network or server would. */
    protected void onWire(okhttp3.Interceptor step) {
        com.androidnetworking.AndroidNetworking.initialize(activity, client().newBuilder().addInterceptor(step).build());
    }

    /** The store's refusal as the screen shows it: here the billing library finds no store on the device. */
    protected static final String STORE_REFUSAL = "The store did not complete the purchase\nBilling service unavailable on device.";

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: callbacks from the wire arrive there. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The screen the app shows now. */
    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** A MaterialRippleLayout hands its click listener on to its one child. */
    protected void click(int id) {
        View v = view(id);
        if (v instanceof com.balysv.materialripple.MaterialRippleLayout) v = ((ViewGroup) v).getChildAt(0);
        v.performClick();
        idle();
    }

    /** Every text the screen shows, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }
}
