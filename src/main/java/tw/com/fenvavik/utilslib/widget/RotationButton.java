/*
 * Draws a Button whose background and text can each be rotated about the view's center. draw falls
 * back to the stock Button drawing when both rotations are zero. Otherwise it draws the background
 * itself, then the text in onBaseDraw, then children and the foreground. Rotated text is drawn as
 * one line with drawText on a clipped, rotated canvas. It is placed either by TextGravity or, when
 * that is NON, by the view's own gravity. The setters redraw only when a value changes, and XML
 * attributes feed the same setters.
 */
package tw.com.fenvavik.utilslib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import tw.com.fenvavik.utilslib.R;
import tw.com.fenvavik.utilslib.tools.Utils;
import tw.com.fenvavik.utilslib.tools.UtilsView;

/**
 * 可調整背景、文字的Rotation的Button
 *
 */
public class RotationButton extends Button {

    /**
     * NON places text by the view's gravity; the other two center the text horizontally and put it
     * just below or just above the vertical center.
     */
    public enum TextGravity {
        CENTER_BOTTOM, CENTER_TOP, NON;
    }

    /**
     * Rotation angles in degrees, clockwise, applied about the view's center.
     */
    private float mBackgroundRotation = 0f;
    private float mTextRotation = 0f;
    private TextGravity mTextGravity = TextGravity.NON;

    public RotationButton(Context context) {
        this(context, null);
    }

