package com.app.poemify.utils;

import android.app.Activity;
import android.view.View;

import com.app.poemify.R;

/** The loading overlay while a picture is made. */
public class LoadingImageGeneration {
    private final View view;

    public LoadingImageGeneration(Activity activity) {
        view = LoadingView.show(activity, R.string.utils_loading_image);
    }

    public void destroy() {
        LoadingView.remove(view);
    }
}
