/*
 * Extends a basic result with a date-time string, taken from the first entry of datas, and carries
 * it forward to the present. getDateTime and getDate read lazily and cache what they find.
 * setElapsedTime records the Utils.elapsedTime() reading that belongs to the result.
 * getCurrentDate adds the time passed since that reading to the parsed date, so setElapsedTime
 * must run before the current-time getters give meaningful values.
 */
package com.britenia.videoview.entity;

import androidx.annotation.NonNull;

import com.britenia.videoview.tools.BaseUtils;

import java.util.Date;
import java.util.List;

import tw.com.fenvavik.utilslib.tools.Utils;

public class DateTimeResult extends BasicResult implements IDateTimeResult {

    /**
     * Stays -1 until setElapsedTime runs.
     */
    private long mElapsedTime = -1L;
    private long mAnchorMillis = 0L;
    private String mDateTime = "";
    private Date mDate = null;
    public List<String> datas;

    public String getDateTime() {
        // "" marks a value not yet read; null means there is no data
        if (mDateTime != null && mDateTime.isEmpty()) {
            // datas must be non-null; an empty list stores null, which fails the check above, so
            // the lazy read never runs again.
            mDateTime = datas.isEmpty() ? null : datas.get(0);
        }

        return mDateTime;
    }

    public Date getDate() {
        if (mDate == null && getDateTime() != null) {
            mDate = Utils.convertGMT2Date(getDateTime());
        }

        return mDate;
    }

    public void setElapsedTime(long elapsedTime) {
        mElapsedTime = elapsedTime;
        // A reading of 5000 with the clock now at 8000 gives a difference of 3000, so the anchor
        // sits 3000 before the current millis.
        long timeDifference = Utils.elapsedTime() - elapsedTime;
        mAnchorMillis = Utils.getCurrentMillis() - timeDifference;
    }

    @Override
    public long getCreateElapsedTime() {
        return mElapsedTime;
    }

    public long getAnchorMillis() {
        return mAnchorMillis;
    }

    public String getCurrentDateTime() {
        Date currentDate = getCurrentDate();

        return currentDate != null ? Utils.formatDateInGMT(currentDate) : null;
    }

    public Date getCurrentDate() {
        Date date = getDate();
        if (date == null) {
            return null;
        }

        // A parsed 10:00:00 with a creation reading of 5000 and a current reading of 8000 yields
        // 10:00:03.
        long currentTimeMillis = (date.getTime() - getCreateElapsedTime()) + Utils.elapsedTime();

        return new Date(currentTimeMillis);
    }

    @NonNull
    @Override
    public String toString() {
        return DateTimeResult.class.getSimpleName()
                + "(elapsedTime=" + getCreateElapsedTime()
                + ", anchorMillis=" + getAnchorMillis()
                + ", dateTime=" + getDateTime()
                + ", date=" + getDate()
                + ", data=" + BaseUtils.convert2String(datas)
                + ")";
    }

}
