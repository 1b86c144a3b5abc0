package tw.com.fenvavik.utilslib.widget.marquee;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Pair;
import android.view.View;

import java.util.HashMap;

import tw.com.fenvavik.utilslib.tools.Utils;

/**
 * Position and timing state shared between the UI thread, which draws, and the scrolling thread,
 * which moves the text.
 */
abstract class MarqueeProvider implements IMarqueeProvider {
    /**
     * Static cache shared by all marquee views: the widest of the A–Z glyph widths, keyed by
     * typeface and text size.
     */
    private static final HashMap<Pair<Typeface, Float>, Integer> sMeasureWidth = new HashMap<>();
    private static final char[] sLetters = new char[26];

    static {
        for (int i = 0; i < sLetters.length; i++) {
            // Fills the array with 'A' to 'Z'.
            sLetters[i] = (char) ('A' + i);
        }
    }

    private final IMarqueeView view;
    /**
     * Written by the scrolling thread and read while drawing, so it is accessed under mLock.
     */
    private int mCurrentX = 0;
    private int mScrollDelay = 1;
    private int mTextWidth = 0;
    private float mTextCenter = 0;
    private final Object mLock = new Object();

    MarqueeProvider(IMarqueeView view) {
        this.view = view;
    }

    @Override
    public final IMarqueeView getMarqueeView() {
        return view;
    }

    @Override
    public final int getCurrentX() {
        synchronized (mLock) {
            int result = mCurrentX;
            return result;
        }
    }

    @Override
    public final void setCurrentX(int x) {
        synchronized (mLock) {
            mCurrentX = x;
        }
    }

    @Override
    public final int getTextWidth() {
        return mTextWidth;
    }

    void setTextWidth(int width) {
        mTextWidth = width;
    }

    @Override
    public final int getScrollDelay() {
        return mScrollDelay;
    }

    void setScrollDelay(int delay) {
        mScrollDelay = delay;
    }

    /**
     * Delay per step so that one character width is covered in about one interval. For example,
     * with a char width of 20 and a distance of 5 there are 4 steps per character; an interval of
     * 50 gives 12 ms per step. A step of more than a character, or of 0, counts as one step per
     * character. The result is never below 1.
     */
    final int calculateScrollDelay() {
        if (Utils.isBlank(getText())) {
            return 1;
        }

        int baseWidth = getMeasureCharWidth();
        int characterOffset = Math.max(baseWidth / Math.max(getMarqueeView().getScrollDistance(), 1), 1),
                result = (getMarqueeView().getInterval() / characterOffset);

        return (result == 0) ? 1 : result;
    }

    /**
     * Returns {new width, rescaled x}. The rescaling keeps relative progress when the text width
     * changes: with old width 200, x 100 and new width 300, x becomes 150. With no previous width,
     * x becomes 0.
     */
    final int[] measureText() {
        // Animation basic data
        int width = (int) getPaint().measureText(getText().toString()),
                textWidth = getTextWidth();
        float percentage = (textWidth > 0) ? ((float) width / (float) textWidth) : 0;

        // Calculate current position
        int x = Math.round(((float) getCurrentX()) * percentage);

        return new int[]{width, x};
    }

    void measureTextCenter() {
        // Centered on a vertical direction
        mTextCenter = (getPaint().descent() + getPaint().ascent()) / 2.0f;
    }

    /**
     * Returns false before layout, when width is 0, so the caller can retry once a size is known.
     */
    boolean resetCurrentPosition() {
        int width = getBaseView().getWidth();
        if (width == 0) {
            return false;
        }

        int x;
        if (getMarqueeView().getStartPoint() == IMarqueeView.Position.LEFT) {
            // Start from the left
            x = getBaseView().getPaddingLeft();
        } else {
            // Start from the right
            x = width - getBaseView().getPaddingRight();
        }

        if (getMarqueeView().getDirection() == IMarqueeView.Position.RIGHT) {
            // When moving right, the text starts fully to the left of the start point. For
            // example, text 120 px wide with a start point of 10 gives x = -110.
            x -= getTextWidth();
        }

        setCurrentX(x);

        return true;
    }

    void drawText(Canvas canvas) {
        // Centered on a vertical direction
        float y = (getContentHeight() / 2.0f) - mTextCenter;

        canvas.drawText(getText().toString(), getCurrentX(), y, getPaint());
    }

    protected final CharSequence getText() {
        return getMarqueeView().getText();
    }

    protected final TextPaint getPaint() {
        return getMarqueeView().getPaint();
    }

    protected final View getBaseView() {
        return getMarqueeView().getBaseView();
    }

    protected int getContentHeight() {
        View v = getBaseView();
        return v.getHeight() - v.getPaddingTop() - v.getPaddingBottom();
    }

    /**
     * Width of the widest capital letter for the current typeface and text size, computed once per
     * pair.
     */
    protected int getMeasureCharWidth() {
        Pair<Typeface, Float> key = new Pair<>(getPaint().getTypeface(), getPaint().getTextSize());
        Integer result = sMeasureWidth.get(key);

        if (result != null) {
            return result;
        }

        float width = 0;
        for (int i = 0; i < sLetters.length; i++) {
            float tmp = getPaint().measureText(sLetters, i, 1);
            if (tmp > width) {
                width = tmp;
            }
        }

        result = Math.round(width);
        sMeasureWidth.put(key, result);

        return result;
    }
}
