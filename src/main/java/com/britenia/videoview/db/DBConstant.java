/*
 * Holds the database file name, the File and ScheduleItem table names and the schema version as
 * constants; the private constructor prevents instantiation.
 */
package com.britenia.videoview.db;

/**
 * <pre>
 *     @description: 常量类
 * </pre>
 */
public class DBConstant {

    private DBConstant() {
    }

    /**
     * 数据库名
     */
    public static final String DB_NAME = "Formosa.db";


    /**
     * 文件表数据表名
     */
    public static final String NAME_FILE = "File";
    /**
     * 节点表数据表名
     */
    public static final String NAME_SCHEDULE = "ScheduleItem";

    public static final int VERSION = 2;
}
