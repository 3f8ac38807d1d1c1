/*
 * Shows one stored poem read-only: its theme, its poet's name and its text. go puts the poem ID in
 * the arguments, and onCreateView looks the poem up with PoemItem.get to fill three text views.
 */
package com.app.poemify.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.poemify.R;
import com.app.poemify.model.PoemItem;
import com.app.poemify.model.Poet;

public class PreviewPoemFragment extends Fragment {
    //===== MAIN COMPONENTS
    final static int ID = 8;
    private MainActivity activity;


    //===== INITIALISATION
    public static void go(MainActivity activity, String poemID) {
        // The one-argument form passes null for the music genres.
        go(activity, poemID, null);
    }

    public static void go(MainActivity activity, String poemID, String musicGenres) {
        Bundle bundle = new Bundle();
        bundle.putString("poemID", poemID);
        activity.showFragment(ID, bundle, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_poem, container, false);
        activity = (MainActivity) getActivity();

        PoemItem poemItem = PoemItem.get(getArguments().getString("poemID"));
        ((TextView) view.findViewById(R.id.previewThemeTxt)).setText(poemItem.getThemeText());
        ((TextView) view.findViewById(R.id.previewPoetTxt)).setText(Poet.getPoetName(Poet.fromValue(poemItem.getPoet()), activity));
        ((TextView) view.findViewById(R.id.previewPoemTxt)).setText(poemItem.getPoemText());
        return view;
    }
}
