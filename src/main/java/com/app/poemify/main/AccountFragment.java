/*
 * Shows the signed-in user's name, e-mail, plan (Pro when the user has a subscription, otherwise
 * Free) and three credit counts. The fields are filled first from the locally stored user and then
 * again when the online copy of the user arrives. The result of an asynchronous version check is
 * handed to V.c together with the update notice view. MainActivity opens this screen by its screen
 * number ID.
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
import com.app.poemify.shortcuts.V;
import com.app.poemify.utils.FastD;

public class AccountFragment extends Fragment {
    //===== MAIN COMPONENTS
    final static int ID = 4;
    private MainActivity activity;
    private TextView nameTxt, emailTxt, planTxt, creditsTxt;


    //===== INITIALISATION
    public static void go(MainActivity activity) {
        activity.showFragment(ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        activity = (MainActivity) getActivity();

        nameTxt = view.findViewById(R.id.accountNameTxt);
        emailTxt = view.findViewById(R.id.accountEmailTxt);
        planTxt = view.findViewById(R.id.accountPlanTxt);
        creditsTxt = view.findViewById(R.id.accountCreditsTxt);
        View updateTxt = view.findViewById(R.id.accountUpdateTxt);

        setUser(UserItem.getUser());
        UserItem.getOnlineUser(userItem -> {
            // The online answer can arrive after the fragment has been detached. In that case
            // getString inside setUser would throw, so the refresh is skipped.
            if (isAdded()) setUser(userItem);
        });

        //===== NEW VERSION NOTICE
        FastD.isAppVersionUpdateAsync(activity, update -> V.c(updateTxt, update));
        return view;
    }

    private void setUser(UserItem userItem) {
        nameTxt.setText(userItem.getName());
        emailTxt.setText(userItem.getEmail());
        planTxt.setText(userItem.hasSubscription() ? R.string.screen_plan_pro : R.string.screen_plan_free);
        // The format string gets three numbers in this order: free, premium and Melodify credits.
        // For example, 3, 0 and 0 for a new user.
        creditsTxt.setText(getString(R.string.screen_account_credits, userItem.getFreeCredits(), userItem.getPremiumCredits(), userItem.getMelodifyCredits()));
    }
}
