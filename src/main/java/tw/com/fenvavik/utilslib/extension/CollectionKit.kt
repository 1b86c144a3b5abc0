/*
 * Extension helpers for lists, maps and iterables: duplicate-aware adds, replacing a list's
 * contents, map formatting, mapping, index searches, and array-based content comparison.
 */
package tw.com.fenvavik.utilslib.extension

import java.util.Arrays

/**
 * Each element is checked against the list as it grows, so a duplicate within elements is added
 * once. Returns true if any element was added.
 */
fun <E> MutableList<E>.addNotExists(elements: Collection<E>): Boolean {
    var output = false
    elements.forEach {
        if (addIfNotExists(it))
            output = true
    }
    return output
}

fun <E> MutableList<E>.addIfNotExists(element: E): Boolean {
    return if (!contains(element))
        add(element)
    else
        false
}

fun <E> MutableList<E>.reset(elements: Collection<E>): Boolean {
    clear()
    return addAll(elements)
}

/**
 * With limit 2 and three entries, the result is "[a]: 1, [b]: 2, ..." because the separator is
 * appended before truncated.
 */
fun <K, V> Map<K, V>
        .joinToString(separator: CharSequence = ", ",
                      prefix: CharSequence = "",
                      postfix: CharSequence = "",
                      limit: Int = -1,
                      truncated: CharSequence = "...",
                      transform: ((K, V) -> CharSequence)? = null): String {
    val buffer = StringBuilder()
    buffer.append(prefix)
    var count = 0
    for (element in this) {
        if (++count > 1) buffer.append(separator)
        if (limit < 0 || count <= limit) {
            if (transform != null)
                buffer.append(transform(element.key, element.value))
            else
                buffer.append("[").append(element.key).append("]: ").append(element.value)
        } else {
            buffer.append(truncated)
            break
        }
    }
    buffer.append(postfix)
    return buffer.toString()
}

inline fun <E, R> Iterable<E>.toTypeList(converter: (E) -> R): List<R> {
    val output = ArrayList<R>()
    for (element in this) {
        output.add(converter(element))
    }
    return output
}

inline fun <reified E> Iterable<E>.indexOrNull(first: Boolean = true, predicate: (E) -> Boolean): Int? {
    // With first false the list is reversed, so the index counts from the end: for [5, 6, 7] and
    // predicate it == 5, the result is 2.
    for ((index, item) in (if (first) this.toList() else this.reversed()).withIndex()) {
        if (predicate(item))
            return index
    }
    return null
}

inline fun <reified E> Iterable<E>.indicesOf(predicate: (E) -> Boolean): IntArray {
    val output = LinkedHashSet<Int>()
    for ((index, element) in withIndex()) {
        if (predicate(element))
            output.add(index)
    }
    return output.toIntArray()
}

/**
 * Compares element by element in iteration order; two nulls are equal, while a null and a non-null
 * are not.
 */
inline infix fun <reified E> Collection<E>?.contentEquals(other: Collection<E>?): Boolean {
    return Arrays.equals(this?.toTypedArray(), other?.toTypedArray())
}

inline infix fun <reified E> Collection<E>?.contentNotEquals(other: Collection<E>?): Boolean {
    return !Arrays.equals(this?.toTypedArray(), other?.toTypedArray())
}
