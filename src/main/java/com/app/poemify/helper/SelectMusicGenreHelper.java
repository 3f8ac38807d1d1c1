package com.app.poemify.helper;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.app.poemify.R;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.utils.Utils;

import java.util.ArrayList;

/**
 * Asks for music genres. singleGenre true: one tap answers that genre; false: genres are ticked
 * and OK answers them joined with ", " (none ticked is refused). Cancel answers null.
 */
public class SelectMusicGenreHelper {
    private static final String[] GENRES = {"Pop", "Rock", "Jazz", "Blues", "Country", "Hip hop", "Folk", "Classical", "Electronic"};

    public static void show(Activity activity, boolean singleGenre, PostTaskListener<String> cb) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setNegativeButton(R.string.helper_cancel, (d, w) -> cb.onPostTask(null))
                .setOnCancelListener(d -> cb.onPostTask(null));
        if (singleGenre) {
            builder.setTitle(R.string.helper_music_genre).setItems(GENRES, (d, which) -> cb.onPostTask(GENRES[which])).show();
            return;
        }
        boolean[] ticked = new boolean[GENRES.length];
        AlertDialog dialog = builder.setTitle(R.string.helper_music_genres)
                .setMultiChoiceItems(GENRES, ticked, (d, which, isChecked) -> ticked[which] = isChecked)
                .setPositiveButton(R.string.helper_ok, null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            ArrayList<String> chosen = new ArrayList<>();
            for (int i = 0; i < GENRES.length; i++) if (ticked[i]) chosen.add(GENRES[i]);
            if (chosen.isEmpty()) {
                Utils.showToast(activity, R.string.helper_pick_genre);
                return;
            }
            dialog.dismiss();
            cb.onPostTask(String.join(", ", chosen));
        });
    }
}
