/*
 * Builds a loading dialog from one layout that holds two alternate panels: a spinner panel and a
 * horizontal progress panel. The constructor picks one panel by the horizontal flag, hides the
 * other, and keeps that panel, its message TextView and its ProgressBar in final fields. Every
 * later getter and setter delegates to one of those three views. Background and minimum size go to
 * the panel, and text goes to the message view through ITextView. Progress drawable and tint calls
 * switch between the determinate and indeterminate attributes by the same flag. show and dismiss
 * only act when the showing state would change.
 */
package tw.com.fenvavik.utilslib.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.constraintlayout.widget.ConstraintLayout;

import tw.com.fenvavik.utilslib.R;
import tw.com.fenvavik.utilslib.tools.UtilsView;

/**
 * 通用的Loading的dialog
 */
public class BaseLoadingDialog extends Dialog implements ITextView {

    private static final String TAG = "BaseLoading";

    /**
     * Fixed for the dialog's lifetime; it decides which panel is live and whether drawable and
     * tint calls target the determinate or the indeterminate attributes.
     */
    private final boolean mHorizontal;

    /**
     * The visible panel. Background and minimum-size calls change this panel, not the dialog
     * window.
     */
    private final ConstraintLayout rootLayout;
    private final TextView tvMessage;
    private final ProgressBar progressBar;

    public BaseLoadingDialog(@NonNull Context context) {
        this(context, false);
    }

    public BaseLoadingDialog(@NonNull Context context, boolean horizontal) {
        super(context);

        mHorizontal = horizontal;

        // Both panels come from this one layout, so the ids looked up below must exist in it for
        // either mode.
        View view = UtilsView.getDialogView(context, R.layout.dialog_loading);

        ConstraintLayout lyLoading = view.findViewById(R.id.layout_loading);
        ConstraintLayout lyProgress = view.findViewById(R.id.layout_progress);
        // Spinner mode, which the single-argument constructor selects.
        if (!horizontal) {
            lyLoading.setVisibility(View.VISIBLE);
            lyProgress.setVisibility(View.GONE);
            rootLayout = lyLoading;
            tvMessage = view.findViewById(R.id.tvLoading);
            progressBar = view.findViewById(R.id.progressBar1);
        } else {
            lyLoading.setVisibility(View.GONE);
            lyProgress.setVisibility(View.VISIBLE);
            rootLayout = lyProgress;
            tvMessage = view.findViewById(R.id.tvProgress);
            progressBar = view.findViewById(R.id.progressBar2);
        }
        setContentView(view);

        // A horizontal progress dialog cannot be canceled by the user; a spinner dialog can.
        setCancelable(!horizontal);
    }

    public boolean isHorizontal() {
        return mHorizontal;
    }

    // Region background
    @Px
    public int getMinWidth() {
        return rootLayout.getMinWidth();
    }

    public void setMinWidth(@Px int pixels) {
        rootLayout.setMinWidth(pixels);
    }

    @Px
    public int getMinHeight() {
        return rootLayout.getMinHeight();
    }

    public void setMinHeight(@Px int pixels) {
        rootLayout.setMinHeight(pixels);
    }

    public Drawable getBackground() {
        return rootLayout.getBackground();
    }

    public void setBackgroundColor(@ColorInt int color) {
        rootLayout.setBackgroundColor(color);
    }

    public void setBackgroundResource(@DrawableRes int resId) {
        rootLayout.setBackgroundResource(resId);
    }

    public void setBackground(Drawable background) {
        rootLayout.setBackground(background);
    }

    public ColorStateList getBackgroundTintList() {
        return rootLayout.getBackgroundTintList();
    }

    public void setBackgroundTintList(ColorStateList tint) {
        rootLayout.setBackgroundTintList(tint);
    }
    // End region

    // Region draw
    public Drawable getProgressDrawable() {
        // The horizontal bar shows determinate progress, so its progress drawable is used; the
        // spinner animates indeterminately, so the indeterminate drawable is the one that appears.
        if (mHorizontal) {
            return progressBar.getProgressDrawable();
        } else {
            return progressBar.getIndeterminateDrawable();
        }
    }

