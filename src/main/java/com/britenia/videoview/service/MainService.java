/*
 * Polls a schedule API, keeps the newest schedule item in a database, and downloads that item's
 * movies and ads one file at a time through a file manager, broadcasting each finished file to the
 * activity. A main-thread Handler runs three jobs: fetching the schedule, processing the stored
 * item, and reporting that every download finished. A broadcast receiver takes commands to resume
 * downloads, replay known files, drop files, report play status and delete movies, ads or the
 * schedule. mItem, mFileMap, mOldItems and the tick fields are shared between executor threads and
 * the main thread, and the ticks let a running download chain notice that it is stale and stop.
 */
package com.britenia.videoview.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.britenia.videoview.BaseApp;
import com.britenia.videoview.Constant;
import com.britenia.videoview.api.ApiModel;
import com.britenia.videoview.api.Callback;
import com.britenia.videoview.api.IApiModel;
import com.britenia.videoview.db.BaseDatabase;
import com.britenia.videoview.db.dao.ScheduleDao;
import com.britenia.videoview.entity.IBasicResult;
import com.britenia.videoview.entity.ScheduleFile;
import com.britenia.videoview.entity.schedule.IScheduleFile;
import com.britenia.videoview.entity.schedule.IScheduleResult;
import com.britenia.videoview.manager.FileManager;
import com.britenia.videoview.tools.BaseUtils;
import com.britenia.videoview.widget.DownloadException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tw.com.fenvavik.utilslib.tools.LogUtils;
import tw.com.fenvavik.utilslib.tools.Utils;
import tw.com.fenvavik.utilslib.tools.UtilsFile;

public class MainService extends Service {
    private static final String TAG = "MainService";

    /**
     * Delay before the next schedule fetch after a call that did not fail (900000 ms); a failed
     * fetch waits INTERVAL_FAIL (60000 ms) instead.
     */
    private static final long INTERVAL_CHECK = 15 * 60 * 1000;
    private static final long INTERVAL_FAIL = 60 * 1000;

    /**
     * Handler message codes: fetch the schedule, process the stored item, and report that
     * downloads finished.
     */
    private static final int WHAT_SCHEDULE = 327;
    private static final int WHAT_PROCESS = 885;
    private static final int WHAT_FINISH = 143;

    /**
     * Bit flags kept in mFin; FIN_TYPE_MOVIE is 1 << 4 = 16, so both kinds finished gives 16 | 1 =
     * 17.
     */
    private static final int FIN_TYPE_AD = 1;
    private static final int FIN_TYPE_MOVIE = FIN_TYPE_AD << 4;

    private IApiModel mApi;
    private ScheduleDao mDao;
    private FileManager mFileManager;
    private SharedPreferences mSp;

    private ExecutorService mExecutor;

    private Handler mHandler;
    private BroadcastReceiver mReceiver;
    /**
     * Cleared in onUnbind, so an unbound client gets no more onUpdate calls.
     */
    private OnUpdateListener mUpdateListener = null;

    public interface OnUpdateListener {
        void onUpdate(IScheduleResult.IItem item);
    }

    private Binder mBinder = null;
    public static class Binder extends android.os.Binder {
        private final MainService mService;
        private Binder(MainService service) {
            mService = service;
        }
        public MainService getService() {
            return mService;
        }
    }

    /**
     * Elapsed time of the latest client bind; 0 means no client has bound yet, which the initial
     * load task checks.
     */
    private long mBindTick = 0;
    /**
     * Set in onCreate; until it is done, mItem has not been loaded from the database yet.
     */
    private Future<?> mInitFuture;
    /**
     * Elapsed time when processSchedule last ran; each download chain captures it and stops once
     * it changes. onDelete resets it to 0.
     */
    private long mUpdateTick = 0;

    /**
     * Current schedule item; written on executor threads and read on the main thread.
     */
    private IScheduleResult.IItem mItem = null;
    /**
     * Bitmask of FIN_TYPE_* kinds that have finished downloading for the current item;
     * processSchedule resets it to 0.
     */
    private int mFin = 0;
    /**
     * Set when the schedule is deleted, so the next START command fetches a new one straight away.
     */
    private boolean mDeleteSchedule = false;
    // Time of the last delete: [0] movies, [1] ads
    private final long[] mDeleteTicks = new long[] {0, 0};

