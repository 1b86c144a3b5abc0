/*
 * Keeps the latest date-time result from the API model and, while at least one listener is
 * registered, passes each listener the current date about once a second. The constructor starts a
 * fetch that repeats every RETRY_INTERVAL on the main-looper handler until a 404 stops it. The
 * first added listener starts a self-reposting handler message, and removing the last one stops
 * it. Each tick copies the listener list under mLock on a single worker thread, then posts each
 * listener call to the main thread.
 */
package com.britenia.videoview.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.britenia.videoview.BaseApp;
import com.britenia.videoview.api.ApiModel;
import com.britenia.videoview.api.Callback;
import com.britenia.videoview.entity.IDateTimeResult;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpResponseException;

import tw.com.fenvavik.utilslib.tools.LogUtils;
import tw.com.fenvavik.utilslib.tools.Utils;

/**
 *  This class is work for to notify trigger in every seconds.<br>
 *  <p>
 *      此類別用來每秒鐘進行定時通知.<br>
 *  </p>
 */

public class TimeManager implements ITimeManager {

    private static final String TAG = "TimeTickManager";
    private static final long RETRY_INTERVAL = 15 * 1000;

    private static TimeManager sInstance = null;

    private static final int WHAT_POLLING = 33;

    private boolean mPolling;
    private final Handler mHandler;
    private final ExecutorService mExecutor;
    private final Object mLock;
    private final List<OnTimeChangeListener> mTimeListeners;

    private IDateTimeResult mResult = null;

    public static TimeManager getInstance() {
        if (sInstance == null) {
            sInstance = new TimeManager(BaseApp.getAppContext());
        }
        return sInstance;
    }

    private TimeManager(Context context) {
        mPolling = false;
        // The message reposts itself every 1000 ms only while mPolling is true, so clearing the
        // flag ends the cycle at the next message.
        mHandler = new Handler(context.getMainLooper()) {
            @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_POLLING:
                        if (mPolling) {
                            notifyDate();
                            sendEmptyMessageDelayed(WHAT_POLLING, 1000);
                        } break;
                    default: break;
                }
            }
        };
        mExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>());
        mLock = new Object();
        mTimeListeners = new ArrayList<>();

        getDateTimeResult();
    }

    /**
     * Returns null until a fetch succeeds with a non-null date time.
     */
    @Override public Date getCurrentDate() {
        return mResult != null ? mResult.getCurrentDate() : null;
    }

    @Override
    public void addOnTimeTickListener(OnTimeChangeListener listener) {
        synchronized (mLock) {
            mTimeListeners.add(listener);
        }
        if (!mPolling) {
            mPolling = true;

            // The delay is the milliseconds already passed in the current second, minus 10: at
            // x.350 s the first tick waits 340 ms, and at x.005 s the value -5 is raised to 0.
            long t = Utils.getCurrentMillis() % 1000 - 10;
            if (t < 0) t = 0;

            mHandler.sendEmptyMessageDelayed(WHAT_POLLING, t);
        }
    }

    @Override
    public void removeOnTimeTickListener(OnTimeChangeListener listener) {
        int size = 0;
        synchronized (mLock) {
            mTimeListeners.remove(listener);
            size = mTimeListeners.size();
        }
        if (size == 0) {
            mPolling = false;
            mHandler.removeMessages(WHAT_POLLING);
        }
    }

    private void getDateTimeResult() {
        final ApiModel api = ApiModel.getInstance();
        api.getDateTime(new Callback<IDateTimeResult>() {
            // status is 0 before any success, 1 after a success or a logged timeout, and -1 after
            // a 404. Because a success also sets 1, any timeout after a success goes unlogged.
            int status = 0;

            @Override public void onSuccess(IDateTimeResult result) {
                // A result without a date time is dropped, keeping the previous mResult.
                if (result.getDateTime() == null) return;

                mResult = result;
                status = 1;
            }

            @Override public void onError(Exception ex) {
                String msg = ex.toString();
                if (ex instanceof HttpResponseException) {
                    HttpResponseException hre = ((HttpResponseException) ex);
                    if (hre.getStatusCode() == 404) {
                        status = -1;
                    }
                } else if (ex instanceof SocketTimeoutException) {
                    if (status != 1) {
                        // 第一次時才會記錄log
                        status = 1;
                    } else {
                        msg = null;
                    }
                }
                if (msg != null) {
                    LogUtils.w(TAG, "getDateTime() failed - " + msg);
                }
            }

            @Override public void onFinish() {
                if (status >= 0) {
                    // The same callback is reused, so fetching repeats every 15 seconds after
                    // successes too; only status -1 ends it.
                    mHandler.postDelayed(() -> api.getDateTime(this), RETRY_INTERVAL);
                }
            }
        });
    }

    private void notifyDate() {
        mExecutor.execute(() -> {
            List<OnTimeChangeListener> l;
            synchronized (mLock) {
                l = new ArrayList<>(mTimeListeners);
            }
            // The date is read once per tick, so every listener gets the same value, which may be
            // null.
            final Date date = getCurrentDate();
            for (OnTimeChangeListener item : l) {
                mHandler.post(() -> {
                    try {
                        item.onChange(date);
                    } catch (Exception ignore) {}
                });
            }
        });
    }

}
