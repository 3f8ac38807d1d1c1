package com.app.poemify.helper;

import android.graphics.Color;
import android.widget.LinearLayout;

import com.app.poemify.R;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.main.MainActivity;
import com.app.poemify.main.ProPromoFragment;
import com.app.poemify.model.Poet;
import com.app.poemify.model.UserItem;

import java.util.ArrayList;

/**
 * Lists every poet with name, description and picture. A non-premium user may pick only POEMIFY:
 * the others show locked and lead to the upgrade dialog. Cancelling answers nothing.
 */
public class SelectPoeticInfluenceHelper {

    public static void show(MainActivity activity, Poet current, PostTaskListener<Poet> cb) {
        boolean premium = UserItem.isPremium();
        Poet[] poets = Poet.values();
        ArrayList<LinearLayout> rows = new ArrayList<>();
        for (Poet poet : poets) {
            boolean locked = !premium && poet != Poet.POEMIFY;
            String name = Poet.getPoetName(poet, activity) + (locked ? "  " + activity.getString(R.string.helper_locked) : "");
            LinearLayout row = HelperViews.row(activity, Poet.getPoetImageRes(poet), name, Poet.getPoetDescription(poet, activity));
            if (locked) row.setAlpha(0.6f);
            if (poet == current) row.setBackgroundColor(Color.argb(40, 120, 120, 120));
            rows.add(row);
        }
        HelperViews.pickDialog(activity, activity.getString(R.string.helper_poetic_influence), rows, index -> {
            if (!premium && poets[index] != Poet.POEMIFY) {
                UpgradePlanHelper.show(activity, false, yes -> { if (yes) ProPromoFragment.go(activity); });
                return;
            }
            cb.onPostTask(poets[index]);
        });
    }
}
