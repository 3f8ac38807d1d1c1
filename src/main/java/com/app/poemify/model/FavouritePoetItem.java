package com.app.poemify.model;

import android.app.Activity;

import com.app.poemify.utils.FastStorage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

public class FavouritePoetItem {

    /**
     * The stored favourite poets (empty when none).
     */
    public static ArrayList<PoetItem> getFavoritePoets(Activity activity) {
        try {
            PoetItem[] items = new Gson().fromJson(FastStorage.getString("favourite_poets"), PoetItem[].class);
            if (items != null) return new ArrayList<>(Arrays.asList(items));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
