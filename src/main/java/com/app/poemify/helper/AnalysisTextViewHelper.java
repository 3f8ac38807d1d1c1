/*
 * Builds the dialog's content as a column of bold headings, each followed by its body text,
 * through HelperViews. The question heading and text are added together only when the question is
 * non-empty.
 */
package com.app.poemify.helper;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.app.poemify.R;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.model.UserItem;

import java.util.ArrayList;

/**
 * Shows the poem, the question (when there is one) and its analysis, with a close button.
 * cb answers true once the dialog is closed.
 */
public class AnalysisTextViewHelper {

    public static void create(Activity activity, UserItem userItem, String poemText, String question, String analysis, PostTaskListener<Boolean> cb) {
        ArrayList<View> views = new ArrayList<>();
        views.add(HelperViews.text(activity, activity.getString(R.string.helper_poem), 14, true));
        views.add(HelperViews.text(activity, poemText, 15, false));
        if (question != null && !question.isEmpty()) {
            // The leading newline leaves a blank line above every heading after the first.
            views.add(HelperViews.text(activity, "\n" + activity.getString(R.string.helper_question), 14, true));
            views.add(HelperViews.text(activity, question, 15, false));
        }
        views.add(HelperViews.text(activity, "\n" + activity.getString(R.string.helper_analysis), 14, true));
        views.add(HelperViews.text(activity, analysis, 15, false));

        // The close button has no handler of its own, so every way of dismissing the dialog
        // reaches the dismiss listener and cb gets true.
        new AlertDialog.Builder(activity)
                .setView(HelperViews.column(activity, views))
                .setPositiveButton(R.string.helper_close, null)
                .setOnDismissListener(d -> cb.onPostTask(true))
                .show();
    }
}
