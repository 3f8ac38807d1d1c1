/*
 * Shows a feed of recent posts from the backend as plain text rows in the shared list layout.
 * onCreateView inflates the layout and asks CloudManager.getPosts for up to 20 posts. When the
 * answer arrives, it either adds one TextView per post, showing the poem and its author's name, or
 * fills in the empty-state text.
 */
package com.app.poemify.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.poemify.R;
import com.app.poemify.cloud.CloudManager;
import com.app.poemify.model.PostItem;
import com.app.poemify.shortcuts.V;
import com.app.poemify.utils.Utils;

public class HomeFragment extends Fragment {
    //===== MAIN COMPONENTS
    final static int ID = 5;
    private MainActivity activity;


    //===== INITIALISATION
    public static void go(MainActivity activity) {
        activity.showFragment(ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        activity = (MainActivity) getActivity();

        ((TextView) view.findViewById(R.id.screenTitleTxt)).setText(R.string.screen_home_title);
        LinearLayout listCon = view.findViewById(R.id.screenListCon);
        TextView emptyTxt = view.findViewById(R.id.screenEmptyTxt);

        //===== FEED: every author's latest posts
        CloudManager.getPosts(null, null, 0, 0, 20, feed -> {
            // The answer can arrive after the user has left the screen. Without this check,
            // getString and the activity-bound views would be used on a detached fragment.
            if (!isAdded()) return;
            if (feed == null || feed.getPosts() == null || feed.getPosts().isEmpty()) {
                // A null feed means the request gave no answer and shows the retry message. A feed
                // with a null or empty post list shows the no-posts message instead.
                emptyTxt.setText(feed == null ? R.string.something_went_wrong_try_again : R.string.screen_no_posts);
                V.v(emptyTxt);
                return;
            }
            for (PostItem postItem : feed.getPosts()) {
                TextView itemTxt = new TextView(activity);
                itemTxt.setText(getString(R.string.screen_post, postItem.getPoemText(), postItem.getUserName()));
                itemTxt.setTextSize(16);
                itemTxt.setPadding(0, Utils.dpToPx(12), 0, Utils.dpToPx(12));
                listCon.addView(itemTxt);
            }
        });
        return view;
    }
}
