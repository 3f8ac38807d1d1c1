package com.app.poemify.cloud.upload;

/** Posted on EventBus after an upload: the event's type and its message. */
public class EventModel {
    private final String type;
    private final String message;

    public EventModel(String type, String message) {
        this.type = type;
        this.message = message;
    }
}
