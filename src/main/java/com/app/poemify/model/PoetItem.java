/*
 * Poet entry read from storage, carrying only an integer poet ID.
 */
package com.app.poemify.model;

public class PoetItem {
    private int poetID;

    public int getPoetID() {
        return poetID;
    }
}
