/*
 * Reads the favourite poets stored in FastStorage under "favourite_poets" and decodes them as
 * PoetItem objects.
 */
package com.app.poemify.model;

import android.app.Activity;

import com.app.poemify.utils.FastStorage;

import java.util.ArrayList;

public class FavouritePoetItem {

    /**
     * The stored favourite poets (empty when none).
     */
    public static ArrayList<PoetItem> getFavoritePoets(Activity activity) {
        return FastStorage.getList("favourite_poets", PoetItem[].class);
    }
}
