package tw.com.fenvavik.utilslib

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.TypedArray
import android.net.Uri
import android.net.wifi.WifiInfo
import android.provider.DocumentsContract
import android.util.AttributeSet
import android.view.Gravity
import android.webkit.MimeTypeMap
import android.widget.FrameLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.google.android.material.snackbar.Snackbar

import java.io.File
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.DeprecationLevel
import kotlin.ReplaceWith

import tw.com.fenvavik.utilslib.tools.UtilsScreen

/** 取得類別簡單名稱
 * */
inline val Any.simpleClassName: String get() = javaClass.simpleName

/** 取得檔案的媒體類型
 * */
val File.mimeType: String?
	get() {
		var type: String? = null

		if (exists()) {
			if (isDirectory) type = DocumentsContract.Document.MIME_TYPE_DIR
			else {
				val extension = extension
				val mime = MimeTypeMap.getSingleton()
				type = mime.getMimeTypeFromExtension(extension)

				// A file with an unknown extension still gets a type; a missing file gives null.
				if (type == null) type = "file/*"
			}
		}

		return type
	}

/** 取得 WifiInfo 的 IP（已停用，呼叫時會拋出例外）
 * */
@Deprecated(
	message="WifiInfo.getIpAddress() was deprecated in API level 31.",
	replaceWith=ReplaceWith("TODO(\"Change to use the methods on LinkProperties to get wifi ip address.\")"),
	level=DeprecationLevel.ERROR
)
/**
 * Always throws.
 */
val WifiInfo.ipAddr: String get() = throw RuntimeException("Stub!")

/**
 * 以交易方式執行 [FragmentManager].
 *
 * ### 範例：
 * ```
 * manager.transact {
 *     add(R.id.main_ui, NewFragment(), NewFragment.javaClass.simpleName)
 *     replace(R.id.main_ui, NewFragment(), NewFragment.javaClass.simpleName)
 *     remove(NewFragment(), NewFragment.javaClass.simpleName)
 *     attachFragment(NewFragment(), NewFragment.javaClass.simpleName)
 *     addToBackStack(NewFragment.javaClass.simpleName)
 * }
 * ```
 * @param action [FragmentTransaction] 行為
 * */
inline fun androidx.fragment.app.FragmentManager.transact(action: androidx.fragment.app.FragmentTransaction.() -> Unit) {
	beginTransaction().run {
		action(this)
		// The commit runs only after the whole action block has queued its operations.
		commit()
	}
}

/**
 * 快速清除當前的 backstack.
 * */
