/*
 * Drives Create's own controls for a logged-in user: the mode picker and its screens, paste with a
 * length cap, camera scans under denied and granted permission, a one-time tip, the update dot,
 * poet-event credits, the feed, the menu's credits and Pro screens, and restoring earlier poems on
 * first run. The local helpers find views by their exact full text; pick climbs from a match to
 * the nearest clickable ancestor, and content joins every text on screen so checks can span
 * neighbouring views.
 */
package com.app.poemify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.poemify.cloud.CloudManager;
import com.app.poemify.main.CreateFragment;
import com.app.poemify.main.CreditsFragment;
import com.app.poemify.main.ImagifyFragment;
import com.app.poemify.main.MainActivity;
import com.app.poemify.main.ProPromoFragment;
import com.app.poemify.model.PoemItem;
import com.app.poemify.model.Poet;
import com.app.poemify.model.UserItem;
import com.app.poemify.utils.FastD;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

public class CreateControlsTest extends PoemifyTestBase {

    private String content() {
        // The texts are joined with newlines, so a check such as "Free credits: 3\nPremium
        // credits: 0" can match across two adjacent views.
        return String.join("\n", texts(activity.findViewById(android.R.id.content)));
    }

    /** Taps the clickable view around the text in the latest dialog. */
    private void pick(String text) {
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    private static View find(View root, String text) {
        // Matches only when the whole text is equal, not when it merely contains the target.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void modePickedInDialogSwitchesScreen() {
        launchLoggedIn("mode@example.com");
        click(R.id.selectModeBtn);
        pick(activity.getString(R.string.thesaurize));
        assertEquals(View.VISIBLE, view(R.id.thesaurizeCon).getVisibility());
        // Picking the thesaurize mode shows its container and hides the generate one.
        assertEquals(View.GONE, view(R.id.generateCon).getVisibility());

        click(R.id.selectModeAnalyzeBtn);
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("poem", "a".repeat(2100)));
        click(R.id.pasteAnalyzeBtn);
        // The clipboard holds 2100 characters but the field keeps 2000, and the counter reports
        // that none are left.
        assertEquals(2000, ((TextView) view(R.id.analyzeInputEditText)).length());
        assertEquals("0 characters left", ((TextView) view(R.id.word_count_analyze)).getText().toString());
    }

    @Test
    public void cameraScanFillsFieldAndDeniedPermissionChangesNothing() throws Exception {
        File page = File.createTempFile("page", ".txt");
        Files.write(page.toPath(), "The moon on the lake\nbends like a silver reed".getBytes());
        // The property names the temporary page file; the later assertions expect its exact text
        // to reach the field.
        System.setProperty("poemify.camera.page", page.getPath());
        launchLoggedIn("camera@example.com");
        click(R.id.selectModeImagifyBtn);
        TextView field = view(R.id.imagifyInputEditText);

        click(R.id.cameraImagifyBtn);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answers the recorded permission request with a denial, as the system would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertFalse(content().contains(activity.getString(R.string.helper_capture)));
        // After a denial the capture button never appears and the field stays empty.
        assertEquals("", field.getText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.cameraImagifyBtn);
        find(activity.findViewById(android.R.id.content), activity.getString(R.string.helper_capture)).performClick();
        idle();
        // After a granted scan the field holds the page's two lines and the capture button is gone
        // again.
        assertEquals("The moon on the lake\nbends like a silver reed", field.getText().toString());
        assertFalse(content().contains(activity.getString(R.string.helper_capture)));

        click(R.id.selectModeEnhanceBtn); // a scan in another mode fills that mode's field
        // field still refers to the Imagify input; clearing it shows that the Enhance scan below
        // leaves it untouched.
        field.setText("");
        click(R.id.cameraEnhanceBtn);
        find(activity.findViewById(android.R.id.content), activity.getString(R.string.helper_capture)).performClick();
        idle();
        assertEquals("", field.getText().toString());
        assertEquals("The moon on the lake\nbends like a silver reed", ((TextView) view(R.id.enhanceInputEditText)).getText().toString());
        System.clearProperty("poemify.camera.page");
    }

    @Test
    public void highlightShowsOnceAndNotAgain() {
        launchLoggedIn("tip@example.com");
        String tip = activity.getString(R.string.helper_tip_poemify);
        // Three seconds of looper time let the delayed tip appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(content().contains(tip));
        View card = find(activity.findViewById(android.R.id.content), "▲  " + tip + "\n" + activity.getString(R.string.helper_tip_dismiss));
        (card != null ? card : find(activity.findViewById(android.R.id.content), "▼  " + tip + "\n" + activity.getString(R.string.helper_tip_dismiss))).performClick();
        idle();
        assertFalse(content().contains(tip));

        CreateFragment.go(activity);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Reopening Create and waiting the same three seconds no longer shows the tip.
        assertFalse(content().contains(tip));
    }

