/*
 * Abstract activity base that lazily provides a self reference and a LifecycleHandler built with
 * this activity. Its lifecycle overrides only forward to super, and @CallSuper makes subclasses
 * that override them call through. The fragment helpers each open one transaction on
 * supportFragmentManager, apply a single replace or add, and commit it.
 */
package tw.com.fenvavik.utilslib.base

import android.os.Bundle
import android.os.Handler
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import tw.com.fenvavik.utilslib.widget.LifecycleHandler

abstract class BaseActivity : AppCompatActivity() {

    protected open val activity: AppCompatActivity by lazy { this }

    /**
     * Created on first access rather than at construction; open, so a subclass can supply a
     * different Handler.
     */
    protected open val handler: Handler by lazy { LifecycleHandler(this) }

    // ===========================================================================================
    /** Life Cycle */
    // ===========================================================================================

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    @CallSuper
    override fun onStart() {
        super.onStart()

    }

    @CallSuper
    override fun onResume() {
        super.onResume()

    }

    @CallSuper
    override fun onPause() {
        super.onPause()

    }

    @CallSuper
    override fun onStop() {
        super.onStop()

    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()

    }

    @CallSuper
    override fun onBackPressed() {
        super.onBackPressed()

    }

    // ===========================================================================================
    /** Fragment */
    // ===========================================================================================

    protected fun replaceFragment(@IdRes containerId: Int,
                                  fragment: Fragment) {
        // replace removes the fragments already in containerId before adding this one. commit()
        // schedules the transaction instead of running it at once, and throws if called after the
        // activity has saved its state.
        supportFragmentManager.beginTransaction()
                .also {
                    it.replace(containerId, fragment)
                }.commit()
    }

    protected fun addFragment(@IdRes containerId: Int,
                              fragment: Fragment,
                              tag: String) {
        // add keeps existing fragments in the container, so repeated calls stack them; the tag
        // lets the fragment be looked up later through the fragment manager.
        supportFragmentManager.beginTransaction()
                .also {
                    it.add(containerId, fragment, tag)
                }.commit()
    }
}
