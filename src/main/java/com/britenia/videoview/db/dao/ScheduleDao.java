package com.britenia.videoview.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.britenia.videoview.entity.schedule.AdItem;
import com.britenia.videoview.entity.schedule.IScheduleResult;
import com.britenia.videoview.entity.schedule.ItemEntity;
import com.britenia.videoview.entity.schedule.MarqueeItem;
import com.britenia.videoview.entity.schedule.MovieItem;

import java.util.List;

/**
 * The stored schedule: one ScheduleItem row per item, with its movies, ads and marquees in their
 * own tables, linked by itemId.
 */
@Dao
public interface ScheduleDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(ItemEntity item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMovies(List<MovieItem> movies);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAds(List<AdItem> advertises);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMarquees(List<MarqueeItem> marquees);

    @Delete
    void delete(List<ItemEntity> items);

    @Transaction
    @Query("SELECT * FROM ScheduleItem ORDER BY id DESC LIMIT 1")
    ItemEntity.CrossRef getCrossRef();

    @Query("SELECT * FROM ScheduleItem ORDER BY id DESC")
    List<ItemEntity> selectAll();

    /**
     * Stores the item with its movies, ads and marquees, each stamped with the item's id.
     */
    @Transaction
    default long insert(IScheduleResult.IItem item) {
        ItemEntity.CrossRef crossRef = new ItemEntity.CrossRef(item);
        long id = insert(crossRef.entity);
        insertMovies(crossRef.moves);
        insertAds(crossRef.advertises);
        insertMarquees(crossRef.marquees);
        return id;
    }

    /**
     * The stored item with the highest id, or null when nothing is stored.
     */
    @Transaction
    default IScheduleResult.IItem getItem() {
        ItemEntity.CrossRef crossRef = getCrossRef();
        return crossRef != null ? crossRef.toItem() : null;
    }

    /**
     * Deletes every stored item but the one getItem reads; their children go by ON DELETE
     * CASCADE.
     */
    @Transaction
    default void removeOld() {
        ItemEntity.CrossRef crossRef = getCrossRef();
        if (crossRef == null) return;

        List<ItemEntity> items = selectAll();
        items.removeIf(it -> it.id == crossRef.entity.id);
        if (!items.isEmpty()) {
            delete(items);
        }
    }
}
