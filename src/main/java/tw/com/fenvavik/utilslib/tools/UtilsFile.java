/*
 * Static helpers for app-private and shared storage: they build paths under the app's files, cache
 * and external directories, query and format storage space, create, copy and delete files, read
 * and write text, and pack or unpack zip archives. Path-string overloads convert through getFile
 * and then delegate to a File overload, so an empty path becomes null, and the File overloads
 * reached this way answer null with false, null or an exception. Zipping and unzipping both move
 * bytes through streamCopy, which reads to the end of the input without closing either stream.
 * Storage-size queries share one static StatFs cache keyed by path.
 */
package tw.com.fenvavik.utilslib.tools;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class UtilsFile {

    /**
     * Buffer length in bytes used by the two-argument streamCopy, and so by every zip and unzip
     * transfer.
     */
    public static final int DEFAULT_BUFFER_SIZE = 8192;

    private static final String TAG = UtilsFile.class.getSimpleName();

    private static final HashMap<String, StatFs> fStorageMap = new HashMap<>();

    /**
     * Index equals the number of times formatStorageSize divided by 1024; a long tops out near 8
     * EB, so the index never passes 6.
     */
    private static final String[] STORAGE_UNIT = {
            "", "KB", "MB", "GB", "TB", "PB", "EB"
    };

    /**
     * Private so the class is used only through its static members.
     */
    private UtilsFile() {
    }

    public static String getFilesDir(Context ctx) {
        return getFilesDir(ctx, null);
    }

    public static String getFilesDir(Context ctx, String fileName) {
        // A null name still appends the separator, so the result is the files directory with a
        // trailing separator, ready for a name to be concatenated.
        return ctx.getFilesDir() + File.separator + (fileName != null ? fileName : "");
    }

    public static String getCachePath(Context ctx) {
        return getCachePath(ctx, null);
    }

    public static String getCachePath(Context ctx, String fileName) {
        return ctx.getCacheDir() + File.separator + (fileName != null ? fileName : "");
    }

    public static boolean clearCache(Context ctx) {
        String cachePath = getCachePath(ctx);
        // Removes only the direct entries of the cache directory; the directory itself stays.
        return deleteFilesInDir(cachePath);
    }

    public static String getDownloadPath() {
        return getDownloadPath(null);
    }

    public static String getDownloadPath(String fileName) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                + File.separator + (fileName != null ? fileName : "");
    }

    public static String getName(String path) {
        return new File(path).getName();
    }

    public static String getExtension(File file) {
        String fileName = file.getName();
        int idx = fileName.lastIndexOf(".");
        // Takes the text after the last dot: "a.tar.gz" gives "gz", ".bashrc" gives "bashrc", and
        // "README" gives an empty string.
        return idx >= 0 ? fileName.substring(idx + 1) : "";
    }

    public static String getMimeType(String path) throws FileNotFoundException {
        File file = getFile(path);
        if (file == null) throw new FileNotFoundException("Cannot find file! path: " + path);
        return getMimeType(file);
    }

    public static String getMimeType(File file) throws FileNotFoundException {
        String rst;
        if (isExists(file)) {
            // Directories get the DocumentsContract directory type; files are looked up by
            // extension alone, so the contents are never read.
            if (file.isDirectory()) rst = DocumentsContract.Document.MIME_TYPE_DIR;
            else rst = MimeTypeMap.getSingleton().getMimeTypeFromExtension(UtilsFile.getExtension(file));
        } else throw new FileNotFoundException("File not exists! path: " + file);

        // MimeTypeMap returns null for unknown or empty extensions, which is mapped to the generic
        // fallback here.
        return rst != null ? rst : "file/*";
    }

    public static String getExternalPath(Context ctx) {
        return getExternalPath(ctx, null);
    }

    public static String getExternalPath(Context ctx, String fileName) {
        // Returns null, not a path, while external storage is not mounted.
        if (!isExternalAvailable()) return null;
        return ctx.getExternalFilesDir(null) + File.separator + (fileName != null ? fileName : "");
    }

    public static String getExternalCachePath(Context ctx) {
        return getExternalCachePath(ctx, null);
    }

    public static String getExternalCachePath(Context ctx, String fileName) {
        if (!isExternalAvailable()) return null;
        return ctx.getExternalCacheDir() + File.separator + (fileName != null ? fileName : "");
    }

    public static boolean clearExternalCache(Context ctx) {
        String cachePath = getExternalCachePath(ctx);
        return deleteFilesInDir(cachePath);
    }

    public static boolean isExternalAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static long getAvailableInternalSize() {
        return getStatFs(Environment.getDataDirectory()).getAvailableBytes();
    }

    public static long getTotalInternalSize() {
        return getStatFs(Environment.getDataDirectory()).getTotalBytes();
    }

    public static long getAvailableExternalSize() {
        // Reports 0 rather than throwing when external storage is not mounted.
        return isExternalAvailable()
                ? getStatFs(Environment.getExternalStorageDirectory()).getAvailableBytes()
                : 0L;
    }

    public static long getTotalExternalSize() {
        return isExternalAvailable()
                ? getStatFs(Environment.getExternalStorageDirectory()).getTotalBytes()
                : 0L;
    }

    public static void printInternalSize(String tag) {
        StatFs stat = getStatFs(Environment.getDataDirectory());
        Log.i(tag, "Internal storage size:");
        Log.d(tag, "\tTotal = " + formatStorageSize(stat.getTotalBytes()));
        Log.d(tag, "\tAvailable = " + formatStorageSize(stat.getAvailableBytes()));
        // StatFs "available" counts bytes usable by apps, while "free" also counts blocks the file
        // system reserves, so Free is at least Available.
        Log.d(tag, "\tFree = " + formatStorageSize(stat.getFreeBytes()));
    }

    public static void printExternalSize(String tag) {
        if (!isExternalAvailable()) {
            Log.w(tag, "There is no external storage!");
            return;
        }

        StatFs stat = getStatFs(Environment.getExternalStorageDirectory());
        Log.i(tag, "External storage size:");
        Log.d(tag, "\tTotal = " + formatStorageSize(stat.getTotalBytes()));
        Log.d(tag, "\tAvailable = " + formatStorageSize(stat.getAvailableBytes()));
        Log.d(tag, "\tFree = " + formatStorageSize(stat.getFreeBytes()));
    }

    /**
     * StatFs instances are cached per path string, so repeated size queries reuse one object,
     * refreshed for each query.
     */
    private static StatFs getStatFs(File file) {
        String path = file.getPath();
        StatFs output = fStorageMap.get(path);
        if (output == null) {
            output = new StatFs(path);
            fStorageMap.put(path, output);
        } else {
            // restat re-reads the file system figures, since a StatFs holds the values from its
            // last stat call and would otherwise report stale sizes.
            output.restat(path);
        }
        return output;
    }

    /**
     * Sums file lengths recursively; a directory's own entry adds nothing, and a directory that
     * cannot be listed counts as 0.
     */
    public static long getSize(File file) {
        long rst = 0L;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) rst += getSize(f);
            }
        } else rst = file.length();

        return rst;
    }

    public static String formatStorageSize(long size) {
        return formatStorageSize(size, 3);
    }

    public static String formatStorageSize(long size, int precision) {
        // Divides by 1024 until the value drops below 1024, counting steps as the unit index: 1536
        // gives 1.5 with unit "KB".
        float tmp = size;
        int unit = 0;
        while (tmp >= 1024f) {
            tmp /= 1024f;
            unit++;
        }

        // The doubled percent signs survive the first format, so precision 3 yields "%.3f %s" and
        // 1536 prints as "1.500 KB" in the default locale.
        String format = "%%.%df %%s";
        format = String.format(format, precision);
        return String.format(format, tmp, STORAGE_UNIT[unit]);
    }

    public static boolean isExists(String path) {
        return isExists(getFile(path));
    }

    public static boolean isExists(File file) {
        return file != null && file.exists();
    }

    public static Uri getUri(Context ctx, String path) {
        return getUri(ctx, getFile(path));
    }

    public static Uri getUri(Context ctx, File file) {
        if (file == null) return null;
        // When Utils.minSdkVersion(24) holds, a content URI is built through FileProvider, whose
        // authority must match a provider declared as the package name plus ".provider", or
        // getUriForFile throws IllegalArgumentException; otherwise a plain file URI is returned.
        return (Utils.minSdkVersion(24))
                ? FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", file)
                : Uri.fromFile(file);
    }

    public static boolean createNew(String filePath) throws IOException {
        return createNew(getFile(filePath));
    }

    public static boolean createNew(File file) throws IOException {
        if (file == null) return false;

        // An existing file counts as success and is left untouched; createNewFile does not create
        // missing parent directories, so it throws IOException for them.
        if (!file.exists() && !file.createNewFile()) {
            Log.w(TAG, "Create file failed, file: " + file);
            return false;
        }
        return true;
    }

    public static boolean tryCreateNew(String filePath) {
        try {
            return createNew(getFile(filePath));
        } catch (IOException e) {
            Log.w(TAG, "Create file failed, file:" + filePath + ", e: " + e);
            return false;
        }
    }

    public static boolean tryCreateNew(File file) {
        try {
            return createNew(file);
        } catch (IOException e) {
            Log.w(TAG, "Create file failed, file:" + file + ", e: " + e);
            return false;
        }
    }

    public static boolean delete(String fileName) {
        return delete(getFile(fileName));
    }

    public static boolean delete(File file) {
        if (file == null) return false;
        // A missing file counts as deleted; File.delete removes only empty directories, so a
        // non-empty one is logged and reported as false.
        if (file.exists() && !file.delete()) {
            Log.w(TAG, "Delete file fail, path: " + file);
            return false;
        }
        return true;
    }

    public static boolean copy(String srcPath, String destPath) throws IOException {
        return copy(getFile(srcPath), destPath);
    }

    public static boolean copy(File srcFile, String destPath) throws IOException {
        return copy(srcFile, getFile(destPath));
    }

    public static boolean copy(File srcFile, File destFile) throws IOException {
        if (srcFile == null || destFile == null || !srcFile.exists()) return false;

        // Creates the destination up front so a missing file does not stop the copy;
        // FileOutputStream then truncates any existing content.
        createNew(destFile);
        try (
                InputStream in = new FileInputStream(srcFile);
                OutputStream out = new FileOutputStream(destFile)
        ) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
        }

        return true;
    }

    public static boolean createDirs(String dirPath) {
        return createDirs(getFile(dirPath));
    }

    public static boolean createDirs(File dir) {
        if (dir == null) return false;

        // mkdirs also creates missing parents; an existing path, even a plain file, is reported as
        // true.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "Create dir failed, dir: " + dir);
            return false;
        } else return true;
    }

    public static boolean deleteFilesInDir(String dirPath) {
        return deleteFilesInDir(getFile(dirPath));
    }

    public static boolean deleteFilesInDir(File dir) {
        if (!UtilsFile.isExists(dir) || !dir.isDirectory()) return false;

        File[] files = dir.listFiles();
        if (files == null) return false;

        // Per-entry results only reach the log, so this returns true after every entry was
        // attempted, and non-empty subdirectories stay in place.
        for (File file : files) UtilsFile.delete(file);

        return true;
    }

    public static String readText(String fileName) {
        return readText(getFile(fileName));
    }

    public static String readText(File file) {
        if (!isExists(file)) return null;

        try (FileInputStream inputStream = new FileInputStream(file);
             InputStreamReader isr = new InputStreamReader(inputStream, getEncoding(file));
             BufferedReader br = new BufferedReader(isr)) {
            StringBuilder sb = new StringBuilder();
            while (br.ready()) sb.append(br.readLine()).append('\n');
            return sb.toString();
        } catch (Exception e) {
            Log.w(TAG, "readText(" + file + ") fail", e);
        }
        return null;
    }

    public static boolean writeText(String theFile, String theData) {
        return writeText(getFile(theFile), theData);
    }

    public static boolean writeText(File file, String theData) {
        if (file == null) {
            Log.w(TAG, "writeText() fail, [file] can not be null.");
            return false;
        }

        // FileOutputStream creates or truncates the file, and OutputStreamWriter encodes with the
        // platform default charset.
        try (FileOutputStream fos = new FileOutputStream(file);
             OutputStreamWriter osw = new OutputStreamWriter(fos)) {
            osw.write(theData);
            osw.flush();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "writeStrToFile(" + file + ") fail", e);
        }
        return false;
    }

    public static String getEncoding(String fileName) {
        File file = getFile(fileName);
        return isExists(file) ? getEncoding(file) : null;
    }

    public static String getEncoding(File file) {
        if (!isExists(file)) return null;

        try (FileReader fileReader = new FileReader(file)) {
            // FileReader decodes with the platform default charset, so this reports that charset's
            // name for any readable file.
            return fileReader.getEncoding();
        } catch (Exception ignored) {
        }
        return null;
    }

    public static String zip(String srcPath, String savePath) {
        return zip(new File(srcPath), savePath);
    }

    public static String zip(File srcFile, String savePath) {
        if (!srcFile.exists()) {
            Log.w(TAG, "zip() fail, [srcFile] not exists.");
            return null;
        }

        try (
                FileOutputStream fos = new FileOutputStream(savePath);
                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(fos))
        ) {
            if (srcFile.isDirectory()) {
                String parent = srcFile.getParent();
                // Cutting the parent path plus its separator keeps the folder's own name in
                // entries: for "/sdcard/photos", cutting 8 characters turns "/sdcard/photos/a.jpg"
                // into "photos/a.jpg".
                zipSubFolder(srcFile, out, parent != null ? parent.length() + 1 : 0);
            } else zipSubFile(srcFile, out, 0);
            return savePath;
        } catch (Exception e) {
            Log.e(TAG, "zip(" + srcFile + ", " + savePath + ") fail", e);
            return null;
        }
    }

    public static String zip(File[] srcFiles, String savePath) {
        try (
                FileOutputStream fos = new FileOutputStream(savePath);
                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(fos))
        ) {
            for (File file : srcFiles) {
                // With a base length of 0, every entry carries the full path string of its file as
                // given in the array.
                if (file.isDirectory()) zipSubFolder(file, out, 0);
                else zipSubFile(file, out, 0);
            }
            return savePath;
        } catch (Exception e) {
            Log.e(TAG, "zip(files, " + savePath + ") fail", e);
            return null;
        }
    }

    /**
     * Only regular files become entries, so empty directories are absent from the archive;
     * unlistable folders are skipped silently.
     */
    private static void zipSubFolder(File folder, ZipOutputStream out, int basePathLength) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) return;

        for (File file : files) {
            if (file.isDirectory()) zipSubFolder(file, out, basePathLength);
            else zipSubFile(file, out, basePathLength);
        }
    }

    private static void zipSubFile(File file, ZipOutputStream out, int basePathLength) throws IOException {
        // Each entry is named by cutting the caller's prefix from the file path, and the file's
        // modification time is copied into the entry.
        ZipEntry ze = new ZipEntry(file.getPath().substring(basePathLength));
        ze.setTime(file.lastModified());
        out.putNextEntry(ze);
        try (FileInputStream fis = new FileInputStream(file)) {
            streamCopy(fis, out);
        }
        out.closeEntry();
    }

    public static String unzip(String srcPath, String savePath) {
        return unzip(new File(srcPath), savePath);
    }

    public static String unzip(File srcFile, String savePath) {
        try {
            // the stream is closed by unzip(InputStream, String)
            return unzip(new FileInputStream(srcFile), savePath);
        } catch (IOException e) {
            Log.e(TAG, "unzip(" + srcFile + ", " + savePath + ") fail", e);
            return null;
        }
    }

    public static String unzip(InputStream is, String savePath) {
        try (ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is))) {
            // Canonical form resolves "..", "." and symbolic links, so the containment test
            // compares real locations.
            String basePath = new File(savePath + File.separator).getCanonicalPath();
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                File targetFile = new File(savePath + File.separator + ze.getName());
                // Every entry is checked before anything is written; a name such as "../x"
                // resolving outside savePath aborts the whole extraction, leaving earlier entries
                // on disk and returning null.
                if (!isInsideDir(basePath, targetFile)) {
                    throw new IOException("Zip entry is outside of the target dir: " + ze.getName());
                }
                if (ze.isDirectory()) {
                    createDirs(targetFile);
                } else {
                    File parentFile = targetFile.getParentFile();
                    // Entries may appear without a preceding directory entry, so parents are
                    // created before each file is opened.
                    if (parentFile != null) createDirs(parentFile);
                    try (FileOutputStream fos = new FileOutputStream(targetFile)) {
                        // ZipInputStream reports end of stream at the end of the current entry, so
                        // this copies exactly one entry's data.
                        streamCopy(zis, fos);
                    }
                    zis.closeEntry();
                }
            }
            return savePath;
        } catch (IOException e) {
            Log.e(TAG, "unzip(InputStream, " + savePath + ") fail", e);
        }
        return null;
    }

    public static long streamCopy(InputStream is, OutputStream os) throws IOException {
        return streamCopy(is, os, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Reads until read returns -1 and adds each chunk to the count, which is returned; neither
     * stream is closed or flushed here.
     */
    public static long streamCopy(InputStream is, OutputStream os, int bufferSize) throws IOException {
        long bytesCopied = 0L;
        byte[] buffer = new byte[bufferSize];
        int bytes;
        while ((bytes = is.read(buffer)) >= 0) {
            os.write(buffer, 0, bytes);
            bytesCopied += bytes;
        }
        return bytesCopied;
    }

    private static File getFile(String path) {
        // Empty paths map to null, which the public path overloads turn into false, null or
        // FileNotFoundException instead of a file operation.
        return Utils.isEmpty(path) ? null : new File(path);
    }

    private static boolean isInsideDir(String canonicalBase, File file) throws IOException {
        String target = file.getCanonicalPath();
        if (target.equals(canonicalBase)) return true;
        // Adding the separator stops sibling prefixes from matching: with base "/data/out",
        // "/data/outside/x" fails because it lacks "/data/out/".
        String prefix = canonicalBase.endsWith(File.separator)
                ? canonicalBase
                : canonicalBase + File.separator;
        return target.startsWith(prefix);
    }
}
