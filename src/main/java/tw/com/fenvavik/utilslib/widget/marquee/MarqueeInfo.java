/*
 * Holds the text, size, color and scroll settings of a marquee view, and builds them from layout
 * attributes. The Builder reads a styleable through obtainStyledAttributes. For the
 * MarqueeTextView styleable, each index is first translated to the matching MarqueeView index, so
 * one chain of checks serves both. Values that are not given, or are given as negative, fall back
 * to the builder's defaults. The text color may stay null, in which case getDefaultTextColor
 * supplies one.
 */
package tw.com.fenvavik.utilslib.widget.marquee;

import static tw.com.fenvavik.utilslib.R.styleable.*;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import tw.com.fenvavik.utilslib.R;
import tw.com.fenvavik.utilslib.tools.UtilsScreen;

class MarqueeInfo {

    /**
     * Map from MarqueeTextView attribute indices to MarqueeView indices, built on first use and
     * shared by every builder.
     */
    private static SparseIntArray sTextViewValues = null;

    private float mTextSize;

    private ColorStateList mTextColor;

    private CharSequence mText;

    /**
     * The package-private fields below are read and written directly by the view's getters and
     * setters.
     */
    boolean mRepeat;

    int mInterval;

    int mDistance;

    IMarqueeView.Position mStartPoint;

    IMarqueeView.Position mDirection;

    /**
     * Used only by the Builder: a size of 0 and an interval or distance of -1 mark values not set,
     * so create can tell them apart and apply defaults.
     */
    private MarqueeInfo() {
        this(0, null, null);
    }

    MarqueeInfo(float textSize, ColorStateList textColor, CharSequence text) {
        mTextSize = textSize;
        mTextColor = textColor;
        // Null text is stored as an empty string, so getText never returns null.
        mText = (text == null) ? "" : text;
        mRepeat = false;
        mInterval = -1;
        mDistance = -1;
        mStartPoint = IMarqueeView.Position.LEFT;
        mDirection = IMarqueeView.Position.LEFT;
    }

    float getTextSize() {
        return mTextSize;
    }

    ColorStateList getTextColor() {
        return mTextColor;
    }

    CharSequence getText() {
        return mText;
    }

    /**
     * Builds a new paint on each call; the color is not set here, because the view applies it from
     * its color list.
     */
    TextPaint getTextPaint() {
        TextPaint result = new TextPaint();
        result.setFlags(TextPaint.ANTI_ALIAS_FLAG);
        result.setTextAlign(Paint.Align.LEFT);
        result.setTextSize(getTextSize());
        result.setStrokeWidth(0.5f);
        result.setFakeBoldText(true);
        return result;
    }

    static ColorStateList getDefaultTextColor(Context context) {
        return ContextCompat.getColorStateList(
                context,
                android.R.color.tab_indicator_text);
    }

    private static SparseIntArray getTextViewAttributes(int[] styleable) {
        // Compared by reference, so only the very array R.styleable.MarqueeTextView selects the
        // mapping; any other styleable returns null, and its indices are used as they are.
        if (styleable == R.styleable.MarqueeTextView) {
            initTextViewAttributes();
            return sTextViewValues;
        }

        return null;
    }

    private static void initTextViewAttributes() {
        if (sTextViewValues != null) {
            return;
        }

        sTextViewValues = new SparseIntArray();
        sTextViewValues.put(MarqueeTextView_android_text, MarqueeView_android_text);
        sTextViewValues.put(MarqueeTextView_android_textSize, MarqueeView_android_textSize);
        sTextViewValues.put(MarqueeTextView_android_textColor, MarqueeView_android_textColor);
        sTextViewValues.put(MarqueeTextView_isRepeat, MarqueeView_isRepeat);
        sTextViewValues.put(MarqueeTextView_interval, MarqueeView_interval);
        sTextViewValues.put(MarqueeTextView_distance, MarqueeView_distance);
        sTextViewValues.put(MarqueeTextView_startPoint, MarqueeView_startPoint);
        sTextViewValues.put(MarqueeTextView_direction, MarqueeView_direction);
    }

