package tw.com.fenvavik.utilslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.britenia.videoview.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import tw.com.fenvavik.utilslib.widget.BaseEditText;
import tw.com.fenvavik.utilslib.widget.BaseLoadingDialog;
import tw.com.fenvavik.utilslib.widget.RotationButton;
import tw.com.fenvavik.utilslib.widget.VerticalSeekBar;
import tw.com.fenvavik.utilslib.widget.autoSize.AutoSizeTextView;
import tw.com.fenvavik.utilslib.widget.marquee.IMarqueeView;
import tw.com.fenvavik.utilslib.widget.marquee.MarqueeTextView;
import tw.com.fenvavik.utilslib.widget.marquee.MarqueeView;

/**
 * The library's widgets, each made from XML attributes as a layout would, in a shown activity.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Activity mActivity = Robolectric.setupActivity(Activity.class);

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    private <V extends View> V show(V view, int width, int height) {
        FrameLayout root = new FrameLayout(mActivity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        mActivity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void marqueeViewScrollsItsTextsInTurnAndCompletesWithoutRepeat() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "start")
                .addAttribute(android.R.attr.textSize, "20sp")
                .addAttribute(R.attr.isRepeat, "false")
                .addAttribute(R.attr.interval, "1")
                .addAttribute(R.attr.distance, "5")
                .build();
        MarqueeView view = show(new MarqueeView(mActivity, attrs), 200, 40);
        assertEquals("start", view.getText().toString());
        AtomicInteger completed = new AtomicInteger();
        view.setOnScrollCompletedListener(v -> completed.incrementAndGet());

        view.setMarquees(Arrays.asList("first text", "second text"));
        view.startScroll();
        TestSupport.waitFor(() -> view.getCurrentIndex() == 1);
        TestSupport.waitFor(() -> completed.get() == 1);

        assertEquals(0, view.getCurrentIndex());
        assertFalse(view.isScrolling());
    }

    @Test
    public void marqueeTextViewReadsItsOwnAttributes() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "news")
                .addAttribute(android.R.attr.textSize, "20sp")
                .addAttribute(R.attr.isRepeat, "true")
                .addAttribute(R.attr.interval, "7")
                .addAttribute(R.attr.distance, "3")
                .addAttribute(R.attr.startPoint, "right")
                .addAttribute(R.attr.direction, "right")
                .build();
        MarqueeTextView view = new MarqueeTextView(mActivity, attrs);

        assertEquals("news", view.getText().toString());
        assertTrue(view.isRepeat());
        assertEquals(7, view.getInterval());
        assertEquals(3, view.getScrollDistance());
        assertEquals(IMarqueeView.Position.RIGHT, view.getStartPoint());
        assertEquals(IMarqueeView.Position.RIGHT, view.getDirection());
    }

    private AutoSizeTextView autoSize(String maxSize, String textLength) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.minSize, "8px")
                .addAttribute(R.attr.maxSize, maxSize)
                .addAttribute(R.attr.textLength, textLength)
                .build();
        AutoSizeTextView view = show(new AutoSizeTextView(mActivity, attrs), 300, 80);
        view.setText("Sale");
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void autoSizeTextViewFitsItsTextLengthBetweenMinAndMax() {
        // Sized so that textLength wide characters fill the width.
        AutoSizeTextView fitted = autoSize("60px", "20");
        float size = fitted.getTextSize();
        assertTrue(size > 8 && size < 60);
        android.text.TextPaint paint = new android.text.TextPaint(fitted.getPaint());
        String twenty = "零壹貳參肆伍陸柒捌玖零壹貳參肆伍陸柒捌玖";
        assertTrue(paint.measureText(twenty) <= 300);
        paint.setTextSize(size + 1);
        assertTrue(paint.measureText(twenty) > 300);

        // Few characters would be large: the maximum holds them.
        assertEquals(20f, autoSize("20px", "5").getTextSize(), 0f);
    }

    @Test
    public void rotationAndOrientationComeFromTheAttributes() {
        RotationButton button = new RotationButton(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.backgroundRotation, "90")
                .addAttribute(R.attr.textRotation, "-90")
                .addAttribute(R.attr.textGravity, "center_top")
                .build());
        assertEquals(90f, button.getBackgroundRotation(), 0f);
        assertEquals(-90f, button.getTextRotation(), 0f);
        assertEquals(RotationButton.TextGravity.CENTER_TOP, button.getTextGravity());

        VerticalSeekBar seekBar = new VerticalSeekBar(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.orientation, "top_bottom")
                .build());
        assertEquals(VerticalSeekBar.Orientation.TOP_BOTTOM, seekBar.getOrientation());
    }

    @Test
    public void baseEditTextShowsItsClearIconWithTextAndClearsOnATap() {
        BaseEditText edit = show(new BaseEditText(mActivity, Robolectric.buildAttributeSet().build()), 300, ViewGroup.LayoutParams.WRAP_CONTENT);
        edit.requestFocus();
        assertNull(edit.getCompoundDrawables()[2]);

        edit.setText("typed");
        assertNotNull(edit.getCompoundDrawables()[2]);

        float x = edit.getWidth() - edit.getPaddingRight() - 1;
        long now = SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));

        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);
    }

    @Test
    public void loadingDialogShowsItsTextInBothForms() {
        for (boolean horizontal : new boolean[]{false, true}) {
            BaseLoadingDialog dialog = new BaseLoadingDialog(mActivity, horizontal);
            dialog.setText("Deleting");
            dialog.show();

            TextView shown = ShadowDialog.getLatestDialog().findViewById(horizontal ? R.id.tvProgress : R.id.tvLoading);
            assertEquals("Deleting", shown.getText().toString());
            assertTrue(shown.isShown());
            assertEquals(!horizontal, ShadowDialog.getLatestDialog().findViewById(R.id.tvLoading).isShown());
            dialog.dismiss();
        }
    }
}
