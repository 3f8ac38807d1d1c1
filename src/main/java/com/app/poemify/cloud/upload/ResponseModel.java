package com.app.poemify.cloud.upload;

/**
 * Holds a backend reply's success flag and message, filled by Gson from the matching JSON fields.
 */
public class ResponseModel {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
