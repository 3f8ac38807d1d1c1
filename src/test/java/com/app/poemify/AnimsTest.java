/*
 * Checks Anims timing under Robolectric by pausing the choreographer and moving the main-looper
 * clock forward in steps, so each assertion sees a view partway through or after its animation. A
 * first batch of animations starts together and is checked at 150, 350 and 850 ms. A second batch
 * then covers a zoom and a width change.
 */
package com.app.poemify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.poemify.utils.Anims;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

public class AnimsTest extends PoemifyTestBase {

    /**
     * Moves the main looper's clock forward by ms, running every task and frame that falls due in
     * that time.
     */
    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private TextView add() {
        TextView v = new TextView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(v);
        return v;
    }

    @Test
    public void chainsRunAfterDelayAndLeaveViewsAsDocumented() {
        launch();
        // Frames then come only as idleFor moves the clock (unpaused, one idle plays animations to the end).
        ShadowChoreographer.setPaused(true);
        TextView faded = add(), slid = add(), front = add(), back = add(), count = add(), zoomed = add();
        slid.setVisibility(View.GONE);
        RelativeLayout widened = new RelativeLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(widened, new ViewGroup.LayoutParams(100, 50));

        // The fade and the slide-in each wait 200 ms and then run for 300 ms.
        Anims.on(faded).delay(200).duration(300).fadeOut();
        Anims.on(slid).delay(200).duration(300).slideInLeft();
        Anims.flipViews(front, back, 200, true);
        // Counts the TextView's number from 0 up to 42 over 300 ms.
        Anims.animateTextNumbers(0, 42, count, 300);
        // At 150 ms the 200 ms delay hasn't passed yet: the fading view is still fully opaque and
        // the slide-in view is still gone.
        idleFor(150);
        assertEquals(1f, faded.getAlpha(), 0f);
        assertEquals(View.GONE, slid.getVisibility());

        // At 350 ms both delayed animations are 150 ms into their 300 ms run: the fade has lowered
        // alpha and the slide-in has made its view visible.
        idleFor(200);
        assertEquals(View.VISIBLE, faded.getVisibility());
        assertTrue(faded.getAlpha() < 1f);
        assertEquals(View.VISIBLE, slid.getVisibility());

        // At 850 ms all first-batch animations are over. The faded view ends GONE with alpha
        // restored to 1, the slid view rests at x 0, the flip shows back and hides front, and the
        // counter shows its target.
        idleFor(500);
        assertEquals(View.GONE, faded.getVisibility());
        assertEquals(1f, faded.getAlpha(), 0f);
        assertEquals(0f, slid.getTranslationX(), 0.5f);
        assertEquals(View.GONE, front.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());
        assertEquals(0f, back.getRotationX(), 0.5f);
        assertEquals("42", count.getText().toString());

        // Second batch: a zoom down to half scale, and a width animation of the 100 px layout that
        // must end at 300 px.
        Anims.on(zoomed).minScale(0.5f).duration(300).zoomOutAnimation();
        Anims.animateWidth(widened, 300, 300);
        for (int i = 0; i < 25; i++) idleFor(20); // the second leg starts from a posted task: frames must come between
        // Twenty-five 20 ms steps make 500 ms, longer than the 300 ms runs, so both values should
        // have reached their end.
        assertEquals(0.5f, zoomed.getScaleX(), 0.01f);
        assertEquals(300, widened.getWidth());
    }
}