    public RotationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public RotationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RotationButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttrs(attrs);
    }

    /**
     * 解析Attr屬性的參數
     */
    private void initAttrs(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        // The callback runs once per attribute present; a textGravity of 1 or 2 picks a gravity,
        // and any other value leaves NON.
        UtilsView.obtainStyled(getContext(), attrs, R.styleable.RotationButton, (typedArray, index) -> {
            if (index == R.styleable.RotationButton_backgroundRotation) {
                setBackgroundRotation(typedArray.getFloat(index, 0f));
            } else if (index == R.styleable.RotationButton_textRotation) {
                setTextRotation(typedArray.getFloat(index, 0f));
            } else if (index == R.styleable.RotationButton_textGravity) {
                switch (typedArray.getInteger(index, 0)) {
                    case 1:
                        setTextGravity(TextGravity.CENTER_BOTTOM);
                        break;
                    case 2:
                        setTextGravity(TextGravity.CENTER_TOP);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public float getBackgroundRotation() {
        return mBackgroundRotation;
    }

    public void setBackgroundRotation(float rotation) {
        // An equal value is ignored, so setting the same angle causes no redraw.
        if (mBackgroundRotation != rotation) {
            mBackgroundRotation = rotation;
            invalidate();
        }
    }

    public float getTextRotation() {
        return mTextRotation;
    }

    public void setTextRotation(float rotation) {
        if (mTextRotation != rotation) {
            mTextRotation = rotation;
            invalidate();
        }
    }

    public TextGravity getTextGravity() {
        return mTextGravity;
    }

    public void setTextGravity(TextGravity gravity) {
        if (mTextGravity != gravity) {
            mTextGravity = gravity;
            invalidate();
        }
    }

    /**
     * 畫出文字, 有文字Rotation時自行以旋轉後的畫布繪製
     */
    protected void onBaseDraw(Canvas canvas) {
        // Without text rotation, the stock text drawing is used even when only the background is
        // rotated.
        if (getTextRotation() == 0f) {
            super.onDraw(canvas);
            return;
        }
        Layout layout = getLayout();
        // No layout exists before the first measure, and then nothing is drawn.
        if (layout == null) {
            return;
        }
        TextPaint textPaint = getPaint();
        int color = getCurrentTextColor();
        // drawText bypasses TextView's own drawing, so the paint's color and drawable state have
        // to be set here from the current state.
        textPaint.setColor(color);
        textPaint.drawableState = getDrawableState();

        canvas.save();
        int extendedPaddingTop = getExtendedPaddingTop();
        int extendedPaddingBottom = getExtendedPaddingBottom();

        int scrollX = getScrollX();
        int scrollY = getScrollY();
        // The clip mirrors TextView's text area: inside the compound padding, shifted by the
        // scroll. The bottom extended padding is dropped only when scrolled to the last scroll
        // position, maxScrollY.
        final int vspace = getHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        final int maxScrollY = getLayout().getHeight() - vspace;

        float clipLeft = getCompoundPaddingLeft() + scrollX;
        float clipRight = getWidth() - getCompoundPaddingRight() + scrollX;
        float clipTop = extendedPaddingTop + scrollY;
        float clipBottom = getHeight() + scrollY - (scrollY == maxScrollY ? 0 : extendedPaddingBottom);

        final float shadowRadius = getShadowRadius();
        // A shadow widens the clip by its offset and radius so it is not cut off.
        if (shadowRadius != 0) {
            final float shadowDx = getShadowDx();
            clipLeft += Math.min(0, shadowDx - shadowRadius);
            clipRight += Math.max(0, shadowDx + shadowRadius);

            clipTop += getTopPaddingOffset();
            clipBottom += getBottomPaddingOffset();
        }
        canvas.clipRect(clipLeft, clipTop, clipRight, clipBottom);

        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        // The OR is zero only when both scroll offsets are zero; otherwise the pivot moves with
        // the scroll so it stays at the visible center.
        if ((scrollX | scrollY) == 0) {
            canvas.rotate(getTextRotation(), x, y);
        } else {
            // 依照內容移動LayoutRotation中心點
            canvas.rotate(getTextRotation(), scrollX + x, scrollY + y);
        }

        float centerX = (clipLeft + clipRight) / 2f;
        float centerY = (clipTop + clipBottom) / 2f;

        CharSequence text = getText();
        Rect textBound = new Rect();
        // Bounds are measured for the whole text as one line, and it is drawn as one line, so line
        // breaks in the text are not laid out.
        getPaint().getTextBounds(text.toString(), 0, text.length(), textBound);
        // 以中間為基準點往上扣掉基礎Offset
        if (getTextGravity() != TextGravity.NON) {
            x = centerX - textBound.width() / 2f;
            y = centerY + getTextCenterY();
            switch (getTextGravity()) {
                case CENTER_BOTTOM:
                    y -= getTextCenter();
                    break;
                case CENTER_TOP:
                    y += getTextCenter();
                    break;
                default:
                    break;
            }
        } else {
            // 水平對齊
            switch (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT:
                    x = clipLeft;
                    break;
                case Gravity.RIGHT:
                    x = Math.max(clipRight - textBound.width(), clipLeft);
                    break;
                default:
                    x = Math.max(centerX - (textBound.width() / 2f), clipLeft);
                    break;
            }
            // 垂直對齊
            switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
                // drawText takes a baseline, so TOP puts the baseline one bound-height below the
                // top padding. The other cases use clipBottom or the centered baseline, each
                // capped at clipBottom.
                case Gravity.TOP:
                    y = Math.min(getPaddingTop() + textBound.height(), clipBottom);
                    break;
                case Gravity.BOTTOM:
                    y = clipBottom;
                    break;
                default:
                    y = Math.min(centerY + getTextCenterY(), clipBottom);
                    break;
            }
        }

        // The restore undoes the clip and rotation, so neither leaks into dispatchDraw or the
        // foreground.
        canvas.drawText(text, 0, text.length(), x, y, getPaint());
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas) {
        // When both angles are zero, the default drawing path draws everything.
        if (getBackgroundRotation() == 0f && getTextRotation() == 0f) {
            super.draw(canvas);
            return;
        }

        // The manual order follows View.draw: background, own content, children, then the
        // foreground.
        drawBackground(canvas);

        // Rotate the canvas matrix in the x, y direction
        onBaseDraw(canvas);
        dispatchDraw(canvas);

        if (Utils.minSdkVersion(23)) {
            // onDrawForeground exists only from API level 23.
            onDrawForeground(canvas);
        }
    }

    private void drawBackground(Canvas canvas) {
        Drawable drawable = getBackground();
        if (drawable == null) {
            return;
        }
        // 需要設置, 否則rotation會無法畫出正常
        drawable.setBounds(0, 0, getWidth(), getHeight());
        final int scrollX = computeHorizontalScrollOffset();
        final int scrollY = computeVerticalScrollOffset();
        final float rotation = getBackgroundRotation();
        // With no scroll and no rotation, the background is drawn as is.
        if ((scrollX | scrollY) == 0 && rotation == 0f) {
            drawable.draw(canvas);
        } else {
            canvas.save();

            // For scroll alone, the background is shifted by the scroll offset and not rotated.
            if (rotation == 0) {
                canvas.translate(scrollX, scrollY);
            } else {
                float x = getWidth() / 2f;
                float y = getHeight() / 2f;
                if ((scrollX | scrollY) == 0) {
                    canvas.rotate(rotation, x, y);
                } else {
                    // 依照內容移動LayoutRotation中心點
                    canvas.translate(scrollX, scrollY);
                    canvas.rotate(rotation, x, y);
                }
            }
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * This is the baseline offset below the vertical center that centers the glyph box. Example:
     * ascent -40 and descent 10 give a half height of 25 and an offset of 25 - 10 = 15. The text
     * then spans center-25 to center+25. CENTER_BOTTOM subtracts 25 more, which puts the descent
     * on the center line. CENTER_TOP adds 25, which puts the ascent there.
     */
    private float getTextCenterY() {
        return getTextCenter() - getPaint().getFontMetricsInt().descent;
    }

    private float getTextCenter() {
        Paint.FontMetricsInt fm = getPaint().getFontMetricsInt();
        return (fm.descent - fm.ascent) / 2f;
    }
}
