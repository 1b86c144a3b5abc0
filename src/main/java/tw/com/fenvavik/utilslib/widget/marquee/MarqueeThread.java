/*
 * Runs one pass of the marquee on its own thread. Each step moves the provider's x by the scroll
 * distance, asks for a redraw, then sleeps so steps are about the scroll delay apart. When the
 * text leaves the content area or is empty, the loop ends and, unless interrupted, hands the next
 * index to the provider.
 */
package tw.com.fenvavik.utilslib.widget.marquee;

import android.text.TextUtils;
import android.view.View;

import tw.com.fenvavik.utilslib.tools.Utils;

public class MarqueeThread extends Thread {

    protected static final int MIN_VALUE = Integer.MIN_VALUE;

    private final IMarqueeProvider provider;

    private final IMarqueeView view;

    /**
     * Cleared by interrupt and by onComplete; the UI thread reads it through isScrolling.
     */
    public volatile boolean isRun;

    public MarqueeThread(IMarqueeProvider provider) {
        this.provider = provider;

        view = provider.getMarqueeView();
        isRun = true;
    }

    @Override
    public void run() {
        long[] times = new long[2];

        while (isRun) {
            try {
                if (!TextUtils.isEmpty(view.getText())) {
                    int x = onMeasureX();
                    if (x != MIN_VALUE) {
                        provider.setCurrentX(x);
                        provider.onInvalidate();
                    } else {
                        break;
                    }
                } else {
                    break;
                }

                onDelay(times);
            } catch (Exception ex) {
                // Keep scrolling
            }
        }

        // This is false here only after interrupt, so a stopped thread never reports completion.
        if (isRun) {
            onComplete();
        }
    }

    @Override
    public void interrupt() {
        isRun = false;
        super.interrupt();
    }

    protected int onMeasureX() {
        int x = provider.getCurrentX();

        if (view.getDirection() == IMarqueeView.Position.LEFT) {
            // Example: with a width of 200, x -198 and distance 5, x becomes -203; the next step
            // sees -203 <= -200 and ends.
            if (x <= (-1 * provider.getTextWidth())) {
                // Scrolled out, finished
                x = MIN_VALUE;
            } else {
                // Move to the left
                x -= view.getScrollDistance();
            }
        } else {
            if (x >= getContentWidth()) {
                // Scrolled out, finished
                x = MIN_VALUE;
            } else {
                // Move to the right
                x += view.getScrollDistance();
            }
        }

        return x;
    }

    protected int getContentWidth() {
        View view = this.view.getBaseView();
        return (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
    }

    protected void onDelay(long[] times) {
        // Sleeps only the part of the delay not already spent since the last step: with the last
        // step at 1000, a delay of 12 and now at 1005, it sleeps 7.
        times[1] = (times[0] + provider.getScrollDelay()) - Utils.elapsedTime();

        if (times[1] > 0) {
            Utils.sleep(times[1]);
        }

        times[0] = Utils.elapsedTime();
    }

    protected void onComplete() {
        isRun = false;
        // With no texts there is nothing to go on to.
        if (view.getMarquees().isEmpty()) {
            return;
        }

        // Wraps past the last text back to 0.
        int nextIndex = view.getCurrentIndex() + 1;
        if (nextIndex >= view.getMarquees().size()) {
            nextIndex = 0;
        }

        provider.onComplete(nextIndex);
    }
}
