/*
 * Adds an inflated overlay on top of the activity's content frame and removes it again. The
 * package-level show and remove are shared with the other loading classes, which pass their own
 * text resource.
 */
package com.app.poemify.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.poemify.R;

/** A full-screen overlay with a progress spinner and a short text, until destroy(). */
public class LoadingView {
    private final View view;

    public LoadingView(Activity activity) {
        view = show(activity, R.string.utils_loading);
    }

    public void destroy() {
        remove(view);
    }

    static View show(Activity activity, int textRes) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View view = View.inflate(activity, R.layout.loading_view, null);
        ((TextView) view.findViewById(R.id.loadingTxt)).setText(textRes);
        // MATCH_PARENT in both directions makes the overlay cover the whole content area, and
        // addView appends it after the existing children so it draws on top.
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    static void remove(View view) {
        // Checking the parent first makes a second destroy do nothing instead of failing; the same
        // holds when the view was already detached.
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
    }
}
