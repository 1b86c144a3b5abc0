/*
 * Declares the failure and completion hooks shared by API callbacks; onFinish does nothing by
 * default.
 */
package com.britenia.videoview.api;

public interface BaseCallback {
    void onError(Exception e);

    default void onFinish() {
        // empty
    }
}
