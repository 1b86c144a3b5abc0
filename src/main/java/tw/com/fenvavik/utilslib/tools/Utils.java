package tw.com.fenvavik.utilslib.tools;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.KeyguardManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import tw.com.fenvavik.utilslib.annotation.ProcessImportance;

/**
 * The Utilities for global method and properties.
 */
public final class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    private static final String mDateFormat = "yyyy-MM-dd HH:mm:ss";

    private Utils() {
    }

    public interface IPredicate<T> {
        boolean onPredicate(T item);
    }

    private static final String mChineseString = "零壹貳參肆伍陸柒捌玖拾中文字體";

    /**
     * To {@code check} that current build is debug.
     */
    private static int buildDebug = -1;

    /**
     * Computed from the first Context and cached; -1 means not yet checked, then 1 for debuggable,
     * 0 otherwise.
     */
    public static boolean isBuildDebug(Context ctx) {
        if (buildDebug < 0) {
            buildDebug = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0;
        }
        return buildDebug == 1;
    }

    /**
     * 현재 API Level이 특정 버전별 지원 이상인지 확인한다.
     *
     * @param api_version {@link Build.VERSION_CODES}.래퍼(예시: O, P ...)
     */
    public static boolean minSdkVersion(int api_version) {
        // Example: minSdkVersion(Build.VERSION_CODES.O) is true on API 26 and higher.
        return Build.VERSION.SDK_INT >= api_version;
    }

    /**
     * 권한 획득이 부여되었는지 검증하기 위해.
     */
    public static boolean checkPermission(@NonNull Context ctx, @NonNull String permission) {
        return checkPermission(ctx, new String[]{permission});
    }

    /**
     * 권한 획득이 부여되었는지 검증하기 위해.
     */
    public static boolean checkPermission(@NonNull Context ctx, @NonNull String[] permissions) {
        // Below API 23 permissions are granted at install, so this returns true; an empty array
        // also returns true.
        if (minSdkVersion(Build.VERSION_CODES.M)) {
            for (String p : permissions) {
                if ((ContextCompat.checkSelfPermission(ctx, p)
                        != PackageManager.PERMISSION_GRANTED)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 1970/01/01부터부터 경과된 시간을 시간[ms] 단위가 된다.
     */
    public static long getCurrentMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 부팅 후 경과된 시간[시간[ms] 단위]를 취득한다.
     */
    public static long elapsedTime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Get system boot tick.
     */
    public static long getBootMillis() {
        // Wall-clock time at boot: now 1,000,000 ms with 200,000 ms since boot gives 800,000. It
        // moves if the clock is changed.
        return getCurrentMillis() - elapsedTime();
    }

    /**
     * Common for timeout checking.
     *
     * @param staticTick 시작 시간
     * @param timeout    제한시간[시간[ms] 단위]
     */
    public static boolean isTimeout(long staticTick, long timeout) {
        // Uses wall-clock time and a strict comparison: start 1000 with timeout 500 is timed out
        // from 1501.
        return getCurrentMillis() - staticTick > timeout;
    }

    /**
     * Common for timeout checking.
     *
     * @param tick    부팅 후 경과시간[시간[ms] 단위]를 사용해야 한다.
     * @param timeout 제한시간[시간[ms] 단위]
     */
    public static boolean checkTimeout(long tick, long timeout) {
        // A negative tick counts as timed out. Time since boot is used, so changing the clock does
        // not affect the result.
        return (tick < 0) || ((elapsedTime() - tick) > timeout);
    }

    /**
     * Thread sleeping.
     *
     * @param timeout 잠든 시간[시간[ms] 단위]
     */
    public static void sleep(long timeout) {
        // An interrupt ends the sleep early and is swallowed; the thread's interrupt status stays
        // cleared.
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * 본 애플리케이션의 버전명 문자열을 얻기 위해(예시: "1.0.0")
     */
    public static String getVersionName(@NonNull Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        // Null when the package info cannot be read.
        return (info != null)
                ? info.versionName
                : null;
    }

    /**
     * 본 애플리케이션의 버전 번호를 얻기 위해(예시: "4")
     */
    public static int	getVersionCode(@NonNull Context ctx) {
        PackageInfo info = getPackageInfo(ctx);
        // 0 when the package info cannot be read.
        return (info != null)
                ? info.versionCode
                : 0;
    }

    /**
     * Get package info of mine.
     */
    public static PackageInfo getPackageInfo(@NonNull Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
            return null;
        }
    }

    /**
     * Determine if package exists.
     *
     * @param ctx         The context into which the resource will be inflated.
     * @param packageName The name of the package.
     */
    public static boolean isPackageExists(@NonNull Context ctx, @NonNull String packageName) {
        try {
            // On Android 11 and later this also throws for packages not visible to this app,
            // giving false.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException exc) {
            return false;
        }
    }

    /**
     * Get the resource identifier of the given defType and name.
     *
     * @param defType The defType of the Resources, such as "drawable", "layout".
     * @param name    The defName of the Resources, such as "logo", "activity_main".
     * @return The associated resource identifier(resId).
     */
    public static int getResourceID(@NonNull Context ctx, @NonNull String defType, @NonNull String name) {
        return getResourceID(ctx, defType, name, 0);
    }

    /**
     * Get the resource identifier of the given defType and name.
     *
     * @param defType    The defType of the Resources, such as "drawable", "layout".
     * @param name       The defName of the Resources, such as "logo", "activity_main".
     * @param defaultRes If resId = 0, it will return this.
     * @return The associated resource identifier or defaultResId.
     */
    public static int getResourceID(@NonNull Context ctx, @NonNull String defType, @NonNull String name, int defaultRes) {
        // getIdentifier returns 0 when nothing matches; only this app's package is searched.
        int output = ctx.getResources().getIdentifier(name, defType, ctx.getPackageName());
        return (output != 0)
                ? output
                : defaultRes;
    }

    /**
     * Return the resource entry name of resId.
     */
    public static String getResourceEntryName(@NonNull Context ctx, int resId) {
        try {
            // Any failure, including resId 0, gives the placeholder text instead of an exception.
            return ctx.getResources().getResourceEntryName(resId);
        } catch (Exception exc) {
            return "[Unknown resources]";
        }
    }

    /**
     * Retrieve the value of an resources, following references to the final resource data.
     *
     * @param resId The desired resource identifier, as generated by the aapt
     *              tool. This integer encodes the package, type, and resource
     *              entry. The value 0 is an invalid identifier.
     * @return Return the desired resource value, TypedValue style, or null if the given ID
     *         does not exist.
     */
    @Nullable
    public static TypedValue getDimensionValue(@NonNull Context ctx, int resId) {
        try {
            TypedValue output = new TypedValue();
            // The true flag follows references, so an alias resolves to its final value.
            ctx.getResources().getValue(resId, output, true);
            return output;
        } catch (Resources.NotFoundException ignored) {
        }
        return null;
    }

    /**
     * Get the random number between min and max.
     *
     * @return The random number between min and max.
     */
    public static int getRandom(int min, int max) {
        // Both ends are inclusive when 0 ≤ min ≤ max: min 3, max 5 scales [0,1) to [3,6), which
        // truncates to 3, 4 or 5.
        return (int) (Math.random() * (max - min + 1) + min);
    }

    /**
     * Returns {@code true} if invalid string value.
     *
     * @return Returns {@code true} if invalid string value.
     */
    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    /**
     * Returns {@code true} if string in the blank(white space), or empty, or null.
     *
     * @param cs The string to be validated.
     * @return Returns {@code true} if string in the blank(white space), or empty, or null.
     */
    public static boolean isBlank(CharSequence cs) {
        if (isEmpty(cs)) return true;
        // Example: " " and "" are blank; "\t", "\n" and U+00A0 are not, since each fails one of
        // the two checks.
        for (int i = 0; i < cs.length(); i++) {
            final char ch = cs.charAt(i);
            // Only characters that are both whitespace and space characters count as blank
            if (!Character.isWhitespace(ch) || !Character.isSpaceChar(ch)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Slice by chunk size.
     *
     * @param msg       The string to chunk.
     * @param chunkSize The specified chunk size
     * @return The string array had been chunked.
     */
    public static String[] chunk(String msg, int chunkSize) {
        ArrayList<String> list = new ArrayList<>();

        // chunkSize must be positive. Example: "abcdefg" with size 3 gives "abc", "def", "g".
        while (msg.length() > chunkSize) {
            list.add(msg.substring(0, chunkSize));
            msg = msg.substring(chunkSize);

        }
        // An empty msg still yields one empty piece, so the result is never an empty array.
        if ((list.size() == 0) || (msg.length() > 0)) {
            list.add(msg);
        }

        String[] output = new String[list.size()];
        return list.toArray(output);
    }

    /**
     * Parse hex-bytes to String like "1a 10 5b".
     *
     * @param bytes     The bytes to be converted
     * @param delimiter The delimiter to separate the process
     * @return the formatted string like "1a 10 5b". Returns null if bytes are invalid.
     */
    public static String toString(byte[] bytes, CharSequence delimiter) {
        if (bytes == null) return null;
        StringBuilder output = new StringBuilder();

        // Each byte prints as two lowercase hex digits; negative bytes print unsigned, so -1 gives
        // "ff".
        for (Byte b : bytes) {
            output.append(String.format("%02x", b)).append(delimiter);
        }
        // Drops the delimiter after the last byte: {1, -1} with " " gives "01 ff".
        if (delimiter.length() > 0 && output.length() > 0) {
            final int length = output.length();
            output.delete(length - delimiter.length(), length);
        }
        return output.toString();
    }

    /**
     * 문자열 논리로부터 확장색으로 긴 문자수 변환(예시: "#FF0000")
     *
     * @param stColor 색상을 나타내는 문자열
     * @return 색 int 값
     */
    public static int parseColor(String stColor) {
        return parseColor(stColor, 0);
    }

    /**
     * 문자열 논리로부터 확장색으로 긴 문자수 변환(예시: "#FF0000")
     *
     * @param stColor    색상을 나타내는 문자열
     * @param defaultInt 처리하다가 에러 발생한 경우에는 그 값이 되돌려진다.
     * @return 색 int 값
     */
    public static int parseColor(String stColor, int defaultInt) {
        if (!isEmpty(stColor)) {
            try {
                // Unparseable text returns the default; the one-argument form uses 0, which is
                // Color.TRANSPARENT.
                return Color.parseColor(stColor);
            } catch (Exception ignore) {
            }
        }
        return defaultInt;
    }

    /**
     * 한자 문자열을 얻기 위해.
     *
     * @param length 필요 길이
     * @return 한자 문자열
     */
    public static String getChineseString(int length) {
        StringBuilder output = new StringBuilder(mChineseString);
        // Repeats the 15-character source until it is long enough, then cuts: length 20 builds 30
        // characters and keeps the first 20.
        while (output.length() < length) {
            output.append(mChineseString);
        }
        return output.substring(0, length);
    }

    /**
     * Get system properties with safe method.
     *
     * @param ctx The context into which the resource will be inflated.
     * @param key The name of the value to get.
     */
    public static String tryGetSystemProperty(Context ctx, String key) {
        try {
            return getSystemProperty(ctx, key);
        } catch (Exception exc) {
            // Any failure is printed and turned into null.
            exc.printStackTrace();
        }
        return null;
    }

    /**
     * Get system properties.
     *
     * @param ctx The context into which the resource will be inflated.
     * @param key The name of the value to get.
     */
    public static String getSystemProperty(@NonNull Context ctx, @NonNull String key) throws Exception {
        Context appCtx = ctx.getApplicationContext();
        // The hidden class is reached by reflection; get is static, so the receiver passed to
        // invoke is ignored.
        Class<?> c = appCtx.getClassLoader().loadClass("android.os.SystemProperties");
        Method m = c.getMethod("get", String.class);
        return (String) m.invoke(c, key);
    }

    /**
     * Return the importance of the process.
     *
     * @param ctx The context into which the resource will be inflated.
     * @return Return the {@link ActivityManager.RunningAppProcessInfo#importance}.
     */
    @ProcessImportance
    public static int getProcessImportance(@NonNull Context ctx) {
        final int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
        // A missing process list or no entry for this pid is reported as IMPORTANCE_GONE.
        if (list == null) return ActivityManager.RunningAppProcessInfo.IMPORTANCE_GONE;
        ActivityManager.RunningAppProcessInfo appProcess = find(list, item -> item.pid == pid);
        return (appProcess != null) ? appProcess.importance : ActivityManager.RunningAppProcessInfo.IMPORTANCE_GONE;
    }

    /**
     * Check if application is in the foreground state or not.
     *
     * @param ctx The context into which the resource will be inflated.
     * @return Return {@code true} then in the foreground, {@code false} then is in the background.
     */
    public static boolean isAppForeground(@NonNull Context ctx) {
        final KeyguardManager keyguardManager =
                (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
        // A locked screen counts as background even while the process is foreground.
        if (keyguardManager.isKeyguardLocked()) return false;
        else return getProcessImportance(ctx) == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * Determine if has usage state permission or not.
     *
     * @param ctx The context into which the resource will be inflated.
     * @return Return true then got permission.
     */
    public static boolean hasUsageStatsPermission(@NonNull Context ctx) {
        try {
            AppOpsManager appOps = (AppOpsManager) ctx.getSystemService(Context.APP_OPS_SERVICE);
            int mode;
            int uid = android.os.Process.myUid();
            String packageName = ctx.getPackageName();
            // API 29 and later use unsafeCheckOpNoThrow. Any mode other than MODE_ALLOWED,
            // including MODE_DEFAULT, returns false.
            if (Utils.minSdkVersion(Build.VERSION_CODES.Q)) {
                mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, packageName);
            } else {
                mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, packageName);
            }
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Get usage states list since system boot time.
     *
     * @param ctx The context into which the resource will be inflated.
     * @return Return the {@link UsageStats} list.
     */
    @NonNull
    public static List<UsageStats> queryUsageStats(@NonNull Context ctx) {
        // Starts at getBootMillis(), so only stats since the current boot are requested.
        return queryUsageStats(ctx, getBootMillis());
    }

    /**
     * Get usage states list from the given beginTime.
     *
     * @param ctx The context into which the resource will be inflated.
     * @param beginTime Begin time of system since boot.
     * @return Return the {@link UsageStats} list.
     */
    @NonNull
    public static List<UsageStats> queryUsageStats(@NonNull Context ctx, long beginTime) {
        try {
            UsageStatsManager manager = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
            // A negative begin is clamped to 0; the range always ends at the current wall-clock
            // time.
            long _begin = (beginTime < 0) ? 0 : beginTime;
            return manager.queryUsageStats(
                    UsageStatsManager.INTERVAL_BEST,
                    _begin,
                    getCurrentMillis()
            );
        } catch (Exception ignore) {
            // Any failure, such as a missing service, gives an empty list.
            return new ArrayList<>();
        }
    }

    /**
     * Get {@link UsageStats} with last time.
     *
     * @param ctx The context into which the resource will be inflated.
     * @return Return usage stats with last time.
     */
    @Nullable
    public static UsageStats getLastUsedUsageStats(@NonNull Context ctx) {
       return getLastUsedUsageStats(ctx, getBootMillis());
    }

    /**
     * Get {@link UsageStats} with last time.
     *
     * @param ctx The context into which the resource will be inflated.
     * @param beginTime Begin time of system since boot.
     * @return Return usage stats with last time.
     */
    @Nullable
    public static UsageStats getLastUsedUsageStats(@NonNull Context ctx, long beginTime) {
        UsageStats output = null;
        for (UsageStats item : queryUsageStats(ctx, beginTime)) {
            // The strict comparison keeps the first entry when two share the same last-used time.
            if ((output == null) || (output.getLastTimeUsed() < item.getLastTimeUsed())) {
                output = item;
            }
        }
        return output;
    }

    /**
     * Get package name with last time.
     *
     * @param ctx The context into which the resource will be inflated.
     * @return Return the package name.
     */
    @Nullable
    public static String getLastUsedPackageName(@NonNull Context ctx) {
        return getLastUsedPackageName(ctx, getBootMillis());
    }

    /**
     * Get package name with last time.
     *
     * @param ctx The context into which the resource will be inflated.
     * @param beginTime Begin time of system since boot.
     * @return Return the package name.
     */
    @Nullable
    public static String getLastUsedPackageName(@NonNull Context ctx, long beginTime) {
        UsageStats stats = getLastUsedUsageStats(ctx, beginTime);
        return (stats != null) ? stats.getPackageName() : null;
    }

    private static SimpleDateFormat getNormalDateFormat() {
        // A new formatter is made per call, since SimpleDateFormat is not thread-safe. It reads
        // GMT+8, as formatDateInGMT writes it.
        SimpleDateFormat formatter = new SimpleDateFormat(mDateFormat, Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return formatter;
    }

    /**
     * Get current date with {@code GMT+8} string.
     *
     * @return The current day with GMT+8 format `2018-06-08 05:44:18`
     */
    @NonNull
    public static String getDateInGMT() {
        return formatDateInGMT(new Date());
    }

    /**
     * Get the string of {@link Date} in {@code GMT+8} format.
     *
     * @param date Date in precise day with time.
     * @return The string of date in {@code GMT+8} format.
     */
    @NonNull
    public static String formatDateInGMT(Date date) {
        // A fixed offset of eight hours with no daylight saving.
        return tryFormatDate(date, mDateFormat, TimeZone.getTimeZone("GMT+8"));
    }

    /**
     * Try to get the string of {@link Date}.
     *
     * @param date   Date in precise day with time.
     * @param format {@link SimpleDateFormat} string
     * @param zone   {@link TimeZone}
     * @return The string of date, an empty string if formatting fails.
     */
    @NonNull
    public static String tryFormatDate(Date date, String format, TimeZone zone) {
        // A null date, or a null or bad pattern, is caught here and gives "".
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
            if (zone != null) {
                formatter.setTimeZone(zone);
            }
            return formatter.format(date);
        } catch (Exception e) {
            Log.w(TAG, "tryFormatDate() failed, e: " + e);
            return "";
        }
    }

    /**
     * Converts a {@link String} date in cloud which matches one of the following formats:
     * <code><pre>
     * 2018-06-10 13:10:11
     * </pre></code>
     * to a {@link Date} instance.
     *
     * @param string A formatted string date
     * @return An instance of {@link Date}, null if error.
     */
    @Nullable
    public static Date convertGMT2Date(String string) {
        if (string != null) {
            try {
                // Parsing is lenient and reads only from the start, so "2018-13-01 00:00:00" rolls
                // over to January 2019 and trailing text is ignored.
                return getNormalDateFormat().parse(string);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * Compare two date.
     *
     * @param date0 The first date
     * @param date1 The date which will be compared to the first date
     * @return Return {@code 0} then date0 equal date1, less than {@code 0} then date0 less than date1,
     *         greater than {@code 0} then date0 greater than date1.
     */
    public static int compareDate(Date date0, Date date1) {
        if (date0 == null || date1 == null) {
            // Null sorts before any date; two nulls compare equal.
            return (date0 == date1) ? 0 : (date0 != null) ? 1 : -1;
        }
        return date0.compareTo(date1);
    }

    /**
     * Get the difference between the date now and the given date.
     *
     * @param date The date to be diff.
     * @return The difference with hours.
     */
    public static long timeDiffHours(Date date) {
        // Positive when date is in the past.
        return timeDiffHours(date, new Date());
    }

    /**
     * Get the difference between the given dates.
     *
     * @param date0 The date to be diff.
     * @param date1 The date which will be compared to date0
     * @return The difference with hours.
     */
    public static long timeDiffHours(Date date0, Date date1) {
        return timeDifference(date0, date1, TimeUnit.HOURS);
    }

    /**
     * Get the difference between the given dates.
     *
     * @param date0 The date to be diff.
     * @param date1 The date which will be compared to date0
     * @param unit  The time unit to be converted
     * @return The difference with the time unit.
     */
    public static long timeDifference(Date date0, Date date1, TimeUnit unit) {
        // Positive when date1 is later. Truncates toward zero, so 90 minutes gives 1 hour and -90
        // minutes gives -1. Null dates throw.
        return unit.convert(
                date1.getTime() - date0.getTime(),
                TimeUnit.MILLISECONDS
        );
    }

    /**
     * Change the {@link Calendar} to GMT+8 string format.
     *
     * @param calendar The calendar which to be formatted.
     * @return The calendar string in GMT+8 format.
     */
    @NonNull
    public static String formatToGMT8(Calendar calendar) {
        // The calendar's own time zone is ignored; its instant is formatted in GMT+8.
        return tryFormatDate(
                calendar,
                mDateFormat,
                TimeZone.getTimeZone("GMT+8")
        );
    }

    /**
     * Try to format {@link Calendar} to string format.
     *
     * @param calendar The to be calendar which to be formatted.
     * @param format   The SimpleDateFormat string.
     * @param timeZone The {@link TimeZone} instance.
     * @return The calendar string in TimeZone.getTimeZone(id) format.
     */
    @NonNull
    public static String tryFormatDate(Calendar calendar, String format, TimeZone timeZone) {
        // A null calendar throws here, before the try in the Date overload can catch it.
        return tryFormatDate(calendar.getTime(), format, timeZone);
    }

    /**
     * 콜렉션 내에서 특정 요소를 색인한다.
     *
     * @param collection Any object implementing Collection<E> interface.
     * @param predicate  Return true, it is found.
     * @return It is the found one. If failure then returns null.
     */
    @Nullable
    public static <E> E find(@NonNull Collection<E> collection, @NonNull IPredicate<E> predicate) {
        // Returns the first match in iteration order, or null when none matches; null items are
        // passed to the predicate.
        for (E item : collection) {
            if (predicate.onPredicate(item)) return item;
        }
        return null;
    }
}
