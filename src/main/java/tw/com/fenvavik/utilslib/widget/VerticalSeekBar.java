/*
 * Shows a SeekBar vertically: width and height are swapped during measuring and sizing, and the
 * canvas is rotated ±90° and shifted before the stock drawing. The orientation (BOTTOM_TOP by
 * default) sets the rotation and shift in onOrientationChange, which runs again after every size
 * change. Touch handling is replaced, so the touch's y position is mapped to progress here.
 * Progress changes go through onProgressChanged, which sets the base value, makes the base
 * recompute its layout through onSizeChanged, and notifies the listener kept in this class.
 */
package tw.com.fenvavik.utilslib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import tw.com.fenvavik.utilslib.R;
import tw.com.fenvavik.utilslib.tools.Utils;
import tw.com.fenvavik.utilslib.tools.UtilsView;

/**
 * Vertical seek bar style implemented by rotating the SeekBar 90 degrees.
 *
 */
public class VerticalSeekBar extends SeekBar {

    public enum Orientation {
        TOP_BOTTOM, BOTTOM_TOP;
    }

    private Orientation mOrientation;
    /**
     * Canvas rotation in degrees and the shift applied after it in onDraw. A shift stays 0 until
     * the view has a size.
     */
    private float mRotate, mTranslateX, mTranslateY;
    /**
     * Kept here rather than handed to SeekBar, so only this class's own callbacks reach it.
     */
    private OnSeekBarChangeListener seekBarChangeListener;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initAttributeSet(attrs);
        // This runs after the attributes are read, so it uses the XML orientation. Before layout
        // the size is 0 and onDraw fills in the shift later.
        onOrientationChange();
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        initAttributeSet(attrs);
        onOrientationChange();
    }

    private void init() {
        mOrientation = Orientation.BOTTOM_TOP;
        seekBarChangeListener = null;
    }

    private void initAttributeSet(AttributeSet attrs) {
        UtilsView.obtainStyled(getContext(), attrs, R.styleable.VerticalSeekBar, (typedArray, index) -> {
            if (index == R.styleable.VerticalSeekBar_orientation) {
                // An XML value of 1 means TOP_BOTTOM; any other value means BOTTOM_TOP.
                if (typedArray.getInt(index, 0) == 1) {
                    mOrientation = Orientation.TOP_BOTTOM;
                } else {
                    mOrientation = Orientation.BOTTOM_TOP;
                }
            }
        });
    }

    public Orientation getOrientation() {
        return mOrientation;
    }

    public void setOrientation(Orientation orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
            onOrientationChange();
        }
    }

    protected void onOrientationChange() {
        // With width W and height H, TOP_BOTTOM maps a content point (x, y) to (W - y, x), so the
        // bar's start lands at the top. BOTTOM_TOP maps it to (y, H - x), so the start lands at
        // the bottom.
        if (mOrientation == Orientation.TOP_BOTTOM) {
            mRotate = 90;
            mTranslateX = 0;
            // A size of 0 keeps the old shift instead of writing 0.
            if (getWidth() != 0) {
                mTranslateY = -getWidth();
            }
        } else {
            mRotate = -90;
            mTranslateY = 0;
            if (getHeight() != 0) {
                mTranslateX = -getHeight();
            }
        }
        invalidate();
    }

    private void onProgressChanged(int progress, boolean fromUser) {
        onProgressChanged(progress, false, fromUser);
    }

    protected void onProgressChanged(int progress, boolean animate, boolean fromUser) {
        // The animated setProgress exists only from API level 24; earlier levels set the value
        // directly.
        if (animate && Utils.minSdkVersion(24)) {
            super.setProgress(progress, animate);
        } else {
            super.setProgress(progress);
        }
        // Passing the current size again runs the base's size handling with swapped values and
        // refreshes the shift, so the base can recompute thumb and track placement for the new
        // value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if (seekBarChangeListener != null) {
            // fromUser is true for touch input and false for setProgress calls.
            seekBarChangeListener.onProgressChanged(this, progress, fromUser);
        }
    }

    protected void onStartTrackingTouch() {
        if (seekBarChangeListener != null) {
            seekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    protected void onStopTrackingTouch() {
        if (seekBarChangeListener != null) {
            seekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measures with swapped specs, and its result is swapped back. A 40×300 slot is
        // measured as a 300×40 bar and stored as 40×300.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // SeekBar sees width and height swapped, matching the rotated drawing. The draw shift
        // follows the new size.
        super.onSizeChanged(h, w, oldh, oldw);
        onOrientationChange();
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        seekBarChangeListener = l;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // An unchanged value is ignored, so the listener is not called.
        if (progress != getProgress()) {
            onProgressChanged(progress, false);
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void setProgress(int progress, boolean animate) {
        // The base method is reached through onProgressChanged rather than called here.
        if (progress != getProgress()) {
            onProgressChanged(progress, animate, false);
        }
    }

    @Override
    public synchronized int getMin() {
        // ProgressBar.getMin exists only from API level 26; below that the minimum is taken as 0.
        return Utils.minSdkVersion(26) ? super.getMin() : 0;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // A shift still at 0 means the orientation was computed before layout, so it is filled in
        // from the current size.
        if (mTranslateX == 0 && mTranslateY == 0) {
            if (mOrientation == Orientation.TOP_BOTTOM) {
                mTranslateY = -getWidth();
            } else {
                mTranslateX = -getHeight();
            }
        }
        // Rotation is set before the shift, which gives the mapping described in
        // onOrientationChange.
        canvas.rotate(mRotate);
        canvas.translate(mTranslateX, mTranslateY);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar returns false and takes none of the touch events.
            return false;
        }

        switch (event.getAction()) {
            // ACTION_DOWN falls through to ACTION_MOVE, so the press point also sets the progress.
            case MotionEvent.ACTION_DOWN:
                onStartTrackingTouch();
            case MotionEvent.ACTION_MOVE:
                onActionProgress(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onActionProgress(event.getY());
                onStopTrackingTouch();
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void onActionProgress(float y) {
        // y is inverted: the top gives max, the bottom min. Example: min 0, max 100, height 200
        // and y 50 give 100 - 25 = 75. The result is clamped to [min, max], and TOP_BOTTOM flips
        // it within that range to 25.
        int progress = getMax() - (int) ((getMax() - getMin()) * y / getHeight());
        progress = Math.min(Math.max(progress, getMin()), getMax());
        if (mOrientation == Orientation.TOP_BOTTOM) {
            progress = getMax() + getMin() - progress;
        }
        if (progress != getProgress()) {
            onProgressChanged(progress, true);
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    }
}
