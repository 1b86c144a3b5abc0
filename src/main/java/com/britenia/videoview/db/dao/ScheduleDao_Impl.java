/*
 * Stores and loads play schedules in SQLite through the androidx Room runtime: a ScheduleItem
 * parent row, plus MovieItem, AdItem and MarqueeItem child rows that point to it through their
 * itemId column. The constructor builds one statement adapter per write, each pairing fixed SQL
 * with a bind method that maps entity fields onto numbered placeholders. Each public DAO method
 * wraps its work in its own transaction on the shared RoomDatabase, so a failure part-way through
 * rolls everything in that call back. getCrossRef reads the newest parent row and puts its id into
 * three keyed maps. It then runs one batched IN query per child table to fill those maps and
 * builds a CrossRef from the row and the filled lists. The Position enum and the marquee content2
 * field are turned into strings on write and decoded on read by the private helpers and the shared
 * BaseConverter.
 */
package com.britenia.videoview.db.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.britenia.videoview.entity.schedule.AdItem;
import com.britenia.videoview.entity.schedule.IScheduleResult;
import com.britenia.videoview.entity.schedule.ItemEntity;
import com.britenia.videoview.entity.schedule.MarqueeItem;
import com.britenia.videoview.entity.schedule.MovieItem;
import com.britenia.videoview.widget.BaseConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every field is final and set at construction; each query builds its own statement and cursor
 * locally and releases them before returning.
 */
public final class ScheduleDao_Impl implements ScheduleDao {
    /**
     * Database that every adapter and query runs against; its beginTransaction and endTransaction
     * pair brackets each public method.
     */
    private final RoomDatabase __db;

    /**
     * Writes ScheduleItem rows; the row id from its insertAndReturnId is what insert(ItemEntity)
     * returns.
     */
    private final EntityInsertionAdapter<ItemEntity> __insertionAdapterOfItemEntity;

    /**
     * Shared converter for MarqueeItem.content2: toJson is used in the marquee insert adapter and
     * toList in the marquee relationship fetch.
     */
    private final BaseConverter __baseConverter = new BaseConverter();

    /**
     * Child-table adapters used by insertMovies, insertAds and insertMarquees; each replaces a
     * clashing row and passes id through nullif, so 0 becomes NULL.
     */
    private final EntityInsertionAdapter<MovieItem> __insertionAdapterOfMovieItem;

    private final EntityInsertionAdapter<AdItem> __insertionAdapterOfAdItem;

    private final EntityInsertionAdapter<MarqueeItem> __insertionAdapterOfMarqueeItem;

    /**
     * Deletes ScheduleItem rows by id only; the other ItemEntity fields are never bound.
     */
    private final EntityDeletionOrUpdateAdapter<ItemEntity> __deletionAdapterOfItemEntity;

