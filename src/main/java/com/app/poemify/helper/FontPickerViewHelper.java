package com.app.poemify.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.poemify.R;
import com.app.poemify.utils.UtilsText;

import java.util.ArrayList;

/**
 * A panel in the container listing the app's fonts (UtilsText.getFont 0..3), each written in
 * itself; with showAlignment it also offers left / center / right (View.TEXT_ALIGNMENT_* values).
 * A pick answers through the FontSelectionCallback and closes the panel.
 */
public class FontPickerViewHelper {
    private static final int FONTS_COUNT = 4;
    private static final int[] ALIGNMENTS = {View.TEXT_ALIGNMENT_VIEW_START, View.TEXT_ALIGNMENT_CENTER, View.TEXT_ALIGNMENT_VIEW_END};
    private static final int[] ALIGNMENT_NAMES = {R.string.helper_align_left, R.string.helper_align_center, R.string.helper_align_right};

    public interface FontSelectionCallback {
        void onFontSelected(int index);
        void onAlignmentSelected(int alignment);
    }

    private final Activity activity;
    private final ViewGroup container;
    private final boolean showAlignment;
    private int fontIndex, alignment;
    private FontSelectionCallback callback;
    private FrameLayout layer;

    public FontPickerViewHelper(Activity activity, ViewGroup container, boolean showAlignment) {
        this.activity = activity;
        this.container = container;
        this.showAlignment = showAlignment;
    }

    public void setFontSelection(int index, int alignment, FontSelectionCallback callback) {
        this.fontIndex = index;
        this.alignment = alignment;
        this.callback = callback;
    }

    public void show(boolean animate) {
        ArrayList<View> views = new ArrayList<>();
        if (showAlignment) {
            LinearLayout alignRow = new LinearLayout(activity);
            for (int i = 0; i < ALIGNMENTS.length; i++) {
                int value = ALIGNMENTS[i];
                TextView btn = option(activity.getString(ALIGNMENT_NAMES[i]), value == alignment);
                btn.setOnClickListener(v -> { close(); callback.onAlignmentSelected(value); });
                alignRow.addView(btn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            views.add(alignRow);
        }
        for (int i = 0; i < FONTS_COUNT; i++) {
            int index = i;
            TextView btn = option(activity.getString(R.string.helper_font_sample), i == fontIndex);
            btn.setTypeface(UtilsText.getFont(activity, i));
            btn.setTextSize(22);
            btn.setOnClickListener(v -> { close(); callback.onFontSelected(index); });
            views.add(btn);
        }
        layer = HelperViews.showPanel(container, activity.getString(R.string.helper_fonts), views, animate);
    }

    private TextView option(String text, boolean selected) {
        TextView txt = HelperViews.text(activity, text, 16, false);
        txt.setTextColor(Color.BLACK);
        int pad = HelperViews.dp(activity, 10);
        txt.setPadding(pad, pad, pad, pad);
        if (selected) txt.setBackground(HelperViews.rounded(Color.argb(50, 0, 150, 200), pad));
        return txt;
    }

    private void close() {
        if (layer != null) container.removeView(layer);
        layer = null;
    }
}
