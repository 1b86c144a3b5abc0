/*
 * Extensions for View, RecyclerView and Dialog, most of them forwarding to Utils or UtilsView. The
 * click helpers attach one listener to many views. drawOverlay and autoFocus return their
 * receiver, so they can be chained while a dialog is built. Two RecyclerView position helpers are
 * deprecated, with replacement hints in their annotations.
 */
package tw.com.fenvavik.utilslib.extension

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import kotlin.ReplaceWith
import tw.com.fenvavik.utilslib.tools.Utils
import tw.com.fenvavik.utilslib.tools.UtilsView

/**********
 * View
 */
val View.entryName: String get() = Utils.getResourceEntryName(context, id)

/**
 * Returns a trimmed copy and leaves the view's text untouched.
 */
val TextView.trimString get() = text.toString().trim()

fun View.removeParent() = UtilsView.removeParent(this)

/**
 * Every view passed gets this same listener, replacing any click listener it had. An empty vararg
 * does nothing.
 */
fun View.OnClickListener.addClickViews(vararg views: View) {
    for (v in views) {
        v.setOnClickListener(this)
    }
}

/**
 * Same pattern for long clicks: each view's previous long-click listener is replaced.
 */
fun View.OnLongClickListener.addLongClickViews(vararg views: View) {
    for (v in views) {
        v.setOnLongClickListener(this)
    }
}

/**********
 * RecyclerView
 */
fun RecyclerView.getItemHeight(position: Int) = UtilsView.getItemHeight(this, position)

fun RecyclerView.findFirstCompletelyVisibleItemPosition() =
    UtilsView.findFirstCompletelyVisibleItemPosition(this)

fun RecyclerView.findLastCompletelyVisibleItemPosition() =
    UtilsView.findLastCompletelyVisibleItemPosition(this)

fun RecyclerView.findFirstVisibleItemPosition() = UtilsView.findFirstVisibleItemPosition(this)

fun RecyclerView.findLastVisibleItemPosition() = UtilsView.findLastVisibleItemPosition(this)

fun RecyclerView.isItemPositionCompletelyVisible(position: Int) =
    UtilsView.isItemPositionCompletelyVisible(this, position)

@Suppress("DEPRECATION")
@Deprecated("Useless when [scrollToPositionOnTop()]", ReplaceWith("saveInstanceState"))
val RecyclerView.itemPositionWithOffset: IntArray get() = UtilsView.getItemPositionWithOffset(this)

@Suppress("DEPRECATION")
@Deprecated(
    "Incorrect position after offset when orientation is RecyclerView.HORIZONTAL",
    ReplaceWith("restoreInstanceState(parcelable)")
)
fun RecyclerView.scrollToPositionOnTop(posAndOffset: IntArray) =
    UtilsView.scrollToPositionOnTop(this, posAndOffset)

/**
 * The position-only and position-plus-offset overloads differ only in whether an offset is passed
 * on to UtilsView.
 */
fun RecyclerView.scrollToPositionOnTop(position: Int) =
    UtilsView.scrollToPositionOnTop(this, position)

fun RecyclerView.scrollToPositionOnTop(position: Int, offset: Int) =
    UtilsView.scrollToPositionOnTop(this, position, offset)

val RecyclerView.saveState get() = UtilsView.getSaveState(this)

/**
 * The parcelable is nullable, so a missing saved state can be handed straight to UtilsView.
 */
fun RecyclerView.restoreState(parcelable: Parcelable?) =
    UtilsView.restoreState(this, parcelable)

/**********
 * Dialog
 */
fun <D : Dialog> D.drawOverlay(): D {
    // From API 26 the overlay type is TYPE_APPLICATION_OVERLAY. Older versions use the deprecated
    // TYPE_SYSTEM_ALERT, which is why the Suppress is there. If the dialog has no window, neither
    // call runs. Either type needs the draw-over-other-apps permission before the dialog can be
    // shown.
    if (Utils.minSdkVersion(Build.VERSION_CODES.O))
        window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) // API.26, 8.0
    else
        @Suppress("DEPRECATION")
        window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
    return this
}

fun AlertDialog.autoFocus(
    whichButton: Int = DialogInterface.BUTTON_POSITIVE
) = apply {
    // Focus is requested in the show listener because getButton only yields a button after the
    // dialog is shown. This replaces any earlier OnShowListener, and a later one replaces it. If
    // the chosen button is absent, getButton returns null and nothing happens.
    setOnShowListener {
        getButton(whichButton)?.run {
            isFocusable = true
            requestFocus()
        }
    }
}
