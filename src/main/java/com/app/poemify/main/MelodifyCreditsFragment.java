/*
 * Shows the user's melodify credit balance and one buy button for each credit pack. Each pack's
 * price comes from InAppBillingManager, under a product ID built from the pack's size. A purchase
 * starts only after CloudManager.canBuyMelodifyCredits agrees.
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
import com.app.poemify.billing.InAppBillingManager;
import com.app.poemify.cloud.CloudManager;
import com.app.poemify.model.UserItem;
import com.app.poemify.utils.Utils;

public class MelodifyCreditsFragment extends Fragment {
    //===== MAIN COMPONENTS
    final static int ID = 6;
    /**
     * These are the credit pack sizes, and each size also forms the product ID: 10 gives
     * melodify_credits_10.
     */
    private final static int[] PACKS = {10, 50};
    private MainActivity activity;


    //===== INITIALISATION
    public static void go(MainActivity activity) {
        activity.showFragment(ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        activity = (MainActivity) getActivity();

        ((TextView) view.findViewById(R.id.screenTitleTxt)).setText(R.string.screen_melodify_credits_title);
        LinearLayout listCon = view.findViewById(R.id.screenListCon);

        TextView creditsTxt = new TextView(activity);
        creditsTxt.setTextSize(18);
        creditsTxt.setText(getString(R.string.screen_melodify_credits, UserItem.getUser().getMelodifyCredits()));
        listCon.addView(creditsTxt);

        //===== CREDIT PACKS
        for (int credits : PACKS) {
            String price = InAppBillingManager.getPrice("melodify_credits_" + credits);
            Button packBtn = new Button(activity);
            // A null price shows the unavailable text in place of a price, and the button is still
            // added and clickable.
            packBtn.setText(getString(R.string.screen_melodify_pack, credits, price == null ? getString(R.string.screen_price_unavailable) : price));
            // credits is the loop value, so each button buys its own pack size.
            packBtn.setOnClickListener(view1 -> onBuy(credits));
            listCon.addView(packBtn);
        }
        return view;
    }

    /** The backend is asked first, then the store. */
    private void onBuy(int credits) {
        CloudManager.canBuyMelodifyCredits(credits, ok -> {
            // A null answer is treated like false, so the store flow starts only on an explicit
            // true; any other answer shows an alert.
            if (ok != null && ok) InAppBillingManager.buyMelodifyCredits(activity, credits);
            else Utils.showAlertMessage(activity, R.string.something_went_wrong_try_again);
        });
    }
}
