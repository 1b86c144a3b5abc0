package tw.com.fenvavik.utilslib.tools;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.BitmapCompat;

import java.io.FileOutputStream;
import java.util.Arrays;

/** 圖片操作 相關 Utils */
public final class UtilsImage {

	private static final String	TAG	= UtilsImage.class.getSimpleName();

	private UtilsImage() {
	}

	/**
	 * getImage
	 *
	 * @param ctx
	 * @param theImageID  android.resource.R.drawable.imgXXX
	 * @return
	 */
	public static Bitmap getImage(Context ctx, int theImageID) {
		return getImage(ctx.getResources(), theImageID);
	}

	/**
	 * getImage
	 *
	 * @param theRes
	 * @param theImageID  android.resource.R.drawable.imgXXX
	 * @return
	 */
	public static Bitmap getImage(Resources theRes, int theImageID) {
		return BitmapFactory.decodeResource(theRes, theImageID);
	}

	/**
	 * getImage
	 *
	 * @param theImageFilePath  Image File Path Full Name
	 */
	public static Bitmap getImage(String theImageFilePath) {
		return BitmapFactory.decodeFile(theImageFilePath);
	}

	/**
	 * getColorBitmap
	 *
	 * @param theW  the bitramp width
	 * @param theH  the bitmap height
	 * @param theColor  the color
	 * @return The bitmap of color
	 */
	public static Bitmap getColorBitmap(int theW, int theH, int theColor) {
		return getColorBitmap(theW, theH, theColor, 0);
	}

	/**
	 * getColorBitmap
	 *
	 * @param width  the bitramp width.
	 * @param height  the bitmap height.
	 * @param color  the color.
	 * @param round  the conner round.
	 * @return The bitmap of color
	 */
	public static Bitmap getColorBitmap(int width, int height, int color, int round) {
		// The bitmap starts fully transparent, so with a nonzero round the corners outside the
		// rounded rectangle stay transparent; a round of 0 gives a plain filled rectangle.
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		// 建立一個紙
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// 建立畫版
		Canvas canvas = new Canvas(bmp);
		// 畫一個區域
		RectF rect = new RectF(0, 0, width, height);
		canvas.drawRoundRect(rect, round, round, paint);
		return bmp;
	}

	/**
	 * resizeImage
	 *
	 * @param theBitMap
	 * @param theW 0 表示依高度等比例縮放
	 * @param theH 0 表示依寬度等比例縮放
	 */
	public static Bitmap resizeImage(Bitmap theBitMap, int theW, int theH) {
		// A size of 0 means keep the aspect ratio from the other side. Example: 200x100 with theW
		// 0 and theH 50 gives scale 0.5 on both axes, so 100x50.
		final int oldWidth = theBitMap.getWidth();
		final int oldHeight = theBitMap.getHeight();
		float scaleHeight;
		float scaleWidth;
		if (theW == 0) {
			scaleHeight = (float) theH / oldHeight;
			scaleWidth = scaleHeight;
		} else if (theH == 0) {
			scaleWidth = (float) theW / oldWidth;
			scaleHeight = scaleWidth;
		} else {
			scaleWidth = (float) theW / oldWidth;
			scaleHeight = (float) theH / oldHeight;
		}

		return scaleImage(theBitMap, scaleWidth, scaleHeight);
	}

	/**
	 * scaleImage
	 *
	 * @param theBitMap
	 * @param theW
	 * @param theH
	 */
	public static Bitmap scaleImage(Bitmap theBitMap, float theW, float theH) {
		Matrix matrix = new Matrix();
		// These are ratios, not pixel sizes: 0.5 halves a side and 2 doubles it.
		matrix.postScale(theW, theH); // 長和寬放大縮小的比例
		// The last argument turns on filtering for smoother scaling. With a scale of 1 on both
		// axes the source itself may be returned, so callers must not recycle the source assuming
		// they got a copy.
		return Bitmap.createBitmap(theBitMap, 0, 0, theBitMap.getWidth(), theBitMap.getHeight(), matrix, true);
	}

	/**
	 * rotateImage
	 *
	 * @param orgImage
	 * @param mAngle
	 * @return
	 */
	public static Bitmap rotateImage(Bitmap orgImage, float mAngle) {
		Matrix matrix = new Matrix();
		// The output size is the bounding box of the rotated image. For example, 100x50 rotated 90
		// degrees gives 50x100, and angles that are not right angles leave transparent corners.
		matrix.postRotate(mAngle);
		return Bitmap.createBitmap(orgImage, 0, 0, orgImage.getWidth(), orgImage.getHeight(), matrix, true);
	}

