/*
 * Extensions for org.json types. Each tryString turns a serialization failure into null. The
 * forEach variants read values through opt, so keys and indexes never throw. toList keeps only the
 * elements whose runtime type matches the reified T, and toJSONArray builds an array from any
 * Iterable.
 */
package tw.com.fenvavik.utilslib.extension

import org.json.JSONArray
import org.json.JSONObject

/*****************
 * JSONObject
 */
inline fun JSONObject.tryString(indentSpaces: Int = 2) = try {
    toString(indentSpaces)
} catch (e: Throwable) {
    null
}

inline fun JSONObject.forEach(operation: (String, Any?) -> Unit) {
    val keyIterator = keys()
    while (keyIterator.hasNext()) {
        val it = keyIterator.next()
        operation(it, opt(it))
    }
}

/*****************
 * JSONArray
 */
fun JSONArray.tryString(indentSpaces: Int = 2) = try {
    toString(indentSpaces)
} catch (e: Throwable) {
    null
}

/**
 * Elements that are not a T are dropped silently: toList<Int>() on [1, "a", 2] gives [1, 2]. When
 * nullable is false, null elements are skipped even if T is a nullable type.
 */
inline fun <reified T> JSONArray.toList(nullable: Boolean = true): List<T> {
    val result = ArrayList<T>()
    forEach {
        if (it is T && (it != null || nullable)) result.add(it)
    }
    return result
}

inline fun JSONArray.forEachIndex(action: (index: Int) -> Unit) {
    var i = 0
    // The length is read once, so elements appended by action during the loop are not visited.
    val len = length()
    while (i < len) {
        action(i++)
    }
}

inline fun JSONArray.forEach(operation: (Any?) -> Unit) {
    forEachIndex {
        operation(opt(it))
    }
}

inline fun <reified E> Iterable<E>.toJSONArray(operation: (E) -> Any? = { it }) =
    JSONArray().apply {
        this@toJSONArray.forEach {
            // Each mapped value passes through JSONObject.wrap, which converts collections, maps
            // and arrays into JSON types before they are stored.
            put(JSONObject.wrap(operation(it)))
        }
    }
