/*
 * Adds a creation tick, a clock anchor, and the reported date-time both as received and carried
 * forward to now.
 */
package com.britenia.videoview.entity;

import java.util.Date;

public interface IDateTimeResult extends IBasicResult {

    long getCreateElapsedTime();
    long getAnchorMillis();

    String getDateTime();
    Date getDate();

    String getCurrentDateTime();
    Date getCurrentDate();

}
