/*
 * One movie entry in a schedule download. name1 is mapped from the JSON key Name1 under Gson, and
 * the other public fields carry the file name, size, sort order and a new-file flag. Whether the
 * file is present is a local boolean that setExists sets and resetMovie clears.
 */
package com.britenia.videoview.entity.schedule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class MovieItem extends AbsSchedule implements IScheduleResult.IDownload.IMovieItem {

    public long size2 = 0L;
    @SerializedName("Name1") public String name1;
    public String fileName1;
    public int sort1;
    /**
     * Only 1 means new; any other value reads as not new.
     */
    public int isNewFile1 = 0;
    public long id = 0L;
    public long itemId = 0L;

    /**
     * Starts false and takes no part in toString or equals.
     */
    private boolean mExists = false;

    @Override
    public String getName() {
        return name1;
    }

    @Override
    public String getFileName() {
        return fileName1;
    }

    @Override
    public long getSize() {
        return size2;
    }

    public int getSort() {
        return sort1;
    }

    public boolean isNewFile() {
        return isNewFile1 == 1;
    }

    public void setExists(boolean isExists) {
        mExists = isExists;
    }

    public boolean isExists() {
        return mExists;
    }

    @NonNull
    @Override
    public String toString() {
        return MovieItem.class.getSimpleName()
                + "(" + getString()
                + ", name=" + name1
                + ", fileName=" + fileName1
                + ", size=" + size2
                + ", sort=" + sort1
                + ")";
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof IScheduleResult.IDownload.IMovieItem)) {
            return false;
        }

        IScheduleResult.IDownload.IMovieItem item = (IScheduleResult.IDownload.IMovieItem) obj;

        // Size, the new-file flag and presence are left out; the other item's name and file name
        // must be non-null.
        return item.getId() == getId()
                && item.getName().equals(getName())
                && item.getFileName().equals(getFileName())
                && item.getSort() == getSort();
    }

}
