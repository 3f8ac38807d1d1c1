package com.app.poemify.helper;

import android.graphics.Color;
import android.widget.LinearLayout;

import com.app.poemify.R;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.main.MainActivity;
import com.app.poemify.main.ProPromoFragment;
import com.app.poemify.model.PoetryStyle;
import com.app.poemify.model.UserItem;

import java.util.ArrayList;

/**
 * Lists every poem form with name and description. A non-premium user may pick only FREE_FORM or
 * HAIKU: the others show locked and lead to the upgrade dialog. Cancelling answers nothing.
 */
public class SelectPoemStyleHelper {

    public static void show(MainActivity activity, PoetryStyle current, PostTaskListener<PoetryStyle> cb) {
        boolean premium = UserItem.isPremium();
        PoetryStyle[] styles = PoetryStyle.values();
        ArrayList<LinearLayout> rows = new ArrayList<>();
        for (PoetryStyle style : styles) {
            boolean locked = !premium && !isFree(style);
            String name = PoetryStyle.getPoemFormName(style, activity) + (locked ? "  " + activity.getString(R.string.helper_locked) : "");
            LinearLayout row = HelperViews.row(activity, 0, name, PoetryStyle.getPoemFormDescription(style, activity));
            if (locked) row.setAlpha(0.6f);
            if (style == current) row.setBackgroundColor(Color.argb(40, 120, 120, 120));
            rows.add(row);
        }
        HelperViews.pickDialog(activity, activity.getString(R.string.helper_poem_style), rows, index -> {
            if (!premium && !isFree(styles[index])) {
                UpgradePlanHelper.show(activity, false, yes -> { if (yes) ProPromoFragment.go(activity); });
                return;
            }
            cb.onPostTask(styles[index]);
        });
    }

    private static boolean isFree(PoetryStyle style) {
        return style == PoetryStyle.FREE_FORM || style == PoetryStyle.HAIKU;
    }
}
