/*
 * Lists the selectable poets, each with a numeric value, name and description string resources and
 * an image drawable. fromValue maps a stored int back to a poet, and the static getters resolve
 * the resources through a Context.
 */
package com.app.poemify.model;

import android.content.Context;

import com.app.poemify.R;

public enum Poet {
    POEMIFY(0, R.string.poet_name_poemify, R.string.poet_description_poemify, R.drawable.poet_poemify),
    SHAKESPEARE(1, R.string.poet_name_shakespeare, R.string.poet_description_shakespeare, R.drawable.poet_shakespeare),
    DICKINSON(2, R.string.poet_name_dickinson, R.string.poet_description_dickinson, R.drawable.poet_dickinson),
    WHITMAN(3, R.string.poet_name_whitman, R.string.poet_description_whitman, R.drawable.poet_whitman),
    POE(4, R.string.poet_name_poe, R.string.poet_description_poe, R.drawable.poet_poe),
    BASHO(5, R.string.poet_name_basho, R.string.poet_description_basho, R.drawable.poet_basho);

    /**
     * The int kept in PoemItem.poet and looked up by PoetEvent; it is kept apart from ordinal(),
     * so reordering the constants leaves stored values valid.
     */
    private final int value;
    private final int nameRes;
    private final int descriptionRes;
    private final int imageRes;

    Poet(int value, int nameRes, int descriptionRes, int imageRes) {
        this.value = value;
        this.nameRes = nameRes;
        this.descriptionRes = descriptionRes;
        this.imageRes = imageRes;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values give POEMIFY.
     */
    public static Poet fromValue(int value) {
        // Linear search over values(); for example, 3 gives WHITMAN and 9 falls through to
        // POEMIFY.
        for (Poet poet : values()) if (poet.value == value) return poet;
        return POEMIFY;
    }

    public static String getPoetName(Poet poet, Context context) {
        // Resolves the string in the context's locale, so the name follows the app language.
        return context.getString(poet.nameRes);
    }

    public static String getPoetDescription(Poet poet, Context context) {
        return context.getString(poet.descriptionRes);
    }

    public static int getPoetImageRes(Poet poet) {
        return poet.imageRes;
    }
}
