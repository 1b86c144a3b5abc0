/*
 * Thin Bitmap and Drawable extensions, each passing its receiver and arguments unchanged to
 * UtilsImage and returning that result.
 */
package tw.com.fenvavik.utilslib.extension

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import tw.com.fenvavik.utilslib.tools.UtilsImage

fun Bitmap.rotate(rotate: Float): Bitmap = UtilsImage.rotateImage(this, rotate)

fun Bitmap.compare(bmp: Bitmap?) = UtilsImage.compareImage(this, bmp)

val Bitmap.pixels: IntArray get() = UtilsImage.getImagePixels(this)

/**
 * With no format or quality given, the bitmap is saved as PNG at quality 100.
 */
fun Bitmap.save(
    destPath: String,
    compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,
    quality: Int = 100
) = UtilsImage.saveBitmap(this, destPath, compressFormat, quality)

fun Bitmap.toDrawable(ctx: Context): Drawable = UtilsImage.convert2Drawable(ctx, this)

fun Drawable.copy() = UtilsImage.copyDrawable(this)
