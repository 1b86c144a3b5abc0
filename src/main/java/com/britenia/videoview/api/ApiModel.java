/*
 * Talks to the configured server over plain HTTP for registration, login, schedules, play records,
 * download status and server time, and downloads movie and ad files into local folders. Each query
 * method builds a URL carrying the device's MAC addresses and Android id, then hands it to submit,
 * which fetches the text on a shared executor and lets a per-call parser turn it into a result.
 * Results and errors are posted back to the thread that made the call, followed by onFinish. File
 * downloads go through downloadFile, which checks the response type, keeps the saved path inside
 * the target folder and compares the byte count with the expected size.
 */
package com.britenia.videoview.api;

import android.os.Handler;
import android.os.Looper;

import com.britenia.videoview.BaseApp;
import com.britenia.videoview.Constant;
import com.britenia.videoview.entity.BasicResult;
import com.britenia.videoview.entity.DateTimeResult;
import com.britenia.videoview.entity.IBasicResult;
import com.britenia.videoview.entity.IDateTimeResult;
import com.britenia.videoview.entity.RegisterInfo;
import com.britenia.videoview.entity.schedule.IScheduleFile;
import com.britenia.videoview.entity.schedule.IScheduleFilePlus;
import com.britenia.videoview.entity.schedule.IScheduleResult;
import com.britenia.videoview.entity.schedule.ScheduleResult;
import com.britenia.videoview.gson.IgnoreCaseEnumFactory;
import com.britenia.videoview.gson.ScheduleDeserializer;
import com.britenia.videoview.tools.BaseUtils;
import com.britenia.videoview.widget.DownloadException;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpResponseException;

import tw.com.fenvavik.utilslib.tools.LogUtils;
import tw.com.fenvavik.utilslib.tools.Utils;

public class ApiModel implements IApiModel {
    private static final String TAG = "ApiModel";
    private static ApiModel sInstance = null;

    /**
     * Applied to both the connect and the read phase of every connection, in milliseconds.
     */
    private static final int TIME_OUT = 8000;
    /**
     * Only this exact Content-Type lets checkFileContentType accept a response as a file body.
     */
    private static final String CONTENT_TYPE_FILE = "application/octet-stream";
    /**
     * A text/html type with parameters is read as a JSON BasicResult error in
     * checkFileContentType.
     */
    private static final String CONTENT_TYPE_TEXT = "text/html";

