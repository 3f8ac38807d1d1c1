/*
 * Post record decoded from JSON. HomeFeedListItems wraps a feed answer whose "posts" array holds
 * these posts.
 */
package com.app.poemify.model;

import com.google.gson.Gson;

import java.util.ArrayList;

public class PostItem {
    private String postID;
    private String userID;
    private String userName;
    private String contentID;
    private int contentType;
    private String themeText;
    private String poemText;
    private String imageUrl;
    private int likes;
    private int dislikes;
    private String dateAdded;

    public static class HomeFeedListItems {
        private ArrayList<PostItem> posts;

        /**
         * Malformed JSON answers null. A payload without "posts" gives an object whose getPosts()
         * is null.
         */
        public static HomeFeedListItems getFromJson(String json) {
            try {
                return new Gson().fromJson(json, HomeFeedListItems.class);
            } catch (Exception e) {
                return null;
            }
        }

        public ArrayList<PostItem> getPosts() {
            return posts;
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getPoemText() {
        return poemText;
    }
}
