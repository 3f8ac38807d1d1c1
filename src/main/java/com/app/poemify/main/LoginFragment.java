/*
 * Signs the user in, either with an emailed verification code or with a Google account.
 * onSendCodeBtn asks the backend to send a code to the entered email, and onLoginBtn sends the
 * email together with that code. onGoogleBtn passes the chosen account name to the backend. Both
 * login paths end in onUser, which stores the returned user and goes back to the previous screen.
 * A code can be requested only with an email filled in, and login needs both fields.
 */
package com.app.poemify.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.app.poemify.R;
import com.app.poemify.cloud.CloudManager;
import com.app.poemify.model.UserItem;
import com.app.poemify.utils.Utils;

import stubs.signin.GoogleSignInStandIn;

public class LoginFragment extends Fragment {
    //===== MAIN COMPONENTS
    final static int ID = 1;
    private MainActivity activity;
    /**
     * These are kept as fields because the button handlers read them after onCreateView has
     * returned.
     */
    private EditText emailInput, codeInput;


    //===== INITIALISATION
    public static void go(MainActivity activity) {
        activity.showFragment(ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        activity = (MainActivity) getActivity();

        emailInput = view.findViewById(R.id.loginEmailInput);
        codeInput = view.findViewById(R.id.loginCodeInput);
        view.findViewById(R.id.loginSendCodeBtn).setOnClickListener(view1 -> onSendCodeBtn());
        view.findViewById(R.id.loginBtn).setOnClickListener(view1 -> onLoginBtn());
        view.findViewById(R.id.loginGoogleBtn).setOnClickListener(view1 -> onGoogleBtn());
        return view;
    }


    //===== ACTIONS
    private void onSendCodeBtn() {
        // Surrounding spaces are trimmed, so an email made only of spaces counts as empty and is
        // rejected before any request is made.
        String email = emailInput.getText().toString().trim();
        if (email.isEmpty()) {
            Utils.showToast(activity, R.string.screen_enter_email);
            return;
        }
        CloudManager.getVerificationCode(email, ok -> Utils.showToast(activity, ok ? R.string.screen_code_sent : R.string.something_went_wrong_try_again));
    }

    private void onLoginBtn() {
        String email = emailInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (email.isEmpty()) {
            Utils.showToast(activity, R.string.screen_enter_email);
            return;
        }
        if (code.isEmpty()) {
            Utils.showToast(activity, R.string.screen_enter_code);
            return;
        }
        CloudManager.loginWithVerificationCode(activity, code, email, null, this::onUser);
    }

    private void onGoogleBtn() {
        GoogleSignInStandIn.show(activity, accountName -> {
            // A null account name means no account was chosen; a toast is shown and no login is
            // attempted.
            if (accountName == null) {
                Utils.showToast(activity, R.string.screen_no_google_account);
                return;
            }
            CloudManager.loginUserWithGoogle(activity, accountName, this::onUser);
        });
    }

    private void onUser(UserItem user) {
        // A null user means the login did not succeed. The screen stays open so the user can try
        // again, and nothing is saved.
        if (user == null) {
            Utils.showToast(activity, R.string.something_went_wrong_try_again);
            return;
        }
        UserItem.save(user);
        // Going back relies on MainActivity's onBackPressed, which pops the screen that opened
        // login off the back stack.
        activity.onBackPressed();
    }
}
