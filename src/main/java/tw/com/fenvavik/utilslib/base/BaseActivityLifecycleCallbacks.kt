/*
 * Gives empty bodies to five lifecycle callbacks, so implementers only have to write
 * onActivityCreated and onActivityDestroyed.
 */
package tw.com.fenvavik.utilslib.base

import android.app.Activity
import android.app.Application
import android.os.Bundle

interface BaseActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

}
