package com.app.poemify.helper;

import android.app.Activity;
import android.widget.LinearLayout;

import com.app.poemify.R;
import com.app.poemify.interfaces.PostTaskListener;

import java.util.ArrayList;

/**
 * Lists the seven modes by name and icon; the pick answers its number
 * (0 Poemify, 1 Imagify, 2 Enhance, 3 Extend, 4 Analyze, 5 Melodify, 6 Thesaurize).
 */
public class SelectModeHelper {
    private static final int[] NAMES = {R.string.app_name, R.string.imagify, R.string.enhance, R.string.extend, R.string.analyze, R.string.melodify, R.string.thesaurize};
    private static final int[] ICONS = {R.drawable.generate_white_1, R.drawable.imagify_white, R.drawable.enhance_white_1, R.drawable.extend_white_1, R.drawable.analyze_white, R.drawable.melodify_c1, R.drawable.thesaurize_icon_1};

    public static void show(Activity activity, PostTaskListener<Integer> cb) {
        ArrayList<LinearLayout> rows = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) rows.add(HelperViews.row(activity, ICONS[i], activity.getString(NAMES[i]), null));
        HelperViews.pickDialog(activity, activity.getString(R.string.helper_select_mode), rows, cb::onPostTask);
    }
}
