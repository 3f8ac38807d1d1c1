/*
 * Lists the locally stored poems and offers a button that starts a new book. onCreateView reuses
 * the shared list layout and adds one tappable row for each entry of PoemItem.getAll(). It shows
 * an empty-state message when no rows were added. Tapping a row reopens that poem by its ID in
 * CreateFragment.
 */
package com.app.poemify.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.poemify.R;
import com.app.poemify.model.PoemItem;
import com.app.poemify.shortcuts.V;
import com.app.poemify.utils.Utils;

public class LibraryFragment extends Fragment {
    //===== MAIN COMPONENTS
    final static int ID = 3;
    private MainActivity activity;


    //===== INITIALISATION
    /**
     * CreateFragment's bottom bar passes false; the library shows the same list either way.
     */
    public static void go(MainActivity activity, boolean fromCreate) {
        activity.showFragment(ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        activity = (MainActivity) getActivity();

        ((TextView) view.findViewById(R.id.screenTitleTxt)).setText(R.string.screen_library_title);
        Button createBookBtn = view.findViewById(R.id.screenActionBtn);
        createBookBtn.setText(R.string.screen_create_book);
        createBookBtn.setOnClickListener(view1 -> CreateBookFragment.go(activity));
        V.v(createBookBtn);

        //===== POEMS, NEWEST FIRST
        LinearLayout listCon = view.findViewById(R.id.screenListCon);
        for (PoemItem poemItem : PoemItem.getAll()) {
            TextView itemTxt = new TextView(activity);
            String theme = poemItem.getThemeText();
            // A poem with a theme shows the theme on the first line and the poem below it. A null
            // or empty theme shows only the poem text.
            itemTxt.setText(theme == null || theme.isEmpty() ? poemItem.getPoemText() : theme + "\n" + poemItem.getPoemText());
            // Each row is capped at four lines and ends with an ellipsis, so a long poem takes no
            // more space than a short one.
            itemTxt.setMaxLines(4);
            itemTxt.setEllipsize(TextUtils.TruncateAt.END);
            itemTxt.setTextSize(16);
            itemTxt.setPadding(0, Utils.dpToPx(12), 0, Utils.dpToPx(12));
            // The lambda captures this row's poemItem, so each row opens its own poem.
            itemTxt.setOnClickListener(view1 -> CreateFragment.go(activity, poemItem.getPoemID(), 0));
            listCon.addView(itemTxt);
        }
        // Every stored poem adds exactly one row, so a child count of zero after the loop means
        // nothing is stored.
        if (listCon.getChildCount() == 0) {
            TextView emptyTxt = view.findViewById(R.id.screenEmptyTxt);
            emptyTxt.setText(R.string.screen_no_poems);
            V.v(emptyTxt);
        }
        return view;
    }
}
