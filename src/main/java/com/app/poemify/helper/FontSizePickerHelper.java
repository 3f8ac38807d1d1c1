package com.app.poemify.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.poemify.R;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.utils.Utils;

import java.util.ArrayList;

/**
 * A panel in the container listing the text sizes (each shown at its size); a pick answers the
 * size's index (getFontSizeByIndex gives the sp value) and closes the panel.
 */
public class FontSizePickerHelper {
    private static final int[] SIZES = {14, 18, 22, 26, 30, 36};

    private final Activity activity;
    private final ViewGroup container;
    private int index;
    private PostTaskListener<Integer> cb;
    private FrameLayout layer;

    public FontSizePickerHelper(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public static int getFontSizeByIndex(int index) {
        return SIZES[index];
    }

    public void setSelection(int index, PostTaskListener<Integer> cb) {
        this.index = index;
        this.cb = cb;
    }

    public void show(boolean animate) {
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < SIZES.length; i++) {
            int picked = i;
            TextView txt = HelperViews.text(activity, SIZES[i] + " sp", SIZES[i], i == index);
            txt.setTextColor(i == index ? 0xFF0097A7 : Color.BLACK);
            int pad = Utils.dpToPx(8);
            txt.setPadding(pad, pad, pad, pad);
            txt.setOnClickListener(v -> {
                container.removeView(layer);
                cb.onPostTask(picked);
            });
            views.add(txt);
        }
        layer = HelperViews.showPanel(container, activity.getString(R.string.helper_font_size), views, animate);
    }
}
