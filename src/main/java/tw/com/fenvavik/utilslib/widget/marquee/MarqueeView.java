/*
 * Scrolls one of several texts across a SurfaceView, painting its own background drawable and the
 * text straight onto the surface canvas instead of through normal view drawing. An inner
 * MarqueeProvider measures, positions and draws the text. A MarqueeThread moves it, calling
 * onInvalidate for each frame and onComplete when a text has scrolled through. Frames are drawn on
 * whichever thread calls onInvalidate, or by a short-lived DrawThread when draw-by-thread is on,
 * and only while isHolderReady says the surface exists. On completion the UI thread sets the index
 * and starts a fresh scroll thread, or, when the sequence ends without repeat, resets the position
 * and notifies the listener.
 */
package tw.com.fenvavik.utilslib.widget.marquee;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import tw.com.fenvavik.utilslib.R;
import tw.com.fenvavik.utilslib.widget.TextViewProvider;

public class MarqueeView extends SurfaceView implements SurfaceHolder.Callback, IMarqueeView, TextViewProvider {

    /**
     * Kept apart from the View's own background so each frame can paint it onto the surface
     * canvas; getBackground returns this field.
     */
    private Drawable mBackground;
    private final MarqueeInfo mInfo;
    /**
     * Resource id the current background came from, or 0 when it was set another way, so
     * setBackgroundResource can skip reloading the same id.
     */
    private int mBackgroundResource;

    protected ColorStateList mTextColor;
    protected final TextPaint mTextPaint;

    /**
     * Set when the provider could not reset the position; onSizeChanged retries the reset once and
     * clears it.
     */
    private boolean isCurrentX = false;
    private OnScrollCompletedListener mCompletedListener;
    /**
     * Texts shown one at a time, with mCurrentIndex selecting the one drawn; the constructor seeds
     * it with the single text from attributes.
     */
    protected final ArrayList<CharSequence> mTexts = new ArrayList<>();
    protected int mCurrentIndex = 0;

