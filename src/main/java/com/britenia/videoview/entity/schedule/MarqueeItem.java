/*
 * One marquee entry in a schedule download. It holds a single content string, a list of news
 * strings, a position, a sort order and a news flag stored as an int. Unlike the movie and ad
 * entries it names no file and keeps no local presence state.
 */
package com.britenia.videoview.entity.schedule;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.britenia.videoview.tools.BaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MarqueeItem extends AbsSchedule implements IScheduleResult.IDownload.IMarqueeItem {

    public int sort1;
    /**
     * Only the value 1 makes isNews() true.
     */
    public int isNews;
    public IScheduleResult.IDownload.Position position;
    public String content1 = null;
    public List<String> content2 = new ArrayList<>();
    /**
     * id is separate from autoId, which getId returns and equals compares; itemId below is set by
     * ItemEntity.CrossRef.
     */
    public long id = 0L;
    public long itemId = 0L;

    @Override
    public String getContent() {
        return content1;
    }

    @Override
    public List<String> getNewsContents() {
        return content2;
    }

    @Override
    public IScheduleResult.IDownload.Position getPosition() {
        return position;
    }

    @Override
    public int getSort() {
        return sort1;
    }

    @Override
    public boolean isNews() {
        return isNews == 1;
    }

    @NonNull
    @Override
    public String toString() {
        return MarqueeItem.class.getSimpleName()
                + "(" + getString()
                + ", position=" + position
                + ", sort=" + sort1
                + ", isNews=" + isNews()
                + ", content=" + content1
                + ", contents=" + BaseUtils.convert2String(content2)
                + ")";
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof IScheduleResult.IDownload.IMarqueeItem)) {
            return false;
        }

        IScheduleResult.IDownload.IMarqueeItem item = (IScheduleResult.IDownload.IMarqueeItem) obj;

        // Objects.equals lets content1 be null on either side, but the other item's news list must
        // be non-null and matches only with equal entries in the same order.
        return item.getId() == autoId
                && Objects.equals(item.getContent(), content1)
                && item.getNewsContents().equals(content2)
                && item.getPosition() == position
                && item.getSort() == sort1
                && item.isNews() == isNews();
    }

}
