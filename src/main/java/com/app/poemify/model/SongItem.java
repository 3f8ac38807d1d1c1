/*
 * Song record from the backend. getLatestSongs fetches songs and appends those with new songIDs to
 * a FastStorage list under "songs". The JSON helpers decode one song or an array of songs and
 * answer null on malformed input.
 */
package com.app.poemify.model;

import com.app.poemify.cloud.CloudManager;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.utils.FastStorage;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SongItem {
    private String songID;
    private String userID;
    private String taskID;
    private String title;
    private String lyrics;
    private String musicGenre;
    private String imageUrl;
    private String audioUrl;
    private String dateAdded;

    /**
     * Callback with separate paths for an error message and a finished song.
     */
    public interface SongItemCallback {
        void onError(String error);

        void onSongItem(SongItem songItem);
    }

    /**
     * Fetches the user's latest songs and stores those not stored yet.
     */
    public static void getLatestSongs(int limit, PostTaskListener<ArrayList<SongItem>> listener) {
        CloudManager.getLatestSongs("", limit, songs -> {
            if (songs != null) {
                ArrayList<SongItem> stored = FastStorage.getList("songs", SongItem[].class);
                for (SongItem song : songs) {
                    boolean found = false;
                    // Scans the whole stored list without stopping early. Songs added earlier in
                    // this loop are in stored too, so a songID repeated in the answer is added
                    // once.
                    for (SongItem item : stored) found |= item.songID.equals(song.songID);
                    if (!found) stored.add(song);
                }
                FastStorage.save(null, "songs", stored);
            }
            // The listener gets the fetched list as returned, not the merged stored list; on
            // failure it gets null.
            listener.onPostTask(songs);
        });
    }

    public static SongItem getFromJson(String json) {
        try {
            return new Gson().fromJson(json, SongItem.class);
        } catch (Exception e) {
            // Malformed JSON answers null instead of throwing.
            return null;
        }
    }

    public static SongItem[] getListFromJson(String json) {
        try {
            return new Gson().fromJson(json, SongItem[].class);
        } catch (Exception e) {
            return null;
        }
    }

    //===== GETTERS
    public String getSongID() {
        return songID;
    }

    public String getTaskID() {
        return taskID;
    }

    public String getTitle() {
        return title;
    }

    public String getMusicGenre() {
        return musicGenre;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }
}
