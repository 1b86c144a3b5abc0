/*
 * Gives default ITextView behavior for classes that draw text with their own TextPaint. Size and
 * color are read from the paint, and sizes are converted to pixels by UtilsScreen.applyDimension.
 * Char-array and resource text are turned into a CharSequence and passed to the implementer's
 * setText(CharSequence).
 */
package tw.com.fenvavik.utilslib.widget;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.Nullable;

import tw.com.fenvavik.utilslib.tools.UtilsScreen;

public interface TextViewProvider extends ITextView {

    @Override
    default float getTextSize() {
        return getPaint().getTextSize();
    }

    @Override
    default void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    @Override
    default void setTextSize(int unit, float size) {
        final float newSize = UtilsScreen.applyDimension(unit, size);
        // The check runs after conversion, so the same pixel size given in another unit does not
        // call onTextSizeChange.
        if (getTextSize() != newSize) {
            float old = getTextSize();
            getPaint().setTextSize(newSize);
            onTextSizeChange(newSize, old);
        }
    }

    default void onTextSizeChange(float size, float oldSize) {}

    @Override
    default int getCurrentTextColor() {
        return getPaint().getColor();
    }

    @Override
    default void setText(@Nullable char[] text, int start, int len) {
        if (start < 0 || len < 0 || start + len > text.length) {
            throw new IndexOutOfBoundsException(start + ", " + len);
        }
        setText(String.valueOf(text, start, len));
    }

    @Override
    default void setText(int resId) {
        setText(getContext().getResources().getText(resId));
    }

    public abstract Context getContext();
}
