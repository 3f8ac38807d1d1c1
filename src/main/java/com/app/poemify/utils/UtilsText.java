/*
 * Prepares text for the poem screens. It reads and trims user text and breaks a poem into the word
 * sequence the thesaurize views use. It measures words with the same paint the thesaurize item
 * draws with, and loads fonts from assets by index. The width measure inflates a layout through
 * FastStorage's application context, so FastStorage must be initialised before it runs.
 */
package com.app.poemify.utils;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.app.poemify.R;

import java.util.ArrayList;
import java.util.List;

public class UtilsText {

    public static String removeTrailingSpace(String text) {
        // Strips only trailing whitespace, newlines included, and keeps leading spaces: " hi \n"
        // becomes " hi".
        return text.replaceAll("\\s+$", "");
    }

    /** The clipboard's text, "" when it holds none. */
    public static String getTextFromClipboard(Activity activity) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing service, no clip or a clip with no items all give "" rather than null.
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) return "";
        // coerceToText also turns uri or intent items into text, so clips that aren't plain text
        // still give a string.
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(activity);
        return text == null ? "" : text.toString();
    }

    /** The text's words in order; "" marks each line break: "a b\n\nc" gives [a, b, "", "", c]. */
    public static List<String> getThesaurizeWords(String text) {
        List<String> words = new ArrayList<>();
        // The -1 limit keeps trailing empty lines, so text ending in "\n" still yields a final ""
        // marker.
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            // One marker goes before every line after the first, so the number of markers equals
            // the number of line breaks.
            if (i > 0) words.add("");
            for (String word : lines[i].trim().split("\\s+")) {
                // Splitting a blank line gives [""], which this filter drops, leaving only that
                // line's marker.
                if (!word.isEmpty()) words.add(word);
            }
        }
        return words;
    }

    /** The string that is widest in the thesaurize word item's text paint. */
    public static String getLongestStringByWidth(List<String> list) {
        // Inflates the item layout only to borrow its TextView's Paint, so the widths match that
        // item's font and text size.
        View item = View.inflate(FastStorage.getContext(), R.layout.thesaurize_word_item1, null);
        Paint paint = ((TextView) item.findViewById(R.id.selectedTxt)).getPaint();
        // get(0) means an empty list throws. Ties keep the earlier string, because the comparison
        // is strictly greater.
        String longest = list.get(0);
        for (String text : list) {
            if (paint.measureText(text) > paint.measureText(longest)) longest = text;
        }
        return longest;
    }

    /** Fonts are assets/fonts/font_0.ttf .. font_3.ttf. */
    public static Typeface getFont(Activity activity, int index) {
        // Index 2 loads fonts/font_2.ttf; an index with no matching asset makes createFromAsset
        // throw.
        return Typeface.createFromAsset(activity.getAssets(), "fonts/font_" + index + ".ttf");
    }
}
