/*
 * Adds a file size and a new-file flag to a named schedule file.
 */
package com.britenia.videoview.entity.schedule;

public interface IScheduleFilePlus extends IScheduleFile {

    long getSize();
    boolean isNewFile();

}