    public static class Builder {
        private final Context mContext;
        private final AttributeSet mAttrs;
        private final int mStyleAttr;
        private final int mStyleRes;

        private float defTextSize;
        private int defInterval;
        private int defDistance;

        public Builder(Context context, AttributeSet attrs, int defStyleAttr) {
            this(context, attrs, defStyleAttr, 0);
        }

        /**
         * Defaults are a 12 sp text size, an interval of 50 and a distance of 5 pixels, each
         * replaceable through the setters before create.
         */
        public Builder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            mContext = context;
            mAttrs = attrs;
            mStyleAttr = defStyleAttr;
            mStyleRes = defStyleRes;

            // Default value
            defTextSize = UtilsScreen.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12);
            defInterval = 50;
            defDistance = 5;
        }

        public Builder setDefaultInterval(int interval) {
            defInterval = interval;
            return this;
        }

        public Builder setDefaultDistance(int distance) {
            defDistance = distance;
            return this;
        }

        /**
         * Without a unit, the size is taken in SP.
         */
        public Builder setDefaultTextSize(float textSize) {
            return setDefaultTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }

        public Builder setDefaultTextSize(int unit, float textSize) {
            defTextSize = UtilsScreen.applyDimension(unit, textSize);
            return this;
        }

        /**
         * Indices of a mapped styleable that are missing from the map come back as -1 and are
         * skipped; an attribute that matches none of the branches is ignored as well.
         */
        public MarqueeInfo create(int[] styleable) {
            MarqueeInfo result = new MarqueeInfo();

            SparseIntArray attrValues = getTextViewAttributes(styleable);
            TypedArray array = mContext.obtainStyledAttributes(mAttrs, styleable, mStyleAttr, mStyleRes);
            for (int i = 0; i < array.getIndexCount(); i++) {
                int index = array.getIndex(i),
                        attr = (attrValues == null) ? index : attrValues.get(index, -1);

                if (attr == -1) {
                    continue;
                }

                if (attr == MarqueeView_android_text) {
                    CharSequence temp = array.getText(index);
                    result.mText = (temp == null) ? "" : temp;
                } else if (attr == MarqueeView_android_textSize) {
                    // getDimension returns pixels, so a size given in sp arrives here already
                    // scaled for the display.
                    result.mTextSize = array.getDimension(index, defTextSize);
                } else if (attr == MarqueeView_android_textColor) {
                    // May be null when the attribute holds no color; the view then falls back to
                    // getDefaultTextColor.
                    result.mTextColor = array.getColorStateList(index);
                } else if (attr == MarqueeView_isRepeat) {
                    result.mRepeat = array.getBoolean(index, false);
                } else if (attr == MarqueeView_interval) {
                    result.mInterval = array.getInt(index, defInterval);
                } else if (attr == MarqueeView_distance) {
                    result.mDistance = array.getInt(index, defDistance);
                } else if (attr == MarqueeView_startPoint) {
                    // A stored 1 selects RIGHT; any other value selects LEFT.
                    int temp = array.getInt(index, 0);
                    result.mStartPoint = (temp == 1) ? IMarqueeView.Position.RIGHT : IMarqueeView.Position.LEFT;
                } else if (attr == MarqueeView_direction) {
                    int temp = array.getInt(index, 0);
                    result.mDirection = (temp == 1) ? IMarqueeView.Position.RIGHT : IMarqueeView.Position.LEFT;
                }
            }

            // The values are already copied out; the TypedArray must be recycled before it is
            // dropped.
            array.recycle();

            // A value of 0 is kept. Only negative values, including the -1 "not set" marker, fall
            // back to the defaults; a text size that is not set takes the default size.
            result.mInterval = (result.mInterval >= 0) ? result.mInterval : defInterval;
            result.mDistance = (result.mDistance >= 0) ? result.mDistance : defDistance;
            result.mTextSize = (result.mTextSize > 0) ? result.mTextSize : defTextSize;

            return result;
        }
    }
}
