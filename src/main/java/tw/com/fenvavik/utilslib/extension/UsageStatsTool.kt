package tw.com.fenvavik.utilslib.extension

import android.app.usage.UsageStats
import tw.com.fenvavik.utilslib.tools.Utils

interface UsageStatsTool {
    val hasPermission: Boolean

    /**
     * The default begin time is evaluated on every call.
     */
    fun query(beginTime: Long = Utils.getBootMillis()): MutableList<UsageStats>

    /** Get the most recently used entry since [beginTime]. */
    fun getLastUsed(beginTime: Long = Utils.getBootMillis()): UsageStats?

    /** Get the package name of the most recently used entry since [beginTime]. */
    fun getLastUsedPackageName(beginTime: Long = Utils.getBootMillis()): String?
}