    /**
     * These identifiers are read once at construction and appended to every API query as the eth,
     * wifi and android parameters.
     */
    private final String mWifi = BaseApp.getWifiMac();
    private final String mEth = BaseApp.getEthMac();
    private final String mId = BaseApp.getAndroidId();
    /**
     * Both adapters are registered here, so every fromJson call in this class uses them.
     */
    private final Gson mGson = new Gson().newBuilder()
            .registerTypeAdapterFactory(new IgnoreCaseEnumFactory())
            .registerTypeAdapter(ScheduleResult.class, new ScheduleDeserializer())
            .create();
    /**
     * Because the LinkedBlockingQueue is unbounded, the pool never grows past its single core
     * thread, so queries and downloads run one at a time in submission order.
     */
    private final ExecutorService mExecutor = new ThreadPoolExecutor(1, 3, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static ApiModel getInstance() {
        if (sInstance == null) {
            sInstance = new ApiModel();
        }
        return sInstance;
    }

    private ApiModel() {
        // singleton
    }

    @Override
    public Future<IBasicResult> checkRegister(String server, Callback<IBasicResult> callback) {
        String url = "http://" + server + "/apis/php/pages/login.php?eth=" + mEth +
                "&wifi=" + mWifi +
                "&android=" + mId;
        return submit(url, callback, (handler, data) -> {
            BasicResult output = fromJson(data, BasicResult.class);
            handler.post(() -> callback.onSuccess(output));
            return output;
        });
    }

    @Override
    public Future<IBasicResult> login(RegisterInfo info, Callback<IBasicResult> callback) {
        String url = "http://" + info.getServer() + "/apis/php/pages/login.php?eth=" + mEth +
                "&wifi=" + mWifi +
                "&android=" + mId +
                "&code1=" + BaseUtils.encodeUrl(info.getAccount()) +
                "&password1=" + BaseUtils.encodeUrl(info.getPassword()) +
                "&storeCode1=" + BaseUtils.encodeUrl(info.getStore());
        return submit(url, callback, (handler, data) -> {
            BasicResult output = fromJson(data, BasicResult.class);
            handler.post(() -> callback.onSuccess(output));
            return output;
        });
    }

    @Override
    public Future<IBasicResult> getSchedule(Callback<IScheduleResult> callback) {
        String url = getApiUrl("schedule.php");
        return submit(url, callback, (handler, data) -> {
            ScheduleResult output = fromJson(data, ScheduleResult.class);
            // The raw JSON text is kept on the parsed result alongside the parsed fields.
            output.setSource(data);
            handler.post(() -> callback.onSuccess(output));
            return output;
        });
    }

    @Override
    public Future<IBasicResult> getPlayRecord(int sort, long playTime, Callback<IBasicResult> callback) {
        String url = getApiUrl("playRecord.php") + "&sort=" + sort + "&playTime=" + playTime;
        return submit(url, callback, (handler, data) -> {
            // Only this call passes force=true, so the raw JSON and the parsed result are both
            // logged.
            BasicResult output = fromJson(data, BasicResult.class, true);
            handler.post(() -> callback.onSuccess(output));
            return output;
        });
    }

    @Override
    public Future<IBasicResult> getFinish(int code, Callback<IBasicResult> callback) {
        String url = getApiUrl("downfinish.php") + "&downFinish=" + code;
        return submit(url, callback, (handler, data) -> {
            BasicResult output = fromJson(data, BasicResult.class);
            handler.post(() -> callback.onSuccess(output));
            return output;
        });
    }

    @Override
    public Future<IDateTimeResult> getDateTime(Callback<IDateTimeResult> callback) {
        String url = getApiUrl("checkDateTime.php");
        // start is read on the calling thread before the task is queued, so time spent waiting in
        // the executor counts toward the round trip.
        long start = Utils.elapsedTime();
        return submit(url, callback, (handler, data) -> {
            DateTimeResult output = fromJson(data, DateTimeResult.class);
            // take the midpoint of the request round trip as the server time reference
            long elapsedTime = Utils.elapsedTime() - start;
            elapsedTime /= 2;
            // Example: with start 1000 and the reply parsed at 1400, the round trip is 400 and
            // half is 200, so 1200 is stored as the reference.
            output.setElapsedTime(start + elapsedTime);
            handler.post(() -> callback.onSuccess(output));
            return output;
        });
    }

    @Override
    public String getMovie(IScheduleFilePlus file) throws Exception {
        return downloadFile("downloadMove.php", Constant.getVideoFolder(), file);
    }

    @Override
    public String getAdvertise(IScheduleFilePlus file) throws Exception {
        return downloadFile("downloadAd.php", Constant.getImageFolder(), file);
    }

    @Override
    public Future<String> getFile(IScheduleFilePlus file, Callback<String> callback) {
        // The calling thread must have a Looper, because every callback is posted to it; the
        // download itself runs on the executor.
        Handler handler = new Handler(Looper.myLooper());
        return mExecutor.submit(() -> {
            String output = null;
            try {
                if (file instanceof IScheduleResult.IDownload.IMovieItem) {
                    output = getMovie(file);
                } else if (file instanceof IScheduleResult.IDownload.IAdItem) {
                    output = getAdvertise(file);
                } else {
                    // This exception is caught below, so an unsupported item is reported through
                    // onError rather than escaping the task.
                    throw new RuntimeException("Unknown file type: " + file.getClass());
                }
                String finalOutput = output;
                handler.post(() -> callback.onSuccess(finalOutput));
            } catch (Exception e) {
                handler.post(() -> callback.onError(e));
            }
            // onFinish is posted after onSuccess or onError, and the Future yields the saved path,
            // or null on failure.
            handler.post(callback::onFinish);
            return output;
        });
    }

    private String getApiUrl(String api) {
        // The server is read from Constant at call time, so a changed server takes effect on the
        // next request.
        return "http://" + Constant.getServer() + "/apis/php/pages/" + api + "?eth=" + mEth +
                "&wifi=" + mWifi +
                "&android=" + mId;
    }

    /**
     * Opens the connection, reads the body as text and hands it to task on the worker thread; task
     * must post onSuccess itself. Any exception from connecting, reading or parsing is posted as
     * onError, and the Future then yields null.
     */
    private <T> Future<T> submit(String url, BaseCallback callback, ExecuteTask<T> task) {
        Handler handler = new Handler(Looper.myLooper());
        return mExecutor.submit(() -> {
            T output = null;
            HttpURLConnection conn = null;
            try {
                conn = getConnection(url);
                String data = readText(conn);
                output = task.call(handler, data);
            } catch (Exception e) {
                handler.post(() -> callback.onError(e));
            } finally {
                if (conn != null) {
                    // The disconnect runs whether the task succeeded or failed.
                    conn.disconnect();
                }
            }
            // Posting happens after success or error, so onFinish always comes last on the
            // handler's queue.
            handler.post(callback::onFinish);
            return output;
        });
    }

    /**
     * Downloads the named server file into folder and returns the local path; the local name comes
     * from getName and is checked by resolveInFolder before anything is written.
     */
    private String downloadFile(String api, String folder, IScheduleFilePlus file) throws Exception {
        HttpURLConnection conn = null;
        try {
            String url = "http://" + Constant.getServer() + "/apis/php/pages/" + api + "?file=" + file.getFileName();
            conn = getConnection(url);
            // This check must run before the body is read, because a non-file response is read
            // here and turned into an exception.
            checkFileContentType(conn);
            String filePath = resolveInFolder(folder, getName(file));
            // downSize counts the bytes actually written to the local file.
            long downSize = 0;
            try (InputStream is = conn.getInputStream();
                 FileOutputStream fos = new FileOutputStream(filePath)) {
                byte[] buf = new byte[8 * 1024];
                int rs;
                while ((rs = is.read(buf)) >= 0) {
                    fos.write(buf, 0, rs);
                    downSize += rs;
                }
            } catch (ProtocolException e) {
                LogUtils.w(TAG, "downloadFile(): " + e);
                // Without a known size the check below can't tell a cut-off file.
                if (file.getSize() <= 0) throw e;
            }

            long fileSize = file.getSize();
            // A size of zero or less skips this check. Example: expected 5000 bytes with 4096
            // written throws IOException, and the partly written file stays at filePath.
            if (fileSize > 0 && downSize != fileSize) {
                throw new IOException("File[" + file.getFileName() + "] download error, data size: " + fileSize + ", download size: " + downSize);
            }
            return filePath;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns only on HTTP 200; any other code disconnects and throws HttpResponseException
     * carrying that code, which the callers report as an error.
     */
    private HttpURLConnection getConnection(String url) throws Exception {
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setConnectTimeout(TIME_OUT);
        conn.setReadTimeout(TIME_OUT);
        conn.setUseCaches(false);
        // Asks the server to close the socket after the reply instead of keeping it alive.
        conn.addRequestProperty("Connection", "close");
        conn.connect();
        int responseCode = conn.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new HttpResponseException(responseCode, conn.getResponseMessage());
        }
        return conn;
    }

    /**
     * Decodes the body as UTF-8, then runs BaseUtils.decodeUnicode on the whole text before
     * anything parses it.
     */
    private String readText(HttpURLConnection conn) throws Exception {
        String data;
        try (InputStream is = conn.getInputStream();
             InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
            data = BaseUtils.readText(reader);
        }
        return BaseUtils.decodeUnicode(data);
    }

    /**
     * Returns only when the Content-Type is exactly application/octet-stream; for every other type
     * it throws.
     */
    private void checkFileContentType(HttpURLConnection conn) throws Exception {
        String contentType = conn.getContentType();
        if (CONTENT_TYPE_FILE.equals(contentType)) {
            return;
        }
        Exception e = null;
        // Only text/html followed by parameters, such as text/html; charset=UTF-8, is read as a
        // JSON BasicResult and wrapped in DownloadException. If that read or parse fails, the
        // generic IOException below is thrown instead.
        if (contentType.contains(";") && contentType.split(";")[0].equals(CONTENT_TYPE_TEXT)) {
            try {
                String data = readText(conn);
                BasicResult output = fromJson(data, BasicResult.class);
                e = new DownloadException(output);
            } catch (Exception ignore) {
                // ignore
            }
        }
        if (e == null) {
            e = new IOException("Response data is not a file.");
        }
        throw e;
    }

    private long downloadFile(HttpURLConnection conn, String filePath, long fileSize, long fileOffset) throws Exception {
        try (InputStream is = conn.getInputStream();
             FileOutputStream fos = new FileOutputStream(filePath, fileOffset != 0)) {
            byte[] buf = new byte[8 * 1024];
            int rs;
            while ((rs = is.read(buf)) >= 0) {
                fos.write(buf, 0, rs);
                fileOffset += rs;
            }
        } catch (ProtocolException e) {
            LogUtils.w(TAG, "downloadFile(): " + e);
            if (fileSize > fileOffset) {
                fileOffset = downloadFile(conn, filePath, fileSize, fileOffset);
            }
        }
        return fileOffset;
    }

    private <T> T fromJson(String data, Class<? extends T> clazz) {
        return fromJson(data, clazz, false);
    }

    /**
     * With force set, the raw JSON is logged before parsing and the parsed object after.
     */
    private <T> T fromJson(String json, Class<? extends T> clazz, boolean force) {
        if (force) {
            LogUtils.i(TAG, "json: " + json);
        }
        T result = mGson.fromJson(json, clazz);
        if (force) {
            LogUtils.d(TAG, "output: " + result);
        }
        return result;
    }

    /**
     * folder and name are joined by plain concatenation, so folder must end with a separator. Both
     * paths are made canonical before comparing; a target equal to the folder or outside it
     * throws. Example: folder /data/v/ with name ../a.mp4 resolves to /data/a.mp4, which is not
     * under /data/v, so it throws.
     */
    private String resolveInFolder(String folder, String name) throws IOException {
        String filePath = folder + name;
        File base = new File(folder).getCanonicalFile();
        File target = new File(filePath).getCanonicalFile();
        if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
            throw new IOException("Invalid file name: " + name);
        }
        return filePath;
    }

    /**
     * Builds the local name from getFileName, borrowing the extension of getName only when the dot
     * and the extension together span 4 or 5 characters.
     */
    private String getName(IScheduleFile file) {
        String name = file.getName();
        int index = name.lastIndexOf(".");
        if (index < 0) {
            return file.getFileName();
        }

        String suffix = null;
        int len = name.length() - index;
        // Example: clip.mp4 gives index 4, length 8 and len 4, so the result is getFileName() plus
        // .mp4; a.jpeg gives len 5 and keeps .jpeg; a.ts gives len 3 and drops the extension.
        if (len > 3 && len < 6) {
            suffix = name.substring(index);
            suffix = file.getFileName() + suffix;
        }
        return (suffix != null) ? suffix : file.getFileName();
    }


    /**
     * submit runs this parser step on the worker thread and passes it the caller's Handler so it
     * can post onSuccess; its return value becomes the Future's result.
     */
    private interface ExecuteTask<T> {
        T call(Handler handler, String data) throws Exception;
    }
}