    public ScheduleDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfItemEntity = new EntityInsertionAdapter<ItemEntity>(__db) {
            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a new row that clashes with an existing row on a primary
                // or unique key makes SQLite delete the old row and insert this one instead of
                // failing. Here id is bound as is, so an id of 0 is written as 0.
                return "INSERT OR REPLACE INTO `ScheduleItem` (`id`,`name`,`useType`,`startDate`,`endDate`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ItemEntity value) {
                // Placeholder numbers are 1-based and must match the column order in the SQL
                // above; reordering one side without the other writes values into the wrong
                // columns.
                stmt.bindLong(1, value.id);
                // Nullable String fields become SQL NULL when null, while id and useType are bound
                // with bindLong directly and have no null branch.
                if (value.name == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.name);
                }
                stmt.bindLong(3, value.useType);
                if (value.startDate == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.startDate);
                }
                if (value.endDate == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.endDate);
                }
            }
        };
        this.__insertionAdapterOfMovieItem = new EntityInsertionAdapter<MovieItem>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) yields NULL when the bound id is 0 and the id itself otherwise: id
                // 0 is stored as NULL, id 42 is stored as 42. The other nine columns are written
                // as bound.
                return "INSERT OR REPLACE INTO `MovieItem` (`name1`,`fileName1`,`size2`,`sort1`,`isNewFile1`,`id`,`itemId`,`autoId`,`sdate1`,`edate1`) VALUES (?,?,?,?,?,nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MovieItem value) {
                if (value.name1 == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.name1);
                }
                if (value.fileName1 == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.fileName1);
                }
                // Numeric fields are bound with bindLong; placeholder 6 is the one wrapped in
                // nullif in the SQL.
                stmt.bindLong(3, value.size2);
                stmt.bindLong(4, value.sort1);
                stmt.bindLong(5, value.isNewFile1);
                stmt.bindLong(6, value.id);
                stmt.bindLong(7, value.itemId);
                stmt.bindLong(8, value.autoId);
                if (value.sdate1 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.sdate1);
                }
                if (value.edate1 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.edate1);
                }
            }
        };
        this.__insertionAdapterOfAdItem = new EntityInsertionAdapter<AdItem>(__db) {
            @Override
            public String createQuery() {
                // Same shape as the MovieItem insert plus a position column in slot 3. That pushes
                // id to placeholder 7, which is the one wrapped in nullif.
                return "INSERT OR REPLACE INTO `AdItem` (`name1`,`fileName1`,`position`,`size2`,`sort1`,`isNewFile1`,`id`,`itemId`,`autoId`,`sdate1`,`edate1`) VALUES (?,?,?,?,?,?,nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AdItem value) {
                if (value.name1 == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.name1);
                }
                if (value.fileName1 == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.fileName1);
                }
                // position is stored as enum text through positionToString, and a null position
                // becomes SQL NULL. A constant other than Right or Bottom throws
                // IllegalArgumentException, which aborts the insert and rolls back the whole
                // insertAds batch.
                if (value.position == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, positionToString(value.position));
                }
                stmt.bindLong(4, value.size2);
                stmt.bindLong(5, value.sort1);
                stmt.bindLong(6, value.isNewFile1);
                stmt.bindLong(7, value.id);
                stmt.bindLong(8, value.itemId);
                stmt.bindLong(9, value.autoId);
                if (value.sdate1 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.sdate1);
                }
                if (value.edate1 == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.edate1);
                }
            }
        };
        this.__insertionAdapterOfMarqueeItem = new EntityInsertionAdapter<MarqueeItem>(__db) {
            @Override
            public String createQuery() {
                // Ten columns, with id at placeholder 6 wrapped in nullif as in the MovieItem
                // insert.
                return "INSERT OR REPLACE INTO `MarqueeItem` (`content1`,`content2`,`position`,`sort1`,`isNews`,`id`,`itemId`,`autoId`,`sdate1`,`edate1`) VALUES (?,?,?,?,?,nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MarqueeItem value) {
                if (value.content1 == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.content1);
                }
                // content2 is turned into one string by the shared converter before binding; if
                // toJson returns null, the column gets NULL.
                final String _tmp = __baseConverter.toJson(value.content2);
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, _tmp);
                }
                if (value.position == null) {
                    stmt.bindNull(3);
                } else {
                    // Same enum-to-text mapping as for AdItem; an unmapped constant throws and
                    // rolls back the whole insertMarquees batch.
                    stmt.bindString(3, positionToString(value.position));
                }
                stmt.bindLong(4, value.sort1);
                stmt.bindLong(5, value.isNews);
                stmt.bindLong(6, value.id);
                stmt.bindLong(7, value.itemId);
                stmt.bindLong(8, value.autoId);
                if (value.sdate1 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.sdate1);
                }
                if (value.edate1 == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.edate1);
                }
            }
        };
        this.__deletionAdapterOfItemEntity = new EntityDeletionOrUpdateAdapter<ItemEntity>(__db) {
            @Override
            public String createQuery() {
                // Only the id is bound, so a list item whose id matches no row deletes nothing and
                // raises no error.
                return "DELETE FROM `ScheduleItem` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ItemEntity value) {
                stmt.bindLong(1, value.id);
            }
        };
    }

    @Override
    public long insert(final ItemEntity videoItem) {
        // Room's check that this blocking call is not made inside a suspending (coroutine)
        // transaction; it throws if it is.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the row id SQLite reports for this insert, obtained through the adapter's
            // insertAndReturnId.
            final long _result = __insertionAdapterOfItemEntity.insertAndReturnId(videoItem);
            // setTransactionSuccessful must come after the write and before endTransaction. If the
            // insert throws, this line is skipped and endTransaction in the finally block rolls
            // the transaction back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertMovies(final List<MovieItem> movies) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list goes in one transaction, so if any row fails, none of the list is
            // kept. An empty list runs no inserts but still opens and commits a transaction.
            __insertionAdapterOfMovieItem.insert(movies);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAds(final List<AdItem> advertises) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Same all-or-nothing batch rule as insertMovies, for AdItem rows.
            __insertionAdapterOfAdItem.insert(advertises);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertMarquees(final List<MarqueeItem> marquees) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Same all-or-nothing batch rule, for MarqueeItem rows; a converter or enum failure on
            // any element discards the whole list.
            __insertionAdapterOfMarqueeItem.insert(marquees);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final List<ItemEntity> items) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple runs the DELETE once per item under this one transaction. The count
            // of removed rows it produces is dropped here, so callers cannot tell how many ids
            // matched.
            __deletionAdapterOfItemEntity.handleMultiple(items);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long insert(final IScheduleResult.IItem item) {
        // Runs the ScheduleDao interface's default insert body inside one transaction, so whatever
        // statements it runs commit together, or none are kept if it throws.
        __db.beginTransaction();
        try {
            // The value from the default body is returned only after the transaction has been
            // marked successful.
            final long _result = ScheduleDao.super.insert(item);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public IScheduleResult.IItem getItem() {
        // getItem's default body runs inside one transaction, so the reads it makes all see the
        // same database state.
        __db.beginTransaction();
        try {
            final IScheduleResult.IItem _result = ScheduleDao.super.getItem();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void removeOld() {
        // removeOld's default body runs in a single transaction, so if it throws part-way none of
        // its changes are kept.
        __db.beginTransaction();
        try {
            ScheduleDao.super.removeOld();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the ScheduleItem with the highest id together with its movies, ads and marquees, or
     * null when the table is empty. For example, with items 3 and 7 stored, row 7 is read and
     * every child row whose itemId is 7 is attached.
     */
    @Override
    public ItemEntity.CrossRef getCrossRef() {
        // LIMIT 1 means the cursor holds zero or one row, so each key map below ends up with at
        // most one key.
        final String _sql = "SELECT * FROM ScheduleItem ORDER BY id DESC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // One transaction covers the parent read and the three child queries, so all four see the
        // same database state.
        __db.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
            try {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                final int _cursorIndexOfUseType = CursorUtil.getColumnIndexOrThrow(_cursor, "useType");
                final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
                final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
                // One map per child kind, keyed by the parent id. The first pass over the cursor
                // puts an empty list under each non-null id, so the fetch helpers know which
                // itemIds to query and which list receives each row.
                final LongSparseArray<ArrayList<MovieItem>> _collectionMoves = new LongSparseArray<ArrayList<MovieItem>>();
                final LongSparseArray<ArrayList<AdItem>> _collectionAdvertises = new LongSparseArray<ArrayList<AdItem>>();
                final LongSparseArray<ArrayList<MarqueeItem>> _collectionMarquees = new LongSparseArray<ArrayList<MarqueeItem>>();
                while (_cursor.moveToNext()) {
                    // A NULL id gets no entry, so no child query is made for it and the lists
                    // built below fall back to empty.
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        final long _tmpKey;
                        _tmpKey = _cursor.getLong(_cursorIndexOfId);
                        ArrayList<MovieItem> _tmpCollectionMoves = _collectionMoves.get(_tmpKey);
                        if (_tmpCollectionMoves == null) {
                            _tmpCollectionMoves = new ArrayList<MovieItem>();
                            _collectionMoves.put(_tmpKey, _tmpCollectionMoves);
                        }
                    }
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        final long _tmpKey_1;
                        _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
                        ArrayList<AdItem> _tmpCollectionAdvertises = _collectionAdvertises.get(_tmpKey_1);
                        if (_tmpCollectionAdvertises == null) {
                            _tmpCollectionAdvertises = new ArrayList<AdItem>();
                            _collectionAdvertises.put(_tmpKey_1, _tmpCollectionAdvertises);
                        }
                    }
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        final long _tmpKey_2;
                        _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
                        ArrayList<MarqueeItem> _tmpCollectionMarquees = _collectionMarquees.get(_tmpKey_2);
                        if (_tmpCollectionMarquees == null) {
                            _tmpCollectionMarquees = new ArrayList<MarqueeItem>();
                            _collectionMarquees.put(_tmpKey_2, _tmpCollectionMarquees);
                        }
                    }
                }
                // Rewinds to before the first row after the key pass; moveToFirst below reads the
                // same row again to build the entity.
                _cursor.moveToPosition(-1);
                // Each helper fills, in place, the lists already stored in its map, so the
                // ArrayList objects taken from the maps below are the filled ones.
                __fetchRelationshipMovieItemAscomBoruVideoviewEntityScheduleMovieItem(_collectionMoves);
                __fetchRelationshipAdItemAscomBoruVideoviewEntityScheduleAdItem(_collectionAdvertises);
                __fetchRelationshipMarqueeItemAscomBoruVideoviewEntityScheduleMarqueeItem(_collectionMarquees);
                final ItemEntity.CrossRef _result;
                if (_cursor.moveToFirst()) {
                    final ItemEntity _tmpItem;
                    // The entity is null only when all five columns are NULL. Otherwise it is
                    // built even if some columns are NULL, which read as null Strings or as 0
                    // through getInt.
                    if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfUseType) && _cursor.isNull(_cursorIndexOfStartDate) && _cursor.isNull(_cursorIndexOfEndDate))) {
                        _tmpItem = new ItemEntity();
                        _tmpItem.id = _cursor.getInt(_cursorIndexOfId);
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpItem.name = null;
                        } else {
                            _tmpItem.name = _cursor.getString(_cursorIndexOfName);
                        }
                        _tmpItem.useType = _cursor.getInt(_cursorIndexOfUseType);
                        if (_cursor.isNull(_cursorIndexOfStartDate)) {
                            _tmpItem.startDate = null;
                        } else {
                            _tmpItem.startDate = _cursor.getString(_cursorIndexOfStartDate);
                        }
                        if (_cursor.isNull(_cursorIndexOfEndDate)) {
                            _tmpItem.endDate = null;
                        } else {
                            _tmpItem.endDate = _cursor.getString(_cursorIndexOfEndDate);
                        }
                    } else {
                        _tmpItem = null;
                    }
                    // A row with a NULL id, or an id missing from the map, gets an empty list
                    // rather than null, so whenever a row exists none of the three CrossRef lists
                    // is null.
                    ArrayList<MovieItem> _tmpMovesCollection = null;
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        final long _tmpKey_3;
                        _tmpKey_3 = _cursor.getLong(_cursorIndexOfId);
                        _tmpMovesCollection = _collectionMoves.get(_tmpKey_3);
                    }
                    if (_tmpMovesCollection == null) {
                        _tmpMovesCollection = new ArrayList<MovieItem>();
                    }
                    ArrayList<AdItem> _tmpAdvertisesCollection = null;
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        final long _tmpKey_4;
                        _tmpKey_4 = _cursor.getLong(_cursorIndexOfId);
                        _tmpAdvertisesCollection = _collectionAdvertises.get(_tmpKey_4);
                    }
                    if (_tmpAdvertisesCollection == null) {
                        _tmpAdvertisesCollection = new ArrayList<AdItem>();
                    }
                    ArrayList<MarqueeItem> _tmpMarqueesCollection = null;
                    if (!_cursor.isNull(_cursorIndexOfId)) {
                        final long _tmpKey_5;
                        _tmpKey_5 = _cursor.getLong(_cursorIndexOfId);
                        _tmpMarqueesCollection = _collectionMarquees.get(_tmpKey_5);
                    }
                    if (_tmpMarqueesCollection == null) {
                        _tmpMarqueesCollection = new ArrayList<MarqueeItem>();
                    }
                    // entity may be null because of the all-NULL check above, while the three
                    // lists are always set.
                    _result = new ItemEntity.CrossRef();
                    _result.entity = _tmpItem;
                    _result.moves = _tmpMovesCollection;
                    _result.advertises = _tmpAdvertisesCollection;
                    _result.marquees = _tmpMarqueesCollection;
                } else {
                    // Empty table: moveToFirst fails and the method returns null, still committing
                    // the transaction, which only read.
                    _result = null;
                }
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                // The cursor is closed and the pooled statement released before endTransaction
                // runs in the outer finally, both on normal return and on exception.
                _cursor.close();
                _statement.release();
            }
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<ItemEntity> selectAll() {
        // Lists every ScheduleItem, highest id first, without loading any child rows; an empty
        // table gives an empty list, not null.
        final String _sql = "SELECT * FROM ScheduleItem ORDER BY id DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
            try {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                final int _cursorIndexOfUseType = CursorUtil.getColumnIndexOrThrow(_cursor, "useType");
                final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
                final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
                // Pre-sized to the cursor's row count, so adding each row never has to grow the
                // list.
                final List<ItemEntity> _result = new ArrayList<ItemEntity>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final ItemEntity _item;
                    _item = new ItemEntity();
                    // Nullable strings keep NULL as null, while id and useType read a NULL column
                    // as 0 through getInt.
                    _item.id = _cursor.getInt(_cursorIndexOfId);
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _item.name = null;
                    } else {
                        _item.name = _cursor.getString(_cursorIndexOfName);
                    }
                    _item.useType = _cursor.getInt(_cursorIndexOfUseType);
                    if (_cursor.isNull(_cursorIndexOfStartDate)) {
                        _item.startDate = null;
                    } else {
                        _item.startDate = _cursor.getString(_cursorIndexOfStartDate);
                    }
                    if (_cursor.isNull(_cursorIndexOfEndDate)) {
                        _item.endDate = null;
                    } else {
                        _item.endDate = _cursor.getString(_cursorIndexOfEndDate);
                    }
                    _result.add(_item);
                }
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Reports no converter classes; the only converter this DAO uses is the BaseConverter instance
     * held in its own field.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Writes the enum as its constant name. Only Right and Bottom are mapped, and any other
     * constant throws IllegalArgumentException; null maps to null, although both adapters check
     * for null before calling.
     */
    private String positionToString(final IScheduleResult.IDownload.Position _value) {
        if (_value == null) {
            return null;
        }
        switch (_value) {
            case Right:
            return "Right";
            case Bottom:
            return "Bottom";
            default:
            throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
        }
    }

    /**
     * Fills each list in _map with the MovieItem rows whose itemId equals that list's key. Rows
     * are only added to lists already present, so the caller must put a list under every key
     * before calling.
     */
    private void __fetchRelationshipMovieItemAscomBoruVideoviewEntityScheduleMovieItem(
            final LongSparseArray<ArrayList<MovieItem>> _map) {
        // An empty map needs no query, so the method returns before building any SQL.
        if (_map.isEmpty()) {
            return;
        }
        // query in batches of at most 999 keys
        if (_map.size() > 999) {
            // Larger maps are split. Keys are copied in ascending order, because LongSparseArray
            // keeps its keys sorted, into chunks of 999, and each chunk is handled by a recursive
            // call. For 2500 keys that gives calls of 999, 999 and 502. The chunk maps hold the
            // caller's list objects, so rows still land in the original lists.
            LongSparseArray<ArrayList<MovieItem>> _tmpInnerMap = new LongSparseArray<ArrayList<MovieItem>>(999);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == 999) {
                    __fetchRelationshipMovieItemAscomBoruVideoviewEntityScheduleMovieItem(_tmpInnerMap);
                    _tmpInnerMap = new LongSparseArray<ArrayList<MovieItem>>(999);
                    _tmpIndex = 0;
                }
            }
            // Sends the last partial chunk; there is none when the size is an exact multiple of
            // 999, so 1998 keys give two full calls and nothing left over.
            if (_tmpIndex > 0) {
                __fetchRelationshipMovieItemAscomBoruVideoviewEntityScheduleMovieItem(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `name1`,`fileName1`,`size2`,`sort1`,`isNewFile1`,`id`,`itemId`,`autoId`,`sdate1`,`edate1` FROM `MovieItem` WHERE `itemId` IN (");
        final int _inputSize = _map.size();
        // appendPlaceholders writes one ? per key, comma-separated, so three keys give IN (?,?,?);
        // the bind loop below fills them 1-based in key order.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The query has no parameters besides the keys, so the argument count equals the key
        // count.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (int i = 0; i < _map.size(); i++) {
            long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex++;
        }
        final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
        try {
            // Without an itemId column, rows could not be matched to lists, so the method returns
            // with the lists unchanged; the finally block still closes the cursor.
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "itemId");
            if (_itemKeyIndex == -1) {
                return;
            }
            // These fixed indexes follow the SELECT column list above; changing that list means
            // renumbering them.
            final int _cursorIndexOfName1 = 0;
            final int _cursorIndexOfFileName1 = 1;
            final int _cursorIndexOfSize2 = 2;
            final int _cursorIndexOfSort1 = 3;
            final int _cursorIndexOfIsNewFile1 = 4;
            final int _cursorIndexOfId = 5;
            final int _cursorIndexOfItemId = 6;
            final int _cursorIndexOfAutoId = 7;
            final int _cursorIndexOfSdate1 = 8;
            final int _cursorIndexOfEdate1 = 9;
            while (_cursor.moveToNext()) {
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final long _tmpKey;
                    _tmpKey = _cursor.getLong(_itemKeyIndex);
                    // Rows with a NULL itemId, or with an itemId that has no list in the map, are
                    // skipped.
                    final ArrayList<MovieItem> _tmpRelation = _map.get(_tmpKey);
                    if (_tmpRelation != null) {
                        final MovieItem _item_1;
                        _item_1 = new MovieItem();
                        if (_cursor.isNull(_cursorIndexOfName1)) {
                            _item_1.name1 = null;
                        } else {
                            _item_1.name1 = _cursor.getString(_cursorIndexOfName1);
                        }
                        if (_cursor.isNull(_cursorIndexOfFileName1)) {
                            _item_1.fileName1 = null;
                        } else {
                            _item_1.fileName1 = _cursor.getString(_cursorIndexOfFileName1);
                        }
                        _item_1.size2 = _cursor.getLong(_cursorIndexOfSize2);
                        _item_1.sort1 = _cursor.getInt(_cursorIndexOfSort1);
                        _item_1.isNewFile1 = _cursor.getInt(_cursorIndexOfIsNewFile1);
                        _item_1.id = _cursor.getLong(_cursorIndexOfId);
                        _item_1.itemId = _cursor.getLong(_cursorIndexOfItemId);
                        _item_1.autoId = _cursor.getInt(_cursorIndexOfAutoId);
                        if (_cursor.isNull(_cursorIndexOfSdate1)) {
                            _item_1.sdate1 = null;
                        } else {
                            _item_1.sdate1 = _cursor.getString(_cursorIndexOfSdate1);
                        }
                        if (_cursor.isNull(_cursorIndexOfEdate1)) {
                            _item_1.edate1 = null;
                        } else {
                            _item_1.edate1 = _cursor.getString(_cursorIndexOfEdate1);
                        }
                        // Rows are appended in the order SQLite returns them; the query has no
                        // ORDER BY, so the SQL does not fix that order.
                        _tmpRelation.add(_item_1);
                    }
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Reverse of positionToString: only the exact, case-sensitive texts Right and Bottom map back.
     * Any other stored text throws IllegalArgumentException and aborts the whole read, while null
     * stays null.
     */
    private IScheduleResult.IDownload.Position positionFromString(final String _value) {
        if (_value == null) {
            return null;
        }
        switch (_value) {
            case "Right":
            return IScheduleResult.IDownload.Position.Right;
            case "Bottom":
            return IScheduleResult.IDownload.Position.Bottom;
            default:
            throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
        }
    }

    /**
     * Same batching and matching as the MovieItem fetch, for AdItem rows; the extra position
     * column is decoded with positionFromString.
     */
    private void __fetchRelationshipAdItemAscomBoruVideoviewEntityScheduleAdItem(
            final LongSparseArray<ArrayList<AdItem>> _map) {
        if (_map.isEmpty()) {
            return;
        }
        // query in batches of at most 999 keys
        if (_map.size() > 999) {
            LongSparseArray<ArrayList<AdItem>> _tmpInnerMap = new LongSparseArray<ArrayList<AdItem>>(999);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == 999) {
                    __fetchRelationshipAdItemAscomBoruVideoviewEntityScheduleAdItem(_tmpInnerMap);
                    _tmpInnerMap = new LongSparseArray<ArrayList<AdItem>>(999);
                    _tmpIndex = 0;
                }
            }
            if (_tmpIndex > 0) {
                __fetchRelationshipAdItemAscomBoruVideoviewEntityScheduleAdItem(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `name1`,`fileName1`,`position`,`size2`,`sort1`,`isNewFile1`,`id`,`itemId`,`autoId`,`sdate1`,`edate1` FROM `AdItem` WHERE `itemId` IN (");
        final int _inputSize = _map.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (int i = 0; i < _map.size(); i++) {
            long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex++;
        }
        final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "itemId");
            if (_itemKeyIndex == -1) {
                return;
            }
            // position sits at index 2, so every later column is one index higher than in the
            // MovieItem fetch.
            final int _cursorIndexOfName1 = 0;
            final int _cursorIndexOfFileName1 = 1;
            final int _cursorIndexOfPosition = 2;
            final int _cursorIndexOfSize2 = 3;
            final int _cursorIndexOfSort1 = 4;
            final int _cursorIndexOfIsNewFile1 = 5;
            final int _cursorIndexOfId = 6;
            final int _cursorIndexOfItemId = 7;
            final int _cursorIndexOfAutoId = 8;
            final int _cursorIndexOfSdate1 = 9;
            final int _cursorIndexOfEdate1 = 10;
            while (_cursor.moveToNext()) {
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final long _tmpKey;
                    _tmpKey = _cursor.getLong(_itemKeyIndex);
                    final ArrayList<AdItem> _tmpRelation = _map.get(_tmpKey);
                    if (_tmpRelation != null) {
                        final AdItem _item_1;
                        _item_1 = new AdItem();
                        if (_cursor.isNull(_cursorIndexOfName1)) {
                            _item_1.name1 = null;
                        } else {
                            _item_1.name1 = _cursor.getString(_cursorIndexOfName1);
                        }
                        if (_cursor.isNull(_cursorIndexOfFileName1)) {
                            _item_1.fileName1 = null;
                        } else {
                            _item_1.fileName1 = _cursor.getString(_cursorIndexOfFileName1);
                        }
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfPosition)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfPosition);
                        }
                        // A stored position other than Right or Bottom throws here, which ends
                        // getCrossRef with an exception and rolls back its transaction.
                        _item_1.position = positionFromString(_tmp);
                        _item_1.size2 = _cursor.getLong(_cursorIndexOfSize2);
                        _item_1.sort1 = _cursor.getInt(_cursorIndexOfSort1);
                        _item_1.isNewFile1 = _cursor.getInt(_cursorIndexOfIsNewFile1);
                        _item_1.id = _cursor.getLong(_cursorIndexOfId);
                        _item_1.itemId = _cursor.getLong(_cursorIndexOfItemId);
                        _item_1.autoId = _cursor.getInt(_cursorIndexOfAutoId);
                        if (_cursor.isNull(_cursorIndexOfSdate1)) {
                            _item_1.sdate1 = null;
                        } else {
                            _item_1.sdate1 = _cursor.getString(_cursorIndexOfSdate1);
                        }
                        if (_cursor.isNull(_cursorIndexOfEdate1)) {
                            _item_1.edate1 = null;
                        } else {
                            _item_1.edate1 = _cursor.getString(_cursorIndexOfEdate1);
                        }
                        _tmpRelation.add(_item_1);
                    }
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Same batching and matching again, for MarqueeItem rows; content2 is decoded with the shared
     * BaseConverter and position with positionFromString.
     */
    private void __fetchRelationshipMarqueeItemAscomBoruVideoviewEntityScheduleMarqueeItem(
            final LongSparseArray<ArrayList<MarqueeItem>> _map) {
        if (_map.isEmpty()) {
            return;
        }
        // query in batches of at most 999 keys
        if (_map.size() > 999) {
            LongSparseArray<ArrayList<MarqueeItem>> _tmpInnerMap = new LongSparseArray<ArrayList<MarqueeItem>>(999);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = _map.size();
            while (_mapIndex < _limit) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == 999) {
                    __fetchRelationshipMarqueeItemAscomBoruVideoviewEntityScheduleMarqueeItem(_tmpInnerMap);
                    _tmpInnerMap = new LongSparseArray<ArrayList<MarqueeItem>>(999);
                    _tmpIndex = 0;
                }
            }
            if (_tmpIndex > 0) {
                __fetchRelationshipMarqueeItemAscomBoruVideoviewEntityScheduleMarqueeItem(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // content2 comes back as the stored converter string and position as stored enum text;
        // both are decoded per row below.
        _stringBuilder.append("SELECT `content1`,`content2`,`position`,`sort1`,`isNews`,`id`,`itemId`,`autoId`,`sdate1`,`edate1` FROM `MarqueeItem` WHERE `itemId` IN (");
        final int _inputSize = _map.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (int i = 0; i < _map.size(); i++) {
            long _item = _map.keyAt(i);
            _stmt.bindLong(_argIndex, _item);
            _argIndex++;
        }
        final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "itemId");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfContent1 = 0;
            final int _cursorIndexOfContent2 = 1;
            final int _cursorIndexOfPosition = 2;
            final int _cursorIndexOfSort1 = 3;
            final int _cursorIndexOfIsNews = 4;
            final int _cursorIndexOfId = 5;
            final int _cursorIndexOfItemId = 6;
            final int _cursorIndexOfAutoId = 7;
            final int _cursorIndexOfSdate1 = 8;
            final int _cursorIndexOfEdate1 = 9;
            while (_cursor.moveToNext()) {
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final long _tmpKey;
                    _tmpKey = _cursor.getLong(_itemKeyIndex);
                    final ArrayList<MarqueeItem> _tmpRelation = _map.get(_tmpKey);
                    if (_tmpRelation != null) {
                        final MarqueeItem _item_1;
                        _item_1 = new MarqueeItem();
                        if (_cursor.isNull(_cursorIndexOfContent1)) {
                            _item_1.content1 = null;
                        } else {
                            _item_1.content1 = _cursor.getString(_cursorIndexOfContent1);
                        }
                        final String _tmp;
                        if (_cursor.isNull(_cursorIndexOfContent2)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getString(_cursorIndexOfContent2);
                        }
                        // The stored string, or null for a NULL column, is handed to toList; what
                        // a null input produces depends on BaseConverter.
                        _item_1.content2 = __baseConverter.toList(_tmp);
                        final String _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfPosition)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getString(_cursorIndexOfPosition);
                        }
                        _item_1.position = positionFromString(_tmp_1);
                        _item_1.sort1 = _cursor.getInt(_cursorIndexOfSort1);
                        _item_1.isNews = _cursor.getInt(_cursorIndexOfIsNews);
                        _item_1.id = _cursor.getLong(_cursorIndexOfId);
                        _item_1.itemId = _cursor.getLong(_cursorIndexOfItemId);
                        _item_1.autoId = _cursor.getInt(_cursorIndexOfAutoId);
                        if (_cursor.isNull(_cursorIndexOfSdate1)) {
                            _item_1.sdate1 = null;
                        } else {
                            _item_1.sdate1 = _cursor.getString(_cursorIndexOfSdate1);
                        }
                        if (_cursor.isNull(_cursorIndexOfEdate1)) {
                            _item_1.edate1 = null;
                        } else {
                            _item_1.edate1 = _cursor.getString(_cursorIndexOfEdate1);
                        }
                        // Appended to the caller's list, the same ArrayList that getCrossRef later
                        // places into CrossRef.marquees.
                        _tmpRelation.add(_item_1);
                    }
                }
            }
        } finally {
            _cursor.close();
        }
    }
}
