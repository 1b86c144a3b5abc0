/*
 * Describes a schedule result as a source string plus a list of items. Each item carries a
 * download set of movies, ads and marquees and a remove set of movies and ads. The nested
 * interfaces redeclare equals, and their implementations override it with field-by-field
 * comparisons. The reset defaults clear the local presence state that the movie and ad items keep.
 */
package com.britenia.videoview.entity.schedule;

import androidx.annotation.Nullable;

import com.britenia.videoview.entity.IBasicResult;

import java.util.List;

public interface IScheduleResult extends IBasicResult {

    List<? extends IItem> getData();

    default IItem getFirstItem() {
        // Returns null for an empty list; getData must be non-null.
        return !getData().isEmpty() ? getData().get(0) : null;
    }

    String getSource();

    interface IItem extends IBaseSchedule {

        String getName();
        int getUseType();

        IDownload getDownload();
        IRemove getRemove();

        @Override
        boolean equals(@Nullable Object obj);

    }

    interface IDownload {

        List<? extends IMovieItem> getMovies();
        List<? extends IAdItem> getAdvertises();
        List<? extends IMarqueeItem> getMarquees();

        /**
         * Marks every movie absent, so isExists returns false until setExists(true) is called
         * again.
         */
        default void resetMovie() {
            for (IMovieItem item : getMovies()) {
                item.setExists(false);
            }
        }

        /**
         * Clearing each path makes isExists false for every AdItem.
         */
        default void resetAd() {
            for (IAdItem item : getAdvertises()) {
                item.setPath(null);
            }
        }

        @Override
        boolean equals(@Nullable Object obj);

        interface IMovieItem extends IBaseSchedule, IScheduleFilePlus {

            int getSort();
            boolean isExists();

            void setExists(boolean isExists);

            @Override
            boolean equals(@Nullable Object obj);

        }

        interface IAdItem extends IBaseSchedule, IScheduleFilePlus {

            Position getPosition();
            int getSort();

            String getPath();
            boolean isExists();

            void setPath(String path);

            @Override
            boolean equals(@Nullable Object obj);

        }

        interface IMarqueeItem extends IBaseSchedule {

            Position getPosition();
            int getSort();
            boolean isNews();
            String getContent();
            List<String> getNewsContents();

            @Override
            boolean equals(@Nullable Object obj);

        }

        /**
         * Placement shared by ad and marquee items; Right and Bottom are the only values.
         */
        enum Position {
            Right, Bottom,
        }

    }

    interface IRemove {

        List<? extends IRemoveItem> getMovies();
        List<? extends IRemoveItem> getAdvertises();

        @Override
        boolean equals(@Nullable Object obj);

        /**
         * Removal entries carry an id, a name and a file name but no dates.
         */
        interface IRemoveItem extends IScheduleFile {

            int getId();

            @Override
            boolean equals(@Nullable Object obj);

        }

    }

}
