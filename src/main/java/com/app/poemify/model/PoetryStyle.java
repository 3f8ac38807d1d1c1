/*
 * Lists the poem forms with a numeric value and name and description string resources. fromValue
 * maps stored ints back to a form. Lyrics can be described with the chosen music genres. The
 * free-to-use getters show HAIKU as itself and show every other form as FREE_FORM.
 */
package com.app.poemify.model;

import android.content.Context;

import com.app.poemify.R;

public enum PoetryStyle {
    FREE_FORM(0, R.string.poem_form_name_free_form, R.string.poem_form_description_free_form),
    HAIKU(1, R.string.poem_form_name_haiku, R.string.poem_form_description_haiku),
    LYRICS(2, R.string.poem_form_name_lyrics, R.string.poem_form_description_lyrics),
    SONNET(3, R.string.poem_form_name_sonnet, R.string.poem_form_description_sonnet),
    LIMERICK(4, R.string.poem_form_name_limerick, R.string.poem_form_description_limerick),
    QUATRAIN(5, R.string.poem_form_name_quatrain, R.string.poem_form_description_quatrain);

    /**
     * The int kept in PoemItem.poetryStyle and sent to the backend, kept apart from ordinal().
     */
    private final int value;
    private final int nameRes;
    private final int descriptionRes;

    PoetryStyle(int value, int nameRes, int descriptionRes) {
        this.value = value;
        this.nameRes = nameRes;
        this.descriptionRes = descriptionRes;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values give FREE_FORM.
     */
    public static PoetryStyle fromValue(int value) {
        // For example, 3 gives SONNET and -1 falls back to FREE_FORM.
        for (PoetryStyle style : values()) if (style.value == value) return style;
        return FREE_FORM;
    }

    public static String getPoemFormName(PoetryStyle style, Context context) {
        return context.getString(style.nameRes);
    }

    public static String getPoemFormDescription(PoetryStyle style, Context context) {
        return getPoemFormDescription(style, context, null);
    }

    /**
     * LYRICS with chosen music genres names them.
     */
    public static String getPoemFormDescription(PoetryStyle style, Context context, String musicGenres) {
        // For example, LYRICS with "jazz, rock" puts that text into the genres string. A null or
        // empty genre string, or any form other than LYRICS, uses the plain description.
        if (style == LYRICS && musicGenres != null && !musicGenres.isEmpty())
            return context.getString(R.string.poem_form_description_lyrics_genres, musicGenres);
        return context.getString(style.descriptionRes);
    }

    //===== FREE TO USE (FREE_FORM and HAIKU; any other form shows as FREE_FORM)
    public static String getFreeToUsePoemFormName(PoetryStyle style, Context context) {
        // For example, SONNET shows the FREE_FORM name, while HAIKU keeps its own.
        return getPoemFormName(style == HAIKU ? HAIKU : FREE_FORM, context);
    }

    public static String getFreeToUsePoemFormDescription(PoetryStyle style, Context context) {
        return getPoemFormDescription(style == HAIKU ? HAIKU : FREE_FORM, context);
    }
}
