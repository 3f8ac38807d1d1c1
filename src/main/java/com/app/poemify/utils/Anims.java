/*
 * Animates Android views and TextViews through static helpers built on ValueAnimator,
 * ObjectAnimator, ViewPropertyAnimator, TranslateAnimation and the YoYo library, plus a fluent
 * AnimHandler obtained from on(view). AnimHandler keeps duration, delay, angles, scales, pivots
 * and direction from chained setters. Each of its terminal calls posts a Handler runnable that,
 * after the delay, hands those values to the static method of the same name. Many effects are
 * sequenced by timing alone: a Handler posts a second step after the first step's duration, such
 * as the return leg of a scale or alpha pulse, or the GONE that follows an exit animation.
 * Handlers are created on the calling thread or inside runnables already on it, so calls need a
 * thread with a Looper, normally the main thread, which View calls require anyway.
 */
package com.app.poemify.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * Holds no per-view state; methods take the target view as a parameter, and timing between steps
 * comes from posted Handler runnables rather than animator listeners, except where a listener is
 * added explicitly.
 */
public class Anims {
    // ==============================================================================================
    // ============ ANIMATION MANAGEMENT


    public static final class AnimHandler {

        /**
         * Start and end rotation in degrees, read only by rotatePivotY; both default to 0, so
         * without startAngle and endAngle calls that rotation goes from 0 to 0.
         */
        private float endAngle;
        private float startAngle;
        /**
         * Targets for zoomInAnimation and zoomOutAnimation; at the default 1.0 the scale pulse
         * runs from 1.0 to 1.0 and nothing visibly changes.
         */
        private float maxScale = 1.0f;
        private float minScale = 1.0f;
        /**
         * Rotation pivot in pixels from the view's left and top edges, written to the view by
         * rotatePivotY; at the default 0,0 the view turns about its top-left corner, and the pivot
         * stays set after the animation.
         */
        private float pivotX;
        private float pivotY;
        /**
         * Either 1 or -1, multiplied into the 17-degree tilt of upRotScaleAnimation, so the sign
         * picks the turning direction.
         */
        private int rotateDirection = 1;
        private Interpolator interpolator;
        private View view;
        private boolean repeat;
        /**
         * When true, flipSingleView turns the view about its horizontal X axis, otherwise about
         * its vertical Y axis.
         */
        private boolean xDirection;
        /**
         * Milliseconds handed to the static effect. The posted runnables read this field when they
         * run, not when they are posted, so a change made before the delay elapses is what the
         * effect uses.
         */
        private long duration;
        /**
         * Milliseconds before the effect starts, 0 by default; rollOut and slideDownTransition
         * pass it on to their static methods, which do their own posting.
         */
        private long delay;
        private int repeatMode;
        private int repeatTimes;

        /**
         * Created only through Anims.on. With duration set to DEFAULT_DURATION and delay left at
         * 0, an unconfigured handler starts its effect on the next loop pass and runs it for 300
         * ms.
         */
        private AnimHandler(View view) {
            this.view = view;
            duration = DEFAULT_DURATION;
        }

        /**
         * Makes v VISIBLE at alpha 0.01, so it is laid out once while almost unseen, then after 1
         * ms hides it with GONE and restores full alpha.
         */
        public static void resolveBug(final View v) {
            v.setAlpha(0.01f);
            v.setVisibility(View.VISIBLE);

            new Handler().postDelayed(() -> {
                v.setVisibility(View.GONE);
                v.setAlpha(1.00f);
            }, 1);

        }

        /**
         * Runs a 10 ms slideInDown on the nearly transparent view. The on(v) handler has delay 0,
         * so the slide is posted ahead of the 12 ms runnable and is over by the time the view is
         * set GONE and its alpha reset to 1.
         */
        public static void resolveSlideDownBug(final View v) {
            // Fix problem with slide down
            v.setAlpha(0.01f);
            Anims.on(v).duration(10).slideInDown();
            new Handler().postDelayed(() -> {
                v.setVisibility(View.GONE);
                v.setAlpha(1.00f);
            }, 12);

        }

        /**
         * Jumps to amount with no animation once delay has passed. Visibility is left alone, so a
         * GONE view stays hidden.
         */
        public void alpha(final float amount) {
            new Handler().postDelayed(() -> view.setAlpha(amount), delay);
        }

        /**
         * bounce becomes animateViewAlpha's backward flag: true plays from to to, false plays to
         * to from, and repeat adds the opposite leg after duration. Example: from 0, to 1, bounce
         * true, repeat true gives alpha 0→1, then 1→0.
         */
        public void animateOpacity(final float from, final float to, final boolean bounce,
                                   final boolean repeat) {
            new Handler().postDelayed(() -> {
                Anims.animateViewAlpha(view, from, to, bounce, duration, repeat);
            }, delay);
        }

        /**
         * Setters return this so calls chain. For example, on(v).delay(200).duration(500).fadeIn()
         * fades v in over 500 ms, starting 200 ms later.
         */
        public AnimHandler delay(long delay) {
            this.delay = delay;
            return this;
        }

        public AnimHandler duration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimHandler endAngle(float angle) {
            this.endAngle = angle;
            return this;
        }

        /**
         * Like most terminal effects here, this posts one runnable after delay and passes view and
         * duration on. Nothing is returned, so a caller cannot cancel the pending post.
         */
        public void fadeIn() {
            new Handler().postDelayed(() -> Anims.fadeIn(view, duration), delay);
        }

        public void fadeOut() {
            new Handler().postDelayed(() -> Anims.fadeOut(view, duration), delay);
        }

        public void flipInX() {
            new Handler().postDelayed(() -> Anims.flipInX(view, duration), delay);
        }

        public void flipInY() {
            new Handler().postDelayed(() -> Anims.flipInY(view, duration), delay);
        }

        public void flipOutX() {
            new Handler().postDelayed(() -> Anims.flipOutX(view, duration), delay);
        }

        public void flipOutY() {
            new Handler().postDelayed(() -> Anims.flipOutY(view, duration), delay);
        }

