/*
 * Shows LoadingView's full-screen overlay with the long-generation text when constructed, and
 * takes it off on destroy.
 */
package com.app.poemify.utils;

import android.app.Activity;
import android.view.View;

import com.app.poemify.R;

/** The loading overlay for longer generations. */
public class LoadingLongView {
    private final View view;

    public LoadingLongView(Activity activity) {
        view = LoadingView.show(activity, R.string.utils_loading_long);
    }

    public void destroy() {
        LoadingView.remove(view);
    }
}
