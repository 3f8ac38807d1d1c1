/*
 * Writes a message to the error log under the "Poemify" tag; String.valueOf turns a null message
 * into the text "null".
 */
package com.app.poemify.utils;

import android.util.Log;

public class Print {

    public static void e(String text) {
        Log.e("Poemify", String.valueOf(text));
    }
}
