package com.app.poemify.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.poemify.R;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.utils.Utils;

import stubs.camera.PageCamera;

/**
 * A scan panel over the screen (camera preview area, Capture and Close). Capture reads the page
 * through the camera and hands its text to the listener, then closes; with no camera it says so.
 * The caller has already got the camera permission.
 */
public class ScanPoemHelper {
    private final Activity activity;
    private final Fragment fragment;
    private final PostTaskListener<String> cb;
    private FrameLayout panel;

    public ScanPoemHelper(Activity activity, Fragment fragment, PostTaskListener<String> cb) {
        this.activity = activity;
        this.fragment = fragment;
        this.cb = cb;
    }

    public void show() {
        panel = new FrameLayout(activity);
        panel.setBackgroundColor(Color.BLACK);
        panel.setClickable(true);

        TextView preview = HelperViews.text(activity, activity.getString(R.string.helper_camera_preview), 16, false);
        preview.setTextColor(Color.LTGRAY);
        preview.setGravity(Gravity.CENTER);
        preview.setBackgroundColor(Color.DKGRAY);
        FrameLayout.LayoutParams previewLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        previewLp.bottomMargin = Utils.dpToPx(88);
        panel.addView(preview, previewLp);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.CENTER);
        int pad = Utils.dpToPx(16);
        buttons.setPadding(pad, pad, pad, pad);
        Button closeBtn = new Button(activity);
        closeBtn.setText(R.string.helper_close);
        closeBtn.setOnClickListener(v -> destroy());
        Button captureBtn = new Button(activity);
        captureBtn.setText(R.string.helper_capture);
        captureBtn.setOnClickListener(v -> capture());
        buttons.addView(closeBtn);
        buttons.addView(captureBtn);
        panel.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(panel,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void capture() {
        String text = PageCamera.readPage();
        if (text == null) {
            Utils.showToast(activity, R.string.helper_no_camera);
            return;
        }
        destroy();
        if (fragment.isAdded()) cb.onPostTask(text);
    }

    public void destroy() {
        if (panel == null) return;
        ((ViewGroup) panel.getParent()).removeView(panel);
        panel = null;
    }
}