    /**
     * Movies dropped from an earlier schedule; their files are deleted only when a MOVIE command
     * arrives, and entries are unique by file name.
     */
    private final List<IScheduleResult.IDownload.IMovieItem> mOldItems = new ArrayList<>();
    /**
     * Files already broadcast to the activity, keyed by COMMEND_MOVIE or COMMEND_AD; all access is
     * synchronized on the map itself.
     */
    private final Map<String, List<ScheduleFile>> mFileMap = new HashMap<>();

    public static ServiceConnection bind(Context ctx) {
        return bind(ctx, null);
    }
    /**
     * Binds with BIND_AUTO_CREATE and returns the connection for later unbinding. The listener
     * runs before s.onBind(), so it can set an update listener before processing triggers
     * onUpdate.
     */
    public static ServiceConnection bind(Context ctx, OnServiceConnectedListener listener) {
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast holds because onBind returns this service's own Binder, which only
                // works for a client in the same process.
                MainService s = ((Binder)service).getService();

                if (listener != null)
                    listener.onServiceConnected(s);

                s.onBind();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        ctx.bindService(new Intent(ctx, MainService.class), conn, Context.BIND_AUTO_CREATE);

        return conn;
    }

    public interface OnServiceConnectedListener {
        void onServiceConnected(MainService s);
    }

    @Override
    public void onCreate() {
        mApi = ApiModel.getInstance();
        mFileManager = FileManager.getInstance();
        mDao = BaseDatabase.getInstance().getScheduleDao();
        mSp = BaseApp.getSharedPreferences();
        // The queue is an unbounded LinkedBlockingQueue, so the pool never grows past its single
        // core thread and tasks run one at a time in submit order.
        mExecutor = new ThreadPoolExecutor(1, 5, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());

        initHandler();
        initReceiver();

        // Loads the stored item off the main thread. If a client bound before this finished,
        // onBind skipped processing, so it is done here instead when an item is stored.
        mInitFuture = mExecutor.submit(() -> {
            mItem = mDao.getItem();
            if (mBindTick != 0 && mItem != null)
                mHandler.sendEmptyMessage(WHAT_PROCESS);
            mHandler.sendEmptyMessage(WHAT_SCHEDULE);
        });
        // Runs after the load task above, because the executor has a single thread.
        mExecutor.execute(()-> mDao.removeOld());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same Binder is returned to every client.
        if (mBinder == null)
            mBinder = new Binder(this);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not requested when a client binds again.
        mUpdateListener = null;
        return false;
    }

    @Override
    public void onDestroy() {
        // Stops further schedule polling and finish retries; unregistering the receiver ends
        // command handling.
        mHandler.removeMessages(WHAT_SCHEDULE);
        mHandler.removeMessages(WHAT_FINISH);
        unregisterReceiver(mReceiver);
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        mUpdateListener = listener;
    }

