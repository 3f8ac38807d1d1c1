package com.app.poemify.data;

import com.app.poemify.main.MainActivity;

import java.util.ArrayList;

/**
 * The preview songs shown to users without a subscription; the backend serves their picture and audio.
 * Fresco and MediaPlayer do not go through the app's OkHttp client, so the files' address follows the
 * backend setting (MainActivity.backendSetting) itself.
 */
public class MusicData {
    private static String filesUrl() {
        String backend = MainActivity.backendSetting();
        return (backend == null ? "https://backend.example" : backend.replaceAll("/+$", "")) + "/files/";
    }

    public static ArrayList<PreviewSongItem> getPreviewSongItemsList() {
        ArrayList<PreviewSongItem> list = new ArrayList<>();
        list.add(new PreviewSongItem(1, "Morning Harbor", "Folk",
                "The boats wake slow in the harbor light\nGulls write circles over the bay\nI hold the rope you tied last night\nAnd sing the fog away"));
        list.add(new PreviewSongItem(2, "City of Neon", "Pop",
                "Neon rivers on the avenue\nEvery window hums a different tune\nDance with me until the sky turns blue\nWe are brighter than the moon"));
        list.add(new PreviewSongItem(3, "Slow Rain", "Lo-fi",
                "Slow rain on the window pane\nCoffee cooling by the door\nPages turning, none the same\nQuiet like the night before"));
        return list;
    }

    public static class PreviewSongItem {
        private final String title;
        public final String musicGenre, lyrics, imageUrl, audioUrl;

        PreviewSongItem(int number, String title, String musicGenre, String lyrics) {
            this.title = title;
            this.musicGenre = musicGenre;
            this.lyrics = lyrics;
            this.imageUrl = filesUrl() + "preview_" + number + ".png";
            this.audioUrl = filesUrl() + "preview_" + number + ".wav";
        }

        public String getTitle() {
            return title;
        }
    }
}
