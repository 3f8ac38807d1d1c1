/*
 * Promotes the pro subscription with a description that includes its price and a subscribe button
 * that hands off to SubscriptionsBillingManager. It reuses the shared list layout, adding the
 * description as a row and using the layout's action button for subscribing.
 */
package com.app.poemify.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.poemify.R;
import com.app.poemify.billing.SubscriptionsBillingManager;
import com.app.poemify.shortcuts.V;

public class ProPromoFragment extends Fragment {
    //===== MAIN COMPONENTS
    final static int ID = 7;
    private MainActivity activity;


    //===== INITIALISATION
    public static void go(MainActivity activity) {
        activity.showFragment(ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        activity = (MainActivity) getActivity();

        ((TextView) view.findViewById(R.id.screenTitleTxt)).setText(R.string.screen_pro_title);
        LinearLayout listCon = view.findViewById(R.id.screenListCon);

        String price = SubscriptionsBillingManager.getPrice();
        TextView descriptionTxt = new TextView(activity);
        descriptionTxt.setTextSize(16);
        // A null price from the billing manager shows the unavailable text in the description in
        // place of a price.
        descriptionTxt.setText(getString(R.string.screen_pro_description, price == null ? getString(R.string.screen_price_unavailable) : price));
        listCon.addView(descriptionTxt);

        //===== SUBSCRIBE
        Button subscribeBtn = view.findViewById(R.id.screenActionBtn);
        subscribeBtn.setText(R.string.screen_subscribe);
        // The button only hands the activity to SubscriptionsBillingManager.subscribe; nothing on
        // this screen changes after the tap.
        subscribeBtn.setOnClickListener(view1 -> SubscriptionsBillingManager.subscribe(activity));
        V.v(subscribeBtn);
        return view;
    }
}
