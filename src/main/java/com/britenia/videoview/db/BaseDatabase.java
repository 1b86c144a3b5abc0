/*
 * Holds the app's single Room database, stored in the file named by DBConstant.DB_NAME and opened
 * with the application context. Callers reach the schedule and file DAOs only through
 * getInstance(), and the concrete subclass supplies both getters.
 */
package com.britenia.videoview.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.britenia.videoview.BaseApp;
import com.britenia.videoview.db.dao.FileDao;
import com.britenia.videoview.db.dao.ScheduleDao;

/**
 * <pre>
 *     @description: 数据库
 * </pre>
 */
public abstract class BaseDatabase extends RoomDatabase {

    private static BaseDatabase sInstance = null;

    /**
     * 标记是否使用内存数据库。
     */
    private final static boolean sUseMemory = false;

    /**
     * Builds the database on the first call and caches it in sInstance, so later calls reuse one
     * instance. With sUseMemory false, the in-memory branch is never taken and data persists in
     * the named file.
     */
    public static BaseDatabase getInstance() {
        if (sInstance == null) {
            Context ctx = BaseApp.getAppContext();
            Builder<BaseDatabase> builder;
            if (sUseMemory) {
                builder = Room.inMemoryDatabaseBuilder(ctx,
                        BaseDatabase.class);
            } else {

                builder = Room.databaseBuilder(ctx,
                                BaseDatabase.class, DBConstant.DB_NAME)
                        //使用破坏式迁移，从第1版升级时如果不存在迁移规则，则自动删除重建数据库
                        .fallbackToDestructiveMigrationFrom(1);

            }
            sInstance = builder.build();
        }
        return sInstance;
    }

    abstract public ScheduleDao getScheduleDao();

    abstract public FileDao getFileDao();
}
