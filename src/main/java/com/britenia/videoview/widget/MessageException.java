package com.britenia.videoview.widget;

/**
 * A checked exception whose message is meant to be shown to the user as it is.
 */
public class MessageException extends Exception {

    public MessageException(String message) {
        super(message);
    }
}