    private void initHandler() {
        // Bound to the looper of the thread that called onCreate, so all three jobs run one after
        // another on it.
        mHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_SCHEDULE:
                        getSchedule();
                        break;
                    case WHAT_PROCESS:
                        processSchedule();
                        break;
                    case WHAT_FINISH:
                        sendFinish();
                        break;
                }
            }
        };
    }

    /**
     * Receives two actions; the command name travels in EXTRA_COMMEND and any arguments in the
     * extras.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_MAIN);
        filter.addAction(Constant.ACTION_MAIN_SERVICE);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String cmd = intent.getStringExtra(Constant.EXTRA_COMMEND);
                // An intent without a command is ignored.
                if (cmd == null)return;
                Bundle extras = intent.getExtras();
                switch (cmd) {
                    case Constant.COMMEND_START:
                        resumeDownloads();
                        break;
                    case Constant.COMMEND_RESUME:
                        notifyDownloads();
                        break;
                    // EXTRA_DATA holds ticks of movie files to drop from mFileMap; afterwards the
                    // queued old movies are deleted, and the cleanup of files that no longer exist
                    // runs only if there were any.
                    case Constant.COMMEND_MOVIE: {
                        long[] data = extras.getLongArray(Constant.EXTRA_DATA);
                        mExecutor.execute(()-> {
                            removeFiles(cmd, data);
                            List<IScheduleResult.IDownload.IMovieItem> tmp;
                            // Copy and clear under the lock, so deleteOld can keep queueing items
                            // while the deletion runs.
                            synchronized (mOldItems) {
                                tmp = new ArrayList<>(mOldItems);
                                mOldItems.clear();
                            }
                            mFileManager.deleteVideos(tmp);
                            if (!tmp.isEmpty())
                                mFileManager.deleteNotExists();
                        });
                        break;
                    }
                    // Ads are only removed from mFileMap here; old ad files are deleted in
                    // deleteOld as soon as a new schedule arrives.
                    case Constant.COMMEND_AD: {
                        long[] data = extras.getLongArray(Constant.EXTRA_DATA);
                        mExecutor.execute(()-> removeFiles(cmd, data));
                        break;
                    }
                    // A tick of -1 makes sendPolling start its retry window now.
                    case Constant.COMMEND_NOTIFY_STATUS:
                        sendPolling(extras, -1);
                        break;
                    case Constant.COMMEND_DELETE:
                        onDelete(extras);
                        break;
                }
            }
        };

        // From API 33 a receiver must declare whether it is exported; not exported limits it to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(mReceiver, filter);
    }

    /**
     * If the initial load is done and an item exists, processing starts now; if a client had bound
     * before, the files already on disk are also resent. If the load is still running, only
     * mBindTick is set, and the load task then posts WHAT_PROCESS itself.
     */
    private void onBind() {
        if (mInitFuture.isDone() && mItem != null) {
            processSchedule();
            if (mBindTick != 0)
                mExecutor.execute(this::sendSchedule);
        }
        mBindTick = Utils.elapsedTime();
    }

    /**
     * Restarts the download chains after a START command; it does nothing before the initial load
     * finishes.
     */
    private void resumeDownloads() {
        if (!mInitFuture.isDone()) return;

        // With no item, a schedule is fetched at once only if onDelete cleared it; otherwise the
        // regular poll brings one.
        if (mItem == null) {
            if (mDeleteSchedule) {
                mDeleteSchedule = false;
                getSchedule();
            }
            return;
        }

        // A chain restarts only when the file manager has no unfinished download of that kind;
        // isResume stops an empty list from marking the kind finished again.
        Future<?> future = mFileManager.getVideoFuture();
        if (future == null || future.isDone())
            downloadMovies(mItem, true);

        future = mFileManager.getImageFuture();
        if (future == null || future.isDone())
            downloadAd(mItem, true);
    }

    /**
     * Rebroadcasts the files already known for each kind, skipping kinds with no entry or an empty
     * list.
     */
    private void notifyDownloads() {
        List<ScheduleFile> movies, ads;
        synchronized (mFileMap) {
            movies = mFileMap.get(Constant.COMMEND_MOVIE);
            ads = mFileMap.get(Constant.COMMEND_AD);
        }

        if (movies != null && !movies.isEmpty())
            notifyDownload(Constant.COMMEND_MOVIE, movies);
        if (ads != null && !ads.isEmpty())
            notifyDownload(Constant.COMMEND_AD, ads);
    }

    /**
     * Drops each file whose tick matches any value in data, and removes the key once its list is
     * empty. Example: ticks {5, 7, 9} with data {7} leave {5, 9}.
     */
    private void removeFiles(String cmd, long[] data) {
        synchronized (mFileMap) {
            List<ScheduleFile> list = mFileMap.get(cmd);
            if (list == null || list.isEmpty()) return;
            for (long it : data) {
                list.removeIf(file -> file.getTick() == it);
            }
            if (list.isEmpty())
                mFileMap.remove(cmd);
            else mFileMap.put(cmd, list);
        }
    }

    /**
     * Reports the play sort and position, with -1 for missing extras. t is the time of the first
     * attempt and is passed to every retry, so the 3-minute window does not restart; an exception
     * thrown while starting the call is only logged.
     */
    private void sendPolling(final Bundle extras, long tick) {
        final long t = tick > 0 ? tick : Utils.elapsedTime();

        try {
            int sort = extras.getInt(Constant.EXTRA_SORT, -1);
            long posMs = extras.getLong(Constant.EXTRA_POSITION, -1);

            mApi.getPlayRecord(sort, posMs, new Callback<IBasicResult>() {
                @Override
                public void onSuccess(IBasicResult result) {
                    if (result.getErr() != 0) onFail();
                }

                @Override
                public void onError(Exception e) {
                    LogUtils.w(TAG, "sendPolling(2) failed - " + e);
                    onFail();
                }

                // Retry until 3 minutes have passed since the first attempt
                private void onFail() {
                    if (!Utils.checkTimeout(t, 3 * 60 * 1000))
                        sendPolling(extras, t);
                }
            });
        } catch (Exception e) {
            LogUtils.w(TAG, "sendPolling() failed - " + e);
        }
    }

    /**
     * mode is a bitmask of DELETE_MODE_* flags, and 0 does nothing. For movies or ads it forgets
     * the broadcast files, clears that fin bit and resets the item's state for that kind. It also
     * stamps that kind's delete tick, so the running chain fails checkDownloadTick and stops.
     */
    private void onDelete(final Bundle extras) {
        int mode = extras.getInt(Constant.EXTRA_DATA);
        if (mode == 0) return;

        if ((mode & Constant.DELETE_MODE_MOVIE) > 0) {
            synchronized (mFileMap) {
                mFileMap.remove(Constant.COMMEND_MOVIE);
            }
            mFin &= ~FIN_TYPE_MOVIE;
            mDeleteTicks[0] = Utils.elapsedTime();
            // Read once into a local, because an executor thread may replace mItem.
            IScheduleResult.IItem item = mItem;
            if (item != null)
                item.getDownload().resetMovie();
        }
        if ((mode & Constant.DELETE_MODE_AD) > 0) {
            synchronized (mFileMap) {
                mFileMap.remove(Constant.COMMEND_AD);
            }
            mFin &= ~FIN_TYPE_AD;
            mDeleteTicks[1] = Utils.elapsedTime();
            IScheduleResult.IItem item = mItem;
            if (item != null)
                item.getDownload().resetAd();
        }

        // Clearing mItem and mUpdateTick stops both chains, mDeleteSchedule makes the next START
        // fetch again, and the pending poll is cancelled.
        if ((mode & Constant.DELETE_MODE_SCHEDULE) > 0) {
            mUpdateTick = 0L;
            mItem = null;
            mFin = 0;
            mDeleteSchedule = true;
            mHandler.removeMessages(WHAT_SCHEDULE);
        }
    }

    /**
     * Runs on the executor: marks which movies and ads already exist on disk and collects their
     * paths, then posts the broadcasts to the handler so notifyDownload runs on the main thread.
     */
    private void sendSchedule() {
        ArrayList<ScheduleFile> movies = new ArrayList<>();
        String path;
        for (IScheduleResult.IDownload.IMovieItem it : mItem.getDownload().getMovies()) {
            path = mFileManager.getExistsVideos(it);
            if (path != null) {
                it.setExists(true);
                movies.add(new ScheduleFile(it.getFileName(), path));
            }
        }
        // Posted even when the list is empty, so an empty file list is broadcast as well.
        mHandler.post(()-> notifyDownload(Constant.COMMEND_MOVIE, movies));

        ArrayList<ScheduleFile> ads = new ArrayList<>();
        for (IScheduleResult.IDownload.IAdItem it : mItem.getDownload().getAdvertises()) {
            path = mFileManager.getExistsImage(it);
            if (path != null) {
                it.setPath(path);
                ads.add(new ScheduleFile(it.getFileName(), path));
            }
        }
        mHandler.post(()-> notifyDownload(Constant.COMMEND_AD, ads));
    }

    /**
     * The callback starts with INTERVAL_CHECK and switches to INTERVAL_FAIL on an error code or
     * exception; onFinish then schedules the next fetch with that delay.
     */
    private void getSchedule() {
        mApi.getSchedule(new Callback<IScheduleResult>() {
            private long delay = INTERVAL_CHECK;
            @Override
            public void onSuccess(IScheduleResult result) {
                if (result.getErr() != 0) {
                    delay = INTERVAL_FAIL;
                    String msg = result.getDesc("result err: " + result.getErr());
                    LogUtils.w(TAG, "getSchedule() failed - " +  msg);
                    return;
                }

                final IScheduleResult.IItem item = result.getFirstItem();
                // If the first item is missing or equals the current one, nothing is stored or
                // processed, and polling goes on at INTERVAL_CHECK.
                if (item == null || item.equals(mItem)) return;

                saveSchedule(result);
                // A new schedule must report its own completion, so the finish-sent flag is
                // cleared.
                mSp.edit().putBoolean(Constant.KEY_SEND_FIN, false).apply();

                // Captured before mItem is replaced, so the files that are no longer needed can be
                // worked out afterwards.
                final IScheduleResult.IDownload old = mItem != null ? mItem.getDownload() : null;
                mExecutor.execute(()-> {
                    try {
                        // If the insert fails, mItem keeps the old item and no processing is
                        // triggered.
                        mDao.insert(item);
                    } catch (Exception e) {
                        LogUtils.w(TAG, "insert schedule failed - " + e);
                        return;
                    }
                    mItem = item;
                    mHandler.sendEmptyMessage(WHAT_PROCESS);
                    if (old != null)
                        deleteOld(old, item.getDownload());
                });
            }

            @Override
            public void onError(Exception e) {
                delay = INTERVAL_FAIL;
                LogUtils.w(TAG, "getSchedule() failed - " + e);
            }

            @Override
            public void onFinish() {
                mHandler.sendEmptyMessageDelayed(WHAT_SCHEDULE, delay);
            }
        });
    }

    /**
     * Movies missing from the new schedule are queued in mOldItems without duplicates and deleted
     * later on a MOVIE command; ads missing from it are deleted at once.
     */
    private void deleteOld(IScheduleResult.IDownload oldD, IScheduleResult.IDownload newD) {
        List<IScheduleResult.IDownload.IMovieItem> movies = filterNot(oldD.getMovies(), newD.getMovies());
        List<IScheduleResult.IDownload.IAdItem> ads = filterNot(oldD.getAdvertises(), newD.getAdvertises());
        synchronized (mOldItems) {
            List<IScheduleResult.IDownload.IMovieItem> tmp = new ArrayList<>(mOldItems);
            tmp.addAll(movies);
            mOldItems.clear();
            mOldItems.addAll(BaseUtils.distinctList(tmp, IScheduleFile::getFileName));
        }

        mFileManager.deleteImages(ads);
        mFileManager.deleteNotExists();
    }

    /**
     * Returns the old items whose file name is not used by any new item. Example: old {a, b, c}
     * and new {b, d} give {a, c}; an empty new list returns a copy of all old items.
     */
    private <E extends IScheduleFile> List<E> filterNot(List<? extends E> oldList, List<? extends E> newList) {
        ArrayList<E> output = new ArrayList<>();
        if (oldList.isEmpty()) return output;

        if (newList.isEmpty()) {
            return new ArrayList<>(oldList);
        }

        List<String> fileNames = BaseUtils.toTypeList(newList, IScheduleFile::getFileName);
        for (E file: oldList) {
            if (!fileNames.contains(file.getFileName()))
                output.add(file);
        }

        return output;
    }

    /**
     * The new mUpdateTick makes every chain from an earlier run fail checkDownloadTick, and mFin
     * restarts at 0 for this item.
     */
    private void processSchedule() {
        final IScheduleResult.IItem item = mItem;
        mUpdateTick = Utils.elapsedTime();
        mFin = 0;
        try {
            // A listener exception is logged, so the downloads below still start.
            OnUpdateListener l = mUpdateListener;
            if (l != null)
                l.onUpdate(item);
        } catch (Exception e) {
            LogUtils.w(TAG, "Notify schedule failed: " + e);
        }

        downloadMovies(item, false);
        downloadAd(item, false);
    }

    /**
     * Removes duplicate file names, sorts by getSort ascending and starts one sequential chain.
     * When the list runs out with failures, the failed items are retried with the same ticks until
     * none fail or the ticks change.
     */
    private void downloadMovies(IScheduleResult.IItem item, final boolean isResume) {
        List<? extends IScheduleResult.IDownload.IMovieItem> movies = BaseUtils.distinctList(item.getDownload().getMovies(), IScheduleFile::getFileName);
        // On a fresh run an empty list still goes through the chain, which reports the end at once
        // and marks movies finished.
        if (movies.isEmpty() && isResume) return;

        final ArrayList<IScheduleResult.IDownload.IMovieItem> failMovies = new ArrayList<>();
        movies.sort(Comparator.comparingInt(IScheduleResult.IDownload.IMovieItem::getSort));

        // Snapshot of the update tick and the movie delete tick, checked after every file.
        final long[] ticks = new long[]{mUpdateTick, mDeleteTicks[0]};

        downloadMovies(ticks, movies, new OnFailListener<IScheduleResult.IDownload.IMovieItem>() {
            @Override
            public void onFail(IScheduleResult.IDownload.IMovieItem item) {
                // A non-null item is one failed download; null means the list is used up, and only
                // then are failures judged.
                if (item != null) {
                    failMovies.add(item);
                } else if (!isDownloadFin(FIN_TYPE_MOVIE, failMovies)) {
                    downloadMovies(ticks, failMovies, this);
                }
            }
        });
    }
    /**
     * Takes items off the front of the list, skipping those that already exist, and downloads the
     * first missing one. When that download finishes, the next step runs only if the ticks still
     * match.
     */
    private void downloadMovies(
            final long[] ticks,
            final List<? extends IScheduleResult.IDownload.IMovieItem> movies,
            final OnFailListener<IScheduleResult.IDownload.IMovieItem> l) {

        IScheduleResult.IDownload.IMovieItem tmp = null;
        while (!movies.isEmpty()) {
            tmp = movies.remove(0);
            if (!tmp.isExists()) break;
        }

        // tmp is null when the list was already empty, and exists when every remaining item was
        // already present; either way the end is signalled.
        if (tmp == null || tmp.isExists()) {
            l.onFail(null);
            return;
        }

        final IScheduleResult.IDownload.IMovieItem movie = tmp;

        mFileManager.getVideo(movie, new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                notifyDownload(Constant.COMMEND_MOVIE, movie.getFileName(), result);
            }

            @Override
            public void onError(Exception e) {
                LogUtils.w(TAG, "download movie[" + movie.getName() + "] fail - " + e);
                // A DownloadException is only logged and the item is not queued for retry.
                if (!(e instanceof DownloadException))
                    l.onFail(movie);
            }

            @Override
            public void onFinish() {
                // Continue only if the schedule was not updated or deleted meanwhile
                if (checkDownloadTick(ticks, 0))
                    downloadMovies(ticks, movies, l);
            }
        });
    }

    /**
     * Same flow as downloadMovies, using the ad delete tick and FIN_TYPE_AD.
     */
    private void downloadAd(IScheduleResult.IItem item, boolean isResume) {
        List<? extends IScheduleResult.IDownload.IAdItem> ads = BaseUtils.distinctList(item.getDownload().getAdvertises(), IScheduleFile::getFileName);
        if (ads.isEmpty() && isResume) return;

        final ArrayList<IScheduleResult.IDownload.IAdItem> failAds = new ArrayList<>();
        ads.sort(Comparator.comparingInt(IScheduleResult.IDownload.IAdItem::getSort));

        final long[] ticks = new long[]{mUpdateTick, mDeleteTicks[1]};

        downloadAd(ticks, ads, new OnFailListener<IScheduleResult.IDownload.IAdItem>() {
            @Override
            public void onFail(IScheduleResult.IDownload.IAdItem item) {
                if (item != null) {
                    failAds.add(item);
                } else if (!isDownloadFin(FIN_TYPE_AD, failAds)) {
                    downloadAd(ticks, failAds, this);
                }
            }
        });
    }
    private void downloadAd(final long[] ticks,
                            final List<? extends IScheduleResult.IDownload.IAdItem> ads,
                            final OnFailListener<IScheduleResult.IDownload.IAdItem> l) {

        IScheduleResult.IDownload.IAdItem tmp = null;
        while (!ads.isEmpty()) {
            tmp = ads.remove(0);
            if (!tmp.isExists()) break;
        }

        if (tmp == null || tmp.isExists()) {
            l.onFail(null);
            return;
        }

        final IScheduleResult.IDownload.IAdItem ad = tmp;

        mFileManager.getImage(ad, new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                notifyDownload(Constant.COMMEND_AD, ad.getFileName(), result);
            }

            @Override
            public void onError(Exception e) {
                LogUtils.w(TAG, "download ad[" + ad.getName() + "] fail - " + e);
                if (!(e instanceof DownloadException))
                    l.onFail(ad);
            }

            @Override
            public void onFinish() {
                if (checkDownloadTick(ticks, 1))
                    downloadAd(ticks, ads, l);
            }
        });
    }

    /**
     * Wraps one downloaded file in a list so it follows the same path as a batch.
     */
    private void notifyDownload(String cmd, String fileName, String path) {
        ArrayList<ScheduleFile> list = new ArrayList<>();
        list.add(new ScheduleFile(fileName, path));

        notifyDownload(cmd, list);
    }
    /**
     * Appends the files to that command's list in mFileMap, then broadcasts the command and the
     * files to the activity.
     */
    private void notifyDownload(String cmd, List<ScheduleFile> files) {
        // The array is filled before the map is updated, and it is what the broadcast carries.
        ScheduleFile[] array = new ScheduleFile[files.size()];
        files.toArray(array);

        synchronized (mFileMap) {
            List<ScheduleFile> list = mFileMap.get(cmd);
            if (list == null)
                list = new ArrayList<>();
            list.addAll(files);

            mFileMap.put(cmd, list);
        }

        sendBroadcast(new Intent(Constant.ACTION_MAIN_ACTIVITY)
                .putExtra(Constant.EXTRA_COMMEND, cmd)
                .putExtra(Constant.EXTRA_FILES, array)
        );
    }

    /**
     * True only if neither processSchedule nor a delete of this kind ran since the chain started.
     * Example: captured {1000, 0}, then movies are deleted at 2000, so mDeleteTicks[0] is 2000 and
     * the movie chain stops.
     */
    private boolean checkDownloadTick(long[] ticks, int index) {
        return ticks[0] == mUpdateTick && ticks[1] == mDeleteTicks[index];
    }

    /**
     * Returns true when nothing failed: it sets the kind's bit and may send the finish report.
     * Otherwise it logs the failed file names and returns false, and the caller retries them.
     */
    private boolean isDownloadFin(int type, List<? extends IScheduleFile> fails) {
        if (fails.isEmpty()) {
            mFin |= type;
            // Reaches 17 only when both the movie bit (16) and the ad bit (1) are set.
            if (mFin >= (FIN_TYPE_MOVIE | FIN_TYPE_AD))
                sendFinish();
        } else {
            String name;
            switch (type) {
                case FIN_TYPE_MOVIE:
                    name = "movies";
                    break;
                case FIN_TYPE_AD:
                    name = "ads";
                    break;
                default:
                    // An unknown type returns false without logging.
                    return false;
            }

            List<String> names = BaseUtils.toTypeList(fails, IScheduleFile::getFileName);
            LogUtils.w(TAG, "download " + name + " filed, items: " + BaseUtils.convert2String(names));
        }

        return fails.isEmpty();
    }

    /**
     * Reports that every download of the current schedule finished, unless it was already
     * reported.
     */
    private void sendFinish() {
        // The flag is set after a successful report and cleared when a new schedule arrives.
        // Errors, and answers with an error code, retry every INTERVAL_FAIL.
        if (mSp.getBoolean(Constant.KEY_SEND_FIN, false)) return;

        mApi.getFinish(1, new Callback<IBasicResult>() {
            @Override
            public void onSuccess(IBasicResult result) {
                if (result.getErr() != 0) {
                    // An error code in the answer goes the same way as an exception, so a retry is
                    // scheduled.
                    onError(new IOException(result.getDesc("result err: " + result.getErr())));
                    return;
                }
                LogUtils.i(TAG, "Download finish has been sent.");
                mSp.edit().putBoolean(Constant.KEY_SEND_FIN, true).apply();
            }

            @Override
            public void onError(Exception e) {
                LogUtils.w(TAG, "sendFinish() failed - " + e);
                mHandler.sendEmptyMessageDelayed(WHAT_FINISH, INTERVAL_FAIL);
            }
        });
    }

    /**
     * Only when BaseApp.sLog is set and the result has source text does it write the raw schedule
     * response on the executor, replacing the previous file; any error is ignored.
     */
    private void saveSchedule(IScheduleResult result) {
        if (!BaseApp.sLog) return;

        String src = result.getSource();
        if (src == null) return;

        mExecutor.execute(()-> {
            try {
                // A fixed file name, so each new schedule overwrites the last one.
                String path = UtilsFile.getDownloadPath("Schedule.json");
                UtilsFile.delete(path);

                UtilsFile.writeText(path, src);
            } catch (Exception ignore) {}
        });
    }

    /**
     * onFail gets a failed item, or null when the download list is used up.
     */
    private interface OnFailListener<T> {
        void onFail(T item);
    }
}
