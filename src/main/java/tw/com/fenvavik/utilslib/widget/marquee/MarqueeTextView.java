/*
 * Draws one text of a list on a single line and scrolls it sideways, one text after another. A
 * MarqueeThread moves the shared x through the provider and asks for redraws with postInvalidate,
 * while onDraw draws the text at that x. When a text has scrolled out, the thread passes the next
 * index to the provider. On the UI thread, the provider either starts a new thread for that index
 * or, after wrapping without repeat, resets the position and calls the listener. Changing the
 * text, size or index measures again and puts the text back at its start point.
 */
package tw.com.fenvavik.utilslib.widget.marquee;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tw.com.fenvavik.utilslib.R;
import tw.com.fenvavik.utilslib.widget.TextViewProvider;

public class MarqueeTextView extends View implements IMarqueeView, TextViewProvider {

    /**
     * Set when the start position could not be computed because the view had no width yet;
     * onSizeChanged then computes it.
     */
    private boolean isCurrentX = false;

    private IMarqueeView.OnScrollCompletedListener mCompletedListener;

    protected final ArrayList<CharSequence> mTexts = new ArrayList<>();

    protected int mCurrentIndex = 0;

    /**
     * The running or last finished scroll thread, null once stopped; its identity tells a posted
     * completion whether it is still current.
     */
    private MarqueeThread mThread;

    private final MarqueeInfo mInfo;

    protected final TextPaint mTextPaint;

    protected ColorStateList mTextColor;

    private final MarqueeProvider marqueeProvider = new MarqueeProvider(this) {
        @Override
        public void onInvalidate() {
            // Uses postInvalidate because the scroll thread calls this off the UI thread.
            postInvalidate();
        }

        @Override
        public void onComplete(int currentIndex) {
            // Called on the scrolling thread, so the UI thread goes on, unless scrolling was
            // stopped or started again in the meantime.
            final Thread thread = Thread.currentThread();
            post(() -> {
                if (mThread != thread) return;
                setCurrentIndex(currentIndex);

                // With three texts, the thread passes 1 and 2, which scroll straight on, then
                // wraps to 0; index 0 stops and calls the listener unless repeat is set. A single
                // text always gets 0.
                if ((currentIndex != 0) || isRepeat()) {
                    startScroll();
                } else {
                    post(scrollCompletedRun);
                }
            });
        }
    };

    /**
     * Puts the text back at its start and tells the listener; it is posted so it can be removed on
     * detach.
     */
    private final Runnable scrollCompletedRun = () -> {
        resetCurrentPosition();
        onCompleted();
    };

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mInfo = new MarqueeInfo.Builder(context, attrs, defStyleAttr, defStyleRes)
                .create(R.styleable.MarqueeTextView);

        // The list starts with one entry: the layout text or an empty string.
        mTexts.add(mInfo.getText());

        // Create text Paint
        mTextPaint = mInfo.getTextPaint();

        ColorStateList tmpColor = mInfo.getTextColor();
        mTextColor = (tmpColor != null) ? tmpColor : MarqueeInfo.getDefaultTextColor(context);
        updateTextColors();

        measurementsText();
        // The width is 0 before layout, so this sets isCurrentX and onSizeChanged positions the
        // text later.
        resetCurrentPosition();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Because the width and height
        // are set to 0 from the beginning,
        // the start position must be reset
        // also.
        super.onSizeChanged(w, h, oldw, oldh);

