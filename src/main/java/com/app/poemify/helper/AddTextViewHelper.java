package com.app.poemify.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.app.poemify.R;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.utils.Utils;

/**
 * A dialog with a title and a text field of at most maxChars characters. OK answers the text
 * (an empty text is refused with a toast and the dialog stays); cancel answers null.
 */
public class AddTextViewHelper {

    public static void create(Activity activity, String text, String title, int maxChars, PostTaskListener<String> cb) {
        EditText input = new EditText(activity);
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxChars)});
        input.setText(text);
        input.setSelection(input.getText().length());
        int pad = Utils.dpToPx(20);
        input.setPadding(pad, pad / 2, pad, pad / 2);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(R.string.helper_ok, null)
                .setNegativeButton(R.string.helper_cancel, (d, w) -> cb.onPostTask(null))
                .setOnCancelListener(d -> cb.onPostTask(null))
                .show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String value = input.getText().toString().trim();
            if (value.isEmpty()) {
                Utils.showToast(activity, R.string.helper_enter_text);
                return;
            }
            Utils.hideKeyboard(input, activity);
            dialog.dismiss();
            cb.onPostTask(value);
        });
    }
}
