/*
 * Contract for schedule entries that give a name and a file name.
 */
package com.britenia.videoview.entity.schedule;

public interface IScheduleFile {

    String getName();
    String getFileName();

}