        if (isCurrentX) {
            isCurrentX = false;
            resetCurrentPosition();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        // Dropping the pending completion keeps the listener from firing after detach; a
        // completion already posted by the thread is ignored because mThread is now null.
        removeCallbacks(scrollCompletedRun);

        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        try {
            super.drawableStateChanged();

            ColorStateList tmp = mTextColor;
            // Only a stateful color list can give a different color for the new state.
            if ((tmp != null) && tmp.isStateful()) {
                updateTextColors();
            }
        } catch (NullPointerException ex) {
            // Ignored
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw text
        marqueeProvider.drawText(canvas);
    }

    protected void onScrollPropertiesChange() {
        // Recomputed when the interval, distance or text change, since the delay depends on the
        // scroll settings and the measured character width.
        int result = marqueeProvider.calculateScrollDelay();
        marqueeProvider.setScrollDelay(result);
    }

    protected void onCompleted() {
        IMarqueeView.OnScrollCompletedListener listener = mCompletedListener;

        if (listener != null) {
            listener.onScrollCompleted(this);
        }
    }

    protected void updateTextColors() {
        int currentTextColor = mTextColor.getColorForState(getDrawableState(), 0);

        // While scrolling, the thread's next redraw shows the new color, so no extra invalidate is
        // needed.
        if (currentTextColor != getCurrentTextColor()) {
            // Submit current state
            mTextPaint.setColor(currentTextColor);

            if (!isScrolling()) {
                // Repaint (Current State)
                invalidate();
            }
        }
    }

    protected void measurementsText() {
        boolean resume = isScrolling();
        // The thread is stopped around measuring so it does not move x while x is being rescaled.
        if (resume) {
            // Reduce unnecessary redraw
            stopScroll();
        }

        // Centered on a vertical direction
        marqueeProvider.measureTextCenter();

        int[] values = marqueeProvider.measureText();
        marqueeProvider.setTextWidth(values[0]);
        // x is scaled by the new width over the old width to keep the same relative point: x 40
        // with a width of 200 becoming 100 gives 20. An old width of 0 gives 0.
        marqueeProvider.setCurrentX(values[1]);

        onScrollPropertiesChange();

        if (resume) {
            startScroll();
        }
    }

    @Override
    public View getBaseView() {
        return this;
    }

    @Override
    public boolean isRepeat() {
        return mInfo.mRepeat;
    }

    @Override
    public void setRepeat(boolean repeat) {
        mInfo.mRepeat = repeat;
    }

    @Override
    public void setOnScrollCompletedListener(OnScrollCompletedListener l) {
        mCompletedListener = l;
    }

    @Override
    public int getInterval() {
        return mInfo.mInterval;
    }

    @Override
    public void setInterval(int interval) {
        if (mInfo.mInterval != interval) {
            mInfo.mInterval = interval;
            onScrollPropertiesChange();
        }
    }

    @Override
    public int getScrollDistance() {
        return mInfo.mDistance;
    }

    @Override
    public void setScrollDistance(int pixel) {
        if (mInfo.mDistance != pixel) {
            mInfo.mDistance = pixel;
            onScrollPropertiesChange();
        }
    }

    @Override
    public Position getStartPoint() {
        return mInfo.mStartPoint;
    }

    @Override
    public void setStartPoint(Position point) {
        if (mInfo.mStartPoint != point) {
            mInfo.mStartPoint = point;

            // The new start point only takes effect on a reset, so scrolling stops and the text
            // jumps there.
            stopScroll();
            resetCurrentPosition();
        }
    }

    @Override
    public Position getDirection() {
        return mInfo.mDirection;
    }

    @Override
    public void setDirection(Position position) {
        if (mInfo.mDirection != position) {
            mInfo.mDirection = position;
        }
    }

    @Override
    public boolean isScrolling() {
        // Read once into a local so the null check and isRun refer to the same thread.
        MarqueeThread tmp = mThread;
        return ((tmp != null) && tmp.isRun);
    }

    @Override
    public void startScroll() {
        if (isScrolling()) {
            return;
        }

        // A thread that has finished cannot be started again, so each start makes a new one.
        mThread = new MarqueeThread(marqueeProvider);
        mThread.start();
    }

    @Override
    public void stopScroll() {
        MarqueeThread tmp = mThread;

        if (tmp != null) {
            // interrupt clears isRun, so the thread leaves its loop without reporting completion.
            tmp.interrupt();
            mThread = null;
        }
    }

    @Override
    public void resetScroll() {
        stopScroll();
        // With no texts the index is 0 already.
        if (!mTexts.isEmpty()) setCurrentIndex(0);
    }

    @Override
    public void resetCurrentPosition() {
        // Set the starting position
        boolean result = marqueeProvider.resetCurrentPosition();

        if (!result) {
            // Retried from onSizeChanged once the view has a size.
            isCurrentX = true;
        } else {
            postInvalidate();
        }
    }

    @Override
    public List<CharSequence> getMarquees() {
        return mTexts;
    }

    @Override
    public void setMarquees(Collection<? extends CharSequence> texts) {
        boolean resume = isScrolling();
        if (resume) {
            // Avoid redrawing
            stopScroll();
        }

        resetCurrentPosition();

        // An equal list keeps the index and only goes back to the start point; a collection that
        // is not a List never equals it.
        if (mTexts.equals(texts)) {
            if (resume) {
                // Continue scrolling
                startScroll();
            }
            return;
        }

        mTexts.clear();
        // Replacing the texts always starts over at the first one.
        mCurrentIndex = 0;

        // A null or empty input leaves the list empty and does not resume scrolling; getText then
        // returns "", which is measured and drawn below.
        if ((texts != null) && !texts.isEmpty()) {
            mTexts.addAll(texts);

            onTextChange();

            if (resume) {
                // Continue scrolling
                startScroll();
            }

            return;
        }
        onTextChange();
    }

    @Override
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public void setCurrentIndex(int index) {
        // With an empty list, every index from 0 up throws, which is why resetScroll checks first.
        if (index >= mTexts.size()) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + mTexts.size());
        }

        mCurrentIndex = index;

        onTextChange();
    }

    @Override
    public void onTextSizeChange(float textSize, float oldSize) {
        measurementsText();
    }

    @Override
    public ColorStateList getTextColors() {
        return mTextColor;
    }

    @Override
    public void setTextColor(int color) {
        setTextColor(ColorStateList.valueOf(color));
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        if (colors == null) {
            throw new NullPointerException();
        }

        mTextColor = colors;
        updateTextColors();
    }

    @Override
    public TextPaint getPaint() {
        return mTextPaint;
    }

    @Override
    public CharSequence getText() {
        if (!mTexts.isEmpty()) {
            return mTexts.get(getCurrentIndex());
        } else {
            return "";
        }
    }

    @Override
    public void setText(CharSequence text) {
        // Work is skipped only when exactly one text is held and it equals the new one.
        CharSequence tmp = (text != null) ? text : "";

        // If the same text, do nothing
        if ((mTexts.size() == 1) && getText().equals(tmp)) {
            return;
        }

        mTexts.clear();
        mTexts.add(tmp);

        // Go to the beginning
        setCurrentIndex(0);
    }

    protected void onTextChange() {
        // Measuring comes first because a RIGHT direction subtracts the new text width from the
        // start x.
        measurementsText();

        // Set the starting position
        resetCurrentPosition();
    }
}
