/*
 * One advertisement entry in a schedule download. Gson fills the public fields, with name1 mapped
 * from the JSON key Name1. The local path is set afterwards through setPath. An ad counts as
 * present only when that path is non-blank, and resetAd sets it back to null.
 */
package com.britenia.videoview.entity.schedule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class AdItem extends AbsSchedule implements IScheduleResult.IDownload.IAdItem {

    public long size2 = 0L;
    @SerializedName("Name1") public String name1;
    public String fileName1;
    public IScheduleResult.IDownload.Position position;
    public int sort1;
    /**
     * Only the value 1 marks a new file; any other number reads as not new.
     */
    public int isNewFile1 = 0;
    public long id = 0L;
    /**
     * Set by ItemEntity.CrossRef to the owning item's id.
     */
    public long itemId = 0L;

    private String mPath = null;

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

    public IScheduleResult.IDownload.Position getPosition() {
        return position;
    }

    public int getSort() {
        return sort1;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    public boolean isNewFile() {
        return isNewFile1 == 1;
    }

    public boolean isExists() {
        return mPath != null && !mPath.isBlank();
    }

    @NonNull
    @Override
    public String toString() {
        return AdItem.class.getSimpleName()
                + "(" + getString()
                + ", name=" + name1
                + ", fileName=" + fileName1
                + ", position=" + position
                + ", sort=" + sort1
                + ", path=" + mPath
                + ")";
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Any IAdItem implementation can match, not only AdItem.
        if (!(obj instanceof IScheduleResult.IDownload.IAdItem)) {
            return false;
        }

        IScheduleResult.IDownload.IAdItem item = (IScheduleResult.IDownload.IAdItem) obj;

        // Size, position, path and the new-file flag are not compared; the other item's name and
        // file name must be non-null.
        return item.getId() == autoId
                && item.getName().equals(name1)
                && item.getFileName().equals(fileName1)
                && item.getSort() == sort1;
    }

}
