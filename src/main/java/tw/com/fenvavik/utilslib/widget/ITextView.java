package tw.com.fenvavik.utilslib.widget;

import android.content.res.ColorStateList;
import android.text.TextPaint;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * 設置TextView
 *
 */
public interface ITextView {

    /**
     * 獲取字體大小(以fontSize為主)
     */
    float getTextSize();

    /**
     * 設置字體大小(sp)
     */
    void setTextSize(float size);

    /**
     * 設置字體大小
     *
     * @param unit {@link android.util.TypedValue#COMPLEX_UNIT_PX},
     *             {@link android.util.TypedValue#COMPLEX_UNIT_DIP},
     *             {@link android.util.TypedValue#COMPLEX_UNIT_SP}
     */
    void setTextSize(int unit, float size);

    /**
     * The whole state list; getCurrentTextColor gives the single color for the current drawable
     * state.
     */
    ColorStateList getTextColors();

    int getCurrentTextColor();

    /**
     * 設置字體顏色
     */
    void setTextColor(@ColorInt int color);

    /**
     * The color applies per drawable state.
     */
    void setTextColor(ColorStateList colors);

    TextPaint getPaint();

    CharSequence getText();

    /**
     * 設置字體
     *
     * @param text char[], 必須滿足: (text == null || (start >= 0 && len >= 0 && start + len <= text.length))
     * @param start char[]起始位置
     * @param len char[]長度
     */
    void setText(@Nullable char[] text, int start, int len);

    void setText(@Nullable CharSequence text);

    /**
     * resId must be a string resource; implementations resolve it through their own resources.
     */
    void setText(@StringRes int resId);
}
