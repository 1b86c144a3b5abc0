/*
 * Adds Context extensions, most of them forwarding to Utils, while packageInfo and getResourceID
 * do their lookups inline and turn failure into null. usageStatsTool builds a new anonymous
 * UsageStatsTool on each access, and every call it makes goes through applicationContext. Within
 * it, getLastUsedPackageName calls getLastUsed, which scans the list that query returns.
 */
package tw.com.fenvavik.utilslib.extension

import android.app.usage.UsageStats
import android.content.Context
import android.content.pm.PackageInfo
import android.util.TypedValue
import androidx.annotation.DimenRes
import tw.com.fenvavik.utilslib.tools.Utils

/**********
 * Small
 */
val Context.versionName get() = Utils.getVersionName(this)

val Context.versionCode get() = Utils.getVersionCode(this)

val Context.packageInfo: PackageInfo?
    get() {
        val pm = packageManager
        // Any Throwable thrown by getPackageInfo is swallowed, so callers see null rather than an
        // exception.
        return try {
            @Suppress("DEPRECATION")
            pm.getPackageInfo(packageName, 0)
        } catch (e: Throwable) {
            null
        }
    }

val Context.processImportance get() = Utils.getProcessImportance(this)

val Context.isAppForeground get() = Utils.isAppForeground(this)

/**
 * getIdentifier returns 0 when no resource matches, and takeIf maps that to null, so the result is
 * Int?.
 */
fun Context.getResourceID(defType: String, name: String) =
    resources.getIdentifier(name, defType, packageName).takeIf { it != 0 }

fun Context.getDimensionValue(@DimenRes resId: Int): TypedValue = Utils.getDimensionValue(this, resId)

/**********
 * UsageStats
 */
val Context.usageStatsTool: UsageStatsTool
    get() = object : UsageStatsTool {
        override val hasPermission: Boolean
            get() = Utils.hasUsageStatsPermission(applicationContext)

        override fun query(beginTime: Long): MutableList<UsageStats> =
            Utils.queryUsageStats(applicationContext, beginTime)

        // Makes one linear pass and returns null for an empty list. The comparison is strict, so
        // ties keep the earlier entry: for lastTimeUsed values 5, 9, 9 the second entry wins.
        override fun getLastUsed(beginTime: Long): UsageStats? {
            val iterator = query(beginTime).iterator()

            // The most recent entry is picked by UsageStats.getLastTimeUsed().

            var maxElem = iterator.takeIf { it.hasNext() }?.next() ?: return null
            // A single entry is returned without reading its lastTimeUsed.
            if (!iterator.hasNext()) return maxElem

            var maxValue = maxElem.lastTimeUsed

            do {
                val e = iterator.next()
                if (maxValue < e.lastTimeUsed) {
                    maxElem = e
                    maxValue = e.lastTimeUsed
                }
            } while (iterator.hasNext())

            return maxElem
        }

        override fun getLastUsedPackageName(beginTime: Long): String? {
            return getLastUsed(beginTime)?.packageName
        }
    }
