/*
 * EditText that shows a tinted clear icon at its right edge while it is focused, editable and
 * non-empty, and clears the text when that icon is tapped. It registers itself as its own touch,
 * focus and text listener through super. It overrides the public setters, so a caller's listeners
 * are stored and called after its own handling instead of replacing it. setEditable switches
 * between the saved input type and TYPE_NULL, and setInputType keeps the saved type current.
 */
package tw.com.fenvavik.utilslib.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import tw.com.fenvavik.utilslib.R;

/**
 * 可以有清除文字按鈕的基本編輯文字
 */
public class BaseEditText extends EditText implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {

    private Drawable mClearTextIcon;

    private OnFocusChangeListener mOnFocusChangeListener;
    private OnTouchListener mOnTouchListener;

    private int inputType;
    private boolean isDown = false;
    private boolean fEditable = true;

    public BaseEditText(Context context) {
        super(context);
        init(context);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_clear_white);
        // The internal listeners are installed only once the icon drawable loads.
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, getCurrentHintTextColor());
            mClearTextIcon = drawable;
            // Square bounds from the intrinsic height; setCompoundDrawables draws with bounds that
            // must already be set.
            mClearTextIcon.setBounds(0, 0, mClearTextIcon.getIntrinsicHeight(), mClearTextIcon.getIntrinsicHeight());
            setClearIconVisible(false);
            // super is used because the overridden setters would only store this object as the
            // external listener.
            super.setOnTouchListener(this);
            super.setOnFocusChangeListener(this);
            addTextChangedListener(this);
        }

        // Captures the input type from construction so that setEditable(true) can restore it.
        inputType = getInputType();
        setMaxLines(1);
    }

    private void setClearIconVisible(boolean visible) {
        // The icon never shows while not editable, whatever visible says.
        final boolean bVisible = visible && fEditable;
        mClearTextIcon.setVisible(bVisible, false);
        final Drawable[] compoundDrawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables (indices 0, 1, 3) and replaces only the right
        // one.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], bVisible ? mClearTextIcon : null, compoundDrawables[3]);
    }

    // Editable
    public void setEditable(boolean editable) {
        if (fEditable != editable) {
            fEditable = editable;
            // While not editable, the text stays selectable for copying, and TYPE_NULL stops the
            // keyboard from appearing. super keeps TYPE_NULL out of the saved input type.
            setTextIsSelectable(!editable);
            super.setInputType(editable ? inputType : InputType.TYPE_NULL);
            setClearIconVisible(isFocused() && getText().length() > 0);
        }
    }

    public final boolean isEditable() {
        return fEditable;
    }

    public final String getString() {
        return getText().toString().trim();
    }

    @Override
    public void setInputType(int type) {
        super.setInputType(type);
        // Stored after super, so a later setEditable(true) restores this type rather than the one
        // from construction.
        inputType = type;
    }

    // TextWatcher
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text changes while unfocused, e.g. setText from code, leave the icon as it is.
        if (isFocused()) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override public void afterTextChanged(Editable s) {}

    // OnFocusChangeListener
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        mOnFocusChangeListener = onFocusChangeListener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
            // 聚焦時要將游標移至最後面
            setSelection(getText().length());
        } else {
            setClearIconVisible(false);
        }
        // The caller's listener runs after the icon and cursor have been updated.
        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    // OnTouchListener
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        if (mOnTouchListener != listener) mOnTouchListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int x = (int) event.getX();
        // The hit zone is everything right of the icon's left edge; e.g. width 400, right padding
        // 16 and icon width 48 give x > 336, so the padding beyond the icon counts too.
        if (mClearTextIcon.isVisible() && x > getWidth() - getPaddingRight() - mClearTextIcon.getIntrinsicWidth()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isDown = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // Text is cleared only when both the down and the up land inside the zone; the
                    // empty text then hides the icon through onTextChanged.
                    if (isDown) {
                        setText("");
                    }
                    isDown = false;
                    break;
            }
            // Touches in the zone are consumed, so neither the caller's listener nor EditText's
            // own touch handling sees them.
            return true;
        }
        // A gesture that leaves the zone cancels a pending clear.
        if (isDown) {
            isDown = false;
        }
        // Outside the zone the caller's listener decides; without one, false lets EditText handle
        // the touch.
        return mOnTouchListener != null && mOnTouchListener.onTouch(v, event);
    }

}