        /**
         * xDirection is read when the runnable runs and chooses the flip axis.
         */
        public void flipSingleView() {
            new Handler().postDelayed(() -> Anims.flipSingleView(view, duration, xDirection),
                    delay);
        }

        /**
         * Changes visibility only, with no animation, after delay; show is the matching
         * counterpart.
         */
        public void hide() {
            new Handler().postDelayed(() -> view.setVisibility(View.GONE), delay);
        }

        public AnimHandler maxScale(float scale) {
            this.maxScale = scale;
            return this;
        }

        public AnimHandler minScale(float scale) {
            this.minScale = scale;
            return this;
        }

        public AnimHandler pivotX(float pivotX) {
            this.pivotX = pivotX;
            return this;
        }

        public AnimHandler pivotY(float pivotY) {
            this.pivotY = pivotY;
            return this;
        }

        /**
         * Not wrapped in a Handler here, because the static rollOut applies delay itself, both to
         * the roll and to the GONE that follows it.
         */
        public void rollOut() {
            Anims.rollOut(view, duration, delay);
        }

        /**
         * Stored as a sign rather than a boolean so upRotScaleAnimation can multiply it straight
         * into its angle.
         */
        public AnimHandler rotateDirection(boolean clockwise) {
            rotateDirection = clockwise ? 1 : -1;
            return this;
        }

        public void rotateFadeInOut(final boolean out) {
            new Handler().postDelayed(() -> Anims.rotateFadeInOut(view, duration, out), delay);
        }

        /**
         * Rotates from startAngle to endAngle about pivotX and pivotY. The pivot is written to the
         * view only when the runnable runs.
         */
        public void rotatePivotY() {
            new Handler().postDelayed(() -> Anims.rotate(view, startAngle, endAngle, duration,
                            pivotX, pivotY, interpolator),
                    delay);
        }

        public void rotateZoomFadeInOut(final boolean out) {
            new Handler().postDelayed(() -> Anims.rotateZoomFadeInOut(view, duration, out), delay);
        }

        public void show() {
            new Handler().postDelayed(() -> view.setVisibility(View.VISIBLE), delay);
        }

        /**
         * Returns the transition's fixed 800 ms, which leaves out delay. A caller waiting for the
         * end adds it: with delay 100 the view is hidden at about 900 ms.
         */
        public long slideDownTransition() {
            return Anims.slideDownTransition(view, delay);
        }

        public void slideInDown() {
            new Handler().postDelayed(() -> Anims.slideInDown(view, duration), delay);
        }

        public void slideInLeft() {
            new Handler().postDelayed(() -> Anims.slideInLeft(view, duration), delay);
        }

        public void slideInRight() {
            new Handler().postDelayed(() -> Anims.slideInRight(view, duration), delay);
        }

        public void slideInUp() {
            new Handler().postDelayed(() -> Anims.slideInUp(view, duration), delay);
        }

        public void slideOutDown() {
            new Handler().postDelayed(() -> Anims.slideOutDown(view, duration), delay);
        }

        public void slideOutLeft() {
            new Handler().postDelayed(() -> Anims.slideOutLeft(view, duration), delay);
        }

        public void slideOutRight() {
            new Handler().postDelayed(() -> Anims.slideOutRight(view, duration), delay);
        }

        public void slideOutUp() {
            new Handler().postDelayed(() -> Anims.slideOutUp(view, duration), delay);
        }

        public void smallScaleAndRotateAnimation() {
            new Handler().postDelayed(() -> Anims.smallScaleAndRotateAnimation(view), delay);
        }

        public AnimHandler startAngle(float angle) {
            this.startAngle = angle;
            return this;
        }

        /**
         * Passes delay straight through, since the static translateAnimation posts on its own; the
         * interpolator comes from the argument, not from any field.
         */
        public void translateAnimation(boolean horizontal, float from, float to, TimeInterpolator interpolator) {
            Anims.translateAnimation(view, horizontal, from, to, duration, interpolator, delay);
        }

        /**
         * rotateDirection is read when the runnable runs, so a later rotateDirection call made
         * before the delay elapses still takes effect.
         */
        public void upRotScaleAnimation() {
            new Handler().postDelayed(() -> Anims.upRotScaleAnimation(view, rotateDirection),
                    delay);
        }

        public AnimHandler xDirection(boolean direction) {
            this.xDirection = direction;
            return this;
        }

        public void zoomIn() {
            new Handler().postDelayed(() -> Anims.zoomIn(view, duration), delay);
        }

        /**
         * Pulses scale from 1 to maxScale and back to 1, each leg taking half of duration.
         */
        public void zoomInAnimation() {
            new Handler().postDelayed(() -> Anims.zoomInAnimation(view, maxScale, duration), delay);
        }

        public void zoomOut() {
            new Handler().postDelayed(() -> Anims.zoomOut(view, duration), delay);
        }

        /**
         * With minScale below 1, the view jumps to minScale, grows to 1, then shrinks back, so it
         * ends at minScale; scaleAnimation's non-reverse order decides this.
         */
        public void zoomOutAnimation() {
            new Handler().postDelayed(() -> Anims.zoomOutAnimation(view, minScale, duration), delay);
        }
    }

    public static final int NO_ANIMATION = 0;
    public static final int SLIDE_IN_ANIMATION = 1;
    public static final int FADE_IN_ANIMATION = 2;
    public static final int FLIP_ANIMATION = 3;
    public static final int SLIDE_IN_REVERSE_ANIMATION = 4;
    public static final int ROLL_OUT_TRANSITION = 5;
    public static final int SLIDE_DOWN_TRANSITION = 6;
    public static final int ROTATE_PIVOT_OUT_TRANSITION = 7;

    /**
     * Default length in ms for AnimHandler, for the one-argument bounce and shake, and for
     * rotate(view, angle).
     */
    public static final long DEFAULT_DURATION = 300;
    public static final long FRAGMENT_TRANSITION_DELAY = 500;


    /**
     * ValueAnimator.ofInt yields whole numbers, and each frame writes the current one as text. For
     * example, 0 to 100 over 1000 ms shows integers climbing to "100", with the default
     * ValueAnimator easing.
     */
    public static void animateTextNumbers(int startValue, int endValue,
                                          final TextView targetTV, long duration) {
        ValueAnimator anim = ValueAnimator.ofInt(startValue, endValue);
        anim.setDuration(duration);
        anim.addUpdateListener(valueAnimator -> targetTV.setText(valueAnimator.getAnimatedValue().toString()));
        anim.start();
    }

