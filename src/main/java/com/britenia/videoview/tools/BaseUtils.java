package com.britenia.videoview.tools;

import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.ProtocolException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stateless static helpers; the private constructor keeps the class from being instantiated.
 */
public final class BaseUtils {

    private static final String TAG = "BaseUtils";

    public static final String UTF_8 = "UTF-8";

    private BaseUtils() {
    }

    /**
     * 判斷 Android 版本
     *
     * @param apiLevel 比較的 api level
     * @return true: 目前版本大於等於指定版本
     */
    public static boolean minSdkVersion(int apiLevel) {
        // The comparison is inclusive, so passing the running device's own API level returns true.
        return (Build.VERSION.SDK_INT >= apiLevel);
    }

    /**
     * 取得字串資料(for Java List)
     *
     * @param obj obj
     * @param <T> T
     * @return String
     */
    public static <T> String convert2String(List<T> obj) {
        // A null list gives null rather than "[]". An empty list gives "[]", and null elements
        // print as "null".
        if (null == obj) {
            return null;
        }
        StringBuilder output = new StringBuilder();
        output.append('[');
        T val;
        for (int i = 0; i < obj.size(); ++i) {
            if (i != 0) {
                output.append(", ");
            }
            val = obj.get(i);
            output.append(val);
        }
        output.append(']');
        return output.toString();
    }

    /**
     * 過濾
     *
     * @param collection collection
     * @param predicate  predicate
     * @param <E>        <E>
     * @return List
     */
    public static <E> List<E> filter(Collection<E> collection, Predicate<? super E> predicate) {
        // Returns a new list and leaves the source collection unchanged.
        return collection.stream().filter(predicate).collect(Collectors.toList());
    }

    /**
     * 轉型
     *
     * @param collection collection
     * @param converter  converter
     * @param <E>        <E>
     * @param <R>        <R>
     * @return List
     */
    public static <E, R> List<R> toTypeList(Collection<E> collection, Resultable<E, R> converter) {
        List<R> output = new ArrayList<>();
        for (E val : collection) {
            output.add(converter.run(val));
        }
        return output;
    }

    /**
     * 取得 Distinct List
     *
     * @param list  list
     * @param toKey toKey
     * @param <T>   <T>
     * @param <K>   <K>
     * @return List
     */
    public static <T, K> List<T> distinctList(final List<T> list, final Resultable<T, K> toKey) {
        // The first element seen for each key wins, and the output keeps input order. Keys are
        // compared by equals/hashCode, and a single null key is kept like any other.
        HashSet<K> set = new HashSet<>();
        List<T> output = new ArrayList<>();
        K key;
        for (T val : list) {
            key = toKey.run(val);
            if (set.add(key)) {
                output.add(val);
            }
        }
        return output;
    }

    /**
     * 是否相等
     *
     * @param list1 list1
     * @param list2 list2
     * @param judge judge
     * @param <E>   <E>
     * @return boolean
     */
    public static <E> boolean equals(final List<E> list1, final List<?> list2, final Judge<E> judge) {
        if (list1 == list2) {
            return true;
        }
        if ((list1 == null) || (list2 == null)) {
            return false;
        }
        ListIterator<E> it1 = list1.listIterator();
        ListIterator<?> it2 = list2.listIterator();
        E obj1;
        Object obj2;
        // Walks both lists in step. A null in list1 matches only a null in list2, while a non-null
        // element goes to the Judge even when its partner is null.
        while (it1.hasNext() && it2.hasNext()) {
            obj1 = it1.next();
            obj2 = it2.next();
            if (obj1 == null) {
                if (obj2 != null) {
                    return false;
                }
            } else {
                if (!judge.run(obj1, obj2)) {
                    return false;
                }
            }
        }
        // Lists of different lengths fail here even when their common prefix matched.
        return !it1.hasNext() && !it2.hasNext();
    }

    /**
     * 檢查位元旗標
     *
     * @param check      check
     * @param permission permission
     * @return boolean
     */
    public static boolean check(int check, int permission) {
        // True only when every bit of permission is also set in check. For example, check 0b0110
        // with permission 0b0010 is true, but with 0b0011 it is false. A permission of 0 is always
        // true.
        return ((check & permission) == permission);
    }

    /**
     * 取得 Parcelable 陣列資料
     *
     * @param bundle bundle
     * @param key    key
     * @param clazz  clazz
     * @param <E>    <E>
     * @return E[]
     * @throws ClassCastException ClassCastException
     */
    @SuppressWarnings("unchecked")
    public static <E> E[] getParcelableArray(Bundle bundle, String key, Class<E> clazz) throws ClassCastException {
        Parcelable[] parcelables = bundle.getParcelableArray(key);
        if (parcelables == null) {
            // An absent key yields a zero-length array, never null.
            return (E[]) Array.newInstance(clazz, 0);
        }
        // The array is created with clazz's runtime component type, so callers can hold it as a
        // clazz array.
        E[] data = (E[]) Array.newInstance(clazz, parcelables.length);
        for (int i = 0; i < parcelables.length; ++i) {
            data[i] = (E) parcelables[i];
        }
        return data;
    }

    /**
     * 讀取文本
     *
     * @param inputStreamReader inputStreamReader
     * @return String
     * @throws Exception Exception
     */
    public static String readText(InputStreamReader inputStreamReader) throws Exception {
        // 1024 << 2 = 4096 chars, used for both the read buffer and the BufferedReader.
        return readText(inputStreamReader, 1024 << 2);
    }