	/**
	 * 轉成圓形圖案
	 *
	 * @param bitmap
	 * @param diameter 圖案直徑, 若是傳 0 則為取 min(width, height) 為 Size
	 * @return 傳入圖案的長寬必需是相同的, 執行完畢之後的圖片會被裁切成圓形且背景為透明
	 */
	public static Bitmap convert2Circle(Bitmap bitmap, int diameter) {
		return convert2Circle(bitmap, diameter, 0, Color.WHITE);
	}

	/**
	 * 轉成圓形圖案
	 *
	 * @param bitmap
	 * @param diameter 圖案直徑, 若是傳 0 則為取 min(width, height) 為 Size
	 * @param strokeWidth
	 * @return 傳入圖案的長寬必需是相同的, 執行完畢之後的圖片會被裁切成圓形且背景為透明
	 */
	public static Bitmap convert2Circle(Bitmap bitmap, int diameter, float strokeWidth, int strokeColor) {
		// A diameter of 0 uses the shorter side, so a 300x200 image gives 200.
		diameter = (diameter == 0) ?
			Math.min(bitmap.getWidth(), bitmap.getHeight()) :
			diameter;

		// Values below 1 are a fraction of the diameter and values of 1 or more are pixels.
		// Example: diameter 200 with 0.05 gives a 10 px stroke. A stroke of 0 is drawn by Paint as
		// a one pixel hairline in strokeColor.
		strokeWidth = (strokeWidth >= 1) ?
			strokeWidth :
			diameter * strokeWidth;

		// The image is scaled to a w x w square, so a non-square source is stretched. Example: 200
		// - 10 gives 190.
		int w = diameter - (int) strokeWidth;
		Bitmap bmp = resizeImage(bitmap, w, w);

		Paint paint = new Paint();
		Bitmap target = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(target);
		float center = diameter / 2.0f;
		float radius = w / 2.0f;
		// This circle is drawn with the default opaque paint before the Xfermode is set. It acts
		// as the mask that SRC_IN keeps the image inside.
		canvas.drawCircle(center, center, radius, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Shifting by half the stroke centres the w x w image. Example: (200 - 190) / 2 gives 5.
		float sX = strokeWidth / 2;
		float sY = strokeWidth / 2;
		canvas.drawBitmap(bmp, sX, sY, paint);

		// draw Stroke
		paint.setColor(strokeColor);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(center, center, radius, paint);

		return target;
	}

	/**
	 * 加陰影
	 *
	 * @param bitmap
	 * @param shadowRadius
	 * @param shadowMoveX
	 * @param shadowMoveY
	 * @return
	 */
	public static Bitmap toShadowImage(Bitmap bitmap, int shadowRadius, int shadowMoveX, int shadowMoveY) {
		Paint shadowPaint = new Paint();

		// OUTER keeps only the blur that falls outside the shape's edge, so the inside of the
		// shadow stays empty.
		shadowPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.OUTER));
		int[] offsetXY = {shadowMoveX, shadowMoveY};
		// extractAlpha writes into offsetXY where the returned bitmap sits relative to the source.
		// The blur grows the result, so these values are negative.
		Bitmap shadowImage = bitmap.extractAlpha(shadowPaint, offsetXY);
		// extractAlpha returns an alpha-only bitmap. It is copied to mutable ARGB_8888 so the
		// original colours can be drawn onto it below.
		shadowImage = shadowImage.copy(Bitmap.Config.ARGB_8888, true);
		shadowImage.setPremultiplied(true);

		Canvas c = new Canvas(shadowImage);
		// Drawing at minus the offset puts the original image back at its own position inside the
		// larger shadow bitmap; minus the move as well leaves the shadow moved by it.
		c.drawBitmap(bitmap, -offsetXY[0] - shadowMoveX, -offsetXY[1] - shadowMoveY, null);

