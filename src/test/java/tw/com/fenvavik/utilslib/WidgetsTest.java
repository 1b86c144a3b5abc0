/*
 * Builds each library widget from an AttributeSet made by Robolectric, the way a layout inflater
 * would pass one. The tests check how each widget reads those attributes and how it behaves once
 * laid out in an activity. The show helper gives a widget a set size as the activity's content and
 * idles the main looper, so layout has run before a test measures, draws or touches it. Marquee
 * tests let scrolling run on its own thread and poll its state with timeouts. They idle the main
 * looper by hand to control when steps on the UI thread happen.
 */
package tw.com.fenvavik.utilslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.util.TypedValue;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

import com.britenia.videoview.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import tw.com.fenvavik.utilslib.widget.BaseEditText;
import tw.com.fenvavik.utilslib.widget.BaseLoadingDialog;
import tw.com.fenvavik.utilslib.widget.RotationButton;
import tw.com.fenvavik.utilslib.widget.VerticalSeekBar;
import tw.com.fenvavik.utilslib.widget.autoSize.AutoSizeTextView;
import tw.com.fenvavik.utilslib.widget.marquee.IMarqueeView;
import tw.com.fenvavik.utilslib.widget.marquee.MarqueeTextView;
import tw.com.fenvavik.utilslib.widget.marquee.MarqueeView;
import tw.com.fenvavik.utilslib.tools.UtilsScreen;

