/*
 * Keeps a queue of waiting tip tasks and shows at most one card at a time. Each show method checks
 * its seen flag in FastStorage and queues a task, and a task runs only when no card is up. A task
 * skips a hidden target and moves on; otherwise it marks the tip seen and adds a card above or
 * below the target in the activity's content view. Tapping the card removes it and starts the next
 * task.
 */
package com.app.poemify.helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.poemify.R;
import com.app.poemify.model.UserItem;
import com.app.poemify.utils.FastD;
import com.app.poemify.utils.FastStorage;
import com.app.poemify.utils.Utils;

import java.util.ArrayDeque;

/**
 * How-to tips on Create: each is a small card over the screen next to the view it explains,
 * shown once (remembered in storage) and closed by a tap. Tips asked for together come one after
 * another. Nothing shows while setCanShowHighlight(false) holds (waiting tips are dropped, and
 * come back on a later visit), nor when the view is not on screen or the tip is for another mode.
 */
public class ExplainHighlightViewHelper {
    private static final String POEMIFY_SEEN_KEY = "helper_how_to_poemify_seen";
    private static final String CREDITS_SEEN_KEY = "helper_how_to_credits_seen";
    private static final String HAD_PREMIUM_KEY = "helper_had_premium_credits";
    // Written by FastD.setSelectModeHowToSeen / setPoetFormHowToSeen.
    private static final String SELECT_MODE_SEEN_KEY = "select_mode_how_to_seen";
    private static final String POET_FORM_SEEN_KEY = "poet_form_how_to_seen";

    /**
     * Waiting tasks, run in the order they were queued.
     */
    private final ArrayDeque<Runnable> pending = new ArrayDeque<>();
    private boolean canShowHighlight = true;
    /**
     * The card on screen, or null; queue starts a task only while this is null.
     */
    private View tip;

    public void setCanShowHighlight(boolean canShowHighlight) {
        this.canShowHighlight = canShowHighlight;
        if (!canShowHighlight) {
            pending.clear();
            removeTip();
        }
    }

    public void showHowToPoemify(Activity activity, View themeView, View generateBtn, int mode) {
        // Mode 0 is the only mode that shows this tip.
        if (mode != 0 || FastStorage.getBoolean(POEMIFY_SEEN_KEY, false)) return;
        queue(activity, themeView, R.string.helper_tip_poemify, () -> FastStorage.save(activity, POEMIFY_SEEN_KEY, true));
    }

    public void showSelectMode(Activity activity, View selectModeBtn, int mode) {
        if (FastStorage.getBoolean(SELECT_MODE_SEEN_KEY, false)) return;
        queue(activity, selectModeBtn, R.string.helper_tip_select_mode, () -> FastD.setSelectModeHowToSeen(activity));
    }

    public void showHowToPoetAndForm(Activity activity, View poetView, View formView, int mode) {
        if (mode != 0 || FastStorage.getBoolean(POET_FORM_SEEN_KEY, false)) return;
        queue(activity, poetView, R.string.helper_tip_poet_form, () -> FastD.setPoetFormHowToSeen(activity));
    }

    public void showHowToCredits(Activity activity, View creditsBtn) {
        if (FastStorage.getBoolean(CREDITS_SEEN_KEY, false)) return;
        queue(activity, creditsBtn, R.string.helper_tip_credits, () -> FastStorage.save(activity, CREDITS_SEEN_KEY, true));
    }

    /** Once a user who had premium credits has none left (remembered until premium credits come back). */
    public void showPremiumCreditsDepleted(Activity activity, View creditsBtn) {
        UserItem user = UserItem.getUser();
        // With no user, or with a subscriber, nothing is shown and the flag is left as it is.
        if (user == null || user.hasSubscription()) return;
        // Any positive balance sets the flag, so a later call that finds zero credits can show the
        // tip.
        if (user.getPremiumCredits() > 0) {
            FastStorage.save(activity, HAD_PREMIUM_KEY, true);
            return;
        }
        if (!FastStorage.getBoolean(HAD_PREMIUM_KEY, false)) return;
        // Showing the tip clears the flag, so the tip waits for premium credits to return before
        // it can show again.
        queue(activity, creditsBtn, R.string.helper_tip_premium_depleted, () -> FastStorage.save(activity, HAD_PREMIUM_KEY, false));
    }

    private void queue(Activity activity, View target, int textRes, Runnable markSeen) {
        if (!canShowHighlight) return;
        pending.add(() -> showTip(activity, target, textRes, markSeen));
        // While a card is up, the task waits until that card is tapped.
        if (tip == null) showNext();
    }

    private void showNext() {
        Runnable next = pending.poll();
        if (next != null) next.run();
    }

    private void showTip(Activity activity, View target, int textRes, Runnable markSeen) {
        // A missing or hidden target is skipped without being marked seen, so its tip can come
        // back on a later call.
        if (target == null || !target.isShown()) {
            showNext();
            return;
        }
        // Marked seen as soon as the tip shows, so leaving before tapping still counts it as seen.
        markSeen.run();
        ViewGroup content = activity.findViewById(android.R.id.content);
        int[] targetPos = new int[2], contentPos = new int[2];
        target.getLocationInWindow(targetPos);
        content.getLocationInWindow(contentPos);
        // The target's top relative to the content view, with both positions measured in window
        // coordinates.
        int targetTop = targetPos[1] - contentPos[1];
        // The card goes below when the target's centre lies in the upper half: in 2000 px of
        // content, a target at top 300 with height 100 has its centre at 350, under 1000, so the
        // card goes below. A content height of 0 also forces below.
        boolean below = targetTop + target.getHeight() / 2 < content.getHeight() / 2 || content.getHeight() == 0;

        // The arrow points toward the target: up for a card below it, down for a card above it.
        TextView card = HelperViews.text(activity, (below ? "▲  " : "▼  ") + activity.getString(textRes)
                + "\n" + activity.getString(R.string.helper_tip_dismiss), 15, false);
        card.setTextColor(Color.WHITE);
        int pad = Utils.dpToPx(14);
        card.setPadding(pad, pad, pad, pad);
        card.setBackground(HelperViews.rounded(0xEE263238, pad));
        card.setElevation(pad);
        card.setOnClickListener(v -> {
            removeTip();
            if (canShowHighlight) showNext();
        });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = lp.rightMargin = Utils.dpToPx(24);
        if (below) {
            // The top margin places the card's top on the target's bottom edge.
            lp.topMargin = targetTop + target.getHeight();
        } else {
            lp.gravity = Gravity.BOTTOM;
            // Anchored to the bottom, the margin makes the card's bottom meet the target's top;
            // content 2000 px tall with the target's top at 1500 gives a 500 px margin.
            lp.bottomMargin = content.getHeight() - targetTop;
        }
        content.addView(card, lp);
        tip = card;
    }

    private void removeTip() {
        // A card that is already detached is only forgotten.
        if (tip != null && tip.getParent() != null) ((ViewGroup) tip.getParent()).removeView(tip);
        tip = null;
    }
}
