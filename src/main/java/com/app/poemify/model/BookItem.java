/*
 * Models a user's book of poems, kept as a list under the "books" key in FastStorage and sent to
 * the backend through CloudManager. Static methods create, look up, delete and sync books in that
 * stored list. BookPoemItem keeps each book's poems separately, under the book ID. Every write
 * reads the whole list, changes it and saves it back. Backend calls answer through
 * PostTaskListener callbacks, and upload and getLatestBooks change local storage only once the
 * backend has answered.
 */
package com.app.poemify.model;

import android.app.Activity;

import com.app.poemify.cloud.CloudManager;
import com.app.poemify.interfaces.PostTaskListener;
import com.app.poemify.utils.FastStorage;
import com.app.poemify.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Gson fills these fields from get_latest_books answers through OnlineBook.getListFromJson, so a
 * field's name must match the key in that answer.
 */
public class BookItem {
    private String bookID;
    private String userID;
    private String title;
    private String authorName;
    private int coverType;
    private String coverImageUrl;
    private int backColor;
    private int textColor;
    private int titleSize;
    private int authorSize;
    private int titleFont;
    private int authorFont;
    private String dateAdded;

    /**
     * A book as get_latest_books answers it, with its poems.
     */
    public static class OnlineBook extends BookItem {
        /**
         * These are the book's poems as the backend sends them; getLatestBooks passes them to
         * BookPoemItem.store.
         */
        private ArrayList<BookPoemItem> poems;

        public static OnlineBook[] getListFromJson(String json) {
            try {
                return new Gson().fromJson(json, OnlineBook[].class);
            } catch (Exception e) {
                // Any parse error returns null instead of throwing.
                return null;
            }
        }
    }

    //===== LOCAL
    /**
     * Makes and stores a draft book for the stored user.
     */
    public static void createBookAsync(Activity activity, PostTaskListener<BookItem> listener) {
        UserItem user = UserItem.getUser();
        BookItem book = new BookItem();
        // The ID joins the user's path-safe ID with the current time, so one user's books are told
        // apart by when they were made.
        book.bookID = user.getUserIDClearedForPath() + Utils.getTime();
        book.userID = user.getUserID();
        book.dateAdded = Utils.getTodayUTC();
        // The draft is stored before the listener runs, so the listener can already find it with
        // get. The listener is called before this method returns.
        book.save();
        listener.onPostTask(book);
    }

    public static BookItem get(String bookID) {
        // The search runs over the whole stored list and returns null when no book has that ID.
        for (BookItem book : getStored()) if (book.bookID.equals(bookID)) return book;
        return null;
    }

    /**
     * Removes the book and its poems locally and from the backend.
     */
    public static void delete(String bookID) {
        // The book is looked up before the list is rewritten, so the backend delete still gets the
        // full book.
        BookItem book = get(bookID);
        ArrayList<BookItem> books = getStored();
        books.removeIf(item -> item.bookID.equals(bookID));
        FastStorage.save(null, "books", books);
        BookPoemItem.store(bookID, null);
        // The backend is told only when the book was stored locally; an unknown ID just saves the
        // list back unchanged.
        if (book != null) CloudManager.deleteBook(book);
    }

    public int getPoemsCount() {
        return BookPoemItem.getBookPoems(bookID).size();
    }

    /**
     * The stored poem images of the book's selected poems, in the book's order.
     */
    public ArrayList<PoemImageItem> getImagePoems() {
        ArrayList<PoemImageItem> list = new ArrayList<>();
        for (BookPoemItem poem : BookPoemItem.getBookPoems(bookID)) {
            PoemImageItem item = PoemImageItem.get(poem.getPoemImageID());
            // Poems whose image is no longer stored are skipped, so this list can be shorter than
            // getPoemsCount.
            if (item != null) list.add(item);
        }
        return list;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCover(int coverType, String coverImageUrl, int backColor, int textColor, int titleSize, int authorSize, int titleFont, int authorFont) {
        this.coverType = coverType;
        this.coverImageUrl = coverImageUrl;
        this.backColor = backColor;
        this.textColor = textColor;
        this.titleSize = titleSize;
        this.authorSize = authorSize;
        this.titleFont = titleFont;
        this.authorFont = authorFont;
    }

    //===== ONLINE
    /**
     * Sends the book with its poems; stores it when the backend took it.
     */
    public void upload(PostTaskListener<Boolean> listener) {
        CloudManager.addBook(this, result -> {
            // Only an accepted book is stored, and a failed upload leaves local storage as it was.
            // The listener gets the result either way.
            if (result) save();
            listener.onPostTask(result);
        });
    }

    public static void getCoverImage(String bookID, PostTaskListener<String> listener) {
        CloudManager.getBookCoverImage(getPoemTexts(bookID), listener);
    }

    /**
     * The backend answers one title per line.
     */
    public static void getSuggestedBookTitles(String bookID, PostTaskListener<ArrayList<String>> listener) {
        CloudManager.getBookTitles(getPoemTexts(bookID), response -> {
            if (response == null) {
                listener.onPostTask(null);
                return;
            }
            ArrayList<String> titles = new ArrayList<>();
            // Blank lines are dropped and each title is trimmed: an answer of "Rain\n\n Dusk \n"
            // gives [Rain, Dusk].
            for (String line : response.split("\n")) if (!line.trim().isEmpty()) titles.add(line.trim());
            listener.onPostTask(titles);
        });
    }

    /**
     * Fetches the user's books and stores those not stored yet, with their poems.
     */
    public static void getLatestBooks(PostTaskListener<ArrayList<OnlineBook>> listener) {
        CloudManager.getLatestBooks("", 0, onlineBooks -> {
            if (onlineBooks != null) {
                ArrayList<BookItem> books = getStored();
                for (OnlineBook onlineBook : onlineBooks) {
                    // Books already stored are skipped, so a local copy is never overwritten by
                    // the backend one and its poems are not stored again.
                    if (get(onlineBook.getBookID()) != null) continue;
                    books.add(onlineBook);
                    BookPoemItem.store(onlineBook.getBookID(), onlineBook.poems);
                }
                FastStorage.save(null, "books", books);
            }
            // The listener gets every fetched book, skipped ones included, or null when
            // CloudManager answered null.
            listener.onPostTask(onlineBooks);
        });
    }

    //===== HELPERS
    private static ArrayList<String> getPoemTexts(String bookID) {
        ArrayList<String> texts = new ArrayList<>();
        // The texts come in the order that BookPoemItem.getBookPoems returns the poems.
        for (BookPoemItem poem : BookPoemItem.getBookPoems(bookID)) texts.add(poem.getPoemText());
        return texts;
    }

    private static ArrayList<BookItem> getStored() {
        return FastStorage.getList("books", BookItem[].class);
    }

    private void save() {
        ArrayList<BookItem> books = getStored();
        // Any older copy with the same ID is removed first, so each book is stored once and a book
        // saved again moves to the end of the list.
        books.removeIf(item -> item.bookID.equals(bookID));
        books.add(this);
        FastStorage.save(null, "books", books);
    }

    //===== GETTERS
    public String getBookID() {
        return bookID;
    }

    public String getUserID() {
        return userID;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public int getBackColor() {
        return backColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public int getAuthorSize() {
        return authorSize;
    }

    public int getTitleFont() {
        return titleFont;
    }

    public int getAuthorFont() {
        return authorFont;
    }
}