		return shadowImage;
	}

	/**
	 * 儲存 bitmap 為 PNG 檔案<br>
	 *
	 * @param bitmap 要儲存出的圖檔
	 * @param destPath 目地路徑 (ex. /temp/img/test.png)
	 * @return 是否有儲存成功
	 */
	public static boolean saveBitmap(Bitmap bitmap, String destPath) {
		return saveBitmap(bitmap, destPath, Bitmap.CompressFormat.PNG, 100);
	}

	/**
	 * 儲存 bitmap 為檔案<br>
	 *
	 * @param bitmap 要儲存出的圖檔
	 * @param destPath 目地路徑 (ex. /temp/img/test.png)
	 * @param compressFormat 儲存的檔案格式, 目地檔名必須與 compressFormat 一致
	 * @param quality 儲存的圖片品質 (0~100), 對於 PNG 這類無損的 Format 而言, 這個參數會被忽略
	 * @return 是否有儲存成功
	 */
	public static boolean saveBitmap(Bitmap bitmap, String destPath, Bitmap.CompressFormat compressFormat, int quality) {
		// try-with-resources closes the stream on every path. Any exception, such as a missing
		// folder, is logged and turns into false.
		try (FileOutputStream fos = new FileOutputStream(destPath)) {
			return bitmap.compress(compressFormat, quality, fos);
		} catch (Exception e) {
			Log.w(TAG, "saveBitmap(" + destPath + ")", e);
			return false;
		}
	}

	/**
	 * Compare Image, Do compare width, height and bytes array.
	 *
	 * @param imgA
	 * @param imgB
	 *
	 * @return true情況:<br>
	 *  1. 兩個物件的比較, 都為空（null）<br>
	 *  2. 長&寬相等 並且, 每個 pixel 都值都一樣<br>
	 *  false情況:<br>
	 *  1. 長&寬不相等 或 只有單一者為 null<br>
	 *  2. 長&寬相等, 但 pixel 數值有不一樣者<br>
	 */
	public static boolean compareImage(Bitmap imgA, Bitmap imgB) {
		boolean equal = false;

		// Two nulls count as equal. Different sizes return false without reading any pixels.
		if ((imgA != null && imgB != null)) {
			if ((imgA.getWidth() == imgB.getWidth() && imgA.getHeight() == imgB.getHeight())) {
				int[] aryA = getImagePixels(imgA);
				int[] aryB = getImagePixels(imgB);

				equal = Arrays.equals(aryA, aryB);
			}
		} else if (imgA == null && imgB == null) {
			equal = true;
		}

		return equal;
	}

	/**
	 * 取得 Bitmap 的每一個 pixel 顏色值, 可用於圖片比較。
	 *
	 * @param bmp
	 * @return
	 * @apiNote: 圖片的長(w) & 寬(h) 值越大, 所耗用的資源也就越多。
	 */
	public static int[] getImagePixels(Bitmap bmp) {
		// This allocates one int per pixel, so 1000x1000 is about 4 MB. compareImage does this
		// twice.
		int[] output = new int[bmp.getWidth() * bmp.getHeight()];
		bmp.getPixels(output, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
		return output;
	}

	/**
	 * convert2Drawable
	 *
	 * @param ctx
	 * @param bitmap
	 * @return
	 */
	public static Drawable convert2Drawable(Context ctx, Bitmap bitmap) {
		return new BitmapDrawable(ctx.getResources(), bitmap);
	}

	/**
	 * getDrawable
	 *
	 * @param theFile
	 * @return
	 *
	 * @apiNote: 只適用在檔案位於 sdcard 等檔案路徑
	 */
	public static Drawable getDrawable(String theFile) {
		return Drawable.createFromPath(theFile);
	}

	/**
	 * getDrawable
	 *
	 * @param ctx
	 * @param resID
	 * @return
	 */
	public static Drawable getDrawable(Context ctx, int resID) {
		return ContextCompat.getDrawable(ctx, resID);
	}

	/**
	 * 拷貝 Drawable 物件
	 *
	 * @param src drawable object.
	 * @return
	 */
	public static Drawable copyDrawable(Drawable src) {
		try {
			Drawable.ConstantState cs = src.getConstantState();

			if (cs != null) {
				// mutate() keeps changes to the copy from reaching other drawables that share the
				// same constant state. If there is no state or an exception is thrown, the method
				// returns null.
				return cs.newDrawable().mutate();
			} else {
				Log.w(TAG, "copyDrawable(), cannot get drawable ConstantState.");
			}
		} catch (Exception e) {
			Log.w(TAG, "copyDrawable()", e);
		}

		return null;
	}

	/**
	 * getColorDrawable
	 *
	 * @param theColor
	 * @param theCornerRadius
	 * @return
	 */
	public static GradientDrawable getColorDrawable(int theColor, float theCornerRadius) {
		GradientDrawable output = new GradientDrawable();
		output.setColor(theColor);
		output.setCornerRadius(theCornerRadius);
		return output;
	}

	/**
	 * getColorDrawable
	 *
	 * @param theColor
	 * @param theCornerRadius
	 * @return
	 *
	 */
	public static GradientDrawable getColorDrawable(ColorStateList theColor, float theCornerRadius) {
		GradientDrawable output = new GradientDrawable();
		output.setColor(theColor);
		output.setCornerRadius(theCornerRadius);
		return output;
	}

	/**
	 * getColorDrawable
	 *
	 * @param theColors
	 * @param theCornerRadius
	 * @return
	 */
	public static GradientDrawable getColorDrawable(int[] theColors, float theCornerRadius) {
		return getColorDrawable(theColors, theCornerRadius, Orientation.TOP_BOTTOM, 0, 0);
	}

	/**
	 * getColorDrawable
	 *
	 * @param theCornerRadius
	 * @param frameColor
	 * @param frameWidth
	 * @return
	 */
	public static GradientDrawable getColorDrawable(float theCornerRadius, int frameColor, int frameWidth) {
		// Colour 0 is a fully transparent fill, so only the frame is visible.
		return getColorDrawable(0, theCornerRadius, frameColor, frameWidth);
	}

	/**
	 * getColorDrawable
	 *
	 * @param theColor
	 * @param theCornerRadius
	 * @param frameColor
	 * @param frameWidth
	 * @return
	 */
	public static GradientDrawable getColorDrawable(int theColor, float theCornerRadius, int frameColor, int frameWidth) {
		return getColorDrawable(new int[]{theColor}, theCornerRadius, Orientation.TOP_BOTTOM, frameColor, frameWidth);
	}

	/**
	 * getColorDrawable
	 *
	 * @param theColors
	 * @param theCornerRadius
	 * @param theDirection
	 * @param frameColor
	 * @param frameWidth
	 * @return
	 */
	public static GradientDrawable getColorDrawable(int[] theColors, float theCornerRadius, Orientation theDirection, int frameColor, int frameWidth) {
		GradientDrawable output;
		// Two or more colours make a gradient and exactly one makes a solid fill. An empty array
		// throws on theColors[0].
		if (theColors.length > 1) {
			output = new GradientDrawable(theDirection, theColors);
		} else {
			output = new GradientDrawable();
			output.setColor(theColors[0]);
		}

		output.setCornerRadius(theCornerRadius);

		// The frame is applied only when both values are nonzero, so a transparent frame colour of
		// 0 also means no frame.
		if (frameColor != 0 && frameWidth != 0) {
			output.setStroke(frameWidth, frameColor);
		}

		return output;
	}

	/**
	 * Get BitmapDrawable & Pattern is REPEAT
	 *
	 * @param ctx
	 * @param resID
	 * @return
	 */
	public static BitmapDrawable getRepeatDrawable(Context ctx, int resID) {
		try {
			Drawable src = getDrawable(ctx, resID);

			if (src instanceof BitmapDrawable) {
				BitmapDrawable bmp = (BitmapDrawable) src;
				// mutate() comes before the tile mode so the shared state of the resource drawable
				// used elsewhere is left unchanged.
				bmp.mutate();
				bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				return bmp;
			} else {
				Log.w(TAG, "Extract failed, [" + ctx.getResources().getResourceName(resID) + "] is not a BitmapDrawable !");
			}
		} catch (Exception e) {
			Log.w(TAG, "getRepeatDrawable()", e);
		}

		return null;
	}

	/**
	 * 用路徑取得 Repeat 的圖形
	 *
	 * @param ctx
	 * @param fileName
	 * @param width 0表示依高度等比例縮放
	 * @param height 0表示依寬度等比例縮放
	 * @return
	 *
	 * @apiNote: 已儲存在 SDcard 之圖案時，才適用此方法。
	 */
	public static BitmapDrawable getRepeatDrawable(Context ctx, String fileName, int width, int height) {
		try {
			Bitmap image = getImage(fileName);
			if (image != null) {
				// width and height follow resizeImage's rules, where 0 keeps the aspect ratio from
				// the other side.
				BitmapDrawable output = new BitmapDrawable(ctx.getResources(), resizeImage(image, width, height));
				output.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				return output;
			}
		} catch (Exception e) {
			Log.w(TAG, "getRepeatDrawable(" + fileName +")", e);
		}

		return null;
	}

	/**
	 * 用於取代 Bitmap.getByteCount()<br>
	 * BitmapCompat: 是以 Bitmap 實體物件來判斷用那一種方法取得 Byte Count.
	 *
	 * @param bmp bitmap object.
	 * @return
	 */
	public static int getAllocationByteCount(Bitmap bmp) {
		// A null bitmap counts as 0 bytes instead of throwing.
		return (bmp != null) ? BitmapCompat.getAllocationByteCount(bmp) : 0;
	}

	/**
	 * getDrawableRes
	 *
	 * @param ctx
	 * @param resName icon_xx.png (有帶副檔名)
	 * @return
	 */
	 public static int getDrawableRes(Context ctx, String resName) {
		return getDrawableRes(ctx, resName, 0);
	}

	/**
	 * getDrawableRes
	 *
	 * @param ctx
	 * @param resName icon_xx.png (有帶副檔名)
	 * @param defValue 找不到會等於定義值
	 * @return
	 */
	 public static int getDrawableRes(Context ctx, String resName, int defValue) {
		return Utils.getResourceID(ctx, "drawable", resName, defValue);
	}
}
