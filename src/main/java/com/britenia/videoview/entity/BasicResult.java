/*
 * Carries the error code, record count and description strings that result objects share, through
 * public fields and the IBasicResult getters; ScheduleResult reuses getString() to start its own
 * toString text.
 */
package com.britenia.videoview.entity;

import androidx.annotation.NonNull;

import com.britenia.videoview.tools.BaseUtils;

import java.util.List;

public class BasicResult implements IBasicResult {

    public int err;
    public int records;
    public List<String> descs;

    @Override
    public int getErr() {
        return err;
    }

    @Override
    public int getRecords() {
        return records;
    }

    @Override
    public List<String> getDescs() {
        return descs;
    }

    @Override
    public String getDesc(String defaultValue) {
        // Only the first description is returned, and an empty list yields defaultValue; descs
        // must be non-null here.
        return descs.size() > 0 ? descs.get(0) : defaultValue;
    }

    @NonNull
    @Override
    public String toString() {
        return BasicResult.class.getSimpleName() + "(" + getString() + ")";
    }

    @NonNull
    protected final String getString() {
        return "err=" + err + ", records=" + records + ", descs=" + BaseUtils.convert2String(descs);
    }

}
