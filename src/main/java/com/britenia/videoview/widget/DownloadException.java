package com.britenia.videoview.widget;

import com.britenia.videoview.entity.IBasicResult;

public class DownloadException extends Exception {
    private final IBasicResult mResult;

    public DownloadException(IBasicResult result) {
        mResult = result;
    }

    public IBasicResult getResult() {
        return mResult;
    }

    @Override
    public String getMessage() {
        // Passes "Err: " plus the error code to getDesc; without a result there is no message.
        return mResult != null ? mResult.getDesc("Err: " + mResult.getErr()) : null;
    }
}
