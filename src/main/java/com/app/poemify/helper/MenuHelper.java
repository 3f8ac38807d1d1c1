package com.app.poemify.helper;

import androidx.appcompat.app.AlertDialog;

import com.app.poemify.R;
import com.app.poemify.main.AccountFragment;
import com.app.poemify.main.CreditsFragment;
import com.app.poemify.main.HomeFragment;
import com.app.poemify.main.LibraryFragment;
import com.app.poemify.main.MainActivity;
import com.app.poemify.main.MelodifyCreditsFragment;
import com.app.poemify.main.ProPromoFragment;

/**
 * The app menu: a list of the screens; the one picked opens.
 */
public class MenuHelper {

    public static void show(MainActivity activity) {
        String[] items = {
                activity.getString(R.string.helper_menu_home),
                activity.getString(R.string.helper_menu_library),
                activity.getString(R.string.helper_menu_account),
                activity.getString(R.string.helper_menu_credits),
                activity.getString(R.string.helper_menu_pro),
                activity.getString(R.string.helper_menu_melodify_credits)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.helper_menu)
                .setItems(items, (d, which) -> {
                    switch (which) {
                        case 0: HomeFragment.go(activity); break;
                        case 1: LibraryFragment.go(activity, false); break;
                        case 2: AccountFragment.go(activity); break;
                        case 3: CreditsFragment.go(activity); break;
                        case 4: ProPromoFragment.go(activity); break;
                        default: MelodifyCreditsFragment.go(activity);
                    }
                })
                .show();
    }
}