/**
 * The library's widgets, each made from XML attributes as a layout would, in a shown activity.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh activity.
     */
    private final Activity mActivity = Robolectric.setupActivity(Activity.class);

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Puts the view at width by height pixels (or a LayoutParams constant such as WRAP_CONTENT) in
     * a new FrameLayout that replaces the activity's content. It idles the main looper, so measure
     * and layout have run before the view is returned.
     */
    private <V extends View> V show(V view, int width, int height) {
        FrameLayout root = new FrameLayout(mActivity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        mActivity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void marqueeViewScrollsItsTextsInTurnAndCompletesWithoutRepeat() throws Exception {
        // isRepeat is false, so after its last text the marquee should complete rather than start
        // over.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "start")
                .addAttribute(android.R.attr.textSize, "20sp")
                .addAttribute(R.attr.isRepeat, "false")
                .addAttribute(R.attr.interval, "1")
                .addAttribute(R.attr.distance, "5")
                .build();
        MarqueeView view = show(new MarqueeView(mActivity, attrs), 200, 40);
        // The text attribute is shown before any marquee list is set.
        assertEquals("start", view.getText().toString());
        AtomicInteger completed = new AtomicInteger();
        view.setOnScrollCompletedListener(v -> completed.incrementAndGet());

        // With two texts, the index reaching 1 shows that the second text scrolled, and the
        // listener firing once shows that the run completed.
        view.setMarquees(Arrays.asList("first text", "second text"));
        view.startScroll();
        TestSupport.waitFor(() -> view.getCurrentIndex() == 1);
        TestSupport.waitFor(() -> completed.get() == 1);

        // Completion puts the index back to the first text rather than leaving it on the last.
        assertEquals(0, view.getCurrentIndex());
        assertFalse(view.isScrolling());
    }

    @Test
    public void marqueeViewWithNoTextsNeitherThrowsNorScrolls() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "old")
                .addAttribute(android.R.attr.textSize, "20sp")
                .addAttribute(R.attr.interval, "1")
                .build();
        MarqueeView view = show(new MarqueeView(mActivity, attrs), 200, 40);
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Scrolling runs on another thread, where an exception wouldn't fail the test. A default
        // handler records it so the assertion can see it, and finally puts the old handler back.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            // An empty list clears the shown text, and resetScroll and startScroll must then cope
            // with nothing to scroll.
            view.setMarquees(Collections.emptyList());
            assertEquals("", view.getText().toString());
            view.resetScroll();

            view.startScroll();
            TestSupport.waitFor(() -> !view.isScrolling());
            // Waits a little after scrolling stops, so that a late failure on the scrolling thread
            // would still be recorded.
            Thread.sleep(200);
            assertNull(crash.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void marqueeTextViewGoesOnToItsNextTextOnTheUiThreadOnly() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.textSize, "20sp")
                .addAttribute(R.attr.interval, "1")
                .build();
        MarqueeTextView view = show(new MarqueeTextView(mActivity, attrs), 100, 40);
        view.setMarquees(Arrays.asList("a", "b"));

        // A pass ends on the scrolling thread; what comes next waits for the main looper.
        view.startScroll();
        // One five-second deadline covers both polling loops below.
        long end = System.currentTimeMillis() + 5_000;
        while (view.isScrolling()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(5);
        }
        // Gives the scrolling thread time to post its next step. The index stays 0 until the main
        // looper is idled.
        Thread.sleep(100);
        assertEquals(0, view.getCurrentIndex());
        // Running the posted step moves to index 1 and starts the next pass.
        ShadowLooper.idleMainLooper();
        assertEquals(1, view.getCurrentIndex());
        assertTrue(view.isScrolling());

        // Stopped before the main looper runs, the marquee stays where it is.
        while (view.isScrolling()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(5);
        }
        // Scrolling is stopped after the pass has ended but before the looper runs its posted
        // step. That step must then find the marquee stopped and leave the index at 1.
        view.stopScroll();
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(1, view.getCurrentIndex());
        assertFalse(view.isScrolling());
    }

    @Test
    public void marqueeTextViewWithoutTextSizeOrDistanceTakesTheDefaultSizeAndStandsStill() {
        // Only text and a distance of 0 are given, with no textSize.
        MarqueeTextView view = new MarqueeTextView(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "news")
                .addAttribute(R.attr.distance, "0")
                .build());

        // Without textSize the paint falls back to 12 sp, turned into pixels for this display by
        // UtilsScreen.applyDimension.
        assertEquals(UtilsScreen.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12), view.getPaint().getTextSize(), 0f);
        // A distance of 0 is kept as 0 rather than replaced, so the text stands still.
        assertEquals(0, view.getScrollDistance());
    }

    @Test
    public void marqueeTextViewReadsItsOwnAttributes() {
        // The enum attributes are given by name: "right" for both startPoint and direction comes
        // back as IMarqueeView.Position.RIGHT.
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

    /**
     * Shows the view at 300 by 80 px with a minimum of 8 px and the given maximum and text length.
     * It sets a short text, then idles again so any layout the new text triggers has run.
     */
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
        // The fitted size lies strictly between the minimum of 8 and the maximum of 60.
        assertTrue(size > 8 && size < 60);
        // A copy of the view's paint measures twenty wide characters. They fit the 300 px width at
        // the chosen size but not one pixel larger, so the size is the largest that fits, to
        // within a pixel.
        android.text.TextPaint paint = new android.text.TextPaint(fitted.getPaint());
        String twenty = "零壹貳參肆伍陸柒捌玖零壹貳參肆伍陸柒捌玖";
        assertTrue(paint.measureText(twenty) <= 300);
        paint.setTextSize(size + 1);
        assertTrue(paint.measureText(twenty) > 300);

        // Few characters would be large: the maximum holds them.
        assertEquals(20f, autoSize("20px", "5").getTextSize(), 0f);

        // Without a maximum, a character that fits at every size tried keeps the largest.
        AutoSizeTextView roomy = show(new AutoSizeTextView(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.minSize, "8px")
                .addAttribute(R.attr.textLength, "1")
                .build()), 2000, 2000);
        // A 2000 px square gives one character room at every size tried; the test only requires
        // the result to exceed 600 px.
        roomy.setText("A");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(roomy.getTextSize() > 600);
    }

    @Test
    public void autoSizeTextViewOfWrappedHeightMeasuresAgainAfterItsLengthChanges() {
        // Width is fixed at 300 and height wraps the content, so the measured height follows the
        // text size.
        AutoSizeTextView view = show(new AutoSizeTextView(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.minSize, "8px")
                .addAttribute(R.attr.textLength, "20")
                .build()), 300, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setText("Sale");
        int width = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        view.measure(width, height);
        int twenty = view.getMeasuredHeight();

        // Fewer characters per line mean a larger text, so measuring again must give a greater
        // height. requestLayout forces that new measure even though the specs are the same.
        view.setAutoTextLength(5);
        view.requestLayout();
        view.measure(width, height);

        assertTrue(view.getMeasuredHeight() > twenty);
    }

    @Test
    public void rotationAndOrientationComeFromTheAttributes() {
        // Both rotations are read as floats, negative values included, and textGravity is read by
        // its name center_top.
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
    public void verticalSeekBarMapsATouchOntoMinToMaxAndDrawsForItsNewSize() {
        // A bar 40 px wide and 200 px tall, running top to bottom, with a range of 20 to 100.
        VerticalSeekBar bar = show(new VerticalSeekBar(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.orientation, "top_bottom")
                .build()), 40, 200);
        bar.setMin(20);
        bar.setMax(100);
        List<Integer> heard = new ArrayList<>();
        // The listener records each progress value in order, so both touches can be checked.
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                heard.add(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        long now = SystemClock.uptimeMillis();

        // Top to bottom: the top is the minimum, three quarters down is 20 + 60.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 150, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 0, 0));
        assertEquals(Arrays.asList(80, 20), heard);
        assertEquals(20, bar.getProgress());

        // Rotated by 90 degrees, the bar is shifted up by its width, the new one after a resize.
        List<Float> shifts = new ArrayList<>();
        // A canvas that records each vertical translate, so the shift made while drawing can be
        // read without inspecting pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(60, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void translate(float dx, float dy) {
                shifts.add(dy);
                super.translate(dx, dy);
            }
        };
        bar.draw(canvas);
        // -40 is minus the bar's width. After the width becomes 60 and layout runs, the shift must
        // be -60, so it follows the new size.
        assertTrue(shifts.contains(-40f));
        bar.getLayoutParams().width = 60;
        bar.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        shifts.clear();
        bar.draw(canvas);
        assertTrue(shifts.contains(-60f));
    }

    @Test
    public void baseEditTextMadeReadOnlyHidesItsIconAndGetsItsInputTypeBack() {
        // The number input type is what the test expects back after editing is turned off and on
        // again.
        BaseEditText edit = show(new BaseEditText(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.inputType, "number")
                .build()), 300, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focus and text together bring up the clear icon, the right-hand compound drawable at
        // index 2.
        edit.requestFocus();
        edit.setText("42");
        assertNotNull(edit.getCompoundDrawables()[2]);

        // Turning editing off removes the icon and sets TYPE_NULL. Turning it on again restores
        // TYPE_CLASS_NUMBER from the attribute.
        edit.setEditable(false);
        assertNull(edit.getCompoundDrawables()[2]);
        assertEquals(InputType.TYPE_NULL, edit.getInputType());

        edit.setEditable(true);
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
    }

    @Test
    public void snackbarShowsOnTopInACoordinatorLayout() {
        CoordinatorLayout root = new CoordinatorLayout(mActivity);
        mActivity.setContentView(root);
        Snackbar snackbar = Snackbar.make(root, "Saved", Snackbar.LENGTH_SHORT);

        // showOnTop is a Kotlin extension function, called from Java through the file's
        // ExtensionkitKt class with the snackbar as its first argument.
        ExtensionkitKt.showOnTop(snackbar);

        // In a CoordinatorLayout the snackbar's view gets CoordinatorLayout.LayoutParams, and
        // their gravity must now be TOP.
        assertEquals(Gravity.TOP, ((CoordinatorLayout.LayoutParams) snackbar.getView().getLayoutParams()).gravity);
    }

    @Test
    public void baseEditTextShowsItsClearIconWithTextAndClearsOnATap() {
        BaseEditText edit = show(new BaseEditText(mActivity, Robolectric.buildAttributeSet().build()), 300, ViewGroup.LayoutParams.WRAP_CONTENT);
        edit.requestFocus();
        // With focus but no text, the clear icon stays hidden.
        assertNull(edit.getCompoundDrawables()[2]);

        edit.setText("typed");
        assertNotNull(edit.getCompoundDrawables()[2]);

        // x is one pixel left of where the right padding begins. The view takes a down and an up
        // there as a tap on its clear icon, which empties the text and hides the icon.
        float x = edit.getWidth() - edit.getPaddingRight() - 1;
        long now = SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));

        assertEquals("", edit.getText().toString());
        assertNull(edit.getCompoundDrawables()[2]);
    }

    @Test
    public void loadingDialogShowsItsTextInBothForms() {
        // The vertical form shows its text in tvLoading, and the horizontal form shows it in
        // tvProgress with tvLoading hidden.
        for (boolean horizontal : new boolean[]{false, true}) {
            BaseLoadingDialog dialog = new BaseLoadingDialog(mActivity, horizontal);
            dialog.setText("Deleting");
            dialog.show();

            TextView shown = ShadowDialog.getLatestDialog().findViewById(horizontal ? R.id.tvProgress : R.id.tvLoading);
            assertEquals("Deleting", shown.getText().toString());
            assertTrue(shown.isShown());
            assertEquals(!horizontal, ShadowDialog.getLatestDialog().findViewById(R.id.tvLoading).isShown());
            // Each dialog is dismissed before the other form is shown, so only one is showing at a
            // time.
            dialog.dismiss();
        }
    }
}
