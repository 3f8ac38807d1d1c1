/*
 * Types text into an EditText on the main looper. One static Runnable appends a single character
 * and reposts itself after DELAY. Starting a new text, or calling stopTyping, cancels the current
 * runnable first, so only one typing runs at a time.
 */
package com.app.poemify.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

/** Types a text into an EditText one letter every 15 ms. */
public class TypingHelper {
    private static final long DELAY = 15;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable typing;

    public static void addTextLetterByLetter(EditText editText, String text) {
        stopTyping();
        typing = new Runnable() {
            // Position of the next character; it lives inside the Runnable so each typing keeps
            // its own progress.
            int index = 0;

            @Override
            public void run() {
                if (index >= text.length()) {
                    // Clearing the field at the end leaves stopTyping nothing to cancel.
                    typing = null;
                    return;
                }
                editText.append(String.valueOf(text.charAt(index++)));
                handler.postDelayed(this, DELAY);
            }
        };
        handler.post(typing);
    }

    /** Stops at once, leaving the text typed so far. */
    public static void stopTyping() {
        if (typing != null) handler.removeCallbacks(typing);
        typing = null;
    }
}
