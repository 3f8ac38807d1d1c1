/*
 * Covers the Imagify, Enhance, Extend and Analyze modes of the Create screen, each test starting
 * from a freshly logged-in user. Users start with three free credits, as the unchanged counts in
 * the upgrade and empty-input tests show. Each test selects a mode, types POEM and checks the
 * resulting screen, dialog, clipboard or credit count. The expected enhanced, extended and
 * analysis texts are computed by calling backend.Generators directly on the same poem. Timed idles
 * advance the main looper's clock so that delayed work on the screen has finished before the text
 * is read.
 */
package com.app.poemify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.poemify.main.CreateFragment;
import com.app.poemify.main.ImagifyFragment;
import com.app.poemify.main.PreviewPoemFragment;
import com.app.poemify.main.ProPromoFragment;
import com.app.poemify.model.PoemImageItem;
import com.app.poemify.model.PoemItem;
import com.app.poemify.model.UserItem;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.Generators;

public class ModesTest extends PoemifyTestBase {
    /**
     * Two lines joined by a newline, so checks on the input also cover multi-line text.
     */
    private static final String POEM = "The river bends beneath the hill\nAnd carries light from noon to night";

    @Test
    public void imagifyWithPremiumCreditShowsThePicture() {
        UserItem user = launchLoggedIn("modes1@example.com");
        // Imagify needs a premium credit, so two are set on the server and Create is reopened to
        // load them.
        backend.user(user.getUserID()).addProperty("premiumCredits", 2);
        reopenCreateWithServerUser();

        click(R.id.selectModeImagifyBtn);
        input(R.id.imagifyInputEditText, POEM);
        // The description dialog's first EditText, found depth-first, receives the text, and the
        // positive button copies it to addDescriptionTxt.
        click(R.id.addDescriptionBtn);
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText("a red boat");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("a red boat", text(R.id.addDescriptionTxt));
        click(R.id.generatePoemBtn);
        waitUntil(() -> screen() instanceof ImagifyFragment);

        assertEquals(POEM, text(R.id.imagifyPoemTxt));
        // One premium credit spent: 2 becomes 1.
        assertEquals(1, UserItem.getUser().getPremiumCredits());
        SimpleDraweeView picture = view(R.id.imagifyImg);
        // Reports the window as visible so the drawee view can attach its controller and start
        // loading.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        String url = PoemImageItem.get(screen().getArguments().getString("poemImageID")).getImageUrl();
        // The image is served from the local backend's files path on the port it was started with.
        assertTrue(url.startsWith("http://127.0.0.1:" + backend.port() + "/files/"));
        // The controller's string form includes the image URI it loads, so this ties the view to
        // the stored image URL.
        assertTrue(picture.getController().toString().contains(url));
        waitUntil(() -> ((GenericDraweeHierarchy) picture.getHierarchy()).hasImage());
    }

