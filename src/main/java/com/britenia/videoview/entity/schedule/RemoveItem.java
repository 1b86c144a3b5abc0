/*
 * One entry of a schedule's remove lists, identified by id, name (JSON key Name1 under Gson) and
 * file name, and compared by those three in equals.
 */
package com.britenia.videoview.entity.schedule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class RemoveItem implements IScheduleResult.IRemove.IRemoveItem {

    @SerializedName("Name1") public String name1;
    public String fileName1;
    /**
     * Boxed, so it can be null; getId unboxes it and then throws NullPointerException.
     */
    public Integer autoId;

    @Override
    public int getId() {
        return autoId;
    }

    @Override
    public String getName() {
        return name1;
    }

    @Override
    public String getFileName() {
        return fileName1;
    }

    @NonNull
    @Override
    public String toString() {
        return RemoveItem.class.getSimpleName()
                + "(id=" + autoId
                + ", name=" + name1
                + ", fileName=" + fileName1
                + ")";
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof IScheduleResult.IRemove.IRemoveItem)) {
            return false;
        }

        IScheduleResult.IRemove.IRemoveItem item = (IScheduleResult.IRemove.IRemoveItem) obj;

        // autoId is unboxed for the id test, and the other item's name and file name must be
        // non-null.
        return item.getId() == autoId
                && item.getName().equals(name1)
                && item.getFileName().equals(fileName1);
    }

}
