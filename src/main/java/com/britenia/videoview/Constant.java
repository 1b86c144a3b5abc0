/*
 * Gathers the app's shared constants: intent action and extra names, command strings, the log file
 * location and size cap, preference keys and delete-mode bit flags. It also holds the current
 * server address in a static field and resolves the storage folders, preferring external storage
 * and falling back to the cache directory; BaseApp.onCreate creates the video and image folders
 * from these paths.
 */
package com.britenia.videoview;

import android.content.Context;

import java.io.File;

import tw.com.fenvavik.utilslib.tools.UtilsFile;

public class Constant {
    public static final String ACTION_MAIN = "com.britenia.videoview.action.main";
    public static final String ACTION_MAIN_ACTIVITY = "com.britenia.videoview.action.main.activity";
    public static final String ACTION_MAIN_SERVICE = "com.britenia.videoview.action.main.service";
    private static final String ACTION_BASE = "com.britenia.videoview" + ".action";
    private static final String EXTRA_BASE = "com.britenia.videoview" + ".extra";
    /**
     * Command values carried under EXTRA_COMMEND.
     */
    public static final String COMMEND_START = "Start";
    public static final String COMMEND_RESUME = "Resume";
    public static final String COMMEND_NOTIFY_STATUS = "NotifyStatus";
    public static final String COMMEND_MOVIE = "Movie";
    public static final String COMMEND_AD = "Advertise";
    public static final String COMMEND_DELETE = "Delete";
    public static final String COMMEND_FINISH = "Finish";
    public static final String PACKAGE_NAME_VPN = "com.sonicwall.mobileconnect";
    public static final String EXTRA_DATA = EXTRA_BASE + ".data";
    public static final String EXTRA_COMMEND = EXTRA_BASE + ".commend";
    public static final String EXTRA_SORT = EXTRA_BASE + ".sort";
    public static final String EXTRA_POSITION = EXTRA_BASE + ".position";
    public static final String EXTRA_FILES = EXTRA_BASE + ".scheduleFiles";
    public static final String LOG_NAME = "Formosa.txt";
    /**
     * Resolved once when the class is first loaded.
     */
    public static final String LOG_PATH = UtilsFile.getDownloadPath(LOG_NAME);
    /**
     * 134217728 is 128 × 1024 × 1024; BaseApp.optimizeLog trims the log once UtilsFile.getSize
     * reports more than this.
     */
    public static final long MAX_LOG_SIZE = 134217728;
    public static final String DEFAULT_SERVER = "192.168.10.251";
    public static final String KEY_SEND_FIN = "SendFin";
    /**
     * KEY_SERVER and KEY_STORE are removed from preferences at startup in test mode.
     */
    public static final String KEY_SERVER = "Server";
    public static final String KEY_STORE = "Store";
    /**
     * 15000 ms is 15 seconds.
     */
    public static final long DURATION_MAIN_AD = 15000L;
    /**
     * Held only in memory; null until setServer is called.
     */
    private static String mServer = null;
    /**
     * Bit flags that can be OR-ed together: DELETE_MODE_DATA is 1 | 2 | 4 = 7, and
     * DELETE_MODE_CANCEL uses the separate bit 256.
     */
    public static final int DELETE_MODE_MOVIE = 1;
    public static final int DELETE_MODE_AD = 2;
    public static final int DELETE_MODE_SCHEDULE = 4;
    public static final int DELETE_MODE_DATA = DELETE_MODE_MOVIE | DELETE_MODE_AD | DELETE_MODE_SCHEDULE;
    public static final int DELETE_MODE_CANCEL = 256;

    public enum FileType {
        Video,
        Image
    }

    private Constant() {
    }

    public static void setServer(String ip) {
        mServer = ip;
    }

    public static String getServer() {
        return mServer;
    }

    /**
     * Depends on BaseApp's context, which is set in onCreate. Folder names are appended directly,
     * so the returned path is expected to end with a separator.
     */
    public static String getFolderPath() {
        Context context = BaseApp.getAppContext();
        String path = UtilsFile.getExternalPath(context);
        if (path == null) {
            path = UtilsFile.getCachePath(context);
        }
        return path;
    }

    /**
     * For example a base path ending in a separator gives base + "videos" + separator.
     */
    public static String getVideoFolder() {
        return getFolderPath() + "videos" + File.separator;
    }

    public static String getImageFolder() {
        return getFolderPath() + "images" + File.separator;
    }
}
