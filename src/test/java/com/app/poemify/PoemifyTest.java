/*
 * Covers the default Poemify mode of the Create screen. The tests check a theme that becomes a
 * poem shown in preview and listed in the library, and an empty theme that is refused. They also
 * check that a user without premium credits is held to the Poemify poet and the free-form or haiku
 * forms, that credits read 3 after a failed generation, and that the lyrics form sends its result
 * to the Melodify input. The generate helper types the theme and dismisses the Pro offer dialog
 * that appears on each of its generate taps. pick finds a dialog row by the start of its text and
 * climbs to a clickable ancestor before tapping it.
 */
package com.app.poemify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.poemify.main.CreateFragment;
import com.app.poemify.main.LibraryFragment;
import com.app.poemify.main.PreviewPoemFragment;
import com.app.poemify.model.PoemItem;
import com.app.poemify.model.UserItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Objects;

public class PoemifyTest extends PoemifyTestBase {

    @Test
    public void themeGeneratesPoemShownInPreviewAndListedInLibrary() {
        launchLoggedIn("poem1@example.com");
        // Generation ends on the preview screen, and the stored poem matches what the preview
        // shows.
        generate("A lighthouse in winter");
        waitUntil(() -> screen() instanceof PreviewPoemFragment);

        PoemItem poem = PoemItem.getLastPoem();
        assertEquals("A lighthouse in winter", poem.getThemeText());
        assertFalse(poem.getPoemText().isEmpty());
        assertEquals("A lighthouse in winter", text(R.id.previewThemeTxt));
        assertEquals(activity.getString(R.string.poet_name_poemify), text(R.id.previewPoetTxt));
        assertEquals(poem.getPoemText(), text(R.id.previewPoemTxt));
        // One free credit spent: 3 becomes 2.
        assertEquals(2, UserItem.getUser().getFreeCredits());

        activity.onBackPressed();
        idle();
        click(R.id.libraryBottomBarBtn);
        assertTrue(screen() instanceof LibraryFragment);
        // A library row's text starts with the theme, a newline, then the poem text, which is what
        // find matches on.
        TextView item = find(screen().getView(), "A lighthouse in winter\n" + poem.getPoemText());
        item.performClick();
        idle();
        // Tapping a library row returns to Create with the theme filled in.
        assertTrue(screen() instanceof CreateFragment);
        assertEquals("A lighthouse in winter", text(R.id.theme_input));
    }

    @Test
    public void emptyThemeIsRefused() {
        launchLoggedIn("poem2@example.com");
        click(R.id.generatePoemBtn);
        assertEquals(activity.getString(R.string.write_poem_description), ShadowToast.getTextOfLatestToast());
        // The refusal happens before any dialog is shown, including the Pro offer.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(3, UserItem.getUser().getFreeCredits());
    }

    @Test
    public void nonPremiumUserIsHeldToPoemifyAndFreeFormOrHaiku() {
        launchLoggedIn("poem3@example.com");
        click(R.id.poeticInfluenceBtn);
        pick(activity.getString(R.string.poet_name_shakespeare));
        // Choosing a Pro poet shows the upgrade prompt; answering "not now" keeps the Poemify
        // poet.
        assertTrue(dialogTexts().contains(activity.getString(R.string.helper_upgrade_pro)));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.poet_name_poemify), text(R.id.poeticInfluencePoetName));

        click(R.id.selectStyleBtn);
        pick(activity.getString(R.string.poem_form_name_sonnet));
        assertTrue(dialogTexts().contains(activity.getString(R.string.helper_upgrade_pro)));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.poem_form_name_free_form), text(R.id.selectFormNameTxt));

        // Lets 1.1 seconds of main-looper time pass before the style picker is opened again.
        shadowOfLooperIdle(1100);
        click(R.id.selectStyleBtn);
        // Haiku needs no upgrade and is applied directly.
        pick(activity.getString(R.string.poem_form_name_haiku));
        assertEquals(activity.getString(R.string.poem_form_name_haiku), text(R.id.selectFormNameTxt));
    }

    @Test
    public void failedGenerationGivesTheCreditBack() {
        UserItem user = launchLoggedIn("poem4@example.com");
        // Only the server copy is set to zero; Create is not reopened, and after the failure toast
        // the app's own count reads 3.
        backend.user(user.getUserID()).addProperty("freeCredits", 0);
        generate("Rain on a tin roof");
        String failed = activity.getString(R.string.something_went_wrong_try_again);
        waitUntil(() -> Objects.equals(failed, ShadowToast.getTextOfLatestToast()));
        assertEquals(3, UserItem.getUser().getFreeCredits());
        assertTrue(screen() instanceof CreateFragment);
        // The loading view is removed after the failure.
        assertNull(activity.findViewById(R.id.loadingTxt));
    }

    @Test
    public void lyricsLandInMelodifyInput() {
        UserItem user = launchLoggedIn("poem5@example.com");
        // Lyrics need premium credits, so two are set on the server and Create is reopened to load
        // them.
        backend.user(user.getUserID()).addProperty("premiumCredits", 2);
        reopenCreateWithServerUser();

        click(R.id.selectStyleBtn);
        // Picking Lyrics opens a second list dialog, in which item 1 is clicked with no row view
        // passed.
        pick(activity.getString(R.string.poem_form_name_lyrics));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(activity.getString(R.string.poem_form_name_lyrics), text(R.id.selectFormNameTxt));

        generate("Highway at midnight");
        // The generated lyrics go into the Melodify input, and the Melodify block is shown.
        waitUntil(() -> text(R.id.melodifyInputEditText).length() > 0);
        assertEquals(PoemItem.getLastPoem().getPoemText(), text(R.id.melodifyInputEditText));
        assertEquals(View.VISIBLE, view(R.id.melodifyCon).getVisibility());
    }

    //===== HELPERS
    /** Types the theme, taps generate and answers the once-a-day Pro offer with "not now". */
    private void generate(String theme) {
        ((EditText) view(R.id.theme_input)).setText(theme);
        click(R.id.generatePoemBtn);
        // Fails unless the Pro offer dialog is showing after the generate tap.
        assertTrue(dialogTexts().contains(activity.getString(R.string.helper_pro_title)));
        answer(DialogInterface.BUTTON_NEGATIVE);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails the test if the latest dialog has already been dismissed.
        assertTrue(dialog.isShowing());
        return texts(dialog.getWindow().getDecorView());
    }

    private void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Taps the row of the picker dialog whose title starts with the label. */
    private void pick(String label) {
        // The matched text may sit inside a row, so the loop climbs parents until it reaches a
        // view that takes clicks.
        View row = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        idle();
    }

    private static TextView find(View root, String start) {
        // Matches by prefix, so a row whose text continues past the label still matches; the first
        // match in depth-first order is returned.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(start)) return (TextView) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((android.view.ViewGroup) root).getChildAt(i), start);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void shadowOfLooperIdle(long ms) {
        // Advances the main looper's clock by the given milliseconds.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }
}
