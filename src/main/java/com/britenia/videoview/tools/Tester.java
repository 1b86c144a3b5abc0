/*
 * Runs two manual checks, each on its own background thread: an HTTP file download that resumes
 * with a Range request after a ProtocolException, and parsing of three generated schedule JSON
 * shapes. The download goes downloadFile → initConnection, which checks the status and then the
 * content type through checkFileContentType; an error body is read with readText and turned into
 * an exception. The file is then streamed to disk, and retryDownload repeats the same steps from a
 * byte offset. One lazily created instance holds the shared Gson used by both paths.
 */
package com.britenia.videoview.tools;

import com.britenia.videoview.entity.BasicResult;
import com.britenia.videoview.entity.schedule.ScheduleResult;
import com.britenia.videoview.gson.IgnoreCaseEnumFactory;
import com.britenia.videoview.gson.ScheduleDeserializer;
import com.britenia.videoview.widget.DownloadException;
import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.fenvavik.utilslib.tools.LogUtils;
import tw.com.fenvavik.utilslib.tools.Utils;
import tw.com.fenvavik.utilslib.tools.UtilsFile;

public class Tester {

    /**
     * Registering ScheduleDeserializer for ScheduleResult makes testSchedule's fromJson calls go
     * through it; checkFileContentType reuses this same Gson for BasicResult.
     */
    private final Gson mGson = new Gson().newBuilder()
            .registerTypeAdapterFactory(new IgnoreCaseEnumFactory())
            .registerTypeAdapter(ScheduleResult.class, new ScheduleDeserializer())
            .create();
    /**
     * Compared with equals against the whole header, so a value carrying parameters, such as a
     * charset suffix, fails the check.
     */
    private static final String CONTENT_TYPE_FILE = "application/octet-stream";
    private static final String CONTENT_TYPE_TEXT = "text/html";
    /**
     * Applied only as the connect timeout in initConnection; no read timeout is set.
     */
    private static final int TIME_OUT = 8000;

    private Tester() {
    }

    private static Tester mInstance = null;

    public static Tester getInstance() {
        if (mInstance == null) {
            mInstance = new Tester();
        }
        return mInstance;
    }

