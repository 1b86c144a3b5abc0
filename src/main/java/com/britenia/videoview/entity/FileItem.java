/*
 * Immutable description of one file: an id, a name, a path and a Constant.FileType, all fixed at
 * construction and read back through getters.
 */
package com.britenia.videoview.entity;

import com.britenia.videoview.Constant;

public class FileItem {

    private final long id;
    private final String fileName;
    private final String path;
    private final Constant.FileType type;

    public FileItem(long id, String fileName, String path, Constant.FileType type) {
        this.id = id;
        this.fileName = fileName;
        this.path = path;
        this.type = type;
    }

    /**
     * Fills in id 0 for callers that have no id.
     */
    public FileItem(String fileName, String path, Constant.FileType type) {
        this(0L, fileName, path, type);
    }

    public long getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public Constant.FileType getType() {
        return type;
    }

}
