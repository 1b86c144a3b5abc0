/*
 * Parses JSON text from files or strings into org.json objects and arrays, and renders them back
 * as indented text. Parse and render errors become null, so callers test for null instead of
 * catching JSONException. toString chains the parse and render helpers: it tries an object, then
 * an array, then falls back to the raw input. getKeyList and forEachKeys walk an object's keys in
 * the order JSONObject.keys() yields them.
 */
package tw.com.fenvavik.utilslib.tools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 相關 Utils
 */
public final class UtilsJson {

    private static final String TAG = UtilsJson.class.getSimpleName();

    private UtilsJson() {
    }

    /**
     * Reads the whole file through UtilsFile.readText and parses it as an object; text that is not
     * a JSON object gives null.
     */
    public static JSONObject getObjectFromFile(String theFilePath) {
        String text = UtilsFile.readText(theFilePath);
        return parseJSONObject(text);
    }

    public static JSONArray getArrayFromFile(String theFilePath) {
        String text = UtilsFile.readText(theFilePath);
        return parseJSONArray(text);
    }

    public static JSONObject parseJSONObject(String theJSONText) {
        if (theJSONText != null) {
            try {
                // Text that is empty or is not an object, such as "[1]", makes the constructor
                // throw, and that becomes null below.
                return new JSONObject(theJSONText);
            } catch (JSONException ex) {
                return null;
            }
        }

        return null;
    }

    public static JSONArray parseJSONArray(String theJSONText) {

        try {
            if (!Utils.isEmpty(theJSONText)) {
                return new JSONArray((theJSONText));
            }
        } catch (JSONException ignored) {
        }

        return null;
    }

    /**
     * 用於 JSON String <br>
     * toString (String theData) <br>
     * 在 JSON 的字串格式下, 輸出會自動排版, 好讀與好維護。 <br>
     * 若非 JSON, 則不作任何排版, 輸出原始內容。 <br>
     *
     * @param data JSON String
     */
    public static String toString(String data) {
        String output = null;

        if (!Utils.isEmpty(data)) {

            // Trace for "[1,2]": the object parse fails and try2String(null) gives null, so the
            // array branch prints it with a two-space indent. "abc" fails both parses and is
            // returned unchanged.
            output = try2String(parseJSONObject(data));

            if (output == null) {
                output = try2String(parseJSONArray(data));
            }
        }

        return output != null ? output : data;
    }

    public static String try2String(JSONObject theSource) {
        return try2String(theSource, 2);
    }

    public static String try2String(JSONObject theSource, int indentSpaces) {

        if (theSource != null) {
            try {
                return theSource.toString(indentSpaces);
            } catch (JSONException ignore) {
            }
        }

        return null;
    }

    public static List<String> getKeyList(JSONObject theSource) {
        List<String> output = new ArrayList<>();
        Iterator<String> keys = theSource.keys();

        while (keys.hasNext()) {
            output.add(keys.next());
        }

        return output;
    }

    public static void forEachKeys(JSONObject theSource, IAction<String> theAction) {

        Iterator<String> keys = theSource.keys();

        while (keys.hasNext()) {
            theAction.invoke(keys.next());
        }

    }

    public static String try2String(JSONArray theSource) {
        return try2String(theSource, 2);
    }

    public static String try2String(JSONArray theSource, int indentSpaces) {

        if (theSource != null) {
            try {
                return  theSource.toString(indentSpaces);
            } catch (JSONException ignore) {
            }
        }

        return null;
    }

    /**
     * Callback that forEachKeys invokes once for each key of the object.
     */
    public interface IAction<T> {
        void invoke(T item);
    }
}
