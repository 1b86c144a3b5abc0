/*
 * Resizes a TextView's font so that a row of placeholder characters, or the shown text, fits the
 * space inside the compound paddings. Layout, text, padding and limit changes lead into
 * reloadTextSize, which runs only once the view has a non-zero size. It hands a fit test to
 * checkSize, a coarse-to-fine search over pixel sizes starting at the minimum. onMeasure uses the
 * same search to choose a height when the height wraps content and the width is exact, caching the
 * result in mWrapContent and mMeasure, and each setter that changes the fit clears that cache.
 * Builder and Dispatcher carry the four settings to a new or an existing view.
 */
package tw.com.fenvavik.utilslib.widget.autoSize;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import tw.com.fenvavik.utilslib.R;
import tw.com.fenvavik.utilslib.tools.Utils;
import tw.com.fenvavik.utilslib.tools.UtilsScreen;
import tw.com.fenvavik.utilslib.tools.UtilsView;

public class AutoSizeTextView extends TextView implements IAutoSizeTextView
{
    private static final String TAG = AutoSizeTextView.class.getSimpleName();
    /**
     * Default minimum: 10 sp passed through UtilsScreen.applyDimension and truncated to whole
     * pixels; BuilderCore uses it too.
     */
    protected final static int defMinTextSize = (int) UtilsScreen.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10.0F);

    /**
     * Last compound padding recorded by setPadding.
     */
    private final Rect mBounds = new Rect();
    /**
     * Width and height spec sizes of the last measure; (0, 0) marks mMeasure as stale.
     */
    private final Point mWrapContent = new Point();
    /**
     * Size computed by the last wrap-content pass, replayed while mWrapContent still matches the
     * specs.
     */
    private final Point mMeasure = new Point();
    /**
     * Iteration cap for checkSize; its loop runs at most mStepCount + 1 times.
     */
    private int mStepCount = 40;

    private boolean mAutoMode;
    private int mMinTextSize;
    /**
     * 0 means no upper limit.
     */
    private int mMaxTextSize;
    /**
     * Number of placeholder characters that must fit on one line; 0 makes reloadTextSize use the
     * real text length.
     */
    private int mAutoTextLength;

    public AutoSizeTextView(Context context)
    {
        this(context, null);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Defaults are auto mode on, minimum defMinTextSize, maximum 0 (no upper limit) and 10
        // characters.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoSizeTextView, defStyleAttr, 0);
        mAutoMode = a.getBoolean(R.styleable.AutoSizeTextView_autoMode, true);
        mMinTextSize = a.getDimensionPixelSize(R.styleable.AutoSizeTextView_minSize, defMinTextSize);
        mMaxTextSize = a.getDimensionPixelSize(R.styleable.AutoSizeTextView_maxSize, 0);
        mAutoTextLength = a.getInt(R.styleable.AutoSizeTextView_textLength, 10);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only a wrap-content height with a non-wrap width is handled here; otherwise the super
        // measurement stands.
        if (!isWrapContent())
        {
            return;
        }
        // The spec sizes stored in mWrapContent act as a cache key, so a repeat of the same specs
        // reuses mMeasure. Text, padding, limit and length changes clear it.
        if (!isMeasured(widthMeasureSpec, heightMeasureSpec))
        {
            // Only an exact width with a free height can be resolved; other spec pairs keep the
            // super result and leave the cache untouched.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
            {
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);

                mWrapContent.set(widthSize, heightSize);

                int mHeight;
                int mWidth = widthSize - getTotalHorizontalPadding();

                String text = Utils.getChineseString(mAutoTextLength);
                // Size at which mAutoTextLength placeholder characters just fill the inner width;
                // only width is tested because the height is what is being computed.
                int n = checkSize((paint, plus) -> {
                    int tmpW = Math.round(paint.measureText(text));
                    return plus > 0 ? tmpW > mWidth : tmpW < mWidth;
                });

                TextPaint paint = new TextPaint(getPaint());
                paint.setTextSize(n);

                // A negative max line count is read as unlimited, and 0 lines gives zero text
                // height.
                int maxLines = (getMaxLines() < 0) ? Integer.MAX_VALUE : getMaxLines();
                if (maxLines > 0)
                {
                    String str;
                    // When the real text would need more than maxLines lines, a placeholder of
                    // maxLines full lines is measured instead, so the height covers exactly the
                    // allowed lines.
                    if (UtilsView.getTextLineCount(getMeasureText(), paint, mWidth) > maxLines)
                    {
                        str = Utils.getChineseString(mAutoTextLength * maxLines);
                    }
                    else
                    {
                        str = getMeasureText().toString();
                    }
                    mHeight = getTextHeight(str, paint, mWidth) + getTotalVerticalPadding();
                    // AT_MOST caps the height at the parent's limit; UNSPECIFIED leaves it
                    // uncapped.
                    if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST)
                    {
                        mHeight = Math.min(mHeight, heightSize);
                    }
                }
                else
                {
                    mHeight = 0;
                }
                // The height never drops below the suggested minimum, so maxLines 0 still yields
                // that minimum.
                mMeasure.set(widthSize, Math.max(mHeight, getSuggestedMinimumHeight()));
            }
            else
            {
                return;
            }
        }
        // Reached both after a fresh computation and on a cache hit.
        setMeasuredDimension(mMeasure.x, mMeasure.y);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // The fit uses getWidth and getHeight, which hold the final size only after layout.
        reloadTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        // The measure cache is cleared only once the view has been laid out with a non-zero size.
        if (isMeasure())
        {
            mWrapContent.set(0, 0);
        }

        // lengthAfter is the length of the inserted run, so a change that only removes characters
        // does not refit; insertions and replacements do.
        if (lengthAfter != 0)
        {
            reloadTextSize();
        }
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom)
    {
        super.setPadding(left, top, right, bottom);
        // Compound padding adds drawable space to the plain padding and is what every size
        // computation subtracts.
        Rect padding = getCompoundPadding();
        if (mBounds != padding)
        {
            mBounds.set(padding);
            // A new inner box invalidates both the measure cache and the current font size.
            mWrapContent.set(0, 0);
            reloadTextSize();
        }
    }

    @Override
    public boolean isAutoMode()
    {
        return mAutoMode;
    }

    @Override
    public void setAutoMode(boolean enable)
    {
        if (mAutoMode != enable)
        {
            // Assigns, then tests: enabling refits at once, while disabling keeps whatever size is
            // current.
            if (mAutoMode = enable)
            {
                reloadTextSize();
            }
        }
    }

    @Override
    public int getMinTextSize()
    {
        // Clamped to at least 1 pixel, so checkSize never starts at zero or at a negative size.
        return Math.max(mMinTextSize, 1);
    }

    @Override
    public void setMinTextSize(int size)
    {
        if (mMinTextSize == size)
        {
            return;
        }
        mMinTextSize = size;
        mWrapContent.set(0, 0);
        reloadTextSize();
    }

    @Override
    public int getMaxTextSize()
    {
        // Negative values read as 0, the no-maximum marker.
        return Math.max(mMaxTextSize, 0);
    }

    @Override
    public void setMaxTextSize(int size)
    {
        if (mMaxTextSize == size)
        {
            return;
        }
        mMaxTextSize = size;
        mWrapContent.set(0, 0);
        reloadTextSize();
    }

    @Override
    public void setTextLimit(int min, int max)
    {
        boolean isChanged;
        // Both branches end with both fields equal to the arguments and differ only in assignment
        // order. A single cache clear and reload follows, so checkTextSizeRange sees the new pair
        // together, not a half-updated pair such as a new minimum with the old maximum.
        if (getMinTextSize() >= min)
        {
            isChanged = mMaxTextSize != max;
            if (isChanged)
            {
                mMaxTextSize = max;
            }
            isChanged = (mMinTextSize != min) || isChanged;
            if (isChanged)
            {
                mMinTextSize = min;
            }
        }
        else
        {
            isChanged = mMinTextSize != min;
            if (isChanged)
            {
                mMinTextSize = min;
            }
            isChanged = (mMaxTextSize != max) || isChanged;
            if (isChanged)
            {
                mMaxTextSize = max;
            }
        }
        if (isChanged)
        {
            mWrapContent.set(0, 0);
            reloadTextSize();
        }
    }

    @Override
    public int getAutoTextLength()
    {
        // Negative lengths read as 0, which makes reloadTextSize fall back to length().
        return Math.max(mAutoTextLength, 0);
    }

    @Override
    public void setAutoTextLength(int length)
    {
        if (mAutoTextLength == length)
        {
            return;
        }
        mAutoTextLength = length;
        mWrapContent.set(0, 0);
        reloadTextSize();
    }

    protected boolean isMeasure()
    {
        // True once the view has been laid out with a non-zero size; size fitting is skipped until
        // then.
        return getWidth() != 0 && getHeight() != 0;
    }

    protected Rect getCompoundPadding()
    {
        return new Rect(getCompoundPaddingLeft(), getCompoundPaddingTop(), getCompoundPaddingRight(), getCompoundPaddingBottom());
    }

    protected void checkTextSizeRange() throws IllegalArgumentException
    {
        // A maximum of 0 disables the check.
        if (getMaxTextSize() != 0)
        {
            if (getMinTextSize() > getMaxTextSize())
            {
                throw new IllegalArgumentException("the minTextSize[" + getMinTextSize() + "] " + "cannot large than maxTextSize[" + getMaxTextSize() + "].");
            }
        }
    }

    /**
     * A small cap ends the search early, and checkSize then returns the maximum or the last size
     * tried.
     */
    protected final void setStepCount(int count)
    {
        mStepCount = count;
    }

    protected final int getStepCount()
    {
        return mStepCount;
    }

    protected int getTotalVerticalPadding()
    {
        return getCompoundPaddingTop() + getCompoundPaddingBottom();
    }

    protected int getTotalHorizontalPadding()
    {
        return getCompoundPaddingLeft() + getCompoundPaddingRight();
    }

    private boolean isWrapContent()
    {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // getLayoutParams is dereferenced here, so onMeasure needs layout params to be set.
        return lp.height == ViewGroup.LayoutParams.WRAP_CONTENT && lp.width != ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     * @return 当AutoTextLength不为0且宽高与上次记录的值相同时返回true
     */
    private boolean isMeasured(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (mAutoTextLength == 0)
        {
            return false;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Compares spec sizes only, not spec modes.
        return mWrapContent.equals(width, height);
    }

    /**
     * 取得将要被测量的文本，顺序:text -> hint -> “”
     *
     * @return text or hint or “”
     */
    private CharSequence getMeasureText()
    {
        CharSequence txt = getText();
        if (!Utils.isEmpty(txt))
        {
            return txt;
        }
        txt = getHint();
        return (txt != null) ? txt : "";
    }

    private void reloadTextSize()
    {
        // Needs auto mode, non-empty text or hint, and a laid-out size.
        if (!isAutoMode() || Utils.isEmpty(getMeasureText()) || !isMeasure())
        {
            return;
        }

        // Throws when the minimum exceeds a set maximum, before any measuring.
        checkTextSizeRange();

        int len = getAutoTextLength();
        // The placeholder count falls back to the current text length when no fixed length is set.
        len = (len > 0) ? len : length();
        if (len == 0)
        {
            return;
        }

        final float newSize = getNewSize(len);
        // setTextSize is called only when the size differs, because a size change requests a new
        // layout, which comes back here through onLayout.
        if (newSize != getTextSize())
        {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
        }
    }

    /**
     * @param len 预计该TextView可以显示的汉字字数
     * @return 该TextView 大小
     */
    private int getNewSize(int len)
    {
        // Width is always tested with len placeholder characters.
        final String wText = Utils.getChineseString(len), hText;
        // Views allowing more than one line test height with the real text wrapped at the inner
        // width; a max line count of 1 or less, including a negative one, reuses the placeholder.
        if (getMaxLines() > 1)
        {
            hText = getMeasureText().toString();
        }
        else
        {
            hText = wText;
        }

        final int compoundWidth = getWidth() - getTotalHorizontalPadding();
        final int compoundHeight = getHeight() - getTotalVerticalPadding();
        return checkSize((paint, plus) -> {
            int tmpW = Math.round(paint.measureText(wText));
            int tmpH = getTextHeight(hText, paint, compoundWidth);
            if (plus > 0)
            {
                //放大时，宽或者高超过边界时跳出
                return tmpW > compoundWidth || tmpH > compoundHeight;
            }
            //缩小时，宽和高都小于边界时跳出
            return tmpW < compoundWidth && tmpH < compoundHeight;
        });
    }

    private int getTextHeight(CharSequence text, TextPaint paint, int width)
    {
        // getMaxLines reaches the height helper only on API 23 and later; older levels call the
        // helper without a line cap.
        return (Utils.minSdkVersion(Build.VERSION_CODES.M)) ? UtilsView.getTextHeight(text, paint, width, getMaxLines()) : UtilsView.getTextHeight(text, paint, width);
    }

    /**
     * Turns the first overflowing size n into n - 1, the last fitting size, then applies the
     * limits. With min 30 and no max: n 58 gives 57, n 30 gives 30 and n 25 gives 30. With max 50,
     * n 58 gives 50.
     */
    private int getSizeOutput(int n)
    {
        if (getMaxTextSize() == 0 || n <= getMaxTextSize())
        {
            if (getMinTextSize() > n)
            {
                return getMinTextSize();
            }
            else if (getMinTextSize() == n)
            {
                return n;
            }
            return n - 1;
        }
        return getMaxTextSize();
    }

    /**
     * Searches from the minimum in steps of +16, then -4, then +1. The parser returns true when a
     * growing size overflows or a shrinking size fits, and p /= -4 flips the direction (16 to -4
     * to 1). With min 30 and text fitting up to 57: 30 and 46 fit and 62 overflows; 58 overflows
     * and 54 fits; 55, 56 and 57 fit and 58 overflows, so getSizeOutput(58) returns 57.
     */
    private int checkSize(SizeParser parser)
    {
        TextPaint paint = new TextPaint(getPaint());
        int n = getMinTextSize();
        int p = 16;
        for (int i = 0; i <= mStepCount; ++i)
        {
            paint.setTextSize(n);
            if (parser.isCheck(paint, p))
            {
                // Shrinking below the minimum returns the minimum.
                if (getMinTextSize() > n)
                {
                    return getMinTextSize();
                }
                if (p == 1)
                {
                    return getSizeOutput(n);
                }
                p /= -4;
            }
            // Also runs right after a direction change, so each new phase starts one step away
            // from the size that ended the last one.
            n += p;
        }
        // The step limit ran out while the text still fit: the maximum, or without one the last
        // size tried.
        return getMaxTextSize() != 0 ? getMaxTextSize() : n - p;
    }

    /**
     * Applies builder settings to an existing view. setAutoMode comes last, so turning it on
     * refits once with the new limits and length.
     */
    public static final class Dispatcher extends BuilderCore<Dispatcher>
    {
        @Override
        protected Dispatcher self()
        {
            return this;
        }

        public void dispatch(IAutoSizeTextView view)
        {
            view.setTextLimit(minSize, maxSize);
            view.setAutoTextLength(textLength);
            view.setAutoMode(autoMode);
        }
    }

    /**
     * Creates a new view on mContext with the builder's settings, applied in the same order as
     * Dispatcher.
     */
    public static final class Builder extends BuilderCore<Builder>
    {
        private final Context mContext;

        @Override
        protected Builder self()
        {
            return this;
        }

        public Builder(Context ctx)
        {
            mContext = ctx;
        }

        public AutoSizeTextView create()
        {
            AutoSizeTextView view = new AutoSizeTextView(mContext);
            view.setTextLimit(minSize, maxSize);
            view.setAutoTextLength(textLength);
            view.setAutoMode(autoMode);
            return view;
        }
    }

    /**
     * Shared fluent settings whose defaults match the XML defaults in the constructor. self()
     * returns the concrete subclass, so chained setters keep its type.
     */
    protected static abstract class BuilderCore<Core extends BuilderCore>
    {
        protected int minSize;
        protected int maxSize;
        protected int textLength;
        protected boolean autoMode;

        public BuilderCore()
        {
            minSize = defMinTextSize;
            maxSize = 0;
            textLength = 10;
            autoMode = true;
        }

        public final Core setMinSize(int size)
        {
            minSize = size;
            return self();
        }

        public final Core setMaxSize(int size)
        {
            maxSize = size;
            return self();
        }

        public final Core setAutoTextLength(int length)
        {
            textLength = length;
            return self();
        }

        public final Core setAutoMode(boolean enable)
        {
            autoMode = enable;
            return self();
        }

        protected abstract Core self();

    }

    /**
     * Fit test for checkSize: plus > 0 means growing, where true signals an overflow; plus < 0
     * means shrinking, where true signals a fit.
     */
    private interface SizeParser
    {
        boolean isCheck(TextPaint paint, int plus);
    }
}