    /**
     * 讀取文本
     *
     * @param responseStream responseStream
     * @param bufferSize     bufferSize
     * @return String
     * @throws Exception Exception
     */
    public static String readText(InputStreamReader responseStream, int bufferSize) throws Exception {
        StringWriter responseWriter = null;
        char[] buffer = new char[bufferSize];
        // Closing the reader here also closes the caller's stream.
        try (BufferedReader responseReader = new BufferedReader(responseStream, bufferSize)) {
            responseWriter = new StringWriter();
            int read;
            // A ProtocolException mid-read is swallowed and the text read so far is returned.
            // Other exceptions propagate.
            while ((read = responseReader.read(buffer)) != -1) {
                responseWriter.write(buffer, 0, read);
            }
        } catch (ProtocolException e) {
            // ignore
        } finally {
            if (responseWriter != null) {
                responseWriter.close();
            }
        }
        return responseWriter.toString();
    }

    /**
     * encode URL
     *
     * @param url url
     * @return url
     */
    public static String encodeUrl(String url) {
        String encodedUrl = "";
        try {
            // API 33 adds the Charset overload, and older levels use the charset name. Both encode
            // as UTF-8.
            if (minSdkVersion(Build.VERSION_CODES.TIRAMISU)) {
                encodedUrl = URLEncoder.encode(url, StandardCharsets.UTF_8);
            } else {
                encodedUrl = URLEncoder.encode(url, UTF_8);
            }
        } catch (UnsupportedEncodingException ignored) {

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure leaves the empty string as the result.
        return encodedUrl;
    }

    /**
     * 解碼 URL
     *
     * @param url url
     * @return url
     */
    public static String decodeUrl(String url) {
        String decodedUrl = "";
        try {
            if (minSdkVersion(Build.VERSION_CODES.TIRAMISU)) {
                decodedUrl = URLDecoder.decode(url, StandardCharsets.UTF_8);
            } else {
                decodedUrl = URLDecoder.decode(url, UTF_8);
            }
        } catch (UnsupportedEncodingException ignored) {

        } catch (Exception e) {
            e.printStackTrace();
        }
        // As in encodeUrl, a failed decode, such as a malformed % sequence, returns the empty
        // string.
        return decodedUrl;
    }

    /**
     * Json decodeUnicode
     *
     * @param s s
     * @return String
     * @throws IllegalArgumentException IllegalArgumentException
     */
    public static String decodeUnicode(String s) throws IllegalArgumentException {
        try {
            final int len = s.length();
            int i = 0;
            StringBuilder sb = new StringBuilder(len);
            while (i < len) {
                char ch = s.charAt(i++);
                if (ch == '\\') {
                    ch = s.charAt(i++);
                    if (ch == 'u') {
                        final int[] status = decodeUnicodeChar(s, i);
                        i = status[0];
                        sb.append((char) status[1]);
                        continue;
                    }
                    if (ch == '"' || ch == '\\') {
                        // Kept as escapes: the output is still read as JSON.
                        sb.append('\\').append(ch);
                        continue;
                    }
                    ch = decodeUnicodeEscape(ch);
                    if (ch != '\0') {
                        sb.append(ch);
                    }
                } else {
                    sb.append(ch);
                }
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Json decodeUnicodeChar
     *
     * @param s s
     * @param i i
     * @return int[]: {下一個索引, 字元值}
     */
    private static int[] decodeUnicodeChar(String s, int i) {
        // Reads exactly four hex digits starting at i, in either case. Anything else throws.
        int out = 0;
        char ch;
        int patch = 0;
        for (int x = 0; x < 4; ++x) {
            ch = s.charAt(i++);
            int end;
            if (isInRange(ch, '0', '9')) {
                patch = '0';
                end = 0;
            } else if (isInRange(ch, 'a', 'f')) {
                patch = 'a';
                end = 10;
            } else if (isInRange(ch, 'A', 'F')) {
                patch = 'A';
                end = 10;
            } else {
                throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
            }
            // Shifts in one nibble per digit. For "00e9" the value goes 0, 0, 14, 233.
            out = (out << 4) + ch - patch + end;
        }
        // The returned index points just past the fourth digit.
        return new int[] { i, out };
    }

    /**
     * Json decodeUnicodeEscape
     *
     * @param ch ch
     * @return char
     */
    private static char decodeUnicodeEscape(char ch) {
        switch (ch) {
        case 't':
            return '\t';
        case 'r':
            return '\r';
        case 'n':
            return '\n';
        case 'f':
            return '\f';
        case 'b':
            return '\b';
        case '/':
            return '/';
        default:
            // '\0' means "no output", and decodeUnicode skips it.
            return '\0';
        }
    }

    /**
     * 是否在指定範圍之內
     *
     * @param ch  ch
     * @param min min
     * @param max max
     * @return boolean
     */
    public static boolean isInRange(char ch, char min, char max) {
        // Both bounds are inclusive.
        return ch >= min && ch <= max;
    }

    /**
     * 判斷
     *
     * @param <T> <T>
     */
    public interface Judge<T> {
        /**
         * run
         *
         * @param object1 object1
         * @param object2 object2
         * @return boolean
         */
        boolean run(T object1, Object object2);
    }

    public interface Resultable<T, R> {
        R run(T object);
    }

}