    @Test
    public void imagifyWithoutCreditsShowsTheUpgradeDialog() {
        launchLoggedIn("modes2@example.com");
        click(R.id.selectModeImagifyBtn);
        input(R.id.imagifyInputEditText, POEM);
        click(R.id.generatePoemBtn);
        // Without premium credits, generate opens the upgrade dialog, and its positive button
        // leads to the Pro promotion screen.
        assertTrue(dialogTexts().contains(activity.getString(R.string.helper_upgrade_premium_needed)));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen() instanceof ProPromoFragment);
        // No free credit is spent on a refused Imagify request.
        assertEquals(3, UserItem.getUser().getFreeCredits());
    }

    @Test
    public void enhanceBackRestoresTheOriginalAndExportOpensThePoem() {
        launchLoggedIn("modes3@example.com");
        click(R.id.selectModeEnhanceBtn);
        input(R.id.enhanceInputEditText, POEM);
        click(R.id.generatePoemBtn);
        waitUntil(() -> view(R.id.enhanceBackBtn).getVisibility() == View.VISIBLE);
        // A short idle lets the result settle before back is tapped; the 20-second idle then lets
        // delayed rewriting of the field finish before it is read.
        idleFor(100);
        click(R.id.enhanceBackBtn);
        idleFor(20000);
        assertEquals(POEM, text(R.id.enhanceInputEditText));

        click(R.id.generatePoemBtn);
        waitUntil(() -> view(R.id.enhanceBackBtn).getVisibility() == View.VISIBLE);
        idleFor(20000);
        String enhanced = text(R.id.enhanceInputEditText);
        // The second generation's result matches Generators.enhance applied to the original poem.
        assertEquals(Generators.enhance(POEM, 0), enhanced);
        click(R.id.exportEnhanceTxtBtn);
        assertTrue(screen() instanceof PreviewPoemFragment);
        // Export saves the enhanced text as the latest poem and shows it on the preview screen.
        assertEquals(enhanced, PoemItem.getLastPoem().getPoemText());
        assertEquals(enhanced, text(R.id.previewPoemTxt));
    }

    @Test
    public void extendKeepsTheOriginalAndCopies() {
        launchLoggedIn("modes4@example.com");
        click(R.id.selectModeExtendBtn);
        input(R.id.extendInputEditText, POEM);
        click(R.id.generatePoemBtn);
        waitUntil(() -> view(R.id.extendBackBtn).getVisibility() == View.VISIBLE);
        idleFor(20000);
        // Extend keeps the original and appends the extension after a blank line: POEM, then
        // "\n\n", then the generated lines.
        assertEquals(POEM + "\n\n" + Generators.extend(POEM, 0), text(R.id.extendInputEditText));

        click(R.id.copyExtendTxtBtn);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts the field's full text into the first item of the primary clip.
        assertEquals(text(R.id.extendInputEditText), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void analyzeShowsThePoemTheQuestionAndTheAnalysis() {
        launchLoggedIn("modes5@example.com");
        click(R.id.selectModeAnalyzeBtn);
        input(R.id.analyzeInputEditText, POEM);
        click(R.id.askQuestionBtn);
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText("What is the mood?");
        answer(DialogInterface.BUTTON_POSITIVE);
        click(R.id.generatePoemBtn);
        String analysis = Generators.analysis(POEM, "What is the mood?");
        // Waits for a showing dialog that contains the analysis; the same dialog also shows the
        // poem and the question.
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && dialogTexts().contains(analysis));
        List<String> shown = dialogTexts();
        assertTrue(shown.contains(POEM));
        assertTrue(shown.contains("What is the mood?"));
        // After the analysis, the question field shows the example text again.
        assertEquals(activity.getString(R.string.analysis_example), text(R.id.askQuestionTxt));
        // One free credit spent: 3 becomes 2.
        assertEquals(2, UserItem.getUser().getFreeCredits());
    }

    @Test
    public void emptyInputIsRefusedInEveryMode() {
        launchLoggedIn("modes6@example.com");
        // Modes and toast strings are paired by index, each mode expecting its own empty-input
        // toast.
        int[] modes = {R.id.selectModeImagifyBtn, R.id.selectModeEnhanceBtn, R.id.selectModeExtendBtn, R.id.selectModeAnalyzeBtn};
        int[] toasts = {R.string.enter_poem_imagify, R.string.enter_poem_enhance, R.string.enter_poem_extend, R.string.enter_poem_analyze};
        for (int i = 0; i < modes.length; i++) {
            click(modes[i]);
            click(R.id.generatePoemBtn);
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            // Lets 1.1 seconds of main-looper time pass before the next mode is tried.
            idleFor(1100);
        }
        // No credit is spent and the app stays on Create after all four refusals.
        assertEquals(3, UserItem.getUser().getFreeCredits());
        assertTrue(screen() instanceof CreateFragment);
    }

    //===== HELPERS
    private void input(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock by the given milliseconds, running delayed tasks that fall
     * due in that time.
     */
    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Visible non-empty texts of the latest dialog, in tree order.
     */
    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return texts(dialog.getWindow().getDecorView());
    }

    private void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first view of the type in pre-order, or null when none
     * matches.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
