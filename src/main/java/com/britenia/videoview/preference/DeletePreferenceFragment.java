/*
 * Settings screen that deletes downloaded videos, images, schedule records, or all of them. A
 * click shows a loading dialog on the UI thread and queues the work on the executor. The worker
 * cancels any running download future, deletes through FileManager and ORs DELETE_MODE_* bits into
 * a result. sendDelete then posts back through mHandler to broadcast that result and close the
 * shared mLoadingDialog.
 */
package com.britenia.videoview.preference;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.britenia.videoview.BaseApp;
import com.britenia.videoview.Constant;
import com.britenia.videoview.R;
import com.britenia.videoview.db.BaseDatabase;
import com.britenia.videoview.db.dao.ScheduleDao;
import com.britenia.videoview.manager.FileManager;
import com.britenia.videoview.tools.BaseUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import tw.com.fenvavik.utilslib.tools.UtilsView;
import tw.com.fenvavik.utilslib.widget.BaseLoadingDialog;

public class DeletePreferenceFragment extends AbsPreferenceFragment {

    /**
     * Flags are only matched with contains in deleteFiles to pick the file group; they are not
     * used as paths.
     */
    private static final String SD_MOVIE_FLAG = "Movie";
    private static final String SD_ADVERTISE_FLAG = "Advertise";

    private ExecutorService mExecutor;
    private FileManager mFileManager;
    private Handler mHandler;

