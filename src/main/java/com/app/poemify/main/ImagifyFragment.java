package com.app.poemify.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.poemify.R;
import com.app.poemify.model.PoemImageItem;
import com.app.poemify.utils.Utils;
import com.facebook.drawee.view.SimpleDraweeView;

public class ImagifyFragment extends Fragment {
    //===== MAIN COMPONENTS
    final static int ID = 9;


    //===== INITIALISATION
    /**
     * CreateFragment passes text null (the text is read from the stored poem image), position -9999
     * and isNew true; the screen shows the picture and the poem either way.
     */
    public static void go(MainActivity activity, String text, String poemImageID, String imageUrl, int position, boolean isNew) {
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        bundle.putString("poemImageID", poemImageID);
        bundle.putString("imageUrl", imageUrl);
        activity.showFragment(ID, bundle, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imagify, container, false);
        Bundle args = getArguments();
        String text = args.getString("text");
        if (text == null) text = PoemImageItem.get(args.getString("poemImageID")).getPoemText();

        Utils.loadImage((SimpleDraweeView) view.findViewById(R.id.imagifyImg), args.getString("imageUrl"));
        ((TextView) view.findViewById(R.id.imagifyPoemTxt)).setText(text);
        return view;
    }
}
