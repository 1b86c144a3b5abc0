/*
 * Base for schedule entries: the id and the start and end date strings live in public fields that
 * callers set directly and that the IBaseSchedule getters return.
 */
package com.britenia.videoview.entity.schedule;

import androidx.annotation.NonNull;

public abstract class AbsSchedule implements IBaseSchedule {

    public int autoId;
    public String sdate1;
    public String edate1;

    @Override
    public int getId() {
        return autoId;
    }

    @Override
    public String getStartDate() {
        return sdate1;
    }

    @Override
    public String getEndDate() {
        return edate1;
    }

    @NonNull
    protected final String getString() {
        return "id=" + autoId + ", startDate=" + sdate1 + ", endDate=" + edate1;
    }

}
