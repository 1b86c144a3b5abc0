/*
 * Adds a typed success hook to BaseCallback's error and finish hooks.
 */
package com.britenia.videoview.api;

public interface Callback<T> extends BaseCallback {
    void onSuccess(T result);
}
