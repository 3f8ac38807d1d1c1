package com.app.poemify.helper;

import android.app.Activity;

import com.app.poemify.R;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.model.UserItem;
import com.app.poemify.utils.FastStorage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Offers the Pro plan before a poem is made: never to subscribers, at most once a day to others.
 * The user's choice (true = wants Pro) is passed on.
 */
public class ProPlanPopUpHelper {
    private static final String SHOWN_DAY_KEY = "helper_pro_popup_day";
    private final Activity activity;

    public ProPlanPopUpHelper(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow() {
        UserItem user = UserItem.getUser();
        if (user.hasSubscription()) return false;
        return !today().equals(FastStorage.getString(SHOWN_DAY_KEY));
    }

    public void show(PostTaskListener<Boolean> cb) {
        FastStorage.save(activity, SHOWN_DAY_KEY, today());
        HelperViews.askYesNo(activity, activity.getString(R.string.helper_pro_title), activity.getString(R.string.helper_pro_message), cb);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