    /**
     * A non-null beginText is joined to the number with one space, so "Score" and 42 display
     * "Score 42"; null shows just "42".
     */
    public static void animateTextViewValues(final TextView textView, int startValue,
                                             int endValue, long duration, final String beginText) {
        ValueAnimator anim = ValueAnimator.ofInt(startValue, endValue);
        anim.setDuration(duration);
        anim.addUpdateListener(valueAnimator -> {
            String text = beginText != null ? beginText + " " +
                    valueAnimator.getAnimatedValue().toString() :
                    valueAnimator.getAnimatedValue().toString();
            textView.setText(text);
        });
        anim.start();
    }

    /**
     * Sets the view VISIBLE first so the fade can be seen even when it starts hidden. The value is
     * read back through toString and parseFloat, which gives the same float.
     */
    public static void animateViewAlpha(final View v, float startValue, float endValue,
                                        final boolean backward, final long duration, boolean repeat) {
        v.setVisibility(View.VISIBLE);
        final float from = startValue;
        final float to = endValue;
        ValueAnimator anim;
        // True plays startValue to endValue; false plays endValue to startValue.
        if (backward) {
            anim = ValueAnimator.ofFloat(from, to);
        } else {
            anim = ValueAnimator.ofFloat(to, from);
        }
        anim.setDuration(duration);
        anim.addUpdateListener(valueAnimator -> v.setAlpha(Float.parseFloat(valueAnimator.getAnimatedValue().toString())));
        anim.start();

        // The opposite leg is posted after duration ms, so the view returns to the alpha it
        // started at. Example: start 0, end 1, backward false, duration 200 gives 1→0 over 200 ms,
        // then 0→1 over the next 200 ms.
        if (repeat) {
            new Handler().postDelayed(() -> {
                ValueAnimator anim1;
                if (backward) {
                    anim1 = ValueAnimator.ofFloat(to, from);
                } else {
                    anim1 = ValueAnimator.ofFloat(from, to);
                }
                anim1.setDuration(duration);
                anim1.addUpdateListener(valueAnimator -> v.setAlpha(Float.parseFloat(valueAnimator.getAnimatedValue().toString())));
                anim1.start();
            }, duration);

        }
    }

    /**
     * Fixed range 0 to 1 that always plays both legs: backward true fades in and then out, false
     * fades out and then back in, each leg lasting duration. Visibility is not touched here.
     */
    public static void animateViewAlpha(final View v, final boolean backward, final long duration) {
        final float from = 0.0f;
        final float to = 1.0f;

        ValueAnimator anim;
        if (backward) {
            anim = ValueAnimator.ofFloat(from, to);
        } else {
            anim = ValueAnimator.ofFloat(to, from);
        }
        anim.setDuration(duration);
        anim.addUpdateListener(valueAnimator -> v.setAlpha(Float.parseFloat(valueAnimator.getAnimatedValue().toString())));
        anim.start();

        new Handler().postDelayed(() -> {
            ValueAnimator anim1;
            if (backward) {
                anim1 = ValueAnimator.ofFloat(to, from);
            } else {
                anim1 = ValueAnimator.ofFloat(from, to);
            }
            anim1.setDuration(duration);
            anim1.addUpdateListener(valueAnimator -> v.setAlpha(Float.parseFloat(valueAnimator.getAnimatedValue().toString())));
            anim1.start();
        }, duration);

    }

    /**
     * Blends fromColor toward toColor, which must be Integer colour ints for ArgbEvaluator. The
     * animator steps through integers 1..100 rather than a float fraction.
     */
    public static void animateViewColor(final Object viewTarget, final Object toColor,
                                        final Object fromColor,
                                        final long duration, final boolean startFromBegin) {
        ValueAnimator anim;

        // startFromBegin counts 1→100, giving fraction 0.01→1.0, so the first frame is already 1%
        // toward toColor. Otherwise it counts 100→1 and ends 1% away from fromColor.
        if (startFromBegin) {
            anim = ValueAnimator.ofInt(1, 100);
        } else {
            anim = ValueAnimator.ofInt(100, 1);
        }
        anim.setDuration(duration);
        anim.addUpdateListener(valueAnimator -> {
            float fraction = (float) (Integer.parseInt(valueAnimator.getAnimatedValue().toString()) / 100.0);
            ArgbEvaluator evaluator = new ArgbEvaluator();
            // Masking with 0xFFFFFF drops the alpha byte before formatting "#RRGGBB", so the
            // applied colour is always opaque: 0x80FF0000 becomes "#FF0000", which is solid red.
            String result = String.format("#%06X", (0xFFFFFF & (int) evaluator.evaluate(fraction,
                    fromColor, toColor)));
            // An ImageView is tinted through a colour filter. Any other target is cast to View and
            // gets a background colour, so viewTarget must be a View.
            if (viewTarget instanceof ImageView) {
                ((ImageView) viewTarget).setColorFilter(Color.parseColor(result));
            } else {
                ((View) viewTarget).setBackgroundColor(Color.parseColor(result));
            }
        });
        anim.start();
    }

    /**
     * Animates the layout width in pixels, starting from the current LayoutParams.width, so that
     * width should be an explicit size rather than a negative layout constant.
     */
    public static void animateWidth(final RelativeLayout view, int toWidth,
                                    long duration) {
        ValueAnimator anim = ValueAnimator.ofFloat(view.getLayoutParams().width, toWidth);
        anim.setDuration(duration);
        anim.addUpdateListener(valueAnimator -> {
            Float val = Float.parseFloat(valueAnimator.getAnimatedValue()
                    .toString());
            // Each frame truncates to int and calls requestLayout, so the new width is measured
            // and drawn on the next pass.
            view.getLayoutParams().width = val.intValue();
            view.requestLayout();
        });
        anim.start();
    }