inline fun androidx.fragment.app.FragmentManager.clearBackStack(): androidx.fragment.app.FragmentManager {
	// A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once, synchronously, before
	// returning.
	if (backStackEntryCount > 0) popBackStackImmediate(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
	return this
}

inline fun String.isNumber(): Boolean {
	// An empty or blank string is not a number, and any sign or decimal point makes the result
	// false.
	if (isBlank()) return false

	for (i in this) {
		if (!i.isDigit()) return false
	}

	return true
}

/**
 * Each byte becomes two lowercase hex digits, negative bytes included, so byteArrayOf(1,
 * -1).toHex(":") gives "01:ff".
 */
inline fun ByteArray.toHex(separator: CharSequence = "") = joinToString(separator){"%02x".format(it)}

inline fun String.addSuffix(suffix: CharSequence) = if (endsWith(suffix)) this else this + suffix

inline fun Activity.hideKeyboard() = UtilsScreen.hideKeyboard(this)

/** trigger the show behavior to display the [Snackbar] at the top of the window.
 *
 * @see [Snackbar]
 */
inline fun Snackbar.showOnTop() {
	view.layoutParams.also {
		// Snackbar sits in a CoordinatorLayout or else in a FrameLayout; both params take a gravity.
		if (it is CoordinatorLayout.LayoutParams) it.gravity = Gravity.TOP
		else (it as FrameLayout.LayoutParams).gravity = Gravity.TOP
		view.layoutParams = it
	}

	animationMode = Snackbar.ANIMATION_MODE_SLIDE
	show()
}

/** Check if app is installed
 *
 * @see [PackageManager]
 */
inline fun PackageManager.isPackageExists(packageName: String) = runCatching {
	// getPackageInfo throws when the package is not found; runCatching turns that into null, so
	// the result is false.
	getPackageInfo(packageName, 0)
	return@runCatching true
}.getOrNull() != null

inline fun Calendar.format(pattern: String, locale: Locale = Locale.getDefault()) = SimpleDateFormat(pattern, locale).run {
	// The calendar's own time zone is used, so the text shows that zone, not the device default.
	timeZone = this@format.timeZone
	format(time)
} as String

/**
 * 使用 [Context] 來取得媒體類型.
 *
 * @return
 * 無法判斷則回傳 `null`.
 * */
inline fun Uri.getMimeType(ctx: Context) = MimeTypeMap.getSingleton().let { mime ->
	mime.getExtensionFromMimeType(ctx.contentResolver.getType(this))?.let { mime.getMimeTypeFromExtension(it) }
}

/** Create an instance of the [T] only if [T] is null
 *
 * @return An object of type [T]
 */
inline fun <reified T : Any> T?.newInstance(): T = this ?: T::class.java.getDeclaredConstructor().apply {
	// This allows a private no-argument constructor; a class without one makes
	// getDeclaredConstructor throw.
	isAccessible = true
}.newInstance()

/** Create an instance of the [T] only if [T] is null.
 *
 * **Example: **
 * ```
 * val value = value.newInstance{ "" }
 * ```
 * @param instance instance that creates [T].
 * @return An object of type [T]
 */
inline fun <T> T?.newInstance(instance: () -> T): T = this ?: instance()

/**
 * Provides exclusive access to the object.
 *
 * @param block Operations performed on this object.
 * @return The result of [block]
 */
inline fun <T : Any, R> T.synchronize(block: T.() -> R) = synchronized(this) { block() }

/**
 * Read [AttributeSet], let you read the set value.
 *
 * **Example usage: **
 * ```
 *  attrs.obtainStyled(this, R.styleable.GalleryItemLayoutParams) { array, itemValue ->
 *     when (itemValue) {
 *         R.styleable.GalleryItemLayoutParams_showlist -> galleryMode = array.getBoolean(itemValue, false)
 *         R.styleable.GalleryItemLayoutParams_background -> background = array.getDrawable(itemValue)
 *     }
 * }
 * ```
 *
 * @see [AttributeSet]
 */
inline fun AttributeSet.obtainStyled(ctx: Context, attrs: IntArray, action: (attrType: TypedArray, styleValue: Int) -> Unit) =
	ctx.obtainStyledAttributes(this, attrs).run {
		// Only attributes that are actually set are visited, and getIndex maps each position to
		// its styleable index.
		for (itemValue in 0..(indexCount - 1)) {
			action(this, getIndex(itemValue))
		}

		// The TypedArray must not be used after it is recycled.
		recycle()
	}

/** Iterate the files directly inside a directory, or the file itself
 *
 * @param checkNotFound True if you want to check [FileNotFoundException]
 */
inline fun File.forEach(checkNotFound: Boolean = true, action: (File) -> Unit) {
	if (!exists()) {
		if (checkNotFound) {
			throw FileNotFoundException()
		}

		return
	}

	if (isDirectory) {
		// Only direct children are visited, not nested ones; a null listing runs no action.
		listFiles()?.forEach { action(it) }
	} else {
		action(this)
	}
}

/** Return result if true
 *
 * @return null or result
 */
infix fun <R> Boolean?.then(result: R): R? = if (this == true) result else null

/** Return the value of result if true
 *
 * @return null or the value of result
 */
inline infix fun <R> Boolean?.then(result: () -> R): R? = if (this == true) result() else null
