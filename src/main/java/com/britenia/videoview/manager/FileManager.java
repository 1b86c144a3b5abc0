/*
 * Finds, downloads and deletes the video and image files that schedule items name, keeping one
 * FileItem record per file name through the file DAO. getVideo and getImage run on a shared pool.
 * They reuse a recorded file that is still on disk, or else download it through the API model and
 * record the result, then post callbacks to the caller's looper. The latest futures can be read
 * and joined. Other methods delete files inside the video or image folder, drop records whose
 * files are gone, or empty a whole folder.
 */
package com.britenia.videoview.manager;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.britenia.videoview.Constant;
import com.britenia.videoview.api.ApiModel;
import com.britenia.videoview.api.Callback;
import com.britenia.videoview.api.IApiModel;
import com.britenia.videoview.db.BaseDatabase;
import com.britenia.videoview.db.dao.FileDao;
import com.britenia.videoview.entity.FileItem;
import com.britenia.videoview.entity.schedule.IScheduleResult;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import tw.com.fenvavik.utilslib.tools.LogUtils;
import tw.com.fenvavik.utilslib.tools.UtilsFile;
import tw.com.fenvavik.utilslib.tools.UtilsImage;

/**
 *  The file manager of the applications.
 *  This class is work for to prepare videos or images and remove files.<br>
 *  Videos or images save in external storage and the file record save in database.<br>
 *  <p>
 *      此類用來管理應用程式的檔案, 用來準備影片或圖片、刪除檔案.<br>
 *      影片或圖片將儲存在外部存取空間, 並且將檔案紀錄儲存在資料庫.
 *  </p>
 */

@SuppressWarnings("unused")
public class FileManager {

    private static final String TAG = "FileManager";

    private static FileManager sInstance = null;

    private final IApiModel mApi = ApiModel.getInstance();
    private final FileDao mDao = BaseDatabase.getInstance().getFileDao();
    /**
     * With an unbounded LinkedBlockingQueue, ThreadPoolExecutor never grows past its single core
     * thread, so tasks run one at a time in submission order.
     */
    private final ExecutorService mExecutor = new ThreadPoolExecutor(
            1, 5, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());

    /**
     * Each field holds only the most recent submission; a new call replaces the earlier future.
     */
    private Future<?> mMovieFuture = null;
    private Future<?> mAdFuture = null;