    /**
     * YoYo Bounce at DEFAULT_DURATION; the overload below takes its own length.
     */
    public static void bounce(View view) {
        YoYo.with(Techniques.Bounce).duration(DEFAULT_DURATION).playOn(view);
    }

    public static void bounce(View view, long duration) {
        YoYo.with(Techniques.Bounce).duration(duration).playOn(view);
    }

    /**
     * Only a GONE view is zeroed first. A visible view fades from its current alpha, for example
     * 0.3→1, and an INVISIBLE one keeps its alpha as the start.
     */
    public static void fadeIn(View view, long duration) {
        if (view.getVisibility() == View.GONE) {
            view.setAlpha(0.00f);
        }
        setViewAlpha(view, 1.00f, duration);
    }

    /**
     * setViewAlpha hides the view only when alpha actually drops. This posted runnable also sets
     * GONE and alpha 1 after duration, so a view already at alpha 0 is still hidden.
     */
    public static void fadeOut(final View v, final long duration) {
        setViewAlpha(v, 0.00f, duration);

        new Handler().postDelayed(() -> {
            v.setAlpha(1.00f);
            v.setVisibility(View.GONE);
        }, duration);
    }

    /**
     * Made VISIBLE before YoYo plays, so a hidden view can be seen during its flip in.
     */
    public static void flipInX(View v, long duration) {
        v.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FlipInX).duration(duration).playOn(v);
    }

    public static void flipInY(View v, long duration) {
        v.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FlipInY).duration(duration).playOn(v);
    }

    /**
     * The view is set GONE after duration, once the YoYo flip out has had its full time.
     */
    public static void flipOutX(View v, long duration) {
        YoYo.with(Techniques.FlipOutX).duration(duration).playOn(v);

        new Handler().postDelayed(() -> v.setVisibility(View.GONE), duration);
    }

    public static void flipOutY(View v, long duration) {
        YoYo.with(Techniques.FlipOutY).duration(duration).playOn(v);

        new Handler().postDelayed(() -> v.setVisibility(View.GONE), duration);
    }

    /**
     * A flip that shows the same face: turn to 90 degrees (edge-on), jump to -90, then turn back
     * to 0. Each half takes period, e.g. 300 ms gives 150 + 150, and 301 ms truncates to 150.
     */
    private static void flipSingleView(final View view, final long duration,
                                       final boolean x) {
        view.setVisibility(View.VISIBLE);
        long period = (long) (duration / 2.0f);

        if (x) {
            view.animate()
                    .withLayer()
                    .rotationX(90.0f)
                    .setDuration(period)
                    .withEndAction(() -> {
                        // Starting the second half at -90 rather than 90 makes the view keep
                        // turning the same way instead of swinging back.
                        view.setRotationX(-90.0f);
                        view.animate().withLayer().rotationX(0).setDuration(period).start();
                    }).start();
        } else {
            view.animate()
                    .withLayer()
                    .rotationY(90.0f)
                    .setDuration(period)
                    .withEndAction(() -> {
                        view.setRotationY(-90.0f);
                        view.animate().withLayer().rotationY(0).setDuration(period).start();
                    }).start();
        }
    }

    /**
     * Same two-half flip, with view as the turning container and imageView inside it. The drawable
     * swap happens in the end action, while view is edge-on at 90 degrees.
     */
    public static void flipViewInnerImage(final View view,
                                          final ImageView imageView,
                                          final Drawable frontImage,
                                          final long duration, final boolean x) {

        final long period = (long) (duration / 2.0);


        if (x) {
            view.animate()
                    .withLayer()
                    .rotationX(90.0f)
                    .setDuration(period)
                    .withEndAction(() -> {
                        // Swapping here, at the invisible edge-on moment, means the new image
                        // appears only as the second half turns it into view.
                        imageView.setImageDrawable(frontImage);
                        view.setRotationX(-90.0f);
                        view.animate().withLayer().rotationX(0).setDuration(period).start();
                    }).start();
        } else {
            view.animate()
                    .withLayer()
                    .rotationY(90.0f)
                    .setDuration(period)
                    .withEndAction(() -> {
                        imageView.setImageDrawable(frontImage);
                        view.setRotationY(-90.0f);
                        view.animate().withLayer().rotationY(0).setDuration(period).start();

                    }).start();
        }
    }

    /**
     * Flips an ImageView about its X axis and switches it to backView at the midpoint; each half
     * takes half of duration, truncated to whole ms.
     */
    public static void flipViewX(final ImageView view, final Drawable backView,
                                 final long duration) {

        final long period = (long) (duration / 2.0);

        view.animate()
                .withLayer()
                .rotationX(90.0f)
                .setDuration(period)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageDrawable(backView);
                        view.setRotationX(-90.0f);
                        view.animate().withLayer().rotationX(0).setDuration(period).start();
                    }
                }).start();

    }

    /**
     * Same as flipViewX but about the Y axis, switching to backDrawable at the midpoint.
     */
    public static void flipViewY(final ImageView view, final Drawable backDrawable,
                                 final long duration) {

        final long period = (long) (duration / 2.0);

        view.animate()
                .withLayer()
                .rotationY(90.0f)
                .setDuration(period)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageDrawable(backDrawable);
                        view.setRotationY(-90.0f);
                        view.animate().withLayer().rotationY(0).setDuration(period).start();

                    }
                }).start();
    }

    /**
     * Swaps two views with a flip: viewToHide turns away to 90 degrees, then viewToShow turns in
     * from -90 to 0. Each half takes half of duration.
     */
    public static void flipViews(final View viewToHide,
                                 final View viewToShow,
                                 final long duration, final boolean x) {

        // Forces a known start state, so the flip works whatever the two visibilities were before.
        viewToHide.setVisibility(View.VISIBLE);
        viewToShow.setVisibility(View.GONE);

        long period = (long) (duration / 2.0f);


        if (x) {
            viewToHide.animate()
                    .withLayer()
                    .rotationX(90.0f)
                    .setDuration(period)
                    .withEndAction(() -> {
                        // viewToHide keeps its 90-degree rotation while GONE. If a later call uses
                        // it as viewToShow, its rotation is reset to -90 before turning.
                        viewToHide.setVisibility(View.GONE);
                        viewToShow.setVisibility(View.VISIBLE);
                        viewToShow.setRotationX(-90.0f);
                        viewToShow.animate().withLayer().rotationX(0).setDuration(period).start();
                    }).start();
        } else {
            viewToHide.animate()
                    .withLayer()
                    .rotationY(90.0f)
                    .setDuration(period)
                    .withEndAction(() -> {
                        viewToHide.setVisibility(View.GONE);
                        viewToShow.setVisibility(View.VISIBLE);
                        viewToShow.setRotationY(-90.0f);
                        viewToShow.animate().withLayer().rotationY(0).setDuration(period).start();
                    }).start();
        }
    }

    /**
     * Rotates without end, restarting at fromDegrees each cycle. With 0 to 360 the turns look
     * continuous, while FastOutSlowIn speeds up and slows each turn. The animator is returned so a
     * caller can cancel or end it.
     */
    public static ObjectAnimator infiniteRotateWheelOfFurtune(View view, float fromDegrees,
                                                              float toDegrees,
                                                              long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", fromDegrees,
                toDegrees).setDuration(duration);
        FastOutSlowInInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
        animator.setInterpolator(fastOutSlowInInterpolator);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        // Fires only when the caller ends or cancels the repeating animator; it then detaches
        // itself and sets the animator's duration to 0.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                animation.setDuration(0);

            }
        });
        animator.start();
        return animator;
    }

    /**
     * Moves down along Y by the given distance, converted with Utils.dpToPx and truncated to int,
     * over 100 ms, then back to 0 starting at 120 ms, leaving a 20 ms pause at the bottom.
     */
    public static long moveDownThenUp(final View view, int distanceDp) {
        int distance = (int) Utils.dpToPx(distanceDp);
        TimeInterpolator interpolator =
                new LinearInterpolator();

        translateAnimation(view, false, 0.0f, distance, 100, interpolator, 0);

        new Handler().postDelayed(() ->
                translateAnimation(view,
                        false, distance, 0.0f, 100,
                        interpolator, 0), 120);
        // Returns a fixed 320 ms to the caller; the second move starts at 120 ms and runs for 100
        // ms.
        return 320;
    }

    /**
     * Mirror of moveDownThenUp with negative Y, so the view rises first and then settles back to
     * 0; no duration is returned.
     */
    public static void moveUpThenDown(final View view, int distanceDp) {
        int distance = (int) Utils.dpToPx(distanceDp);

        TimeInterpolator interpolator =
                new LinearInterpolator();
        translateAnimation(view, false, 0.0f, -distance, 100, interpolator, 0);

        new Handler().postDelayed(() ->
                translateAnimation(view, false, -distance, 0.0f, 100, interpolator, 0), 120);

    }

    /**
     * Uses a view TranslateAnimation, whose from and to values are pixel offsets from the view's
     * laid-out position, not absolute coordinates.
     */
    public static void moveViewAnimation(final View view, float x, float newX, float y, float newY
            , long duration) {
        TranslateAnimation moveAnimation = new TranslateAnimation(x, newX, y, newY);

        moveAnimation.setRepeatMode(0);
        moveAnimation.setDuration(duration);
        // fillAfter keeps the final offset drawn after the animation. The view's layout position
        // and touch area stay where they were.
        moveAnimation.setFillAfter(true);
        view.startAnimation(moveAnimation);
    }

    /**
     * Entry point of the fluent API. Each call creates a fresh AnimHandler, so settings are never
     * shared between calls.
     */
    public static AnimHandler on(View view) {
        return new AnimHandler(view);
    }

    /**
     * A press dip: setScale with bounce false plays 1.0→0.95 over 150 ms, then the posted call
     * plays 0.95→1.0 over the next 150 ms.
     */
    public static void pushDown(View view) {
        Anims.setScale(view, 0.95f, 1.00f, false, 150);
        new Handler().postDelayed(() -> Anims.setScale(view, 0.95f, 1.00f, true, 150), 150);

    }

    public static void rollIn(View view, long duration) {
        view.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.RollIn).duration(duration).playOn(view);
    }

    /**
     * Plays RollOut after delay and hides the view at delay + duration, but returns only duration.
     * Example: delay 200 and duration 300 roll at 200 ms, hide at 500 ms and return 300.
     */
    public static long rollOut(View view, long duration, long delay) {

        new Handler().postDelayed(() -> YoYo.with(Techniques.RollOut).duration(duration).playOn(view), delay);
        new Handler().postDelayed(() -> view.setVisibility(View.GONE), delay + duration);
        return duration;
    }

    /**
     * Always starts from 0, not from the current rotation, so an already-turned view snaps to 0
     * first. The end listener only detaches itself and zeroes the animator's duration; the view
     * keeps the final angle.
     */
    public static void rotate(final View v, float angle) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(v, "rotation", 0.0f, angle).setDuration
                (DEFAULT_DURATION);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                animation.setDuration(0);
            }
        });

    }

    /**
     * Same as rotate(v, angle), with an explicit start angle and duration, using linear timing.
     */
    public static void rotate(final View view, final float start, final float angle,
                              final long duration) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "rotation",
                start, angle).setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                animation.setDuration(0);
            }
        });
    }

    /**
     * Sets the pivot before creating the animator, so the whole rotation turns about it; the pivot
     * stays on the view afterwards.
     */
    private static void rotate(final View view, final float start, final float angle,
                               final long duration, float pivotX, float pivotY,
                               Interpolator interpolator) {
        view.setPivotY(pivotY);
        view.setPivotX(pivotX);

        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "rotation",
                start, angle).setDuration(duration);
        animation.setInterpolator(interpolator);
        animation.start();
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                animation.setDuration(0);
            }
        });
    }

    /**
     * Same as the four-argument rotate, but the caller picks the interpolator.
     */
    public static void rotate(final View view,
                              final float start, final float angle,
                              final long duration,
                              final Interpolator interpolator) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "rotation", start, angle).setDuration(duration);
        animation.setInterpolator(interpolator);
        animation.start();
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                animation.removeListener(this);
                animation.setDuration(0);
            }
        });
    }

    /**
     * Posts the rotation after delay and chains nothing itself; callers sequence several of these
     * by giving each one a later delay.
     */
    public static void rotateAnimation(final View view, final float angle,
                                       final long duration, long delay,
                                       final TimeInterpolator interpolator) {
        new Handler().postDelayed(() -> {
            // The start angle is read when the runnable runs, so each staggered call continues
            // from wherever the previous one left the view, with no jump.
            ObjectAnimator animation =
                    ObjectAnimator.ofFloat(view, "rotation", view.getRotation(), angle)
                            .setDuration(duration);
            animation.setInterpolator(interpolator);
            animation.start();

            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeListener(this);
                    animation.setDuration(0);
                }
            });
        }, delay);
    }

    /**
     * Runs a fade and a full 0→360 turn together, over the same duration.
     */
    public static void rotateFadeInOut(final View view, final long duration, final boolean out) {
        if (out) {
            fadeOut(view, duration);
        } else {
            fadeIn(view, duration);
        }
        rotate(view, 0, 360, duration);
    }

    public static void rotateIn(View view, long duration) {
        view.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.RotateIn).duration(duration).playOn(view);
    }

    /**
     * Repeats 0→360 without end. Unlike infiniteRotateWheelOfFurtune, the animator is not
     * returned, so a caller has no handle on it from here.
     */
    public static void rotateInfinity(final View view, final long duration,
                                      final Interpolator interpolator) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "rotation", 0, 360).setDuration(duration);
        animation.setInterpolator(interpolator);
        animation.setRepeatCount(ObjectAnimator.INFINITE);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                animation.setDuration(0);
            }
        });
        animation.start();
    }

    /**
     * Hides the view after duration, once the YoYo RotateOut has had its full time.
     */
    public static void rotateOut(final View view, final long duration) {

        YoYo.with(Techniques.RotateOut).duration(duration).playOn(view);

        new Handler().postDelayed(() -> view.setVisibility(View.GONE), duration);
    }

    /**
     * A single turn from fromDegrees to toDegrees with FastOutSlowIn easing, so it starts quickly
     * and slows into the final angle.
     */
    public static void rotateWheelOfFurtune(View view, float fromDegrees, float toDegrees,
                                            long duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", fromDegrees,
                toDegrees).setDuration(duration);
        FastOutSlowInInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
        animator.setInterpolator(fastOutSlowInInterpolator);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeListener(this);
                animation.setDuration(0);

            }
        });
    }

    /**
     * Both branches fade and turn a full 360 together. Only the entering branch also zooms from
     * scale 0 to 1.
     */
    public static void rotateZoomFadeInOut(final View view, final long duration, final boolean out) {
        if (out) {
            fadeOut(view, duration);
            rotate(view, 0, 360, duration);
        } else {
            fadeIn(view, duration);
            rotate(view, 0, 360, duration);
            zoomIn(view, duration);
        }
    }

    /**
     * Timeline from the call: scale 1.0→0.95 over 0–100 ms. Rotations go to 20 (50–100), -20
     * (100–200), 20 (200–300), -20 (300–400), then 0 (400–450). Scale returns to 1.0 over 400–500
     * ms.
     */
    public static void scaleAndRotateAnimation(final View view) {

        int scaleDownDuration = 100;
        Anims.setScale(view, 1.00f, 0.95f, true, scaleDownDuration);

        int scaleUpDuration = 100;

        long rotateDuration = 50;
        int bigShakeDuration = 100;

        // Posted at 4 × 100 = 400 ms, so the scale recovery starts together with the final
        // rotation back to 0.
        new Handler().postDelayed(() ->
                        Anims.setScale(view, 0.95f, 1.00f, true, scaleUpDuration),
                4 * bigShakeDuration);

        TimeInterpolator decInterpolator = new AccelerateDecelerateInterpolator();
        TimeInterpolator pushInterpolator = new OvershootInterpolator();

        // The first step uses rotateDuration, 50 ms, for both its delay and its length, so it
        // finishes exactly when the 100 ms swings begin.
        rotateAnimation(view, 20.0f, rotateDuration, rotateDuration, decInterpolator);
        rotateAnimation(view, -20.0f, bigShakeDuration, bigShakeDuration,
                decInterpolator);
        rotateAnimation(view, 20.0f, bigShakeDuration, 2 * bigShakeDuration,
                decInterpolator);
        rotateAnimation(view, -20.0f, bigShakeDuration, 3 * bigShakeDuration,
                decInterpolator);
        rotateAnimation(view, 0, rotateDuration, 4 * bigShakeDuration,
                decInterpolator);


    }

    /**
     * Two legs of half the duration each. reverse true plays startValue→endValue→startValue; false
     * plays endValue→startValue→endValue, so that order ends on endValue.
     */
    public static void scaleAnimation(final View view, float startValue,
                                      float endValue, boolean reverse,
                                      final long duration) {
        // Integer division truncates, e.g. 301 ms gives legs of 150 ms each.
        final long anDuration = duration / 2;
        final float from = startValue;
        final float to = endValue;
        ValueAnimator anim;
        if (reverse) {
            anim = ValueAnimator.ofFloat(from, to);
        } else {
            anim = ValueAnimator.ofFloat(to, from);
        }
        anim.setDuration(anDuration);
        anim.addUpdateListener(valueAnimator -> {
            float val = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
            view.setScaleX(val);
            view.setScaleY(val);
        });
        anim.start();
        // Posted after the first leg's length, so the second leg begins as the first ends; each
        // frame sets scaleX and scaleY together to keep the aspect.
        new Handler().postDelayed(() -> {
            ValueAnimator anim1;
            if (reverse) {
                anim1 = ValueAnimator.ofFloat(to, from);
            } else {
                anim1 = ValueAnimator.ofFloat(from, to);
            }
            anim1.setDuration(anDuration);
            anim1.addUpdateListener(valueAnimator -> {
                float val = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
                view.setScaleX(val);
                view.setScaleY(val);
            });
            anim1.start();
        }, anDuration);

    }

    /**
     * Makes the view VISIBLE, then sets scale from one value to the other. bounce true plays
     * startValue→endValue, false plays endValue→startValue; for example setScale(v, 0, 1, false,
     * d) shrinks 1→0.
     */
    public static void setScale(final View view, float startValue, float endValue,
                                final boolean bounce, final long duration) {
        view.setVisibility(View.VISIBLE);
        final float from = startValue;
        final float to = endValue;
        ValueAnimator anim;
        if (bounce) {
            anim = ValueAnimator.ofFloat(from, to);
        } else {
            anim = ValueAnimator.ofFloat(to, from);
        }
        anim.setDuration(duration);
        anim.addUpdateListener(valueAnimator -> {
            float val = Float.parseFloat(valueAnimator.getAnimatedValue().toString());
            view.setScaleX(val);
            view.setScaleY(val);
        });
        anim.start();
    }

    /**
     * Starts from the view's current alpha rather than a fixed value, so calling it mid-fade
     * continues smoothly, e.g. 0.4→0 after an interrupted fade-out.
     */
    public static void setViewAlpha(final View view, float alpha, final long duration) {
        view.setVisibility(View.VISIBLE);
        float startValue = view.getAlpha();
        ValueAnimator anim = ValueAnimator.ofFloat(startValue, alpha);
        anim.setDuration(duration);
        anim.addUpdateListener(valueAnimator -> view.setAlpha(Float.parseFloat(valueAnimator.getAnimatedValue().toString())));
        anim.start();

        // The view is hidden only when alpha decreases. Its alpha is then reset to 1 so a later
        // fadeIn from GONE starts cleanly. Equal or increasing alpha leaves it visible.
        // Done when the animator ends, after its last frame, which lands later than start + duration.
        if (startValue > alpha) {
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                    view.setAlpha(1.00f);
                }
            });
        }

    }

    /**
     * YoYo Shake at DEFAULT_DURATION; the overload below takes its own length.
     */
    public static void shake(View view) {
        YoYo.with(Techniques.Shake).duration(DEFAULT_DURATION).playOn(view);
    }

    public static void shake(View view, long duration) {
        YoYo.with(Techniques.Shake).duration(duration).playOn(view);
    }

    /**
     * Dips the view down, pulls it partly back, then drops it to the parent's height while
     * shrinking and fading. Returns 800, the length after delay.
     */
    private static long slideDownTransition(final View view, long delay) {

        // The parent height is read now, before delay, and the parent must be a View; a height
        // that changes during the delay is not picked up.
        final int parentHeight = ((View) view.getParent()).getHeight();
        final AccelerateDecelerateInterpolator accDecInt =
                new AccelerateDecelerateInterpolator();
        final AccelerateInterpolator accInt = new AccelerateInterpolator();
        // move2 lies Utils.dpToPx(30) short of move1, so the second step moves the view back up
        // before the final drop.
        final float move1 = Utils.dpToPx(60);
        final float move2 = move1 - Utils.dpToPx(30);
        new Handler().postDelayed(() -> {

            // bounce false makes this play 1.00→0.95 over 400 ms, shrinking the view slightly
            // while it dips.
            Anims.setScale(view, 0.95f, 1.00f, false, 400);

            // Starts at 400 ms and falls to 0.20 over 400 ms. Because alpha drops, setViewAlpha
            // then sets the view GONE and alpha 1 at about 800 ms.
            new Handler().postDelayed(() -> Anims.setViewAlpha(view, 0.20f, 400), 400);

            // The three moves run back to back: 0–200 ms down to move1, 200–400 ms back to move2,
            // and 400–800 ms accelerating down to parentHeight.
            Anims.translateAnimation(view, false, 0.0f, move1, 200, accDecInt, 0);

            Anims.translateAnimation(view, false, move1, move2, 200, accDecInt, 200);

            Anims.translateAnimation(view, false, move2, parentHeight, 400, accInt, 400);
        }, delay);
        return 800;
    }

    /**
     * Made VISIBLE before YoYo plays, so a GONE view can slide into place.
     */
    public static void slideInDown(View view, long duration) {
        view.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInDown).duration(duration).playOn(view);
    }

    public static void slideInLeft(View view, long duration) {
        view.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInLeft).duration(duration).playOn(view);
    }

    public static void slideInRight(View view, long duration) {
        view.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInRight).duration(duration).playOn(view);
    }

    public static void slideInUp(View view, long duration) {
        view.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp).duration(duration).playOn(view);
    }

    /**
     * Hides the view after duration, once the YoYo slide out has had its full time.
     */
    public static void slideOutDown(View view, long duration) {
        YoYo.with(Techniques.SlideOutDown).duration(duration).playOn(view);

        new Handler().postDelayed(() -> view.setVisibility(View.GONE), duration);
    }

    public static void slideOutLeft(View view, long duration) {
        YoYo.with(Techniques.SlideOutLeft).duration(duration).playOn(view);

        new Handler().postDelayed(() -> view.setVisibility(View.GONE), duration);
    }

    public static void slideOutRight(View view, long duration) {
        YoYo.with(Techniques.SlideOutRight).duration(duration).playOn(view);

        new Handler().postDelayed(() -> view.setVisibility(View.GONE), duration);
    }

    public static void slideOutUp(View view, long duration) {
        YoYo.with(Techniques.SlideOutUp).duration(duration).playOn(view);

        new Handler().postDelayed(() -> view.setVisibility(View.GONE), duration);
    }

    /**
     * The same timeline as scaleAndRotateAnimation, about 500 ms, but the swings reach only ±5
     * degrees instead of ±20.
     */
    public static void smallScaleAndRotateAnimation(final View view) {

        int scaleDownDuration = 100;
        Anims.setScale(view, 1.00f, 0.95f, true, scaleDownDuration);

        int scaleUpDuration = 100;

        long rotateDuration = 50;
        int bigShakeDuration = 100;

        new Handler().postDelayed(() ->
                        Anims.setScale(view, 0.95f, 1.00f, true, scaleUpDuration),
                4 * bigShakeDuration);

        TimeInterpolator decInterpolator = new AccelerateDecelerateInterpolator();
        TimeInterpolator pushInterpolator = new OvershootInterpolator();

        rotateAnimation(view, 5.0f, rotateDuration, rotateDuration,
                decInterpolator);
        rotateAnimation(view, -5.0f, bigShakeDuration, bigShakeDuration,
                decInterpolator);
        rotateAnimation(view, 5.0f, bigShakeDuration, 2 * bigShakeDuration,
                decInterpolator);
        rotateAnimation(view, -5.0f, bigShakeDuration, 3 * bigShakeDuration,
                decInterpolator);
        rotateAnimation(view, 0, rotateDuration, 4 * bigShakeDuration,
                decInterpolator);


    }

    /**
     * Like scaleAnimation but on scaleX only, and each leg lasts the full duration, so the whole
     * effect takes twice duration; visibility is not touched.
     */
    public static void squeezeAnimation(final View view, float startValue,
                                        float endValue, boolean reverse,
                                        final long duration) {
        final float from = startValue;
        final float to = endValue;
        ValueAnimator anim;
        if (reverse) {
            anim = ValueAnimator.ofFloat(from, to);
        } else {
            anim = ValueAnimator.ofFloat(to, from);
        }
        anim.setDuration(duration);
        anim.addUpdateListener(valueAnimator -> view.setScaleX(Float.parseFloat(valueAnimator.getAnimatedValue().toString())));
        anim.start();
        new Handler().postDelayed(() -> {
            ValueAnimator anim1;
            if (reverse) {
                anim1 = ValueAnimator.ofFloat(to, from);
            } else {
                anim1 = ValueAnimator.ofFloat(from, to);
            }
            anim1.setDuration(duration);
            anim1.addUpdateListener(valueAnimator -> view.setScaleX(Float.parseFloat(valueAnimator.getAnimatedValue().toString())));
            anim1.start();
        }, duration);

    }

    /**
     * Animates translationX when horizontal is true, otherwise translationY, from start to
     * startOffset, which acts as the end value, in pixels. It begins after delay.
     */
    public static void translateAnimation(final View view, final boolean horizontal, final float start,
                                          final float startOffset,
                                          final long duration, final TimeInterpolator interpolator,
                                          final long delay) {
        new Handler().postDelayed(() -> {
            // Made VISIBLE only when the delayed runnable runs, so a GONE view stays hidden until
            // its move starts.
            view.setVisibility(View.VISIBLE);
            ObjectAnimator animation;

            if (horizontal) {

                animation = ObjectAnimator.ofFloat(view, "translationX",
                        start, startOffset).setDuration(duration);
            } else {
                animation = ObjectAnimator.ofFloat(view, "translationY",
                        start, startOffset).setDuration(duration);
            }
            animation.setInterpolator(interpolator);
            animation.start();

            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    animator.removeListener(this);
                    animator.setDuration(0);
                }
            });
        }, delay);
    }

    /**
     * Two phases of 400 ms with a 200 ms hold between them. Phase one rises by Utils.dpToPx(3),
     * tilts 17 degrees times rotateDirection and scales to 1.3. Phase two reverses all three
     * starting at 600 ms.
     */
    private static void upRotScaleAnimation(final View view, int rotateDirection) {

        // simultaneous push up, rotation and scale up
        long durationA = 400;

        Anims.translateAnimation(view, false, 0.0f,
                -Utils.dpToPx(3), durationA, new AccelerateDecelerateInterpolator(), 0);
        Anims.rotateAnimation(view, 17.0f * rotateDirection, durationA, 0,
                new AccelerateDecelerateInterpolator());
        // Posted with delay 0, so the scale-up starts on the next loop pass, alongside the
        // translate and rotate runnables posted just above.
        new Handler().postDelayed(() -> Anims.setScale(view, 1.000f, 1.300f, true, 400), 0);
        // simultaneous push down, rotation back and scale down
        long durationB = 400;

        // 400 + 200 = 600 ms, so phase two starts 200 ms after phase one ends and finishes at 1000
        // ms.
        long delayB = durationA + 200;
        Anims.translateAnimation(view, false, -Utils.dpToPx(3), 0.0f, durationB,
                new AccelerateDecelerateInterpolator(), delayB);
        Anims.rotateAnimation(view, 0f, durationB, delayB,
                new AccelerateDecelerateInterpolator());
        // bounce false plays 1.3→1.0, undoing the phase-one scale-up.
        new Handler().postDelayed(() -> Anims.setScale(view, 1.000f, 1.300f, false, 400), delayB);
    }

    /**
     * Grows the view from scale 0 to 1; any scale set before is replaced by the 0 start.
     */
    public static void zoomIn(View v, long duration) {
        v.setVisibility(View.VISIBLE);
        setScale(v, 0.00f, 1.00f, true, duration);
    }

    /**
     * Fixed 300 ms: 1→maxScale over 150 ms, then back to 1 over 150 ms.
     */
    public static void zoomInAnimation(final View view, float maxScale) {
        long scaleUpDuration = 300;
        Anims.scaleAnimation(view, 1.00f, maxScale, true, scaleUpDuration);
    }

    public static void zoomInAnimation(final View view, float maxScale, final long scaleDuration) {
        Anims.scaleAnimation(view, 1.00f, maxScale, true, scaleDuration);
    }

    /**
     * Shrinks the view from 1 to 0, then after duration sets it GONE with alpha 1. Its scale stays
     * at 0 while hidden.
     */
    public static void zoomOut(View v, long duration) {
        setScale(v, 0.00f, 1.00f, false, duration);

        new Handler().postDelayed(() -> {
            v.setAlpha(1.00f);
            v.setVisibility(View.GONE);
        }, duration);

    }

    /**
     * Fixed 300 ms: jumps to minScale, grows to 1 over 150 ms, then shrinks back to minScale over
     * 150 ms.
     */
    public static void zoomOutAnimation(final View view, float minScale) {
        long scaleDownDuration = 300;
        Anims.scaleAnimation(view, 1.00f, minScale, false, scaleDownDuration);
    }

    /**
     * Same as the two-argument zoomOutAnimation, with a caller-chosen total length split into two
     * equal legs.
     */
    public static void zoomOutAnimation(final View view, float minScale, final long scaleDuration) {
        Anims.scaleAnimation(view, 1.00f, minScale, false, scaleDuration);
    }


}
