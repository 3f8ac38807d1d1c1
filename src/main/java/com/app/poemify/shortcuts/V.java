package com.app.poemify.shortcuts;

import android.view.View;

/**
 * Static shortcuts that make a view VISIBLE or GONE, or pick one of the two from a boolean.
 */
public class V {
    public static void v(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void h(View view) {
        view.setVisibility(View.GONE);
    }

    public static void c(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