    public void setProgressDrawable(Drawable d) {
        if (mHorizontal) {
            progressBar.setProgressDrawable(d);
        } else {
            progressBar.setIndeterminateDrawable(d);
        }
    }

    public ColorStateList getProgressTintList() {
        if (mHorizontal) {
            return progressBar.getProgressTintList();
        } else {
            return progressBar.getIndeterminateTintList();
        }
    }

    /**
     * Same split as the drawable pair, so the tint always reaches the drawable that is actually
     * shown.
     */
    public void setProgressTintList(ColorStateList tint) {
        if (mHorizontal) {
            progressBar.setProgressTintList(tint);
        } else {
            progressBar.setIndeterminateTintList(tint);
        }
    }
    // End region

    // Region progress
    @Override
    public void show() {
        // Repeated show calls while the dialog is up do nothing.
        if (!isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Dismissing a dialog that is not showing does nothing.
        if (isShowing()) {
            super.dismiss();
        }
    }

    @Px
    public int getProgressSideLength() {
        // Only the width is read, because setProgressSideLength always writes the same value to
        // width and height.
        ViewGroup.LayoutParams lp = progressBar.getLayoutParams();
        return lp.width;
    }

    public void setProgressSideLength(@Px int length) {
        ViewGroup.LayoutParams lp = progressBar.getLayoutParams();
        // A bar without layout params gets new square params of the given length.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(length, length);
        } else {
            lp.width = length;
            lp.height = length;
        }
        // Setting the params back makes the bar lay itself out again; changing the fields alone
        // would not request a new layout.
        progressBar.setLayoutParams(lp);
    }

    public int getMax() {
        return progressBar.getMax();
    }

    public void setMax(int val) {
        progressBar.setMax(val);
    }

    public final ColorStateList getSecondaryProgressTintList() {
        return progressBar.getSecondaryProgressTintList();
    }

    public void setSecondaryProgressTintList(ColorStateList tint) {
        progressBar.setSecondaryProgressTintList(tint);
    }

    public final ColorStateList getProgressBackgroundTintList() {
        return progressBar.getProgressBackgroundTintList();
    }

    public void setProgressBackgroundTintList(ColorStateList tint) {
        progressBar.setProgressBackgroundTintList(tint);
    }

    public final int getProgress() {
        return progressBar.getProgress();
    }

    public void setProgress(int progress, boolean animate) {
        // The two-argument ProgressBar.setProgress is only available from API level 24.
        progressBar.setProgress(progress, animate);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public final int getSecondaryProgress() {
        return progressBar.getSecondaryProgress();
    }

    public void setSecondaryProgress(int progress) {
        progressBar.setSecondaryProgress(progress);
    }
    // End region

    // Region ITextView method
    @Override
    public float getTextSize() {
        // Every ITextView method below acts on the message view of the chosen panel, so text set
        // in one mode is not carried over to the other panel.
        return tvMessage.getTextSize();
    }

    @Override
    public void setTextSize(float size) {
        // TextView treats this single-argument size as scaled pixels (sp).
        tvMessage.setTextSize(size);
    }

    @Override
    public void setTextSize(int unit, float size) {
        tvMessage.setTextSize(unit, size);
    }

    @Override
    public ColorStateList getTextColors() {
        return tvMessage.getTextColors();
    }

    @Override
    public int getCurrentTextColor() {
        return tvMessage.getCurrentTextColor();
    }

    @Override
    public void setTextColor(int color) {
        tvMessage.setTextColor(color);
    }

    @Override
    public void setTextColor(ColorStateList colors) {
        tvMessage.setTextColor(colors);
    }

    @Override
    public TextPaint getPaint() {
        return tvMessage.getPaint();
    }

    @Override
    public CharSequence getText() {
        return tvMessage.getText();
    }

    @Override
    public void setText(@Nullable CharSequence text) {
        tvMessage.setText(text);
    }

    @Override
    public void setText(@Nullable char[] text, int start, int len) {
        tvMessage.setText(text, start, len);
    }

    @Override
    public void setText(int resId) {
        tvMessage.setText(resId);
    }
    // End region
}
