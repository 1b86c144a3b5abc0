/*
 * Common contract for schedule entries: an integer id plus start and end dates held as strings.
 */
package com.britenia.videoview.entity.schedule;

public interface IBaseSchedule {

    int getId();
    String getStartDate();
    String getEndDate();

}
