package com.app.poemify.model;

import com.app.poemify.utils.FastStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * A poem image selected into a book; the book's poems are ordered by position.
 */
public class BookPoemItem {
    private String bookID;
    private String poemImageID;
    private String poemText;
    private String imageUrl;
    private int position;

    /**
     * The book's poems ordered by position.
     */
    public static ArrayList<BookPoemItem> getBookPoems(String bookID) {
        ArrayList<BookPoemItem> list = new ArrayList<>();
        for (BookPoemItem item : getStored()) if (item.bookID.equals(bookID)) list.add(item);
        list.sort((a, b) -> a.position - b.position);
        return list;
    }

    /**
     * Adds the poem image to the book (after its last poem) or removes it. Answers whether it is
     * now selected.
     */
    public static boolean toggle(String bookID, PoemImageItem poemImageItem) {
        ArrayList<BookPoemItem> stored = getStored();
        String poemImageID = poemImageItem.getPoemImageID();
        boolean removed = stored.removeIf(item -> item.bookID.equals(bookID) && item.poemImageID.equals(poemImageID));
        if (!removed) {
            BookPoemItem item = new BookPoemItem();
            item.bookID = bookID;
            item.poemImageID = poemImageID;
            item.poemText = poemImageItem.getPoemText();
            item.imageUrl = poemImageItem.getImageUrl();
            for (BookPoemItem other : stored) if (other.bookID.equals(bookID)) item.position = Math.max(item.position, other.position + 1);
            stored.add(item);
        }
        FastStorage.save(null, "book_poems", stored);
        return !removed;
    }

    /**
     * Replaces the stored poems of the book with the given ones (none: the book's poems are removed).
     */
    static void store(String bookID, List<BookPoemItem> poems) {
        ArrayList<BookPoemItem> stored = getStored();
        stored.removeIf(item -> item.bookID.equals(bookID));
        if (poems != null) stored.addAll(poems);
        FastStorage.save(null, "book_poems", stored);
    }

    private static ArrayList<BookPoemItem> getStored() {
        return FastStorage.getList("book_poems", BookPoemItem[].class);
    }

    //===== GETTERS
    public String getPoemImageID() {
        return poemImageID;
    }

    public String getPoemText() {
        return poemText;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
