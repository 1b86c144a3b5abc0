/*
 * Top-level schedule result: the BasicResult fields plus a list of Item objects. Each Item holds
 * Download lists of movie, ad and marquee entries and Remove lists of movie and ad entries, and
 * every list starts as an empty ArrayList on construction. Item.equals compares its own fields and
 * then defers to Download.equals and Remove.equals, which compare their lists entry by entry, in
 * order, through each entry's equals. The source string is kept apart from the parsed data and
 * appears neither in toString nor in any equals.
 */
package com.britenia.videoview.entity.schedule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britenia.videoview.entity.BasicResult;
import com.britenia.videoview.tools.BaseUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ScheduleResult extends BasicResult implements IScheduleResult {

    public List<ScheduleResult.Item> datas = new ArrayList<>();

    /**
     * Null until setSource is called.
     */
    private String mSource = null;

    /**
     * Returns the live list, so changes made through it alter this result.
     */
    @Override
    public List<Item> getData() {
        return datas;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public String getSource() {
        return mSource;
    }

    @NonNull
    @Override
    public String toString() {
        return ScheduleResult.class.getSimpleName()
                + "(" + getString()
                + ", data" + BaseUtils.convert2String(datas)
                + ")";
    }

    public static class Item extends AbsSchedule implements IScheduleResult.IItem {

        /**
         * Gson reads this from the JSON key Name1.
         */
        @SerializedName("Name1") public String name1;
        public int downUseType1;
        /**
         * Stays this empty Download unless it is replaced, as ItemEntity.CrossRef.toItem does.
         */
        public Download download = new Download();
        public Remove remove = new Remove();

        @Override
        public String getName() {
            return name1;
        }

        @Override
        public int getUseType() {
            return downUseType1;
        }

        @Override
        public IScheduleResult.IDownload getDownload() {
            return download;
        }

        @Override
        public IScheduleResult.IRemove getRemove() {
            return remove;
        }

        @NonNull
        @Override
        public String toString() {
            return Item.class.getSimpleName()
                    + "(" + getString()
                    + ", name=" + name1
                    + ", useType=" + downUseType1
                    + ", download=" + download
                    + ", remove=" + remove
                    + ")";
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (!(obj instanceof IScheduleResult.IItem)) {
                return false;
            }

            IScheduleResult.IItem item = (IScheduleResult.IItem) obj;

            // Start and end dates are not compared; the other item's name must be non-null, and
            // the other item's download and remove objects decide their own equals.
            return item.getId() == autoId
                    && item.getName().equals(name1)
                    && item.getUseType() == downUseType1
                    && item.getDownload().equals(download)
                    && item.getRemove().equals(remove);
        }

    }

    public static class Download implements IScheduleResult.IDownload {

        /**
         * ItemEntity.CrossRef.toItem assigns this field directly, so that code and the getters
         * share one list.
         */
        public List<MovieItem> moves = new ArrayList<>();
        public List<AdItem> advertises = new ArrayList<>();
        public List<MarqueeItem> marquees = new ArrayList<>();

        @Override
        public List<MovieItem> getMovies() {
            return moves;
        }

        @Override
        public List<AdItem> getAdvertises() {
            return advertises;
        }

        @Override
        public List<MarqueeItem> getMarquees() {
            return marquees;
        }

        @NonNull
        @Override
        public String toString() {
            return Download.class.getSimpleName()
                    + "(moves=" + BaseUtils.convert2String(moves)
                    + ", advertises=" + BaseUtils.convert2String(advertises)
                    + ", marquees=" + BaseUtils.convert2String(marquees)
                    + ")";
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (!(obj instanceof IScheduleResult.IDownload)) {
                return false;
            }

            IScheduleResult.IDownload data = (IScheduleResult.IDownload) obj;

            // Each pair of lists matches only with equal length and equal entries in the same
            // order, so reordered movies make two downloads unequal.
            return data.getMovies().equals(moves)
                    && data.getAdvertises().equals(advertises)
                    && data.getMarquees().equals(marquees);
        }

    }

    public static class Remove implements IScheduleResult.IRemove {

        public List<RemoveItem> moves = new ArrayList<>();
        public List<RemoveItem> advertises = new ArrayList<>();

        @Override
        public List<RemoveItem> getMovies() {
            return moves;
        }

        @Override
        public List<RemoveItem> getAdvertises() {
            return advertises;
        }

        @NonNull
        @Override
        public String toString() {
            return Remove.class.getSimpleName()
                    + "(moves=" + BaseUtils.convert2String(moves)
                    + ", advertises=" + BaseUtils.convert2String(advertises)
                    + ")";
        }

        @Override
        public boolean equals(@Nullable Object obj) {
            if (!(obj instanceof IScheduleResult.IRemove)) {
                return false;
            }

            IScheduleResult.IRemove item = (IScheduleResult.IRemove) obj;

            // Removal lists are compared in order, entry by entry, through each entry's equals.
            return item.getMovies().equals(moves)
                    && item.getAdvertises().equals(advertises);
        }

    }

}
