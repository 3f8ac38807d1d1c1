/*
 * Keeps key-value data in one SharedPreferences file named "poemify", behind static methods. The
 * application context is remembered so that reads need no Context. save chooses the typed put from
 * the value's runtime class and stores anything else as Gson JSON, which getList turns back into a
 * list. Either init or a first save with a non-null context must run before any getter.
 */
package com.app.poemify.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

public class FastStorage {

    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // the one held here.
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    private static SharedPreferences prefs(Context context) {
        // Initialises lazily from the first non-null context; getters pass null and depend on this
        // having already happened.
        if (appContext == null && context != null) init(context);
        return appContext.getSharedPreferences("poemify", Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Each boxed type maps to its typed put; any other object, lists included, becomes a JSON
        // string that getString or getList can read back.
        if (value instanceof String) editor.putString(key, (String) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, new Gson().toJson(value));
        // apply writes to disk in the background, but the in-memory preferences show the new value
        // at once, so an immediate get sees it.
        editor.apply();
    }

    public static String getString(String key) {
        return prefs(null).getString(key, null);
    }

    public static int getInt(String key, int def) {
        return prefs(null).getInt(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs(null).getBoolean(key, def);
    }

    /**
     * The JSON list stored under the key (empty when none).
     */
    public static <T> ArrayList<T> getList(String key, Class<T[]> type) {
        T[] items = new Gson().fromJson(getString(key), type);
        // A missing key gives null JSON, which Gson parses to null, so the caller gets an empty
        // list instead of null. Copying into a new ArrayList makes the result resizable, unlike
        // the Arrays.asList view.
        return items == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(items));
    }
}
