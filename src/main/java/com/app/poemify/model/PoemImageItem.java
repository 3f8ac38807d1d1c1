/*
 * Keeps poem images in a local FastStorage list under "poem_images" and mirrors new ones to the
 * backend through CloudManager. New images and images fetched from the backend both go through
 * store, which appends only IDs not stored yet. Reads load the whole list again each time, and
 * then look up an image by ID or sort and page the list.
 */
package com.app.poemify.model;

import android.app.Activity;

import com.app.poemify.cloud.CloudManager;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.utils.FastStorage;
import com.app.poemify.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoemImageItem {
    private String poemImageID;
    private String userID;
    private String poemText;
    private String imageUrl;
    private String dateAdded;

    private PoemImageItem(String poemImageID, String userID, String poemText, String imageUrl) {
        this.poemImageID = poemImageID;
        this.userID = userID;
        this.poemText = poemText;
        this.imageUrl = imageUrl;
        this.dateAdded = Utils.getTodayUTC();
    }

    /**
     * Stores a new poem image and sends it to the backend. Answers its ID.
     */
    public static String addNew(String userID, String text, String imageUrl) {
        // The ID is the stored user's ID, with characters unsafe for a path removed, followed by
        // Utils.getTime(); UserItem.getUser() must return a stored user.
        String poemImageID = UserItem.getUser().getUserIDClearedForPath() + Utils.getTime();
        PoemImageItem item = new PoemImageItem(poemImageID, userID, text, imageUrl);
        // Stored locally before the backend call, so get(poemImageID) finds the image at once,
        // whatever the backend answers.
        store(Collections.singletonList(item));
        CloudManager.addPoemImage(item, result -> {
        });
        return poemImageID;
    }

    public static PoemImageItem get(String poemImageID) {
        return get(getStored(), poemImageID);
    }

    /**
     * The stored poem images, newest first, from start, at most limit of them.
     */
    public static void getPoemImagesAsync(Activity activity, int start, int limit, PostTaskListener<ArrayList<PoemImageItem>> listener) {
        ArrayList<PoemImageItem> list = getStored();
        // Reversing before the stable sort puts images with the same dateAdded in reverse storage
        // order, so later stored come first. Dates compare as strings, and a null date compares as
        // the text "null".
        Collections.reverse(list);
        list.sort((a, b) -> String.valueOf(b.dateAdded).compareTo(String.valueOf(a.dateAdded)));
        // Clamping keeps subList in range: with 12 images, start 10 and limit 5, from is 10 and
        // the end is min(15, 12) = 12, so 2 images. A start past the end gives an empty page.
        int from = Math.min(start, list.size());
        // The page is copied into a new list because subList is only a view of list.
        listener.onPostTask(new ArrayList<>(list.subList(from, Math.min(from + limit, list.size()))));
    }

    public static void getLatestPoemImages(PostTaskListener<ArrayList<PoemImageItem>> listener) {
        CloudManager.getLatestPoemImages("", 0, items -> {
            // A null answer stores nothing and is passed on to the listener as null.
            if (items != null) store(items);
            listener.onPostTask(items);
        });
    }

    public static PoemImageItem[] getListFromJson(String json) {
        try {
            // Malformed JSON answers null instead of throwing.
            return new Gson().fromJson(json, PoemImageItem[].class);
        } catch (Exception e) {
            return null;
        }
    }

    //===== HELPERS
    private static ArrayList<PoemImageItem> getStored() {
        return FastStorage.getList("poem_images", PoemImageItem[].class);
    }

    private static void store(List<PoemImageItem> items) {
        ArrayList<PoemImageItem> stored = getStored();
        // Checks against the growing stored list, so an ID repeated within items is added once. An
        // image already stored keeps its stored copy.
        for (PoemImageItem item : items) if (get(stored, item.poemImageID) == null) stored.add(item);
        FastStorage.save(null, "poem_images", stored);
    }

    private static PoemImageItem get(ArrayList<PoemImageItem> list, String poemImageID) {
        for (PoemImageItem item : list) if (item.poemImageID.equals(poemImageID)) return item;
        return null;
    }

    //===== GETTERS
    public String getPoemImageID() {
        return poemImageID;
    }

    public String getPoemText() {
        return poemText;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
