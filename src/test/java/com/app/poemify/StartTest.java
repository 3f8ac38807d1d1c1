/*
 * Checks the first screen after launch: with no stored user the app opens Login, while a logged-in
 * user gets Create in Poemify mode with the generate block visible and three credits in the
 * header.
 */
package com.app.poemify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.app.poemify.main.CreateFragment;
import com.app.poemify.main.LoginFragment;

import org.junit.Test;

public class StartTest extends PoemifyTestBase {

    @Test
    public void startWithoutUserShowsLogin() {
        launch();
        assertTrue(screen() instanceof LoginFragment);
    }

    @Test
    public void startWithUserShowsCreateInPoemifyWithHeaderCredits() {
        launchLoggedIn("ann@example.com");
        waitUntil(() -> screen() instanceof CreateFragment);
        assertEquals(View.VISIBLE, view(R.id.generateCon).getVisibility());
        // A new user's header total reads "3".
        assertEquals("3", ((android.widget.TextView) view(R.id.totalCreditsTxt)).getText().toString());
    }
}