    public void testDownloadFile() {
        new Thread(() -> {
            try {
                final String url = "http://files.example/apis/php/pages/downloadMove.php?file=movie_fileName1_253";
                String path = downloadFile(url);
                LogUtils.d("tester", "path: " + path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    public void testSchedule() {
        new Thread(() -> {
            // Indices 0, 1 and 2 select getScheduleJson's missing, empty and filled download
            // cases; the 5 s sleep also runs after the last pass.
            for (int i = 0; i < 3; ++i) {
                try {
                    ScheduleResult result = mGson.fromJson(getScheduleJson(i), ScheduleResult.class);
                    // A null result or item throws here; the catch only prints it, and the loop
                    // continues.
                    LogUtils.d("tester", "result[" + i + "]: " + result.getFirstItem().getDownload());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Utils.sleep(5000L);
            }
        }).start();
    }

    private String downloadFile(String url) throws Exception {
        LogUtils.i("tester", "downloadFile()");

        HttpURLConnection conn = null;
        try {
            conn = initConnection(url, HttpURLConnection.HTTP_OK, null);
            // This is -1 when the server sends no length, so the retry check below is then never
            // true.
            int contentLength = conn.getContentLength();
            final String saveFileName = Utils.elapsedTime() + ".mp4";
            final String saveFilePath = UtilsFile.getDownloadPath(saveFileName);
            long downloadLength = 0;
            try (InputStream is = conn.getInputStream();
                 FileOutputStream fos = new FileOutputStream(saveFilePath)) {
                byte[] buffer = new byte[1024 << 3];
                int read;
                // read returns -1 only at end of stream, so a zero-byte read keeps looping.
                while ((read = is.read(buffer)) >= 0) {
                    fos.write(buffer, 0, read);
                    downloadLength += read;
                }
            } catch (ProtocolException e) { // 中斷異常
                // Bytes already written are recorded in downloadLength before the interruption,
                // and the resume point is half of them. For example, 10,000,000 of 21,315,450
                // bytes received gives offset 5,000,000, so the second half is fetched and written
                // again.
                conn.disconnect();
                int tmpLength = contentLength;
                long tmpDownloadLength = downloadLength;
                LogUtils.w("tester", "ProtocolException(" + tmpLength + ", " + tmpDownloadLength + "): " + e);
                if (contentLength > downloadLength) {
                    long index = (long) Math.floor(downloadLength/2.0d);
                    retryDownload(url, saveFilePath, index);
                }
            }
            // The path is returned whether or not a retry ran; the finally block still disconnects
            // first.
            return saveFilePath;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void retryDownload(String url, String savePath, long downloadLength) throws Exception {
        LogUtils.d("tester", "retryDownload(): " + downloadLength);

        HttpURLConnection conn = null;
        try {
            // A Range of "bytes=N-" must be answered with 206; a server that ignores Range and
            // replies 200 makes initConnection throw.
            conn = initConnection(
                    url,
                    HttpURLConnection.HTTP_PARTIAL,
                    connection -> connection.setRequestProperty("Range", "bytes=" + downloadLength + "-")); // 分段
            // Here the length covers only the requested range, so readLength is compared with the
            // bytes still remaining from the offset.
            int contentLength = conn.getContentLength();
            long readLength = 0;
            try (InputStream is = conn.getInputStream();
                 RandomAccessFile randomAccessFile = new RandomAccessFile(savePath, "rw")) { // 讀寫
                // Mode "rw" does not truncate, so writing starts at the offset and overwrites the
                // existing bytes from there on.
                randomAccessFile.seek(downloadLength); // 寫入位置
                byte[] buffer = new byte[1024 << 3];
                int read;
                while ((read = is.read(buffer)) >= 0) {
                    randomAccessFile.write(buffer, 0, read);
                    readLength += read;
                }
            } catch (ProtocolException e) { // 中斷異常
                conn.disconnect();
                int tmpLength = contentLength;
                long tmpDownloadLength = readLength;
                LogUtils.w("tester", "ProtocolException(" + tmpLength + ", " + tmpDownloadLength + "): " + e);
                if (contentLength > readLength) {
                    long index = (long) Math.floor(readLength/2.0d);
                    // The next offset adds half of this attempt's bytes to the current one. For
                    // example, offset 5,000,000 with 4,000,000 read gives 7,000,000. Each further
                    // interruption adds one more nested call.
                    retryDownload(url, savePath, downloadLength+index);
                }
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private interface ConnectionBuilder {
        void run(HttpURLConnection connection);
    }

    /**
     * 初始化連線
     *
     * @param url            url
     * @param responseCode   responseCode
     * @param builder        builder
     * @return HttpURLConnection
     */
    private HttpURLConnection initConnection(String url, int responseCode, ConnectionBuilder builder) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIME_OUT);
        conn.setUseCaches(false);
        conn.addRequestProperty("Connection", "close");
        // The builder runs before connect because request headers such as Range can no longer be
        // set once the connection is open.
        if (null != builder) {
            builder.run(conn);
        }
        conn.connect();
        final int statusCode = conn.getResponseCode();
        try {
            // Requires an exact match: 200 for a full download, 206 for a range.
            if (statusCode != responseCode) {
                throw new HttpResponseException(statusCode, conn.getResponseMessage());
            }
            checkFileContentType(conn);
        } catch (Exception e) {
            // The caller gets no connection to close.
            conn.disconnect();
            throw e;
        }
        return conn;
    }

    private void checkFileContentType(HttpURLConnection connection) throws Exception {
        String contentType = connection.getContentType();
        // Anything other than the exact file type ends in an exception: either a DownloadException
        // built from the server's reply or a generic IOException.
        if (!CONTENT_TYPE_FILE.equals(contentType)) { // 文件
            Exception exception = null;
            // Only a header with parameters, such as "text/html; charset=UTF-8", reaches the JSON
            // attempt; a plain "text/html" goes straight to the IOException.
            if (contentType != null && contentType.contains(";")) {
                String[] splits = contentType.split(";");
                final String type = splits[0];
                if (type.equals(CONTENT_TYPE_TEXT)) {    // json
                    try {
                        // If the body cannot be read or parsed, the exception is swallowed and
                        // exception stays null, so the IOException fallback is thrown instead.
                        BasicResult result = mGson.fromJson(readText(connection), BasicResult.class);
                        exception = new DownloadException(result);
                    } catch (Exception ex) {
                        // ignore
                    }
                }
            }
            if (null == exception) {
                exception = new IOException("Response data is not a file.");
            }
            throw exception;
        }
    }

    private String readText(HttpURLConnection connection) throws Exception {
        String text;
        try (InputStream is = connection.getInputStream();
             InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
            text = BaseUtils.readText(reader);
        }
        // decodeUnicode returns an empty string on a malformed escape, which Gson then parses as
        // no result.
        return BaseUtils.decodeUnicode(text);
    }

    private String getScheduleJson(int index) {
        JSONObject result = new JSONObject();
        try {
            result.put("err", 0);
            result.put("records", 0);
            result.put("descs", new JSONArray());
            JSONObject download = new JSONObject();
            switch (index) {
                case 0: // 空
                    // org.json drops a key whose value is put as null, so this case produces JSON
                    // with no "download" field at all.
                    download = null;
                    break;
                case 1: // 空物件
                    // Leaves "download" as an empty object {}.
                    break;
                default:    // 正常
                    JSONObject move = new JSONObject()
                            .put("autoId", 341)
                            .put("Name1", "1.mp4")
                            .put("fileName1", "movie_fileName1_341")
                            .put("size1", "0.00")
                            .put("sdate1", "2023-02-02 23:04:00")
                            .put("edate1", "2023-03-31 23:59:59")
                            .put("cdate1", "2023-01-01 00:00:00")
                            .put("ddate1", "2023-03-31 23:59:59")
                            .put("size2", 21315450)
                            .put("sort1", 6)
                            .put("isNewFile1", 1);
                    // Only this case fills download with one movie entry plus empty advertise and
                    // marquee arrays.
                    download.put("moves", new JSONArray().put(move))
                            .put("advertises", new JSONArray())
                            .put("marquees", new JSONArray());
                    break;
            }
            JSONObject remove = new JSONObject()
                    .put("moves", new JSONArray())
                    .put("advertises", new JSONArray());
            JSONObject item = new JSONObject()
                    .put("autoId", 15)
                    .put("Name1", "第一季")
                    .put("sdate1", "2023-02-02 23:04:00")
                    .put("edate1", "2023-03-31 23:59:59")
                    .put("downUseType1", 0)
                    .put("download", download)
                    .put("remove", remove);
            result.put("datas", new JSONArray().put(item));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

}