    /**
     * True from surfaceCreated until surfaceDestroyed; onInvalidate draws nothing while it is
     * false.
     */
    private boolean isHolderReady = false;
    private boolean mDrawByThread = false;
    private SurfaceHolder mHolder;
    private DrawThread mDrawThread = null;
    /**
     * Current scroll thread, or null when stopped; onComplete compares against it to ignore
     * callbacks from a thread that was stopped or replaced.
     */
    private MarqueeThread mThread;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MarqueeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)  {
        super(context, attrs, defStyleAttr, defStyleRes);

        MarqueeInfo.Builder builder = new MarqueeInfo.Builder(context, attrs, defStyleAttr, defStyleRes);
        // Attribute values such as text, color, repeat, interval, distance and positions are read
        // through the MarqueeView styleable.
        mInfo = builder.create(R.styleable.MarqueeView);

        mTexts.add(mInfo.getText());

        mTextColor = mInfo.getTextColor();
        mTextPaint = mInfo.getTextPaint();

        mTextColor = (mTextColor == null) ? MarqueeInfo.getDefaultTextColor(context) : mTextColor;

        mHolder = getHolder();
        // Registering the callback is what makes surfaceCreated and surfaceDestroyed arrive here.
        mHolder.addCallback(this);

        // Before the surface exists, any refresh these calls trigger returns early in draw because
        // lockCanvas gives no canvas.
        updateTextColors();
        measurementsText();
        resetCurrentPosition();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Finishes a position reset that resetCurrentPosition had to defer.
        if (isCurrentX) {
            isCurrentX = false;

            resetCurrentPosition();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopScroll();
        // Removing the posted completion keeps it from resetting the position and calling the
        // listener after detach.
        removeCallbacks(scrollCompletedRun);

        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        try {
            super.drawableStateChanged();

            if (mTextColor != null && mTextColor.isStateful()) {
                updateTextColors();
            }
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public Drawable getBackground() {
        return mBackground;
    }

    @Override
    public void setBackground(Drawable background) {
        // The same instance, or null when none is set, changes nothing.
        if (background == mBackground) {
            return;
        }
        // Cleared here; setBackgroundResource stores its own id only after this call returns, so
        // that order matters.
        mBackgroundResource = 0;

        // The old drawable is hidden, loses its callback and has its scheduled callbacks cancelled
        // so it no longer drives this view.
        if (mBackground != null) {
            if (isAttachedToWindow()) {
                mBackground.setVisible(false, false);
            }
            mBackground.setCallback(null);
            unscheduleDrawable(mBackground);
        }

        if (background != null) {
            mBackground = background;

            // The new drawable takes the view's current state and visibility before its bounds are
            // set to the view size.
            if (background.isStateful()) {
                background.setState(getDrawableState());
            }
            if (isAttachedToWindow()) {
                background.setVisible(getWindowVisibility() == VISIBLE && isShown(), false);
            }
            setBackgroundBounds();
        } else {
            mBackground = null;
        }
        // While scrolling, the next frame paints it.
        if (!isScrolling()) refresh();
    }

    @Override
    public void setBackgroundColor(int color) {
        if (mBackground instanceof ColorDrawable) {
            ((ColorDrawable) mBackground.mutate()).setColor(color);
            mBackgroundResource = 0;
            if (!isScrolling()) refresh();
        } else {
            setBackground(new ColorDrawable(color));
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        // A repeat of the current id is skipped; id 0 always goes through and clears the
        // background.
        if (resid != 0 && resid == mBackgroundResource) {
            return;
        }
        Drawable d = null;

        if (resid != 0) {
            d = ContextCompat.getDrawable(getContext(), resid);
        }
        setBackground(d);
        mBackgroundResource = resid;
    }

    @Override
    @Deprecated
    public void setBackgroundTintList(@Nullable ColorStateList tint) {
        super.setBackgroundTintList(tint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only the background bounds depend on layout; the text position is handled by the
        // provider.
        setBackgroundBounds();
    }

    protected final void setBackgroundBounds() {
        if (mBackground != null) {
            mBackground.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    public void refresh() {
        if (mHolder != null) {
            // Draws synchronously on the calling thread.
            draw(mHolder);
        }
    }

    @SuppressWarnings("unused")
    public boolean isDrawByThread() {
        return mDrawByThread;
    }

    @SuppressWarnings("unused")
    public void setDrawByThread(boolean enable) {
        if (enable == mDrawByThread) {
            return;
        }
        mDrawByThread = enable;
        // Turning the option off interrupts and drops the draw thread; turning it on starts none,
        // since the next onInvalidate creates one.
        if (!mDrawByThread && mDrawThread != null) {
            try {
                mDrawThread.interrupt();
                mDrawThread = null;
            } catch (Exception ignored) {
            }
        }
    }

    protected void onScrollPropertiesChange() {
        // The provider recomputes the delay and it is stored back; interval and distance setters
        // and measurementsText call this after a change.
        int delay = marqueeProvider.calculateScrollDelay();
        marqueeProvider.setScrollDelay(delay);
    }

    protected void onCompleted() {
        if (mCompletedListener != null) {
            mCompletedListener.onScrollCompleted(this);
        }
    }

    protected void updateTextColors() {
        final int[] state = getDrawableState();
        // Color for the current drawable state, or 0 when no state matches; the paint and a
        // repaint happen only when it differs.
        final int color = mTextColor.getColorForState(state, 0);
        if (color != getCurrentTextColor()) {
            mTextPaint.setColor(color);
            if (!isScrolling()) {
                refresh();
            }
        }
    }

    protected void measurementsText() {
        boolean isRuning = isScrolling();

        // A running scroll is stopped for the measurement and started again afterwards with a new
        // thread.
        if (isRuning) stopScroll();

        marqueeProvider.measureTextCenter();

        int[] value = marqueeProvider.measureText();

        // value[0] is the measured text width and value[1] the x position the text starts from.
        marqueeProvider.setTextWidth(value[0]);
        marqueeProvider.setCurrentX(value[1]);

        onScrollPropertiesChange();

        if (isRuning) startScroll();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // The surface is marked ready before the first frame is painted, without the clearing step
        // that draw does.
        isHolderReady = true;
        mHolder = holder;
        Canvas canvas = holder.lockCanvas();
        if (mBackground != null) {
            mBackground.draw(canvas);
        }
        marqueeProvider.drawText(canvas);
        holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // The flag is cleared first so onInvalidate stops drawing, then the scroll thread is
        // stopped.
        isHolderReady = false;
        stopScroll();
    }

    private void draw(SurfaceHolder holder) {
        Canvas canvas = holder.lockCanvas();
        // lockCanvas returns null while the surface is not available, so nothing is drawn then.
        if (canvas == null) return;

        // Clearing wipes the previous frame so old text does not show through a transparent or
        // missing background.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (mBackground != null) {
            mBackground.draw(canvas);
        }
        marqueeProvider.drawText(canvas);

        holder.unlockCanvasAndPost(canvas);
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
    public void setOnScrollCompletedListener(OnScrollCompletedListener listener) {
        mCompletedListener = listener;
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
    public void setScrollDistance(int distance) {
        if (mInfo.mDistance != distance) {
            mInfo.mDistance = distance;
            onScrollPropertiesChange();
        }
    }

    @Override
    public Position getStartPoint() {
        return mInfo.mStartPoint;
    }

    @Override
    public void setStartPoint(Position position) {
        // Only a real change stops the scroll and resets the position; the scroll is not
        // restarted.
        if (mInfo.mStartPoint != position) {
            mInfo.mStartPoint = position;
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
            // Only stored; a running scroll is neither stopped nor reset.
            mInfo.mDirection = position;
        }
    }

    @Override
    public boolean isScrolling() {
        return mThread != null && mThread.isRun;
    }

    @Override
    public void startScroll() {
        if (isScrolling()) return;

        // A Java thread cannot be started twice, so each scroll gets a new MarqueeThread.
        mThread = new MarqueeThread(marqueeProvider);
        mThread.start();
    }

    @Override
    public void stopScroll() {
        if (mThread != null) {
            mThread.interrupt();
            // Once the field is null, completions still posted by the old thread fail the check in
            // onComplete and are dropped.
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
        // When the provider cannot reset yet, isCurrentX defers it to the next size change and no
        // refresh happens.
        if (!marqueeProvider.resetCurrentPosition()) {
            isCurrentX = true;
          return;
        }

        refresh();
    }

    @Override
    public List<CharSequence> getMarquees() {
        // The live list is returned, not a copy.
        return mTexts;
    }

    @Override
    public void setMarquees(Collection<? extends CharSequence> marquees) {
        boolean isRunning = isScrolling();

        if (isRunning) stopScroll();

        // The position is reset even when the texts turn out unchanged.
        resetCurrentPosition();

        // ArrayList.equals matches only a List with equal elements in the same order, so a Set
        // holding the same texts counts as different and replaces the list.
        if (mTexts.equals(marquees)) {
            if (isRunning) startScroll();
            return;
        }

        mTexts.clear();
        mCurrentIndex = 0;

        // A null or empty input leaves no texts. getText then returns "", which is measured and
        // drawn, and scrolling is not restarted.
        if (marquees == null || marquees.isEmpty()) {
            onTextChange();
            return;
        }

        mTexts.addAll(marquees);
        onTextChange();

        if (isRunning) startScroll();
    }

    @Override
    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    @Override
    public void setCurrentIndex(int index) {
        // Only the upper bound is checked: with three texts, index 3 throws.
        if (index >= mTexts.size()) {
            throw new IndexOutOfBoundsException("Index: "+index+", Size: "+mTexts.size());
        }

        mCurrentIndex = index;
        // Remeasures for the newly selected text and resets its position.
        onTextChange();
    }

    @Override
    public void onTextSizeChange(float value, float oldValue) {
        // Both values are ignored; the text is remeasured from the paint.
        measurementsText();
    }

    @Override
    public ColorStateList getTextColors() {
        return mTextColor;
    }

    @Override
    public void setTextColor(@ColorInt int color) {
        setTextColor(ColorStateList.valueOf(color));
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        // Null is rejected; setTextColor(int) wraps a single color instead.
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
        return (!mTexts.isEmpty()) ? mTexts.get(getCurrentIndex()) : "";
    }

    @Override
    public void setText(CharSequence text) {
        // Null becomes an empty text. With texts ["A"], setText("A") returns early; with ["A","B"]
        // it replaces the list with ["A"].
        final CharSequence _text = (text != null) ? text : "";
        if (mTexts.size() == 1 && getText().equals(_text)) {
            return;
        }

        mTexts.clear();
        mTexts.add(_text);
        setCurrentIndex(0);
    }

    protected void onTextChange() {
        // Measurement comes first so the reset position uses the new width.
        measurementsText();
        resetCurrentPosition();
    }

    /**
     * Connects the provider to this view's drawing, holder state and scroll threads.
     */
    private final MarqueeProvider marqueeProvider = new MarqueeProvider(this) {

        @Override
        public void onInvalidate() {
            if (!isHolderReady) return;

            if (mDrawByThread) {
                // A live draw thread only gets its refresh flag set; otherwise a new one starts
                // itself and, since mRefresh starts true, draws once.
                if (mDrawThread != null && mDrawThread.isAlive()) {
                    mDrawThread.refresh();
                } else {
                    mDrawThread = new DrawThread();
                }
            } else {
                MarqueeView.this.draw(mHolder);
            }
        }

        @Override
        public void onComplete(int currentIndex) {
            // Called on the scrolling thread, so the UI thread goes on, unless scrolling was
            // stopped or started again in the meantime.
            final Thread thread = Thread.currentThread();
            MarqueeView.this.post(() -> {
                if (mThread != thread) return;
                // The index is set before restarting, so onTextChange remeasures the next text
                // first.
                MarqueeView.this.setCurrentIndex(currentIndex);

                // A reported index of 2 starts another scroll; index 0 with repeat off posts
                // scrollCompletedRun, which resets the position and calls the listener.
                if (currentIndex != 0 || MarqueeView.this.isRepeat()) {
                    MarqueeView.this.startScroll();
                } else {
                    MarqueeView.this.post(scrollCompletedRun);
                }
            });
        }
    };

    private class DrawThread extends Thread {

        /**
         * Pending-frame flag; set by refresh and cleared before each draw.
         */
        private boolean mRefresh = true;

        private DrawThread() {
            start();
        }

        // Draws while a refresh is pending; exits once nothing is left to draw.
        @Override
        public void run() {
            while (mDrawByThread && isScrolling()) {
                try {
                    // An exception while drawing drops that frame; the next pass exits unless
                    // another refresh arrived.
                    if (mRefresh && isHolderReady) {
                        mRefresh = false;
                        draw(mHolder);
                        continue;
                    }
                } catch (Exception ignored) {
                    continue;
                }
                break;
            }
        }

        void refresh() {
            mRefresh = true;
        }
    }

    /**
     * Posted as its own message so onDetachedFromWindow can remove it.
     */
    private final Runnable scrollCompletedRun = () -> {
        resetCurrentPosition();
        onCompleted();
    };

}
