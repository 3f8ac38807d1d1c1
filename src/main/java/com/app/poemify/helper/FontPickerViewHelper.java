/*
 * Builds one tappable sample per font index, tints the current index, and hands the list to
 * HelperViews.showPanel, keeping the returned layer so a pick can remove it. setFontSelection must
 * come before a tap, since the tap handler calls the stored callback.
 */
package com.app.poemify.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.poemify.R;
import com.app.poemify.utils.Utils;
import com.app.poemify.utils.UtilsText;

import java.util.ArrayList;

/**
 * A panel in the container listing the app's fonts (UtilsText.getFont 0..3), each written in
 * itself. A pick answers through onFontSelected and closes the panel. The callers pass
 * showAlignment = false; it and the alignment argument are ignored, and onAlignmentSelected is
 * never called.
 */
public class FontPickerViewHelper {
    private static final int FONTS_COUNT = 4;

    public interface FontSelectionCallback {
        void onFontSelected(int index);
        void onAlignmentSelected(int alignment);
    }

    private final Activity activity;
    private final ViewGroup container;
    private int fontIndex;
    private FontSelectionCallback callback;
    private FrameLayout layer;

    public FontPickerViewHelper(Activity activity, ViewGroup container, boolean showAlignment) {
        this.activity = activity;
        this.container = container;
    }

    public void setFontSelection(int index, int alignment, FontSelectionCallback callback) {
        this.fontIndex = index;
        this.callback = callback;
    }

    public void show(boolean animate) {
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < FONTS_COUNT; i++) {
            int index = i;
            // Only the index given to setFontSelection is tinted; before that call the index is 0.
            TextView btn = option(activity.getString(R.string.helper_font_sample), i == fontIndex);
            btn.setTypeface(UtilsText.getFont(activity, i));
            btn.setTextSize(22);
            // The panel is closed before the callback runs, so a callback that reopens the picker
            // gets a fresh layer.
            btn.setOnClickListener(v -> { close(); callback.onFontSelected(index); });
            views.add(btn);
        }
        // Each show adds a new layer and overwrites this reference, so close removes only the most
        // recent one.
        layer = HelperViews.showPanel(container, activity.getString(R.string.helper_fonts), views, animate);
    }

    private TextView option(String text, boolean selected) {
        TextView txt = HelperViews.text(activity, text, 16, false);
        txt.setTextColor(Color.BLACK);
        int pad = Utils.dpToPx(10);
        txt.setPadding(pad, pad, pad, pad);
        if (selected) txt.setBackground(HelperViews.rounded(Color.argb(50, 0, 150, 200), pad));
        return txt;
    }

    private void close() {
        if (layer != null) container.removeView(layer);
        layer = null;
    }
}
