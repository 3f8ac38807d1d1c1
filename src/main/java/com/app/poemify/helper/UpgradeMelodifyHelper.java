package com.app.poemify.helper;

import android.app.Activity;

import com.app.poemify.R;
import com.app.poemify.interfaces.PostTaskListener;

/**
 * Says why a song cannot be made: no subscription (isSubscriptionNeeded) or no Melodify credits.
 * cb answers true for "Yes", false otherwise.
 */
public class UpgradeMelodifyHelper {

    public static void show(Activity activity, boolean isSubscriptionNeeded, PostTaskListener<Boolean> cb) {
        HelperViews.askYesNo(activity, activity.getString(R.string.melodify),
                activity.getString(isSubscriptionNeeded ? R.string.helper_melodify_no_subscription : R.string.helper_melodify_no_credits), cb);
    }
}
