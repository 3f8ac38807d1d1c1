/*
 * Claims a poet event's premium credits once per poet and calendar year. A FastStorage flag blocks
 * repeat claims, and the backend gets the poet's localized name and event date.
 */
package com.app.poemify.model;

import android.app.Activity;

import com.app.poemify.cloud.CloudManager;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.utils.FastStorage;
import com.app.poemify.utils.Utils;

/**
 * Each poet's event day ("MM/dd"): a poet event gives premium credits once per poet and year.
 */
public class PoetEvent {

    public static void getPoetEventPremiumsCredits(Activity activity, int poetEventId, PostTaskListener<Boolean> listener) {
        // Unknown IDs map to POEMIFY, so they share POEMIFY's yearly flag.
        Poet poet = Poet.fromValue(poetEventId);
        // For example, SHAKESPEARE in a year Y gives "poet_event_1_Y", which resets when the year
        // changes.
        String key = "poet_event_" + poet.getValue() + "_" + Utils.getThisYear();
        if (FastStorage.getBoolean(key, false)) {
            listener.onPostTask(false);
            return;
        }
        CloudManager.getPoetEventPremiumsCredits(Poet.getPoetName(poet, activity), getEventDate(poet), result -> {
            // The flag is set only on success, so a failed claim can be tried again the same year.
            if (result) FastStorage.save(activity, key, true);
            listener.onPostTask(result);
        });
    }

    private static String getEventDate(Poet poet) {
        switch (poet) {
            case SHAKESPEARE: return "04/23";
            case DICKINSON: return "12/10";
            case WHITMAN: return "05/31";
            case POE: return "01/19";
            case BASHO: return "11/28";
            default: return "03/21";
        }
    }
}