    @Test
    public void updateDotFollowsBackendVersion() {
        backend.setAppVersion(2);
        launchLoggedIn("dot@example.com");
        // A server version of 2 makes the profile indicator appear.
        waitUntil(() -> view(R.id.profileIndicatorCon).getVisibility() == View.VISIBLE);
        backend.setAppVersion(1);
        CreateFragment.go(activity);
        AtomicReference<Boolean> update = new AtomicReference<>();
        // The version check is called directly so the test can wait on its callback before
        // asserting on the indicator.
        FastD.isAppVersionUpdateAsync(activity, update::set);
        waitUntil(() -> update.get() != null);
        idle();
        assertEquals(View.GONE, view(R.id.profileIndicatorCon).getVisibility());
    }

    @Test
    public void poetEventAddsFivePremiumCreditsOnce() {
        UserItem user = launchLoggedIn("event@example.com");
        // Every launch below reuses this intent, so the poet-event extra is delivered three times.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("poet_event_key", Poet.SHAKESPEARE.getValue());
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> view(R.id.loadingTxt) == null);
        assertEquals("You have received 5 credits", ShadowToast.getTextOfLatestToast());
        assertEquals(5, UserItem.getUser().getPremiumCredits());
        click(R.id.selectModeImagifyBtn);
        ((TextView) view(R.id.imagifyInputEditText)).setText("The moon on the lake");
        click(R.id.generatePoemBtn);
        waitUntil(() -> screen() instanceof ImagifyFragment);
        // Generating an Imagify poem spends one of the five premium credits, leaving four.
        assertEquals(4, UserItem.getUser().getPremiumCredits());

        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> view(R.id.loadingTxt) == null);
        // A second launch with the same event leaves the server's count at four, so the event is
        // applied once.
        assertEquals(4, backend.user(user.getUserID()).get("premiumCredits").getAsInt());

        // The same user on a device with cleared data: the backend refuses the event again.
        activity.getSharedPreferences("poemify", Context.MODE_PRIVATE).edit().clear().commit();
        UserItem.save(user);
        // Resetting the toasts means showedToast looks only at this launch.
        ShadowToast.reset();
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> view(R.id.loadingTxt) == null);
        assertFalse(ShadowToast.showedToast("You have received 5 credits"));
        assertEquals(4, UserItem.getUser().getPremiumCredits());
        assertEquals(4, backend.user(user.getUserID()).get("premiumCredits").getAsInt());
    }

    @Test
    public void feedShowsAddedPost() {
        UserItem user = launchLoggedIn("feed@example.com");
        AtomicReference<String> poemID = new AtomicReference<>();
        PoemItem.getOnlinePoem("autumn rain", 0, 0, "", poemID::set);
        waitUntil(() -> poemID.get() != null);
        AtomicReference<Boolean> added = new AtomicReference<>();
        // The post is made directly through CloudManager with the poem fetched above; the test
        // needs a true result.
        CloudManager.addPost(user, poemID.get(), 0, 0, added::set);
        waitUntil(() -> added.get() != null);
        assertTrue(added.get());

        click(R.id.homeBottomBarBtn);
        String poem = PoemItem.get(poemID.get()).getPoemText();
        // The feed must show the poem text, then a line with a dash and the author's name.
        waitUntil(() -> content().contains(poem + "\n— " + user.getName()));
    }

    @Test
    public void menuOpensCreditsAndProSaysStoreUnpaid() {
        UserItem user = launchLoggedIn("menu@example.com");
        click(R.id.menuBtn);
        androidx.appcompat.app.AlertDialog menu = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The menu row at position 3 opens the credits screen.
        menu.getListView().performItemClick(null, 3, 3);
        idle();
        assertTrue(screen() instanceof CreditsFragment);
        assertTrue(content().contains("Free credits: 3\nPremium credits: 0"));

        click(R.id.creditsGoProBtn);
        assertTrue(screen() instanceof ProPromoFragment);
        click(R.id.screenActionBtn);
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), STORE_REFUSAL));
        // The store refusal is shown and the server copy of the user is not subscribed.
        assertFalse(backend.user(user.getUserID()).get("subscription").getAsBoolean());
    }

    @Test
    public void firstRunBringsBackEarlierPoems() {
        launch();
        AtomicReference<UserItem> user = new AtomicReference<>();
        // Signs in through CloudManager without the UI, so the server knows the user before the
        // app does.
        CloudManager.loginUserWithGoogle(activity, "past@example.com", user::set);
        waitUntil(() -> user.get() != null);
        AtomicReference<String> poem = new AtomicReference<>();
        // Stores a poem on the server under the user's ID followed by "1", the ID that is later
        // looked up locally.
        CloudManager.getPoem(user.get().getEncryptedUID(), user.get().getUserID() + "1", "old sea", 0, 0, "en", "", 1, poem::set);
        waitUntil(() -> poem.get() != null);

        UserItem.save(user.get());
        CreateFragment.go(activity);
        waitUntil(() -> PoemItem.get(user.get().getUserID() + "1") != null);
        // After the user is saved and Create opens, the server poem reaches local storage with the
        // same text.
        assertEquals(poem.get(), PoemItem.get(user.get().getUserID() + "1").getPoemText());
    }
}
