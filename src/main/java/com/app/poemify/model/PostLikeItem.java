/*
 * Holds a post ID and a user ID, encrypting their Gson JSON with AndroidAESCipher.
 */
package com.app.poemify.model;

import com.app.poemify.cloud.AndroidAESCipher;
import com.google.gson.Gson;

public class PostLikeItem {
    private String postID;
    private String userID;

    public PostLikeItem(String postID, String userID) {
        this.postID = postID;
        this.userID = userID;
    }

    public String getEncryptedGson() {
        return AndroidAESCipher.encrypt(new Gson().toJson(this));
    }
}
