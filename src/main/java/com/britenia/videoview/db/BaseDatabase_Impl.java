/*
 * Implements BaseDatabase's schema handling on top of Room. createOpenHelper wires a
 * RoomOpenHelper delegate that creates the ScheduleItem, MovieItem, AdItem, MarqueeItem and File
 * tables, drops them on destructive migration, enables foreign keys on each open and checks every
 * table against its expected layout. ScheduleItem is the parent: the three item tables reference
 * its id with cascading update and delete. createInvalidationTracker lists the same five tables so
 * observers learn of writes, and clearAllTables empties them in one transaction. The DAO getters
 * lazily create one DAO of each kind per database and share it across threads.
 */
package com.britenia.videoview.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.britenia.videoview.db.dao.FileDao;
import com.britenia.videoview.db.dao.FileDao_Impl;
import com.britenia.videoview.db.dao.ScheduleDao;
import com.britenia.videoview.db.dao.ScheduleDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BaseDatabase_Impl extends BaseDatabase {
  // Set lazily by getScheduleDao; volatile so the unlocked first check there only ever sees a
  // fully constructed DAO published by another thread.
  private volatile ScheduleDao _scheduleDao;

  // Set lazily by getFileDao, with the same volatile reason as _scheduleDao.
  private volatile FileDao _fileDao;

  // Room calls this once while building the database; the returned helper opens the configured
  // file and routes create, upgrade and open events to the delegate below.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(2) carries schema version 2, and an older file triggers migration. The first hash
    // passed after the delegate is the identity hash that createAllTables stores; on later opens
    // it is compared with the stored one to catch a schema change made without a version bump.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // ScheduleItem takes its id from the caller (plain INTEGER key, no AUTOINCREMENT), while
        // every other table numbers its own rows. IF NOT EXISTS keeps each statement harmless if a
        // table is already present.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ScheduleItem` (`id` INTEGER NOT NULL, `name` TEXT, `useType` INTEGER NOT NULL, `startDate` TEXT, `endDate` TEXT, PRIMARY KEY(`id`))");
        // Each MovieItem row points at one ScheduleItem through itemId. Deleting that schedule
        // deletes its movies, and changing its id updates itemId, but only while foreign keys are
        // on, which onOpen ensures.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MovieItem` (`name1` TEXT, `fileName1` TEXT, `size2` INTEGER NOT NULL, `sort1` INTEGER NOT NULL, `isNewFile1` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itemId` INTEGER NOT NULL, `autoId` INTEGER NOT NULL, `sdate1` TEXT, `edate1` TEXT, FOREIGN KEY(`itemId`) REFERENCES `ScheduleItem`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Indexes itemId so that lookups by schedule, and the cascade work when a ScheduleItem
        // changes, avoid scanning the whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_MovieItem_itemId` ON `MovieItem` (`itemId`)");
        // Same columns and cascading link as MovieItem, plus a position text column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AdItem` (`name1` TEXT, `fileName1` TEXT, `position` TEXT, `size2` INTEGER NOT NULL, `sort1` INTEGER NOT NULL, `isNewFile1` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itemId` INTEGER NOT NULL, `autoId` INTEGER NOT NULL, `sdate1` TEXT, `edate1` TEXT, FOREIGN KEY(`itemId`) REFERENCES `ScheduleItem`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_AdItem_itemId` ON `AdItem` (`itemId`)");
        // Shares the itemId, autoId, sort1 and date columns with the other item tables, but holds
        // two content columns and isNews instead of file fields.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MarqueeItem` (`content1` TEXT, `content2` TEXT, `position` TEXT, `sort1` INTEGER NOT NULL, `isNews` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itemId` INTEGER NOT NULL, `autoId` INTEGER NOT NULL, `sdate1` TEXT, `edate1` TEXT, FOREIGN KEY(`itemId`) REFERENCES `ScheduleItem`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_MarqueeItem_itemId` ON `MarqueeItem` (`itemId`)");
        // Standalone table with no foreign key to the schedule tables, so clearing schedules never
        // touches it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `File` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fileName` TEXT, `path` TEXT, `type` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the identity hash into a single fixed-id row; INSERT OR REPLACE means rerunning
        // it overwrites rather than duplicates that row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6f23dd990debf5167b173728c78c3e64')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Destructive migration path: all five tables are dropped, then the callbacks hear of it.
        // Room rebuilds the schema afterwards through createAllTables.
        db.execSQL("DROP TABLE IF EXISTS `ScheduleItem`");
        db.execSQL("DROP TABLE IF EXISTS `MovieItem`");
        db.execSQL("DROP TABLE IF EXISTS `AdItem`");
        db.execSQL("DROP TABLE IF EXISTS `MarqueeItem`");
        db.execSQL("DROP TABLE IF EXISTS `File`");
        // Callbacks are notified in registration order, only after the tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // Only forwards to the registered callbacks; the tables are already made by
        // createAllTables when this runs.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Stores the connection first so RoomDatabase methods used by the callbacks below already
        // have it.
        mDatabase = db;
        // SQLite keeps foreign keys off per connection by default, so without this the CASCADE
        // rules on the three item tables would never fire.
        db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the InvalidationTracker from createInvalidationTracker on this connection, so
        // writes to the five tables can be reported to observers.
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes any full-text sync triggers before migrations run; none of the five tables is
        // full-text, so normally there is nothing to drop.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsScheduleItem = new HashMap<String, TableInfo.Column>(5);
        // Column arguments are name, type affinity, not-null flag and primary-key position (1 for
        // the single key column, 0 otherwise). So id here is a required key, and name may be null.
        _columnsScheduleItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleItem.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleItem.put("useType", new TableInfo.Column("useType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleItem.put("startDate", new TableInfo.Column("startDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScheduleItem.put("endDate", new TableInfo.Column("endDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // ScheduleItem declares no foreign keys or indices of its own; the item tables only
        // reference it.
        final HashSet<TableInfo.ForeignKey> _foreignKeysScheduleItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScheduleItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScheduleItem = new TableInfo("ScheduleItem", _columnsScheduleItem, _foreignKeysScheduleItem, _indicesScheduleItem);
        final TableInfo _existingScheduleItem = TableInfo.read(db, "ScheduleItem");
        // Any difference, such as an extra column, a changed type or nullability, or a missing
        // key, fails here.
        if (! _infoScheduleItem.equals(_existingScheduleItem)) {
          return new RoomOpenHelper.ValidationResult(false, "ScheduleItem(com.britenia.videoview.entity.schedule.ItemEntity).\n"
                  + " Expected:\n" + _infoScheduleItem + "\n"
                  + " Found:\n" + _existingScheduleItem);
        }
        // Expected MovieItem layout, matching its CREATE statement; AUTOINCREMENT is not part of
        // what is compared, only the key position of id.
        final HashMap<String, TableInfo.Column> _columnsMovieItem = new HashMap<String, TableInfo.Column>(10);
        _columnsMovieItem.put("name1", new TableInfo.Column("name1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMovieItem.put("fileName1", new TableInfo.Column("fileName1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMovieItem.put("size2", new TableInfo.Column("size2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMovieItem.put("sort1", new TableInfo.Column("sort1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMovieItem.put("isNewFile1", new TableInfo.Column("isNewFile1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMovieItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMovieItem.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMovieItem.put("autoId", new TableInfo.Column("autoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMovieItem.put("sdate1", new TableInfo.Column("sdate1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMovieItem.put("edate1", new TableInfo.Column("edate1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMovieItem = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are referenced table, on-delete action, on-update action, local
        // columns and referenced columns, and they must match the CASCADE clauses in
        // createAllTables.
        _foreignKeysMovieItem.add(new TableInfo.ForeignKey("ScheduleItem", "CASCADE", "CASCADE", Arrays.asList("itemId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesMovieItem = new HashSet<TableInfo.Index>(1);
        // Index arguments are name, unique flag, columns and sort orders, describing the
        // non-unique ascending index on itemId.
        _indicesMovieItem.add(new TableInfo.Index("index_MovieItem_itemId", false, Arrays.asList("itemId"), Arrays.asList("ASC")));
        final TableInfo _infoMovieItem = new TableInfo("MovieItem", _columnsMovieItem, _foreignKeysMovieItem, _indicesMovieItem);
        final TableInfo _existingMovieItem = TableInfo.read(db, "MovieItem");
        if (! _infoMovieItem.equals(_existingMovieItem)) {
          return new RoomOpenHelper.ValidationResult(false, "MovieItem(com.britenia.videoview.entity.schedule.MovieItem).\n"
                  + " Expected:\n" + _infoMovieItem + "\n"
                  + " Found:\n" + _existingMovieItem);
        }
        // The map is sized 11 rather than 10 because AdItem adds the position column to the
        // MovieItem layout.
        final HashMap<String, TableInfo.Column> _columnsAdItem = new HashMap<String, TableInfo.Column>(11);
        _columnsAdItem.put("name1", new TableInfo.Column("name1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdItem.put("fileName1", new TableInfo.Column("fileName1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdItem.put("position", new TableInfo.Column("position", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdItem.put("size2", new TableInfo.Column("size2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdItem.put("sort1", new TableInfo.Column("sort1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdItem.put("isNewFile1", new TableInfo.Column("isNewFile1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdItem.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdItem.put("autoId", new TableInfo.Column("autoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdItem.put("sdate1", new TableInfo.Column("sdate1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdItem.put("edate1", new TableInfo.Column("edate1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdItem = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysAdItem.add(new TableInfo.ForeignKey("ScheduleItem", "CASCADE", "CASCADE", Arrays.asList("itemId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesAdItem = new HashSet<TableInfo.Index>(1);
        _indicesAdItem.add(new TableInfo.Index("index_AdItem_itemId", false, Arrays.asList("itemId"), Arrays.asList("ASC")));
        final TableInfo _infoAdItem = new TableInfo("AdItem", _columnsAdItem, _foreignKeysAdItem, _indicesAdItem);
        final TableInfo _existingAdItem = TableInfo.read(db, "AdItem");
        if (! _infoAdItem.equals(_existingAdItem)) {
          return new RoomOpenHelper.ValidationResult(false, "AdItem(com.britenia.videoview.entity.schedule.AdItem).\n"
                  + " Expected:\n" + _infoAdItem + "\n"
                  + " Found:\n" + _existingAdItem);
        }
        // MarqueeItem carries the same foreign key and itemId index pattern as the other item
        // tables.
        final HashMap<String, TableInfo.Column> _columnsMarqueeItem = new HashMap<String, TableInfo.Column>(10);
        _columnsMarqueeItem.put("content1", new TableInfo.Column("content1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarqueeItem.put("content2", new TableInfo.Column("content2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarqueeItem.put("position", new TableInfo.Column("position", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarqueeItem.put("sort1", new TableInfo.Column("sort1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarqueeItem.put("isNews", new TableInfo.Column("isNews", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarqueeItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarqueeItem.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarqueeItem.put("autoId", new TableInfo.Column("autoId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarqueeItem.put("sdate1", new TableInfo.Column("sdate1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarqueeItem.put("edate1", new TableInfo.Column("edate1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMarqueeItem = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysMarqueeItem.add(new TableInfo.ForeignKey("ScheduleItem", "CASCADE", "CASCADE", Arrays.asList("itemId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesMarqueeItem = new HashSet<TableInfo.Index>(1);
        _indicesMarqueeItem.add(new TableInfo.Index("index_MarqueeItem_itemId", false, Arrays.asList("itemId"), Arrays.asList("ASC")));
        final TableInfo _infoMarqueeItem = new TableInfo("MarqueeItem", _columnsMarqueeItem, _foreignKeysMarqueeItem, _indicesMarqueeItem);
        final TableInfo _existingMarqueeItem = TableInfo.read(db, "MarqueeItem");
        if (! _infoMarqueeItem.equals(_existingMarqueeItem)) {
          return new RoomOpenHelper.ValidationResult(false, "MarqueeItem(com.britenia.videoview.entity.schedule.MarqueeItem).\n"
                  + " Expected:\n" + _infoMarqueeItem + "\n"
                  + " Found:\n" + _existingMarqueeItem);
        }
        // The File table is checked last and, having no links, only its four columns are compared.
        final HashMap<String, TableInfo.Column> _columnsFile = new HashMap<String, TableInfo.Column>(4);
        _columnsFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFile.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFile.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFile.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFile = new TableInfo("File", _columnsFile, _foreignKeysFile, _indicesFile);
        final TableInfo _existingFile = TableInfo.read(db, "File");
        if (! _infoFile.equals(_existingFile)) {
          return new RoomOpenHelper.ValidationResult(false, "File(com.britenia.videoview.entity.FileItem).\n"
                  + " Expected:\n" + _infoFile + "\n"
                  + " Found:\n" + _existingFile);
        }
        // Reached only when all five tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6f23dd990debf5167b173728c78c3e64", "f95882c6fa9b2beda863b9fcbf35d21f");
    // Reuses the file name from Room's configuration and attaches the callback above; the
    // configured factory then builds the helper that actually opens SQLite.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no table is full-text and no views exist. The five names are the
    // tables whose writes observers can watch.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ScheduleItem","MovieItem","AdItem","MarqueeItem","File");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Being true, this makes foreign-key checks be deferred to commit inside the transaction
    // rather than switched off for the whole connection.
    final boolean _supportsDeferForeignKeys = true;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferring checks to commit means the order of the DELETE statements cannot cause a
        // violation midway. Deleting ScheduleItem first also cascades to the three item tables, so
        // their own deletes find little or nothing left.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `ScheduleItem`");
      _db.execSQL("DELETE FROM `MovieItem`");
      _db.execSQL("DELETE FROM `AdItem`");
      _db.execSQL("DELETE FROM `MarqueeItem`");
      _db.execSQL("DELETE FROM `File`");
      // Without this mark, endTransaction rolls back every delete.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws, so the transaction is always closed before the cleanup
      // steps.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Forces a full write-ahead-log checkpoint so the deletions reach the main file before
      // VACUUM. The cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when the caller still holds an outer
      // one. Otherwise it rebuilds the file to reclaim the space freed by the deletes.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(FileDao.class, FileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ScheduleDao.class, ScheduleDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public FileDao getFileDao() {
    if (_fileDao != null) {
      return _fileDao;
    } else {
      synchronized(this) {
        if(_fileDao == null) {
          _fileDao = new FileDao_Impl(this);
        }
        return _fileDao;
      }
    }
  }

  @Override
  public ScheduleDao getScheduleDao() {
    if (_scheduleDao != null) {
      return _scheduleDao;
    } else {
      synchronized(this) {
        if(_scheduleDao == null) {
          _scheduleDao = new ScheduleDao_Impl(this);
        }
        return _scheduleDao;
      }
    }
  }
}
