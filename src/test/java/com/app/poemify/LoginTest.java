/*
 * Covers login by e-mail code and by a Google account, the refusal of an empty e-mail and a wrong
 * code, and the order in which generation spends credits. The header helpers read the credit count
 * and the coin icon's resource, so each check covers both. The last test shows premium credits
 * spent before free ones, and that with none left, nothing is spent and the upgrade dialog leads
 * to the Pro offer.
 */
package com.app.poemify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.app.poemify.main.AccountFragment;
import com.app.poemify.main.CreateFragment;
import com.app.poemify.main.LoginFragment;
import com.app.poemify.main.PreviewPoemFragment;
import com.app.poemify.main.ProPromoFragment;
import com.app.poemify.model.UserItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LoginTest extends PoemifyTestBase {

    @Test
    public void loginByCodeEndsOnCreateWithCredits() {
        launch();
        String email = "carl@example.com";
        ((EditText) view(R.id.loginEmailInput)).setText(email);
        click(R.id.loginSendCodeBtn);
        waitUntil(() -> backend.verificationCode(email) != null);
        ((EditText) view(R.id.loginCodeInput)).setText(backend.verificationCode(email));
        click(R.id.loginBtn);
        waitUntil(() -> screen() instanceof CreateFragment);
        // A new user starts with 3 free credits, shown with the silver coin.
        assertHeader("3", R.drawable.silver_coin);
        assertEquals(email, UserItem.getUser().getEmail());
    }

    @Test
    public void loginByGoogleEndsOnCreateAndAccountAndHeaderFollowTheServer() {
        // An account of type "com.google" is registered so the account picker offers it as row 0.
        shadowOf(AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication()))
                .addAccount(new Account("gina@example.com", "com.google"));
        launch();
        click(R.id.loginGoogleBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitUntil(() -> screen() instanceof CreateFragment);
        assertHeader("3", R.drawable.silver_coin);

        // getOnlineUser redraws the header from the server's copy.
        backend.user(UserItem.getUser().getUserID()).addProperty("premiumCredits", 5);
        CreateFragment.go(activity);
        waitUntil(() -> "5".equals(header()));
        // With premium credits on the server, the header shows their count with the plain coin
        // icon.
        assertHeader("5", R.drawable.coin);

        click(R.id.profileBottomBarBtn);
        assertTrue(screen() instanceof AccountFragment);
        List<String> texts = texts(screen().getView());
        assertTrue(texts.toString(), texts.containsAll(List.of("gina", "gina@example.com", "Plan: Free",
                "Free credits: 3\nPremium credits: 5\nMelodify credits: 0")));
    }

    @Test
    public void emptyEmailAndWrongCodeAreRefused() {
        launch();
        click(R.id.loginSendCodeBtn);
        assertEquals("Enter your e-mail", ShadowToast.getTextOfLatestToast());
        ((EditText) view(R.id.loginCodeInput)).setText("123456");
        click(R.id.loginBtn);
        // Both the send and the login buttons check for the e-mail first, and no user is stored.
        assertEquals("Enter your e-mail", ShadowToast.getTextOfLatestToast());
        assertNull(UserItem.getUser());

        ((EditText) view(R.id.loginEmailInput)).setText("wrong@example.com");
        click(R.id.loginBtn);
        // This e-mail never had a code sent, so the typed code fails with the generic error and
        // the app stays on login.
        waitUntil(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen() instanceof LoginFragment);
        assertNull(UserItem.getUser());
    }

    @Test
    public void creditRulesPremiumFirstThenNoneAsksToUpgrade() {
        String id = launchLoggedIn("dora@example.com").getUserID();
        backend.user(id).addProperty("premiumCredits", 1);
        reopenCreateWithServerUser();

        // Premium before free, on the phone and on the server.
        generate();
        answer(DialogInterface.BUTTON_NEGATIVE); // the daily Pro plan offer
        waitUntil(() -> screen() instanceof PreviewPoemFragment);
        // The single premium credit is spent, on the phone and on the server, while the three free
        // credits stay.
        assertCredits(UserItem.getUser(), 0, 3);
        assertEquals(0, backend.user(id).get("premiumCredits").getAsInt());

        // None (the refreshed user, not Create's first copy, decides): nothing is spent and the upgrade
        // dialog leads to the Pro offer. Giving back a refused credit is PoemifyTest's.
        backend.user(id).addProperty("freeCredits", 0);
        activity.onBackPressed();
        idle();
        // Waiting for the header to read 0 shows the refreshed server user has reached the screen
        // before generating.
        waitUntil(() -> "0".equals(header()));
        generate();
        assertTrue(screen() instanceof CreateFragment);
        // With no credits the screen stays on Create and both counts remain zero.
        assertCredits(UserItem.getUser(), 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen() instanceof ProPromoFragment);
    }

    //===== HELPERS
    private String header() {
        return ((TextView) view(R.id.totalCreditsTxt)).getText().toString();
    }

    private void assertHeader(String credits, int coin) {
        assertEquals(credits, header());
        // The icon is identified by the drawable resource it was created from.
        assertEquals(coin, shadowOf(((ImageView) view(R.id.creditsImg)).getDrawable()).getCreatedFromResId());
    }

    private static void assertCredits(UserItem user, int premium, int free) {
        assertEquals(premium, user.getPremiumCredits());
        assertEquals(free, user.getFreeCredits());
    }

    private void generate() {
        ((EditText) view(R.id.theme_input)).setText("a quiet lake");
        click(R.id.generatePoemBtn);
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }
}
