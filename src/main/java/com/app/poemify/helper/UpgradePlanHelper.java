package com.app.poemify.helper;

import android.app.Activity;

import com.app.poemify.R;
import com.app.poemify.interfaces.PostTaskListener;

/**
 * Asks whether to upgrade to Pro. premiumNeeded true: the feature needs premium credits or Pro and
 * there are none; false: out of credits or a Pro-only choice. cb answers true for "Yes", false otherwise.
 */
public class UpgradePlanHelper {

    public static void show(Activity activity, boolean premiumNeeded, PostTaskListener<Boolean> cb) {
        HelperViews.askYesNo(activity, activity.getString(R.string.helper_upgrade_title),
                activity.getString(premiumNeeded ? R.string.helper_upgrade_premium_needed : R.string.helper_upgrade_pro), cb);
    }
}
