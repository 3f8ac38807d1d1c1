// Plain stand-in for the interstitial ad service (the real ad network can't be had here):
// a dialog that says it stands for an ad, with a Close button.
package stubs.ads;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

public class InterstitialAdStandIn {

    public static void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Advertisement")
                .setMessage("This dialog stands for an interstitial ad.")
                .setPositiveButton("Close", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
