/*
 * Static shortcuts that fetch a drawable, string or colour resource through a Context, using
 * AppCompatResources for drawables and ContextCompat for colours.
 */
package com.app.poemify.shortcuts;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

public class S {
    public static Drawable d(Context context, int res) {
        return AppCompatResources.getDrawable(context, res);
    }

    public static String t(Context context, int res) {
        return context.getString(res);
    }

    public static int c(Context context, int res) {
        return ContextCompat.getColor(context, res);
    }
}
