package com.app.poemify.model;

import android.view.View;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A word of the text and its index in UtilsText.getThesaurizeWords; only text and index go on the wire.
 * (selected: whether the word was thesaurized; the view shows it, nothing reads it back.)
 */
public class ThesaurizeWordItem {
    private String text;
    private int index;
    private transient View view;
    private transient int width;

    public ThesaurizeWordItem(String text, boolean selected, int index, View view, int width) {
        this.text = text;
        this.index = index;
        this.view = view;
        this.width = width;
    }

    /**
     * JSON array of the words' texts and indexes, e.g. [{"text":"night","index":3}].
     */
    public static String toJson(ArrayList<ThesaurizeWordItem> list) {
        return new Gson().toJson(list);
    }

    public String getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }

    public View getView() {
        return view;
    }

    public int getWidth() {
        return width;
    }
}
