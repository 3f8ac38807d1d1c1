// Plain stand-in for Google sign-in (the Google sign-in service can't be had here): lists the
// device's accounts of type "com.google" in a dialog and hands the chosen account's name to the
// callback; with no such account the callback gets null.
package stubs.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.app.poemify.interfaces.PostTaskListener;

public class GoogleSignInStandIn {

    public static void show(Activity activity, PostTaskListener<String> callback) {
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        if (accounts.length == 0) {
            callback.onPostTask(null);
            return;
        }

        String[] names = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) names[i] = accounts[i].name;

        new AlertDialog.Builder(activity)
                .setTitle("Choose an account")
                .setItems(names, (dialog, which) -> callback.onPostTask(names[which]))
                .setNegativeButton("Cancel", null)
                .show();
    }
}
