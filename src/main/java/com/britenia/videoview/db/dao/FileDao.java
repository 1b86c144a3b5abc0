package com.britenia.videoview.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.britenia.videoview.Constant;
import com.britenia.videoview.entity.FileItem;

import java.util.List;

/**
 * Records of the downloaded movie and ad files.
 */
@Dao
public interface FileDao {

    /**
     * The newest record of that file name, or null.
     */
    @Query("SELECT * FROM File WHERE fileName = :fileName ORDER BY id DESC LIMIT 1")
    FileItem getFile(String fileName);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FileItem file);

    @Query("SELECT * FROM File WHERE type = :type")
    List<FileItem> selectType(Constant.FileType type);

    @Query("SELECT * FROM File")
    List<FileItem> selectAll();

    @Delete
    void delete(List<FileItem> files);
}
