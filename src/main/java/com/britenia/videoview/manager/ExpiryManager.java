/*
 * Counts how long the app runs and keeps the count in two places: SharedPreferences and a file
 * holding the AES-encrypted, Base64 text of the number. The constructor sets up the cipher, then
 * takes the larger of the two stored counts, so losing one copy does not lower it. start launches
 * a thread that adds one per minute while a Store preference exists and saves each new value
 * through setRuntime. The thread ends once processExpiry has called the listener.
 */
package com.britenia.videoview.manager;

import android.content.SharedPreferences;
import android.util.Base64;

import com.britenia.videoview.BaseApp;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import tw.com.fenvavik.utilslib.tools.LogUtils;
import tw.com.fenvavik.utilslib.tools.Utils;
import tw.com.fenvavik.utilslib.tools.UtilsCipher;
import tw.com.fenvavik.utilslib.tools.UtilsFile;

/**
 *  The expiry manager of the applications.
 *  This class is work for counting run time and notify the
 *  expiry status changed.<br>
 *  <p>
 *      此類用來管理應用程式期限,計算使用者使用時間,並且通知期限狀態.
 *  </p>
 */

public class ExpiryManager implements IExpiryManager {

    private static final String TAG = "ExpiryManager";
    private static final long      TIME_MIN = 60 * 1000;
    private static final long EXPIRY_TIME = 1094400L;

    private static final String EXPIRY_FILE = "formosa_e.ini";
    private static final String KEY_RUNTIME = "Runtime";

    private static ExpiryManager mInstance = null;

    private final SharedPreferences mSp;
    private final String mDownloadPath;
    private boolean mRunning;
    private Thread mThread;
    private long mRuntime;
    private OnExpiryListener mListener;

    private Cipher mCipher;
    private IvParameterSpec mIvSpec;
    private SecretKeySpec mKeySpec;

    private ExpiryManager() {
        mRunning = false;
        mThread = null;
        mListener = null;

        mSp = BaseApp.getSharedPreferences();
        mDownloadPath = UtilsFile.getDownloadPath(EXPIRY_FILE);

        // initCipher must run before loadRuntime, which needs mCipher, mKeySpec and mIvSpec; if
        // setup fails they stay null, and loadRuntime's catch returns 0, leaving the preference
        // value in use.
        initCipher();
        long runtime  = mRuntime = mSp.getLong(KEY_RUNTIME, 0);
        long filetime = loadRuntime();
        if (filetime > runtime) {
            mRuntime = filetime;
        }
    }

    public static ExpiryManager getInstance() {
        if (mInstance == null) {
            mInstance = new ExpiryManager();
        }
        return mInstance;
    }

    @Override public void start() {
        // Nothing starts once the count is already past EXPIRY_TIME, so an expired app never runs
        // the counting loop.
        if (mRunning || isExpiry()) return;

        mThread = new Thread(() -> {
            mRunning = true;
            long sleep = TIME_MIN;
            try {
                while (mRunning && !mThread.isInterrupted()) {
                    Thread.sleep(sleep);
                    long tick = Utils.elapsedTime();
                    // While no Store preference is saved, ticks are skipped rather than counted.
                    if (getStore() == null) continue;

                    setRuntime(mRuntime + 1);
                    if (processExpiry()) break;

                    // Subtracts the time spent saving and notifying so ticks stay about a minute
                    // apart; if that work took 200 ms, the next sleep is 59800 ms.
                    sleep = TIME_MIN + tick - Utils.elapsedTime();
                }
            } catch (InterruptedException ignore) {}
        });
        mThread.start();
    }

    @Override
    public void stop() {
        try {
            mRunning = false;
            if (mThread != null) {
                mThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public boolean isRunning() {
        return mRunning;
    }

    @Override public long getRuntime() {
        return mRuntime;
    }

    @Override public void setRuntime(long value) {
        // Equal or negative values return early, so neither the preference nor the file is
        // rewritten.
        if ((mRuntime == value) || (value < 0)) return;

        try {
            mRuntime = value;
            mSp.edit().putLong(KEY_RUNTIME, mRuntime).apply();

            mCipher.init(Cipher.ENCRYPT_MODE, mKeySpec, mIvSpec);
            // The count is encrypted as its decimal text, which loadRuntime decrypts and turns
            // back into a number with Long.parseLong.
            byte[] cipherText = mCipher.doFinal((value + "").getBytes(StandardCharsets.UTF_8));
            byte[] byteArray = Base64.encode(cipherText, 0);

            String data = new String(byteArray);
            UtilsFile.writeText(mDownloadPath, data);

        } catch (Exception e) {
            LogUtils.w(TAG, "setRuntime() failed - " + e);
        }
    }

    @Override public boolean isExpiry() {
        return mRuntime > EXPIRY_TIME;
    }

    @Override public void setOnExpiryListener(OnExpiryListener listener) {
        mListener = listener;
        if (isExpiry() && listener != null) {
            listener.onExpiry();
        }
    }

    private void initCipher() {
        try {
            String androidId  = BaseApp.getAndroidId();
            String md5String  = UtilsCipher.toMD5(androidId);
            // The digest string is split in half: the first half gives the key bytes and the
            // second half the IV bytes, so both stay the same for the same device ID.
            String keyString  = md5String.substring(0, md5String.length() / 2);
            String iVecString = md5String.substring(md5String.length() / 2);

            mKeySpec   = new SecretKeySpec(keyString.getBytes(), "AES");
            mIvSpec    = new IvParameterSpec(iVecString.getBytes());
            mCipher    = Cipher.getInstance("AES/CTR/NoPadding");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String KEY_STORE = "Store";

    private long loadRuntime() {
        try {
            String data = UtilsFile.readText(mDownloadPath);
            // A missing or empty file counts as zero, as does any decryption or parse failure
            // caught below.
            if (data == null || data.isEmpty()) return 0;

            mCipher.init(Cipher.DECRYPT_MODE, mKeySpec, mIvSpec);
            byte[] byteArray = Base64.decode(data, 0);
            byte[] plaintext = mCipher.doFinal(byteArray);

            String runtime = new String(plaintext, StandardCharsets.UTF_8);
            return Long.parseLong(runtime);

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private String getStore() {
        return mSp.getString(KEY_STORE, null);
    }

    private boolean processExpiry() {

        // Notifies only when the overrun is at least a random draw from 1 to 120. At 30 ticks past
        // the threshold, a draw of 45 returns false and counting goes on, while a draw of 20 calls
        // the listener and ends the loop.
        long difft = mRuntime - EXPIRY_TIME;
        // 逾期後隨機 1~120 分鐘內才通知
        if (Utils.getRandom(1, 120) > difft) {
            return false;
        }

        try {
            if (mListener != null) mListener.onExpiry();
        } catch (Exception ignore) {}

        return true;
    }

}
