package com.app.poemify.helper;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.app.poemify.R;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.model.ThesaurizeWordItem;
import com.app.poemify.utils.Utils;
import com.app.poemify.utils.UtilsText;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the text's words as chips to tick, one wrapping group per line of the text. A word's
 * index is its position in UtilsText.getThesaurizeWords (line-break markers "" included).
 * OK answers the ticked words (none ticked is refused with a toast); cancel answers null.
 */
public class ThesaurizeHelper {

    public static void create(Activity activity, String text, PostTaskListener<ArrayList<ThesaurizeWordItem>> cb) {
        List<String> words = UtilsText.getThesaurizeWords(text);
        ArrayList<ChipGroup> lines = new ArrayList<>();
        ArrayList<Chip> chips = new ArrayList<>();
        ArrayList<Integer> indexes = new ArrayList<>();
        ChipGroup line = null;
        for (int i = 0; i < words.size(); i++) {
            String word = words.get(i);
            if (word.isEmpty()) { line = null; continue; }
            if (line == null) {
                line = new ChipGroup(activity);
                lines.add(line);
            }
            Chip chip = new Chip(activity);
            chip.setText(word);
            chip.setCheckable(true);
            line.addView(chip);
            chips.add(chip);
            indexes.add(i);
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.helper_thesaurize_title)
                .setView(HelperViews.column(activity, lines))
                .setPositiveButton(R.string.helper_ok, null)
                .setNegativeButton(R.string.helper_cancel, (d, w) -> cb.onPostTask(null))
                .setOnCancelListener(d -> cb.onPostTask(null))
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            ArrayList<ThesaurizeWordItem> ticked = new ArrayList<>();
            for (int i = 0; i < chips.size(); i++) {
                if (chips.get(i).isChecked()) ticked.add(new ThesaurizeWordItem(chips.get(i).getText().toString(), true, indexes.get(i), null, 0));
            }
            if (ticked.isEmpty()) {
                Utils.showToast(activity, R.string.helper_pick_word);
                return;
            }
            dialog.dismiss();
            cb.onPostTask(ticked);
        });
    }
}