    public static FileManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileManager();
        }
        return sInstance;
    }

    private FileManager() {
    }

    public String getExistsVideos(IScheduleResult.IDownload.IMovieItem movie) {

        String path = null;
        FileItem file = mDao.getFile(movie.getFileName());

        // A path is returned only when a record exists and its file is still on disk; null tells
        // getVideo to download.
        if (file != null && UtilsFile.isExists(file.getPath())) {
            path = file.getPath();
        }
        return path;
    }

    public String getExistsImage(IScheduleResult.IDownload.IAdItem ad) {

        String path = null;
        FileItem file = mDao.getFile(ad.getFileName());

        if (file != null && UtilsFile.isExists(file.getPath())) {
            path = file.getPath();

            // check the file is image
            Drawable drawable = UtilsImage.getDrawable(path);
            if(drawable == null) {
                path = null;
            }
        }
        return path;
    }

    public void getVideo(IScheduleResult.IDownload.IMovieItem movie, Callback<String> callback) {

        // The handler binds to the calling thread's looper, so every callback runs on the thread
        // that called getVideo.
        final Handler handler = new Handler(Looper.myLooper());
        mMovieFuture = mExecutor.submit(() -> {

            String path = getExistsVideos(movie);
            if (path != null) {
                handler.post(() -> callback.onSuccess(path));
            } else {
                try {
                    String result = mApi.getMovie(movie);

                    FileItem record = new FileItem(movie.getFileName(), result, Constant.FileType.Video);
                    // Insert failures are only logged, so a finished download still reports
                    // success.
                    insertFile(record);

                    handler.post(() -> callback.onSuccess(result));

                } catch (InterruptedException | InterruptedIOException ex) {
                    // ignore
                } catch (Exception ex) {
                    handler.post(() -> callback.onError(ex));
                }
            }

            // onFinish is posted on every path, including an interrupted download that posts
            // neither onSuccess nor onError.
            handler.post(callback::onFinish);

        });
    }

    public void getImage(IScheduleResult.IDownload.IAdItem ad, Callback<String> callback) {

        final Handler handler = new Handler(Looper.myLooper());
        mAdFuture = mExecutor.submit(() -> {

            String path = getExistsImage(ad);
            if (path != null) {
                handler.post(() -> callback.onSuccess(path));
            } else {
                try {
                    String result = mApi.getAdvertise(ad);
                    FileItem record = new FileItem(ad.getFileName(), result, Constant.FileType.Image);
                    // The record is saved before the decode check, so an undecodable download
                    // keeps its record and is rejected again by getExistsImage next time.
                    insertFile(record);

                    Drawable drawble = UtilsImage.getDrawable(result);
                    if(drawble == null) {
                        throw new RuntimeException("Cannot load drawable from path.");
                    }

                    handler.post(() -> callback.onSuccess(result));

                } catch (InterruptedException | InterruptedIOException ex) {
                    // ignore
                } catch (Exception ex) {
                    handler.post(() -> callback.onError(ex));
                }
            }

            handler.post(callback::onFinish);

        });

    }

    public Future<?> getVideoFuture() {
        return mMovieFuture;
    }

    public Future<?> getImageFuture() {
        return mAdFuture;
    }

    /**
     * Blocks until the task ends; failures and interruption are swallowed, and a null future
     * returns at once.
     */
    public void join(Future<?> future) {
        if (future != null) {
            try {
                future.get();
            } catch (ExecutionException | InterruptedException ignore) {}
        }
    }

    /**
     * Deletes the path that each file's record holds. Paths outside the folder are skipped.
     * Database records are left untouched.
     */
    public void deleteVideos(List<IScheduleResult.IDownload.IMovieItem> movies) {

        String videoFolder = Constant.getVideoFolder();
        for (IScheduleResult.IDownload.IMovieItem item : movies) {
            FileItem file = mDao.getFile(item.getFileName());
            if (file != null && isInFolder(videoFolder, file.getPath())) {
                UtilsFile.delete(file.getPath());
            }
        }

    }

    /**
     * Image counterpart of deleteVideos(List), checked against the image folder.
     */
    public void deleteImages(List<IScheduleResult.IDownload.IAdItem> ads) {

        String imageFolder = Constant.getImageFolder();
        for (IScheduleResult.IDownload.IAdItem item : ads) {
            FileItem file = mDao.getFile(item.getFileName());
            if (file != null && isInFolder(imageFolder, file.getPath())) {
                UtilsFile.delete(file.getPath());
            }
        }

    }

    public List<FileItem> getRecords(Constant.FileType fileType) {
        return mDao.selectType(fileType);
    }

    /**
     * If any file delete throws, the remaining files and the record delete are skipped, and the
     * error is only logged.
     */
    public void removeAll(final List<FileItem> records) {

        mExecutor.execute(() -> {
            try {
                for (FileItem item : records) {
                    UtilsFile.delete(item.getPath());
                }
                mDao.delete(records);
            } catch (Exception ex) {
                LogUtils.w(TAG, "Remove item failed - " + ex);
            }
        });

    }

    public void deleteNotExists() {
        mExecutor.execute(this::removeNotExists);
    }

    private void removeNotExists() {
        try {
            List<FileItem> records = mDao.selectAll();
            List<FileItem> notExists = new ArrayList<>();

            for (FileItem item : records) {
                if (!UtilsFile.isExists(item.getPath())) {
                    notExists.add(item);
                }
            }

            if (!notExists.isEmpty()) {
                mDao.delete(notExists);
            }

        } catch (Exception ex) {
            LogUtils.w(TAG, "removeNotExists() failed - " + ex);
        }
    }

    /**
     * Empties the video folder but leaves database records, which deleteNotExists can remove
     * afterwards.
     */
    public void deleteVideos() {
        deleteRecursively(Constant.getVideoFolder());
    }

    public void deleteImages() {
        deleteRecursively(Constant.getImageFolder());
    }

    private void insertFile(FileItem file) {
        try {
            mDao.insert(file);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.w(TAG, "insertFile(" + file.getFileName() + ") fail - " + ex);
        }
    }

    private void executeInsertFile(FileItem file) {
        mExecutor.execute(() -> insertFile(file));
    }

    private static boolean isInFolder(String folder, String path) {
        try {
            // Canonical paths resolve ".." and links: with folder /data/v, the path
            // /data/v/../x.mp4 becomes /data/x.mp4, which lacks the prefix /data/v/ and is
            // refused. The added separator stops /data/v2/x from matching /data/v. A null or empty
            // folder means the current directory.
            String base = new File(folder == null || folder.isEmpty() ? "." : folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException ex) {
            // If either path cannot be resolved, it counts as outside, so nothing is deleted.
            return false;
        }
    }

    /**
     *  The method is delete all files in the path. The delete operation will
     *  deal with the last folder.
     *
     * @param filePath  The path of the file.
     */
    private boolean deleteRecursively(String filePath) {
        return deleteRecursively(new File(filePath));
    }

    /**
     *  The method is delete all files in the path. The delete operation will
     *  deal with the last folder and all sub directory files.
     *
     * @param file  The file of the data source.
     */
    private boolean deleteRecursively(File file) {

        boolean output = true;
        File[] temp = null;

        // A directory yields its children and a plain file yields itself; a path that is neither
        // returns true at once.
        if (file.isDirectory()) {
            temp = file.listFiles();
        } else if (file.isFile()) {
            temp = new File[]{file};
        }

        if (temp == null) return true;

        for (File item : temp) {
            boolean tmp = true;
            // Without the item != file check, a single file would recurse on itself. Directories
            // are emptied but never removed themselves, and this includes the top folder.
            if (item != file && item.isDirectory()) {
                tmp = deleteRecursively(item);
            } else if (!item.delete() && item.exists()) {
                tmp = false;
            }
            // Failures are collected with AND, and deletion continues through the remaining items.
            output = tmp && output;
        }

        return output;
    }

}
