/*
 * Keeps the user's poems in a FastStorage list under "poems" and wraps the CloudManager calls that
 * generate, enhance, extend, illustrate, analyse and thesaurize text. Every online call sends the
 * stored user's encrypted UID, and most also send the app language, which defaults to "en".
 * Generated poems and poems fetched from the backend are stored through store, which skips IDs
 * already present. getAll orders poems newest first, and the other local reads load the list again
 * on each call.
 */
package com.app.poemify.model;

import android.app.Activity;

import com.app.poemify.cloud.CloudManager;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.utils.FastD;
import com.app.poemify.utils.FastStorage;
import com.app.poemify.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PoemItem {
    private String poemID;
    private String userID;
    private String themeText;
    private String poemText;
    private int poet;
    private int poetryStyle;
    private String musicGenres;
    private String dateAdded;

    private PoemItem(String poemID, String themeText, String poemText, int poet, int poetryStyle, String musicGenres) {
        this.poemID = poemID;
        // The owner is taken from the user stored at construction time, so a user must be stored
        // before any PoemItem is built.
        this.userID = UserItem.getUser().getUserID();
        this.themeText = themeText;
        this.poemText = poemText;
        this.poet = poet;
        this.poetryStyle = poetryStyle;
        this.musicGenres = musicGenres;
        this.dateAdded = Utils.getTodayUTC();
    }

    //===== LOCAL
    public static PoemItem get(String poemID) {
        return get(getStored(), poemID);
    }

    /**
     * The stored poems, newest first (later stored first among the same date).
     */
    public static ArrayList<PoemItem> getAll() {
        ArrayList<PoemItem> list = getStored();
        Collections.reverse(list);
        // The stable sort after the reverse keeps poems with the same date newest-stored first.
        // Dates compare as strings, and a null date compares as "null".
        list.sort((a, b) -> String.valueOf(b.dateAdded).compareTo(String.valueOf(a.dateAdded)));
        return list;
    }

    public static PoemItem getLastPoem() {
        ArrayList<PoemItem> list = getAll();
        // Null when no poem is stored.
        return list.isEmpty() ? null : list.get(0);
    }

    public static void addNew(String poemID, String themeText, String poemText, int poet, int poetryStyle) {
        // Locally added poems carry no music genres. A poemID that is already stored is kept as it
        // was, and the new text is dropped.
        store(Collections.singletonList(new PoemItem(poemID, themeText, poemText, poet, poetryStyle, null)));
    }

    public static void getPoemsCountAsync(PostTaskListener<Integer> listener) {
        // Counts the stored list and answers on the caller's thread.
        listener.onPostTask(getStored().size());
    }

    //===== ONLINE
    /**
     * Answers the new poem's ID once the poem is stored under it, or null on failure.
     */
    public static void getOnlinePoem(String themeText, int poetryStyle, int poet, String musicGenres, PostTaskListener<String> listener) {
        UserItem user = UserItem.getUser();
        // The ID is fixed before the request, so the text that comes back is stored under the same
        // ID that the listener receives.
        String poemID = user.getUserIDClearedForPath() + Utils.getTime();
        CloudManager.getPoem(user.getEncryptedUID(), poemID, themeText, poet, poetryStyle, getLanguage(), musicGenres, 1, poemText -> {
            // A null text means the request failed: nothing is stored and the listener gets null.
            if (poemText == null) {
                listener.onPostTask(null);
                return;
            }
            // Stored before the listener runs, so the listener can call get(poemID) straight away.
            store(Collections.singletonList(new PoemItem(poemID, themeText, poemText, poet, poetryStyle, musicGenres)));
            listener.onPostTask(poemID);
        });
    }

    public static void getEnhancedPoem(String text, int poet, PostTaskListener<String> listener) {
        UserItem user = UserItem.getUser();
        // Builds a fresh ID from the user and the time, but stores nothing; the listener gets the
        // backend's answer as it is.
        CloudManager.getEnhancedPoem(user.getEncryptedUID(), user.getUserIDClearedForPath() + Utils.getTime(), text, poet, getLanguage(), listener);
    }

    public static void getExtendedPoem(String text, int poet, PostTaskListener<String> listener) {
        UserItem user = UserItem.getUser();
        CloudManager.getExtendedPoem(user.getEncryptedUID(), user.getUserIDClearedForPath() + Utils.getTime(), text, poet, getLanguage(), listener);
    }

    public static void getPoemImage(Activity activity, String text, String description, PostTaskListener<String> listener) {
        CloudManager.getPoemImage(UserItem.getUser().getEncryptedUID(), text, description, listener);
    }

    public static void getPoemAnalysis(String text, String question, PostTaskListener<String> listener) {
        CloudManager.getPoemAnalysis(UserItem.getUser().getEncryptedUID(), text, question, getLanguage(), listener);
    }

    public static void getThesaurize(String text, ArrayList<ThesaurizeWordItem> list, PostTaskListener<Map<String, List<String>>> listener) {
        CloudManager.getThesaurize(UserItem.getUser().getEncryptedUID(), text, list, json -> {
            Map<String, List<String>> map = null;
            try {
                // Parses the answer as a map from each word to its alternatives. A null answer or
                // malformed JSON leaves map null, and the listener gets null.
                if (json != null) map = new Gson().fromJson(json, new TypeToken<Map<String, List<String>>>() {}.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            listener.onPostTask(map);
        });
    }

    /**
     * Fetches the user's poems from the backend and stores those not stored yet.
     */
    public static void getLatestPoems(PostTaskListener<ArrayList<PoemItem>> listener) {
        CloudManager.getLatestPoems("", 0, poems -> {
            if (poems != null) store(poems);
            listener.onPostTask(poems);
        });
    }

    public static PoemItem[] getListFromJson(String json) {
        try {
            return new Gson().fromJson(json, PoemItem[].class);
        } catch (Exception e) {
            return null;
        }
    }

    //===== HELPERS
    private static String getLanguage() {
        // Without a chosen app language, requests are sent with "en".
        String language = FastD.getAppLanguage(FastStorage.getContext());
        return language == null ? "en" : language;
    }

    private static ArrayList<PoemItem> getStored() {
        return FastStorage.getList("poems", PoemItem[].class);
    }

    private static void store(List<PoemItem> items) {
        ArrayList<PoemItem> stored = getStored();
        // Because each added item joins stored, a poemID repeated within items is added once.
        for (PoemItem item : items) if (get(stored, item.poemID) == null) stored.add(item);
        FastStorage.save(null, "poems", stored);
    }

    private static PoemItem get(ArrayList<PoemItem> list, String poemID) {
        for (PoemItem item : list) if (item.poemID.equals(poemID)) return item;
        return null;
    }

    //===== GETTERS
    public String getPoemID() {
        return poemID;
    }

    public String getThemeText() {
        return themeText;
    }

    public String getPoemText() {
        return poemText;
    }

    public int getPoet() {
        return poet;
    }

    public int getPoetryStyle() {
        return poetryStyle;
    }
}
