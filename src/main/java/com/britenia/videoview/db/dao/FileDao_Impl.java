/*
 * Maps FileItem to the File table for FileDao: insert and delete each run in their own
 * transaction, and the three queries share one cursor reader that turns rows into FileItem
 * objects. The type column holds the enum constant's name, written with name() and read back with
 * valueOf, and null stays null in both directions.
 */
package com.britenia.videoview.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.britenia.videoview.Constant;
import com.britenia.videoview.entity.FileItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the File table. The type is stored as the enum constant's name.
 */
public final class FileDao_Impl implements FileDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<FileItem> __insertionAdapterOfFileItem;

    private final EntityDeletionOrUpdateAdapter<FileItem> __deletionAdapterOfFileItem;

    public FileDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR REPLACE means a record with an id already in the table overwrites that row.
        this.__insertionAdapterOfFileItem = new EntityInsertionAdapter<FileItem>(__db) {
            @Override
            public String createQuery() {
                // nullif turns an id of 0 into NULL, so a record made without an id gets a new
                // one.
                return "INSERT OR REPLACE INTO `File` (`id`,`fileName`,`path`,`type`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FileItem value) {
                // Bound to the nullif placeholder: an id of 0 becomes NULL, and SQLite gives the
                // row a new id.
                stmt.bindLong(1, value.getId());
                bindString(stmt, 2, value.getFileName());
                bindString(stmt, 3, value.getPath());
                bindString(stmt, 4, value.getType() == null ? null : value.getType().name());
            }
        };
        // Deletion matches by id only; the other fields of the passed item play no part.
        this.__deletionAdapterOfFileItem = new EntityDeletionOrUpdateAdapter<FileItem>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `File` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FileItem value) {
                stmt.bindLong(1, value.getId());
            }
        };
    }

    @Override
    public void insert(final FileItem file) {
        // Throws when called inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfFileItem.insert(file);
            // Success is marked before endTransaction; if the insert throws, endTransaction runs
            // without it and the write is rolled back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final List<FileItem> files) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Deletes every item of the list inside one transaction, so a failure keeps them all.
            __deletionAdapterOfFileItem.handleMultiple(files);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public FileItem getFile(final String fileName) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM File WHERE fileName = ? ORDER BY id DESC LIMIT 1", 1);
        bindString(_statement, 1, fileName);
        final List<FileItem> _result = query(_statement);
        // Newest-id order with LIMIT 1 means a name with several records yields the one with the
        // highest id.
        return _result.isEmpty() ? null : _result.get(0);
    }

    @Override
    public List<FileItem> selectType(final Constant.FileType type) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM File WHERE type = ?", 1);
        // A null type binds NULL, and type = NULL matches no row in SQL, so the result is then
        // empty.
        bindString(_statement, 1, type == null ? null : type.name());
        return query(_statement);
    }

    @Override
    public List<FileItem> selectAll() {
        return query(RoomSQLiteQuery.acquire("SELECT * FROM File", 0));
    }

    public static List<Class<?>> getRequiredConverters() {
        // No type converters are needed, as the enum is converted by name in place.
        return Collections.emptyList();
    }

    private List<FileItem> query(final RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        // Reads through the database's own cursor, without a copy and without a cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up by name once per query; a missing column throws.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final List<FileItem> _result = new ArrayList<FileItem>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _type = _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType);
                _result.add(new FileItem(
                        _cursor.getLong(_cursorIndexOfId),
                        _cursor.isNull(_cursorIndexOfFileName) ? null : _cursor.getString(_cursorIndexOfFileName),
                        _cursor.isNull(_cursorIndexOfPath) ? null : _cursor.getString(_cursorIndexOfPath),
                        _type == null ? null : Constant.FileType.valueOf(_type)));
            }
            return _result;
        } finally {
            // The cursor is closed and the statement returned to its pool even when reading fails.
            _cursor.close();
            _statement.release();
        }
    }

    private static void bindString(final SupportSQLiteProgram stmt, final int index, final String value) {
        // A null value needs bindNull, as bindString does not take null.
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }
}
