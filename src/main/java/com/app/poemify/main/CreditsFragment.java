/*
 * Shows the stored user's free and premium credit counts, with a button that opens the pro
 * promotion screen. The static go asks MainActivity to swap in this fragment by its ID.
 * onCreateView reads UserItem.getUser() every time the view is built, so the counts are current
 * whenever the screen is shown again.
 */
package com.app.poemify.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.poemify.R;
import com.app.poemify.model.UserItem;

public class CreditsFragment extends Fragment {
    //===== MAIN COMPONENTS
    final static int ID = 2;
    private MainActivity activity;


    //===== INITIALISATION
    public static void go(MainActivity activity) {
        activity.showFragment(ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_credits, container, false);
        activity = (MainActivity) getActivity();

        UserItem userItem = UserItem.getUser();
        ((TextView) view.findViewById(R.id.creditsFreeTxt)).setText(getString(R.string.screen_free_credits, userItem.getFreeCredits()));
        ((TextView) view.findViewById(R.id.creditsPremiumTxt)).setText(getString(R.string.screen_premium_credits, userItem.getPremiumCredits()));
        view.findViewById(R.id.creditsGoProBtn).setOnClickListener(view1 -> ProPromoFragment.go(activity));
        return view;
    }
}
