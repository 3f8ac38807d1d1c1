/*
 * Reads and writes the app's small saved settings and one-time flags through FastStorage, each
 * under its own string key. Getters pass no Context because FastStorage reads through the
 * application context it already holds. Setters hand theirs to save, so a first save can set that
 * context up. Two methods answer through a PostTaskListener rather than a return value: the
 * version check, which waits for a CloudManager reply, and one highlight flag, which answers at
 * once. The past-data check also looks at UserItem's stored user.
 */
package com.app.poemify.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import com.app.poemify.cloud.CloudManager;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.model.UserItem;

/**
 * Stored flags and values, kept in FastStorage.
 */
public class FastD {

    //===== LANGUAGE
    public static String getAppLanguage(Context context) {
        // Null when no language has been saved, because FastStorage.getString falls back to null
        // for a missing key.
        return FastStorage.getString("app_language");
    }

    //===== BOOKS
    public static String getBookAuthorName(Context context) {
        return FastStorage.getString("book_author_name");
    }

    public static void setBookAuthorName(Context context, String authorName) {
        FastStorage.save(context, "book_author_name", authorName);
    }

    //===== SONG LYRICS FORM
    public static String getPoemFormSongLyricsMusicGenre(Context context) {
        String genre = FastStorage.getString("poem_form_song_lyrics_music_genre");
        // Maps a missing genre to "" so callers can compare or show it without a null check.
        return genre == null ? "" : genre;
    }

    public static void setPoemFormSongLyricsMusicGenre(Context context, String musicGenre) {
        FastStorage.save(context, "poem_form_song_lyrics_music_genre", musicGenre);
    }

    //===== PAST DATA
    /** With no stored user there is nothing to bring back yet, so the one fetch waits for a login. */
    public static boolean hasGotPastDataFromServer(Context context) {
        return UserItem.getUser() == null || FastStorage.getBoolean("past_data_from_server", false);
    }

    public static void setPastDataFromServer(Context context) {
        FastStorage.save(context, "past_data_from_server", true);
    }

    //===== APP VERSION
    public static void isAppVersionUpdateAsync(Activity activity, PostTaskListener<Boolean> listener) {
        CloudManager.getAppVersionCode(version -> {
            long versionCode;
            try {
                // PackageInfoCompat gives the installed version code as a long on every API level,
                // so it compares directly with the server's number.
                versionCode = PackageInfoCompat.getLongVersionCode(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));
            } catch (PackageManager.NameNotFoundException e) {
                // If the app's own package can't be looked up, the listener hears false (no
                // update) and the comparison is skipped.
                listener.onPostTask(false);
                return;
            }
            // An update is reported only when the server sent a version that is strictly greater:
            // server 7 against installed 1 gives true, while equal values or a null server answer
            // give false.
            listener.onPostTask(version != null && version > versionCode);
        });
    }

    //===== HIGHLIGHTS
    public static void isCreateFragmentModeSelectHighlight(Activity activity, PostTaskListener<Boolean> listener) {
        // Answers synchronously through the listener with the stored flag, which stays false until
        // setCreateFragmentModeSelectHighlight saves true.
        listener.onPostTask(FastStorage.getBoolean("create_fragment_mode_select_highlight", false));
    }

    public static void setCreateFragmentModeSelectHighlight(Activity activity, boolean shown) {
        FastStorage.save(activity, "create_fragment_mode_select_highlight", shown);
    }

    public static boolean isThesaurizeInstructionsHighlight(Context context) {
        return FastStorage.getBoolean("thesaurize_instructions_highlight", false);
    }

    public static void setThesaurizeInstructionsHighlight(Context context) {
        FastStorage.save(context, "thesaurize_instructions_highlight", true);
    }

    public static void setPoetFormHowToSeen(Context context) {
        FastStorage.save(context, "poet_form_how_to_seen", true);
    }

    public static void setSelectModeHowToSeen(Context context) {
        FastStorage.save(context, "select_mode_how_to_seen", true);
    }

    //===== FAVORITE POET
    public static boolean isFirstInstallFavoritePoet(Context context) {
        // Inverted: this is true until setFirstInstallFavoritePoet stores true, so on a fresh
        // install it reads as not yet done.
        return !FastStorage.getBoolean("first_install_favorite_poet", false);
    }

    public static void setFirstInstallFavoritePoet(Context context) {
        FastStorage.save(context, "first_install_favorite_poet", true);
    }

    //===== MELODIFY
    public static boolean isMelodifyPlus(Context context) {
        // Defaults to true when nothing is stored, unlike the other flags here, which default to
        // false.
        return FastStorage.getBoolean("melodify_plus", true);
    }

    public static void setMelodifyPlusCreditsInfo(Context context) {
        FastStorage.save(context, "melodify_plus_credits_info", true);
    }
}
