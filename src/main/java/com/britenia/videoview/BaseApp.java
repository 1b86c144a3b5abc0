/*
 * Sets up the application process: on start it routes library log lines and uncaught crashes into
 * an appended text log, loads the log on/off switch from preferences, launches background threads
 * for the MAC lookup and log trimming, creates the media folders and starts the expiry manager.
 * Static getters expose the app, its context and lazily cached device identifiers. appLog and
 * optimizeLog share mLogLock, so a trim that rewrites the file cannot interleave with appends.
 * Live activities are tracked so onTerminate can finish them before exiting the process.
 */
package com.britenia.videoview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.britenia.videoview.manager.ExpiryManager;
import com.britenia.videoview.manager.IExpiryManager;
import com.britenia.videoview.tools.BaseUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import tw.com.fenvavik.utilslib.base.BaseApplication;
import tw.com.fenvavik.utilslib.tools.LogUtils;
import tw.com.fenvavik.utilslib.tools.Utils;
import tw.com.fenvavik.utilslib.tools.UtilsFile;
import tw.com.fenvavik.utilslib.tools.UtilsNet;

public final class BaseApp extends BaseApplication {
    private static final String LOG_START = " =============== App Start =============== ";
    private static final String TAG = "BaseApp";
    /**
     * Assigned in onCreate together with mAppContext; the static getters return null if called
     * before that.
     */
    private static BaseApp mApp;
    private static Context mAppContext;
    private IExpiryManager expiryManager;
    /**
     * When true, onCreate clears the stored server and store keys and initMac falls back to a
     * fixed Ethernet MAC.
     */
    private static boolean sTest = false;
    /**
     * Gates the library log listener; persisted under the pref_log preference key.
     */
    public static boolean sLog = true;
    /**
     * These caches are filled only with non-null results, so a failed lookup is retried on the
     * next call.
     */
    private static String sWifiMac = null;
    private static String sEthMac = null;
    private static String mAndroidId = null;
    /**
     * Shared by appLog and optimizeLog so appends wait while the file is being rewritten.
     */
    private static final Object mLogLock = new Object();
    /**
     * Filled by onActivityCreated, emptied by onActivityDestroyed, and walked in onTerminate.
     */
    private final List<Activity> mActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        mAppContext = getApplicationContext();
        // Every library log call is copied into the file only while sLog is true; the level is
        // dropped and only tag and message are kept.
        LogUtils.setOnLogListener((level, tag, msg) -> {
            if (sLog) {
                appLog(tag + ": " + msg);
            }
        });
        // The previous handler is captured before replacing it, so the crash is written to the
        // file first and then passed on for the normal crash behaviour.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            // A failure while logging the crash is swallowed so the delegation below still runs.
            try {
                appLog("Crash: " + LogUtils.getStackTraceString(throwable));
            } catch (Exception ignored) {
            }
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            }
        });
        SharedPreferences sp = getSharedPreferences();
        try {
            String keyLog = getString(R.string.pref_log);
            // On first run the current default is stored so the key exists; later runs take the
            // stored value.
            if (sp.contains(keyLog)) {
                sLog = sp.getBoolean(keyLog, sLog);
            } else {
                sp.edit().putBoolean(keyLog, sLog).apply();
            }
        } catch (Exception e) {
            appLog("Load log configuration faied: " + e);
        }
        // optimizeLog splits the file into sessions on this marker line, so it must be logged once
        // per start.
        LogUtils.i(TAG, LOG_START);
        try {
            LogUtils.d(TAG, "version: " + Utils.getVersionName(this));
        } catch (Exception ignored) {
        }
        if (isTest()) {
            sp.edit().remove(Constant.KEY_SERVER).remove(Constant.KEY_STORE).apply();
        }
        // Both methods start their own thread, so trimming may run while other startup logs are
        // being appended.
        initMac();
        optimizeLog();
        try {
            UtilsFile.createDirs(Constant.getVideoFolder());
            UtilsFile.createDirs(Constant.getImageFolder());
        } catch (Exception e) {
            LogUtils.e(TAG, "create dirs failed - " + e);
        }
        this.expiryManager = ExpiryManager.getInstance();
        this.expiryManager.start();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        this.mActivities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        this.mActivities.remove(activity);
        super.onActivityDestroyed(activity);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Each tracked activity is finished before System.exit ends the process.
        for (Activity activity : this.mActivities) {
            activity.finishAndRemoveTask();
        }
        this.expiryManager.stop();
        System.exit(0);
    }

    public static Application getApplication() {
        return mApp;
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public static boolean isTest() {
        return sTest;
    }

    public static String getWifiMac() {
        String mac = sWifiMac;
        if (mac != null) {
            return mac;
        }
        mac = getMacByKeyword("wlan");
        if (mac != null) {
            sWifiMac = mac;
        }
        return mac;
    }

    public static String getEthMac() {
        String mac = sEthMac;
        if (mac != null) {
            return mac;
        }
        mac = getMacByKeyword("eth");
        if (mac != null) {
            sEthMac = mac;
        }
        return mac;
    }

    public static String getAndroidId() {
        String id = mAndroidId;
        if (id != null) {
            return id;
        }
        // The result is cached even when null.
        String id2 = Settings.Secure.getString(mAppContext.getContentResolver(), "android_id");
        mAndroidId = id2;
        return id2;
    }

    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getAppContext());
    }

    /**
     * Returns the first interface whose name starts with keyword, as lowercase colon-separated
     * hex, e.g. bytes 0x40 0xAA 0x56 become "40:aa:56". Any exception, including an interface with
     * no hardware address, ends the search with null.
     */
    private static String getMacByKeyword(String keyword) {
        try {
            for (NetworkInterface ni : UtilsNet.getNetworkInterfaces()) {
                if (ni.getName().startsWith(keyword)) {
                    StringBuilder macHexString = new StringBuilder();
                    byte[] address = ni.getHardwareAddress();
                    for (int i = 0; i < address.length; i++) {
                        if (i != 0) {
                            macHexString.append(':');
                        }
                        macHexString.append(String.format("%02x", address[i]));
                    }
                    return macHexString.toString();
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Keeps the first 17 characters upper-cased, the length of a six-byte colon MAC; text shorter
     * than that is returned as read, without upper-casing.
     */
    private static String loadMacFromFile(String file) {
        String mac = null;
        try (FileReader reader = new FileReader(file)) {
            mac = BaseUtils.readText(reader);
            mac = mac.toUpperCase().substring(0, 17);
        } catch (StringIndexOutOfBoundsException e) {
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mac;
    }

    public static void appLog(String str) {
        // Writes only when UtilsFile.tryCreateNew returns true for LOG_PATH; the timestamp is
        // taken before acquiring the lock.
        if (UtilsFile.tryCreateNew(Constant.LOG_PATH)) {
            String msg = getElapsedTimeString();
            File file = new File(Constant.LOG_PATH);
            synchronized (mLogLock) {
                // Opened in append mode, one line per call: elapsed time, a space, then the
                // message.
                try (FileWriter wr = new FileWriter(file, true);
                     BufferedWriter writer = new BufferedWriter(wr)) {
                    writer.append(msg).append(" ").append(str);
                    writer.newLine();
                } catch (Exception e) {
                    Log.w(TAG, "appLog(), e: " + e);
                }
            }
        }
    }

    /**
     * Splits elapsed milliseconds into fields: 3723004 gives 1 h, remainder 123004 gives 2 min,
     * remainder 3004 gives 3 s and 4 ms, so "01:02:03.004". Hours are not wrapped, so they can
     * exceed two digits.
     */
    private static String getElapsedTimeString() {
        long now = Utils.elapsedTime();
        long hr = TimeUnit.MILLISECONDS.toHours(now);
        now -= TimeUnit.HOURS.toMillis(hr);
        long min = TimeUnit.MILLISECONDS.toMinutes(now);
        now -= TimeUnit.MINUTES.toMillis(min);
        long sec = TimeUnit.MILLISECONDS.toSeconds(now);
        long ms = now - TimeUnit.SECONDS.toMillis(sec);
        return String.format("%02d:%02d:%02d.%03d", hr, min, sec, ms);
    }

    private void initTest() {
        sWifiMac = "40:aa:56:4d:85:0d";
        sEthMac = "02:00:00:0f:08:01";
    }

    private void initMac() {
        new Thread(() -> {
            getWifiMac();
            // The fixed Ethernet fallback applies only in test mode.
            if (getEthMac() == null && isTest()) {
                sEthMac = "12:34:56:78:90:CD";
            }
        }).start();
    }

    private void optimizeLog() {
        new Thread(() -> {
            File file = new File(Constant.LOG_PATH);
            if (!file.exists()) {
                return;
            }
            // Nothing is trimmed until the file exceeds MAX_LOG_SIZE.
            if (UtilsFile.getSize(file) > Constant.MAX_LOG_SIZE) {
                try {
                    synchronized (mLogLock) {
                        List<String> logInfo = new ArrayList<>();
                        List<Integer> startIndexs = new ArrayList<>();
                        try (FileReader fr = new FileReader(file);
                             BufferedReader reader = new BufferedReader(fr)) {
                            // startIndexs collects the line index of each session marker in file
                            // order.
                            int i = 0;
                            for (String str = reader.readLine(); str != null; str = reader.readLine()) {
                                logInfo.add(str);
                                if (str.contains(LOG_START)) {
                                    startIndexs.add(i);
                                }
                                i++;
                            }
                        }
                        // Drop the oldest fifth of the logged app sessions
                        int index = Math.round(startIndexs.size() / 5.0f);
                        // With 12 markers, round(12 / 5.0) = 2, so lines from the third marker
                        // onward are kept; with 1 or 2 markers the index rounds to 0 and only
                        // lines before the first marker are dropped. With no markers get(0) throws
                        // and the catch below leaves the file unchanged.
                        logInfo = logInfo.subList(startIndexs.get(index), logInfo.size());
                        // Overwrites the file with the kept lines while still holding the lock.
                        try (FileWriter wr = new FileWriter(file, false);
                             BufferedWriter writer = new BufferedWriter(wr)) {
                            for (String data : logInfo) {
                                writer.append(data);
                                writer.newLine();
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.w(TAG, "optimizeLog() failed: " + ex);
                }
            }
        }).start();
    }
}
