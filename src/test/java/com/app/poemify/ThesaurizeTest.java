/*
 * Drives the thesaurize mode through the screen: it logs in, types text, ticks words as chips in
 * the word dialog and confirms. It then checks that the highlighted word buttons cycle through
 * WordNet synonyms, that copying gives the shown words, and that clear brings the input back. The
 * second test checks that confirming with nothing ticked is refused, and that cancelling leaves
 * the input and the credits as they were. The helpers walk the view tree to find chips and
 * highlighted buttons and compare each shown word against a WordNet lookup.
 */
package com.app.poemify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.chip.Chip;

import net.sf.extjwnl.data.IndexWord;
import net.sf.extjwnl.data.Synset;
import net.sf.extjwnl.data.Word;
import net.sf.extjwnl.dictionary.Dictionary;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ThesaurizeTest extends PoemifyTestBase {

    @Test
    public void twoTickedWordsAreHighlightedCycleThroughWordNetSynonymsAndCopyAsShown() throws Exception {
        askToThesaurize("thes-two@example.com", "The night is calm\nthe wind sleeps");
        tick("night");
        tick("wind");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> view(R.id.thesaurizeTextScroll).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.thesaurizeInputEditText).getVisibility());

        List<View> highlighted = new ArrayList<>();
        collect(view(R.id.thesaurizeTextCon), highlighted);
        // Only the two ticked words get a visible word button, and collect finds them in text
        // order, so index 0 is "night" and index 1 is "wind".
        assertEquals(2, highlighted.size());
        String night = tapThroughCycle(highlighted.get(0), "night");
        String wind = tapThroughCycle(highlighted.get(1), "wind");

        click(R.id.copyThesaurizeBtn);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each word is copied with a trailing space and each line ends in "\n". Here "The night is
        // calm" becomes "The <night> is calm \n", with the word the button shows last.
        assertEquals("The " + night + " is calm \nthe " + wind + " sleeps \n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(R.id.thesaurizeClearBtn);
        assertEquals(View.VISIBLE, view(R.id.thesaurizeInputEditText).getVisibility());
        assertEquals(View.GONE, view(R.id.thesaurizeTextScroll).getVisibility());
    }

    @Test
    public void nothingTickedIsRefusedAndCancelSendsNothing() {
        askToThesaurize("thes-none@example.com", "The night is calm");
        AlertDialog dialog = dialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The refusal shows as a toast, and the dialog stays open for another try.
        assertEquals(activity.getString(R.string.helper_pick_word), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, view(R.id.thesaurizeTextScroll).getVisibility());
        assertEquals("The night is calm", ((TextView) view(R.id.thesaurizeInputEditText)).getText().toString());
        // With 3 credits left, as a new backend user gets, nothing was spent by the refused press
        // or by cancel.
        assertEquals(3, com.app.poemify.model.UserItem.getUser().getFreeCredits());
    }

    //===== HELPERS
    private void askToThesaurize(String email, String text) {
        launchLoggedIn(email);
        click(R.id.selectModeThesaurizeBtn);
        ((TextView) view(R.id.thesaurizeInputEditText)).setText(text);
        click(R.id.generatePoemBtn);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void tick(String word) {
        List<View> chips = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), chips);
        // Every chip whose text equals the word is clicked, so a word that appears twice is ticked
        // twice.
        for (View chip : chips) if (((Chip) chip).getText().toString().equals(word)) chip.performClick();
        idle();
    }

    /** Chips of the dialog, or highlighted word buttons of the results. */
    private static void collect(View root, List<View> out) {
        // A chip matches wherever it is. A word button matches only when its parent is visible,
        // which leaves out the plain words that were not highlighted.
        if (root instanceof Chip || (root.getId() == R.id.wordBtn && ((View) root.getParent()).getVisibility() == View.VISIBLE)) out.add(root);
        else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), out);
        }
    }

    /** Taps the word until its first synonym comes back; each one shown is a WordNet synonym. Answers the shown word. */
    private String tapThroughCycle(View wordBtn, String word) throws Exception {
        Set<String> synonyms = wordNetSynonyms(word);
        TextView shown = wordBtn.findViewById(R.id.selectedTxt);
        String first = shown.getText().toString();
        Set<String> seen = new HashSet<>();
        do {
            assertTrue(first + " -> " + shown.getText(), synonyms.contains(shown.getText().toString()));
            assertTrue(seen.add(shown.getText().toString()));
            wordBtn.performClick();
            idle();
        } while (!shown.getText().toString().equals(first) && seen.size() < 20);
        assertEquals(first, shown.getText().toString());
        assertTrue(seen.size() > 1);
        wordBtn.performClick();
        idle();
        assertNotEquals(first, shown.getText().toString());
        return shown.getText().toString();
    }

    private static Set<String> wordNetSynonyms(String word) throws Exception {
        Set<String> out = new HashSet<>();
        for (IndexWord iw : Dictionary.getDefaultResourceInstance().lookupAllIndexWords(word).getIndexWordArray())
            for (Synset s : iw.getSenses())
                for (Word w : s.getWords()) out.add(w.getLemma().replace('_', ' '));
        return out;
    }
}