    private BaseLoadingDialog mLoadingDialog = null;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_delete, rootKey);

        // onCreatePreferences runs on the main thread, so this handler posts work back to the UI
        // thread from the executor.
        mHandler = new Handler(Looper.myLooper());
        mFileManager = FileManager.getInstance();

        // With one core thread and an unbounded queue, the pool never grows past one thread,
        // because extra threads are only added when the queue is full. Deletes therefore run one
        // at a time, in click order.
        mExecutor = new ThreadPoolExecutor(1, 5, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());

        addOnPreferenceClickListener(R.string.pref_del_video, R.string.pref_del_image, R.string.pref_del_file, R.string.pref_del_data, R.string.pref_del_all);
    }

    @Override
    public void onStop() {
        // Closes the loading dialog together with the screen; a task still running will post its
        // result later.
        dismissLoading();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Deletes already queued still run; the worker thread then ends.
        mExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();

        if (key.equals(getString(R.string.pref_del_video))) {
            executeDeleteFiles(SD_MOVIE_FLAG);
        } else if (key.equals(getString(R.string.pref_del_image))) {
            executeDeleteFiles(SD_ADVERTISE_FLAG);
        } else if (key.equals(getString(R.string.pref_del_file))) {
            executeDeleteFiles(SD_MOVIE_FLAG, SD_ADVERTISE_FLAG);
        } else if (key.equals(getString(R.string.pref_del_data))) {
            showLoading();

            mExecutor.execute(() -> {
                ScheduleDao scheduleDao = BaseDatabase.getInstance().getScheduleDao();
                // Every row returned by selectAll is deleted in one call.
                scheduleDao.delete(scheduleDao.selectAll());

                // The result carries only the schedule bit and is never marked as cancelled.
                sendDelete(Constant.DELETE_MODE_SCHEDULE, false);
            });
        } else if (key.equals(getString(R.string.pref_del_all))) {
            showLoading();

            mExecutor.execute(() -> {
                int output = deleteFiles(SD_MOVIE_FLAG, SD_ADVERTISE_FLAG);
                // The cancel state is read from the bits deleteFiles returned.
                boolean cancel = BaseUtils.check(output, Constant.DELETE_MODE_CANCEL);

                // Schedule rows are removed only when the file delete was not cancelled; for
                // example, MOVIE|AD becomes MOVIE|AD|SCHEDULE.
                if (cancel == false) {
                    ScheduleDao scheduleDao = BaseDatabase.getInstance().getScheduleDao();
                    scheduleDao.delete(scheduleDao.selectAll());

                    output |= Constant.DELETE_MODE_SCHEDULE;
                }

                sendDelete(output, cancel);
            });
        } else {
            // Unknown keys return false, so the library handles the click.
            return false;
        }

        return true;
    }

    private void showLoading() {
        showLoading(R.string.app_deleting, null);
    }

    /**
     * A single dialog is reused. Its text and cancel listener are reset on every call, so an
     * earlier cancel action is replaced, and a null action makes cancel do nothing.
     */
    private void showLoading(@StringRes int resId, @Nullable Runnable cancel) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new BaseLoadingDialog(requireContext());
        }

        mLoadingDialog.setText(resId);
        mLoadingDialog.setOnCancelListener((dialog) -> {
            if (cancel != null) {
                cancel.run();
            }
        });
        mLoadingDialog.show();
    }

    private void dismissLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    private void executeDeleteFiles(String... dirs) {
        // An empty list shows no dialog and queues no task.
        if (dirs.length == 0) {
            return;
        }

        showLoading();

        mExecutor.execute(() -> {
            int output = deleteFiles(dirs);
            sendDelete(output, BaseUtils.check(output, Constant.DELETE_MODE_CANCEL));
        });
    }

    /**
     * Runs on the executor. For each chosen group, a running download future is cancelled with
     * interruption before its files are deleted. For example, {Movie} returns DELETE_MODE_MOVIE.
     */
    private int deleteFiles(String... dirs) {
        int output = 0;

        List<String> dirList = Arrays.asList(dirs);

        if (dirList.contains(SD_MOVIE_FLAG)) {
            Future<?> future = mFileManager.getVideoFuture();
            if (future != null) {
                future.cancel(true);
            }
            mFileManager.deleteVideos();

            output |= Constant.DELETE_MODE_MOVIE;
        }

        if (dirList.contains(SD_ADVERTISE_FLAG)) {
            Future<?> future = mFileManager.getImageFuture();
            if (future != null) {
                future.cancel(true);
            }
            mFileManager.deleteImages();

            output |= Constant.DELETE_MODE_AD;
        }

        // Skipped when neither flag matched, since output is then still 0.
        if (output > 0) {
            mFileManager.deleteNotExists();
        }

        return output;
    }

    private int deleteFilesWithJoin(String... dirs) {
        int output = 0;
        List<String> dirList = Arrays.asList(dirs);

        if (dirList.contains(SD_MOVIE_FLAG)) {
            AtomicBoolean flag = joinDownload(SD_MOVIE_FLAG);

            if (flag.get()) {
                return output;
            }

            mFileManager.deleteVideos();
            output |= Constant.DELETE_MODE_MOVIE;
        }

        if (dirList.contains(SD_ADVERTISE_FLAG)) {
            AtomicBoolean flag = joinDownload(SD_ADVERTISE_FLAG);

            if (flag.get() == false) {
                mFileManager.deleteImages();
                output |= Constant.DELETE_MODE_AD;
            }
        }

        if (output > 0) {
            mFileManager.deleteNotExists();
        }

        return output;
    }

    private AtomicBoolean joinDownload(String dir) {
        AtomicBoolean output = new AtomicBoolean(false);

        Future<?> future;

        switch (dir) {
            case SD_MOVIE_FLAG:
                future = mFileManager.getVideoFuture();
                break;

            case SD_ADVERTISE_FLAG:
                future = mFileManager.getImageFuture();
                break;

            default:
                return output;
        }

        if (future != null) {
            if (future.isDone() == false) {
                mHandler.post(() -> showLoading(R.string.delete_waiting, () -> {
                    output.set(true);
                }));

                mFileManager.join(future);

                mHandler.post(() -> {
                    if (output.get()) {
                        dismissLoading();
                    } else {
                        showLoading();
                    }
                });
            }
        }

        return output;
    }

    private void showMessage(@StringRes int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
            .setMessage(id)
            .setPositiveButton(R.string.ok, null);

        // Stored in alertDialog so the base onStop dismisses it; OK gets the focus.
        alertDialog = builder.create();
        UtilsView.setAutoFocus(alertDialog, DialogInterface.BUTTON_POSITIVE);
        alertDialog.show();
    }

    /**
     * Always posts to the UI thread, since callers run on the executor. The screen may have been
     * left by then: the broadcast still goes out through the application, and nothing is shown.
     */
    private void sendDelete(int output, boolean cancel) {
        mHandler.post(() -> {
            // When output shares no bit with DELETE_MODE_DATA, nothing is broadcast and only the
            // loading dialog is closed.
            if ((output & Constant.DELETE_MODE_DATA) == 0) {
                dismissLoading();
                return;
            }

            BaseApp.getAppContext().sendBroadcast(new Intent(Constant.ACTION_MAIN)
                .putExtra(Constant.EXTRA_COMMEND, Constant.COMMEND_DELETE)
                .putExtra(Constant.EXTRA_DATA, output));

            // showMessage calls requireContext, which throws once the fragment is detached, so the
            // dialog steps are skipped then or after a cancel.
            if (cancel || !isAdded()) {
                return;
            }

            dismissLoading();

            showMessage(R.string.app_delete_fin);
        });
    }
}
