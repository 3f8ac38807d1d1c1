package com.app.poemify.cloud.upload;

/** Sent as the "sender_information" part of an upload (Gson). */
public class ImageSenderInfo {
    private final String userID;
    private final String imageName;

    public ImageSenderInfo(String userID, String imageName) {
        this.userID = userID;
        this.imageName = imageName;
    }
}
