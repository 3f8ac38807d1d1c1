package com.app.poemify.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.app.poemify.R;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.utils.Utils;

import java.util.ArrayList;

/**
 * A palette of colours in two rows; the current colour is ringed, a tap answers the colour picked.
 */
public class SelectColorOnlyHelper {
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, 0xFF9E9E9E, 0xFFE53935, 0xFFFF9800,
            0xFFFFEB3B, 0xFF43A047, 0xFF1E88E5, 0xFF3F51B5, 0xFF8E24AA};

    public static void show(Activity activity, int color, PostTaskListener<Integer> cb) {
        ArrayList<LinearLayout> rows = new ArrayList<>();
        ArrayList<View> swatches = new ArrayList<>();
        int size = Utils.dpToPx(44), margin = Utils.dpToPx(6);
        for (int i = 0; i < COLORS.length; i++) {
            if (i % 5 == 0) {
                LinearLayout row = new LinearLayout(activity);
                rows.add(row);
            }
            View swatch = new View(activity);
            GradientDrawable shape = HelperViews.rounded(COLORS[i], size / 2f);
            shape.setStroke(Utils.dpToPx(COLORS[i] == color ? 4 : 1), COLORS[i] == color ? 0xFF00BCD4 : Color.GRAY);
            swatch.setBackground(shape);
            swatch.setContentDescription(String.format("#%06X", COLORS[i] & 0xFFFFFF));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            rows.get(rows.size() - 1).addView(swatch, lp);
            swatches.add(swatch);
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.helper_color)
                .setView(HelperViews.column(activity, rows))
                .setNegativeButton(R.string.helper_cancel, null)
                .show();
        for (int i = 0; i < swatches.size(); i++) {
            int picked = COLORS[i];
            swatches.get(i).setOnClickListener(v -> {
                dialog.dismiss();
                cb.onPostTask(picked);
            });
        }
    }
}
