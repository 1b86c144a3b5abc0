package tw.com.fenvavik.utilslib.widget.marquee;

/**
 * Link between a marquee view and its MarqueeThread, which reads position, width and delay from it
 * and reports each step back.
 */
interface IMarqueeProvider {
    IMarqueeView getMarqueeView();

    /**
     * Gets the current x position of the view.
     * @return The current x position of the view.
     */
    int getCurrentX();

    /**
     * Sets the current x position of the view.
     * @param x specifies the origin of the marquee.
     */
    void setCurrentX(int x);

    /**
     * Gets the width of the text.
     * @return The width of the text.
     */
    int getTextWidth();

    /**
     * Gets the delay of view.
     * @return The delay of view.
     */
    int getScrollDelay();

    /**
     * Called from the scrolling thread after each position update.
     */
    void onInvalidate();

    /**
     * Also called from the scrolling thread; currentIndex is the next index, already wrapped to 0
     * after the last marquee.
     */
    void onComplete(int currentIndex);
}
