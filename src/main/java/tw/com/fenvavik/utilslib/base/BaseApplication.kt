/*
 * Keeps static access to the application and its context, counts created activities by class, and
 * wraps the default uncaught-exception handler. onCreate must run before instance or appContext is
 * read, because lateinit throws until they are set.
 */
package tw.com.fenvavik.utilslib.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

open class BaseApplication : Application(), BaseActivityLifecycleCallbacks {

    companion object {

        lateinit var instance: BaseApplication
            private set

        lateinit var appContext: Context
            private set

    }

    /**
     * Holds classes, not instances: two live instances of one class add two entries, and each
     * destroy removes one equal entry.
     */
    private val activities: ArrayList<Class<Activity>> = ArrayList()

    override fun onCreate() {
        super.onCreate()

        instance = this
        appContext = applicationContext

        registerActivityLifecycleCallbacks(this)

        val originalExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

        // When onUncaughtException returns true, the previously installed handler is skipped;
        // otherwise the exception is passed on to it.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            if (onUncaughtException(t, e))
                return@setDefaultUncaughtExceptionHandler
            originalExceptionHandler?.uncaughtException(t, e)
        }

    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        synchronized(activities) {
            activities.add(activity.javaClass)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        val activityCountAfterRemoving: Int = synchronized(activities) {
            activities.remove(activity.javaClass)
            activities.size
        }
        // The size is read inside the lock, but the callback runs outside it.
        if (activityCountAfterRemoving == 0)
            onNoActivityRunning()
    }

    protected open fun onNoActivityRunning() {}

    protected open fun onUncaughtException(t: Thread, e: Throwable): Boolean {
        return false
    }

}
