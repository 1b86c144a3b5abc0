package tw.com.fenvavik.utilslib.widget.marquee;

import android.view.View;

import java.util.Collection;
import java.util.List;

import tw.com.fenvavik.utilslib.widget.ITextView;

/**
 * A view that draws one text at a time from a list of marquees and scrolls each one across its
 * content area.
 */
public interface IMarqueeView extends ITextView {
    /**
     * Scrolling start point or direction.
     */
    enum Position {
        /** Move to the left */
        LEFT,
        /** Move to the right */
        RIGHT
    }

    /**
     * In MarqueeTextView this is posted to the UI thread and fires only after the last marquee
     * finishes with repeat turned off.
     */
    interface OnScrollCompletedListener {
        void onScrollCompleted(IMarqueeView view);
    }

    /**
     * The view whose width, height and padding define the scrolling area.
     */
    View getBaseView();

    /**
     * Determine if the message loop.
     * @return If you like loop to play will return true if not repeat loop play will return false.
     */
    boolean isRepeat();

    /**
     * Set the marquee is repeat.
     * @param repeat If true, repeat play and false otherwise.
     */
    void setRepeat(boolean repeat);

    /**
     * To set listener which to monitor the completion of the marquee.
     * @param l listener.
     */
    void setOnScrollCompletedListener(OnScrollCompletedListener l);

    /**
     * Get the time of the interval between scrolling.
     * @return Milli-second
     */
    int getInterval();

    /**
     * Sets the time of the interval between scrolling.
     * @param ms Milli-second
     */
    void setInterval(int ms);

    /**
     * Get the distance of the each scrolling.
     * @return Pixel
     */
    int getScrollDistance();

    /**
     * Set the distance of the each scrolling.
     * @param pixel Pixel
     */
    void setScrollDistance(int pixel);

    /**
     * Get the starting position of the scrolling.
     * @return The starting position of the scrolling.
     */
    Position getStartPoint();

    /**
     * Set the starting position of the scrolling.
     * @param point The starting position of the scrolling.
     */
    void setStartPoint(Position point);

    /**
     * Get scrolling direction.
     * @return Scrolling direction.
     */
    Position getDirection();

    /**
     * Set the scrolling direction.
     * @param position Scrolling direction.
     */
    void setDirection(Position position);

    /**
     * Gets whether scrolling.
     * @return Whether scrolling.
     */
    boolean isScrolling();

    /**
     * Start scrolling.
     */
    void startScroll();

    /**
     * Stop scrolling.
     */
    void stopScroll();

    /**
     * Reset to initial state.
     */
    void resetScroll();

    /**
     * Set text location reset to the beginning of the position.
     */
    void resetCurrentPosition();

    /**
     * Gets marquees.
     * @return marquees.
     */
    List<CharSequence> getMarquees();

    /**
     * Sets marquees.
     * @param texts marquees.
     */
    void setMarquees(Collection<? extends CharSequence> texts);

    /**
     * Gets the currently displayed marquee.
     * @return The currently displayed marquee index.
     */
    int getCurrentIndex();

    /**
     * Sets the current displayed marquee.
     * @param index marquees index.
     */
    void setCurrentIndex(int index);
}
