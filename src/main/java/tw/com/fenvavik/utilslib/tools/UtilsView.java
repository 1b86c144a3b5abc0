/*
 * Static helpers for Android views, covering view sizing and measuring, text measuring with
 * TextPaint and StaticLayout, styled attribute reading, RecyclerView position, scroll and state
 * handling, and dialog setup. The text-height overloads all funnel into the TextPaint variants,
 * which choose the StaticLayout constructor or StaticLayout.Builder by API level. The RecyclerView
 * position, scroll and state helpers go through getLinearLayoutManager. When the list has no
 * LinearLayoutManager they return NO_POSITION or null, or do nothing and log. The dialog helpers
 * set the window type and which button takes focus when the dialog shows.
 */
package tw.com.fenvavik.utilslib.tools;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcelable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 畫面輔助工具
 */
public final class UtilsView {

    private static final String TAG = UtilsView.class.getSimpleName();

    /**
     * Not instantiable; every member is static.
     */
    private UtilsView() {}

    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Shared LayoutParams instances; LP_MW is MATCH_PARENT wide and WRAP_CONTENT high and is the
     * fallback in measureView for a view without LayoutParams.
     */
    public static final ViewGroup.LayoutParams LP_MM = new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT);
    public static final ViewGroup.LayoutParams LP_MW = new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
    public static final ViewGroup.LayoutParams LP_WW = new ViewGroup.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
    public static final ViewGroup.LayoutParams LP_WM = new ViewGroup.LayoutParams(WRAP_CONTENT, MATCH_PARENT);

    /**
     * 取得View的寬高，<br/>
     * 必須在onWindowFocusChanged()中觸發
     *
     * @param view          原Widget
     * @param onWidgetWHLis 寬高Listener
     */
    public static void getWidgetWH(View view, final ViewTreeObserver.OnGlobalLayoutListener onWidgetWHLis) {
        // The listener stays registered after it fires, so it runs on every later layout pass
        // until the caller removes it from the ViewTreeObserver.
        view.getViewTreeObserver().addOnGlobalLayoutListener(onWidgetWHLis);
    }

    /**
     * 設定View的寬高
     *
     * @param view   原View
     * @param width  寬度 大於0
     * @param height 高度 大於0
     */
    public static void setWidgetSize(View view, int width, int height) {
        if (view == null) return;
        // Non-positive values leave that dimension untouched, so MATCH_PARENT and WRAP_CONTENT
        // (both negative) cannot be applied here; e.g. (200, 0) changes only the width.
        // getLayoutParams() must be non-null.
        if (width > 0) view.getLayoutParams().width = width;
        if (height > 0) view.getLayoutParams().height = height;
        // Re-assigning the same LayoutParams object is what requests a new layout; changing its
        // fields alone does not.
        if (width > 0 || height > 0) view.setLayoutParams(view.getLayoutParams());
    }

    /**
     * 計算View的寬高
     *
     * @param view View
     * @return 計算出View大小
     */
    public static int[] measureView(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) lp = LP_MW;
        // A parent spec of 0 is UNSPECIFIED with size 0, so a positive lp.width gives an EXACTLY
        // spec of that width, while MATCH_PARENT or WRAP_CONTENT leave the width unconstrained.
        int MeasureSpecWidth = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int MeasureSpecHeight;
        // Height is exact only for a fixed positive height, e.g. 120 measures as exactly 120;
        // MATCH_PARENT and WRAP_CONTENT measure at the content's natural height.
        if (lp.height > 0) {
            MeasureSpecHeight = View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY);
        } else {
            MeasureSpecHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        // measure() overwrites the view's measured size, which is then returned as {width,
        // height}.
        view.measure(MeasureSpecWidth, MeasureSpecHeight);

        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * 回傳TextView內容高度
     *
     * @param textView TextView
     * @return TextView內容高度
     */
    public static int getTextViewHeight(TextView textView) {
        @SuppressLint("WrongConstant")
        WindowManager wm = (WindowManager) textView.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Point point = new Point();
            // The default display's width serves as the AT_MOST bound, so the text wraps as it
            // would in a view as wide as the screen.
            wm.getDefaultDisplay().getSize(point);
            return getTextViewHeight(textView, point.x);
        }
        // Without a WindowManager the current laid-out height is returned, which is 0 before the
        // first layout.
        return textView.getHeight();
    }

    /**
     * 回傳TextView內容高度
     *
     * @param textView TextView
     * @param width    自訂寬度
     * @return TextView內容高度
     */
    public static int getTextViewHeight(TextView textView, int width) {
        // AT_MOST lets the TextView be narrower than width, and the UNSPECIFIED height lets every
        // wrapped line count toward the result.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredHeight();
    }

    /**
     * 從它的父上移除View，但保留原始的版面參數
     */
    public static void removeParent(View theView) {
        ViewParent theParent = theView.getParent();
        // A detached view, or one whose parent is not a ViewGroup, is left as it is.
        if (theParent instanceof ViewGroup) {
            ((ViewGroup) theParent).removeView(theView);
        }
    }

    /**
     * 取得自訂Dialog View
     * @param ctx      {@link Context}
     * @param layoutID layoutId
     * @return 自訂Dialog View
     */
    public static View getDialogView(Context ctx, int layoutID) {
        // With a null root, the layout_* attributes on the inflated layout's root element are not
        // turned into LayoutParams.
        return LayoutInflater.from(ctx).inflate(layoutID, null);
    }

    /**
     * 簡單的使用obtainStyledAttributes
     * @param ctx       Context
     * @param attrs     AttributeSet
     * @param styleable Styleable
     * @param listener  obtainStyled values
     */
    public static void obtainStyled(Context ctx, AttributeSet attrs, int[] styleable, OnObtainStyledListener listener) {
        // Without an AttributeSet nothing is read and the listener is never called.
        if (attrs == null) return;
        TypedArray a = ctx.obtainStyledAttributes(attrs, styleable);
        // getIndexCount() covers only the attributes actually present, and getIndex(i) maps each
        // one to its styleable index, which the listener can switch on.
        for (int i = 0; i < a.getIndexCount(); i++) {
            listener.onObtainStyled(a, a.getIndex(i));
        }
        // The TypedArray is recycled right after the loop, so the listener must not keep a
        // reference to it.
        a.recycle();
    }

    /**
     * Called once per present attribute, with the shared TypedArray and that attribute's styleable
     * index.
     */
    public interface OnObtainStyledListener {
        void onObtainStyled(@NonNull TypedArray ta, int attr);
    }

    /**
     * 計算文字寬度
     * @param text     文字
     * @param textSize 文字大小
     * @return 文字寬度
     */
    public static float getTextWidth(String text, float textSize) {
        return getTextWidth(text, textSize, null);
    }

    /**
     * 計算文字寬度
     * @param text     文字
     * @param textSize 文字大小
     * @param paint    自訂TextPaint
     * @return 文字寬度
     */
    public static float getTextWidth(String text, float textSize, @Nullable TextPaint paint) {
        return getTextWidth(text, textSize, Typeface.DEFAULT, paint);
    }

    /**
     * 計算文字寬度
     * @param text     文字
     * @param textSize 文字大小
     * @param typeface 文字字形
     * @param paint    自訂TextPaint
     * @return 文字寬度
     */
    public static float getTextWidth(String text, float textSize, Typeface typeface, @Nullable TextPaint paint) {
        // A caller-supplied paint is changed in place: its text size and typeface are overwritten.
        if (paint == null) paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        // Width of the whole string laid out on one line, in pixels at the given text size.
        return paint.measureText(text);
    }

    /**
     * 計算文字高度
     * @param charSequence 文字
     * @param textSize     文字大小
     * @return 文字高度
     */
    @SuppressLint("ObsoleteSdkInt")
    public static int getTextHeight(CharSequence charSequence, float textSize) {
        // Integer.MAX_VALUE as the width means no wrapping, so the height covers only the text's
        // explicit lines.
        return getTextHeight(charSequence, textSize, Integer.MAX_VALUE);
    }

    /**
     * 計算文字高度
     * @param charSequence 文字
     * @param textSize     文字大小
     * @param maxWidth     寬度上限
     * @return 文字高度
     */
    @SuppressLint("ObsoleteSdkInt")
    public static int getTextHeight(CharSequence charSequence, float textSize, int maxWidth) {
        return getTextHeight(charSequence, textSize, Typeface.DEFAULT, maxWidth);
    }

    /**
     * 計算文字高度
     * @param charSequence 文字
     * @param textSize     文字大小
     * @param typeface     文字字形
     * @return 文字高度
     */
    public static int getTextHeight(CharSequence charSequence, float textSize, Typeface typeface) {
        return getTextHeight(charSequence, textSize, typeface, Integer.MAX_VALUE);
    }

    /**
     * 計算文字高度
     * @param charSequence 文字
     * @param textSize     文字大小
     * @param typeface     文字字形
     * @param maxWidth     寬度上限
     * @return 文字高度
     */
    public static int getTextHeight(CharSequence charSequence, float textSize, Typeface typeface, int maxWidth) {
        // A fresh TextPaint is built on each call, so no caller's paint is modified.
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        return getTextHeight(charSequence, textPaint, maxWidth);
    }

    /**
     * 計算文字高度
     * @param charSequence 文字
     * @param paint        TextPaint
     * @return 文字高度
     */
    public static int getTextHeight(CharSequence charSequence, TextPaint paint) {
        return getTextHeight(charSequence, paint, Integer.MAX_VALUE);
    }

    /**
     * 計算文字高度
     * @param charSequence 文字
     * @param paint        TextPaint
     * @param maxWidth     寬度上限
     * @return 文字高度
     */
    @SuppressLint("ObsoleteSdkInt")
    public static int getTextHeight(CharSequence charSequence, TextPaint paint, int maxWidth) {
        // On API 23 and up the Builder path is taken with no line limit. Older levels use the
        // StaticLayout constructor with spacing multiplier 1, extra spacing 0 and font padding
        // included.
        if (Utils.minSdkVersion(Build.VERSION_CODES.M)) {
            return getTextHeight(charSequence, paint, maxWidth, Integer.MAX_VALUE);
        }
        return new StaticLayout(charSequence, paint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true).getHeight();
    }

    /**
     * 計算文字高度
     * @param charSequence 文字
     * @param paint        TextPaint
     * @param maxWidth     寬度上限
     * @param maxLines     行數上限
     * @return 文字高度
     */
    @SuppressLint("ObsoleteSdkInt")
    public static int getTextHeight(CharSequence charSequence, TextPaint paint, int maxWidth, int maxLines) {
        // StaticLayout.Builder exists only from API 23, so callers on older levels must use the
        // three-argument overload. With maxLines, e.g. 2 on text that wraps to five lines, the
        // height covers only the first two lines.
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(charSequence, 0, charSequence.length(), paint, maxWidth).setMaxLines(maxLines);
        if (Utils.minSdkVersion(Build.VERSION_CODES.P)) {
            // From API 28, line height also accounts for glyphs drawn from fallback fonts.
            builder.setUseLineSpacingFromFallbacks(true);
        }
        return builder.build().getHeight();
    }

    /**
     * 取得文字行數
     * @param charSequence 文字
     * @param paint        TextPaint
     * @param maxWidth     寬度上限
     * @return 行數
     */
    @SuppressLint("ObsoleteSdkInt")
    public static int getTextLineCount(CharSequence charSequence, TextPaint paint, int maxWidth) {
        // Same API split as getTextHeight; the count includes lines produced by wrapping at
        // maxWidth as well as explicit line breaks.
        if (Utils.minSdkVersion(Build.VERSION_CODES.M)) {
            return StaticLayout.Builder.obtain(charSequence, 0, charSequence.length(), paint, maxWidth).build().getLineCount();
        }
        return new StaticLayout(charSequence, paint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true).getLineCount();
    }

    /**
     * 呼叫notifyDataChanged
     * @param adapter 配接類別
     */
    @SuppressLint({"ObsoleteSdkInt", "NotifyDataSetChanged"})
    public static void notifyDataChanged(RecyclerView.Adapter adapter) {
        // On API 22 and up with items, every item is marked changed by range, e.g. five items give
        // notifyItemRangeChanged(0, 5); otherwise the whole data set is reported changed.
        if (Utils.minSdkVersion(Build.VERSION_CODES.LOLLIPOP_MR1) && adapter.getItemCount() != 0) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        } else { // Adapter.getItemCount() == 0時改用notifyDataSetChanged()
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 取得第一個畫面上列表物件高度
     */
    public static int getItemHeight(RecyclerView recyclerView) {
        return getItemHeight(recyclerView, 0);
    }

    /**
     * 取得列表物件高度
     * @param recyclerView 顯示的RecyclerView
     * @param position     要顯示的位置
     * @return position所對應的物件高度
     */
    public static int getItemHeight(RecyclerView recyclerView, int position) {
        // position indexes the currently attached child views, not adapter positions, and anything
        // outside 0 to childCount-1 gives 0. The height comes from the last measure pass.
        if (position < 0 || position >= recyclerView.getChildCount()) return 0;
        View view = recyclerView.getChildAt(position);
        return view.getMeasuredHeight();
    }

    @Nullable
    private static LinearLayoutManager getLinearLayoutManager(RecyclerView recyclerView) {
        try {
            // A null manager casts to null. GridLayoutManager extends LinearLayoutManager and
            // passes, while other managers throw ClassCastException, which is dropped silently so
            // callers just get null.
            return (LinearLayoutManager) recyclerView.getLayoutManager();
        } catch (ClassCastException ignored) {
        } catch (Exception e) {
            Log.w(TAG, "getLinearLayoutManager()", e);
        }
        return null;
    }

    /**
     * 第一個完全可見位置
     * @param recyclerView 顯示的RecyclerView
     * @return 第一個完全可見位置，如果沒有Item可見，則回傳NO_POSITION
     */
    public static int findFirstCompletelyVisibleItemPosition(RecyclerView recyclerView) {
        LinearLayoutManager lManager = getLinearLayoutManager(recyclerView);
        // NO_POSITION (-1) also comes back when the list has no LinearLayoutManager; the three
        // finders below follow the same rule.
        return lManager != null ? lManager.findFirstCompletelyVisibleItemPosition() : RecyclerView.NO_POSITION;
    }

    /**
     * 最後一個完全可見位置
     * @param recyclerView 顯示的RecyclerView
     * @return 最後一個完全可見位置，如果沒有Item可見，則回傳NO_POSITION
     */
    public static int findLastCompletelyVisibleItemPosition(RecyclerView recyclerView) {
        LinearLayoutManager lManager = getLinearLayoutManager(recyclerView);
        return lManager != null ? lManager.findLastCompletelyVisibleItemPosition() : RecyclerView.NO_POSITION;
    }

    /**
     * 第一個部分或完全可見位置
     * @param recyclerView 顯示的RecyclerView
     * @return 第一個部分或完全可見位置，如果沒有Item可見，則回傳NO_POSITION
     */
    public static int findFirstVisibleItemPosition(RecyclerView recyclerView) {
        LinearLayoutManager lManager = getLinearLayoutManager(recyclerView);
        return lManager != null ? lManager.findFirstVisibleItemPosition() : RecyclerView.NO_POSITION;
    }

    /**
     * 最後一個的部分或完全可見位置
     * @param recyclerView 顯示的RecyclerView
     * @return 最後一個的部分或完全可見位置，如果沒有Item可見，則回傳NO_POSITION
     */
    public static int findLastVisibleItemPosition(RecyclerView recyclerView) {
        LinearLayoutManager lManager = getLinearLayoutManager(recyclerView);
        return lManager != null ? lManager.findLastVisibleItemPosition() : RecyclerView.NO_POSITION;
    }

    /**
     * 項目位置是否完全可見
     * @param recyclerView 顯示的RecyclerView
     * @param position     要判斷位置
     * @return 是否完全可見
     */
    public static boolean isItemPositionCompletelyVisible(RecyclerView recyclerView, int position) {
        // Both bounds are looked up on every call; e.g. a fully visible range of 3 to 7 gives true
        // for 5 and false for 8.
        return position >= findFirstCompletelyVisibleItemPosition(recyclerView) && position <= findLastCompletelyVisibleItemPosition(recyclerView);
    }

    /**
     * 取得第一個Item的位置與View偏移量<br/>
     * <b>注意：使用此方法計算位置在每個Item高度不一致時會產生差異</b>
     * @param recyclerView 顯示的RecyclerView
     * @return 位置與View偏移量
     * @deprecated 不使用此方法
     */
    @Deprecated(since = "v1.8.0")
    public static int[] getItemPositionWithOffset(RecyclerView recyclerView) {
        LinearLayoutManager lManager = getLinearLayoutManager(recyclerView);
        // Without a LinearLayoutManager, {0, 0} is returned, which scrolls back to the top when
        // passed to scrollToPositionOnTop.
        if (lManager == null) return new int[]{0, 0};
        int pos = lManager.findFirstVisibleItemPosition();
        int offset = 0;

        // 有子View時才計算偏移量
        if (recyclerView.getChildCount() > 0) {
            // Child 0's left or top edge, relative to the RecyclerView, becomes the offset; a row
            // scrolled 30 px past the top gives a negative value, e.g. {4, -30}.
            View view = recyclerView.getChildAt(0);
            if (lManager.getOrientation() == RecyclerView.HORIZONTAL) {
                offset = view.getLeft();
            } else {
                offset = view.getTop();
            }
        }

        // Returned in the order {position, offset}, which scrollToPositionOnTop(recyclerView,
        // int[]) reads.
        return new int[]{pos, offset};
    }

    /**
     * 以getItemPositionWithOffset()儲存的位置與高度，捲動RecyclerView
     */
    @Deprecated(since = "v1.8.0")
    public static void scrollToPositionOnTop(RecyclerView recyclerView, int[] posAndOffset) {
        // posAndOffset must hold at least two elements.
        scrollToPositionOnTop(recyclerView, posAndOffset[0], posAndOffset[1]);
    }

    /**
     * 捲動RecyclerView至row的位置在View頂部
     */
    public static void scrollToPositionOnTop(RecyclerView recyclerView, int row) {
        scrollToPositionOnTop(recyclerView, row, 0);
    }

    /**
     * 捲動RecyclerView至position的位置在View頂部，並且偏移位移設定為offset
     */
    public static void scrollToPositionOnTop(RecyclerView recyclerView, int position, int offset) {
        try {
            LinearLayoutManager layoutManager = getLinearLayoutManager(recyclerView);
            if (layoutManager != null) {
                // Places the item's start edge offset pixels from the list's start edge (top or
                // left, by orientation); e.g. an offset of -30 leaves 30 px of the item hidden.
                layoutManager.scrollToPositionWithOffset(position, offset);
            } else {
                Log.w(TAG, "Cannot get LayoutManager, scroll failed!");
            }
        } catch (Exception e) {
            Log.w(TAG, "scrollToPositionOnTop(" + position + ")", e);
        }
    }

    /**
     * 取得當前捲動狀態，用於rotation或回復狀態
     * @param recyclerView 顯示的RecyclerView
     * @return 狀態，如無法取得狀態則回傳null
     */
    @Nullable
    public static Parcelable getSaveState(RecyclerView recyclerView) {
        LinearLayoutManager lManager = getLinearLayoutManager(recyclerView);
        // The manager's own saved scroll anchor as a Parcelable, or null when there is no
        // LinearLayoutManager.
        return lManager == null ? null : lManager.onSaveInstanceState();
    }

    /**
     * 恢復RecyclerView捲動狀態
     * @param recyclerView 顯示的RecyclerView
     * @param state        儲存的狀態
     */
    public static void restoreState(RecyclerView recyclerView, Parcelable state) {
        // A null state, e.g. when nothing was saved, leaves the list where it is.
        if (state == null) return;
        LinearLayoutManager lManager = getLinearLayoutManager(recyclerView);
        if (lManager != null) {
            // The manager applies the restored anchor on its next layout.
            lManager.onRestoreInstanceState(state);
        }
    }

    /**
     * 設定Dialog為{@link android.view.WindowManager.LayoutParams#TYPE_APPLICATION_OVERLAY}
     * @param dialog Dialog
     * @return 設定狀態
     */
    public static boolean setDrawOverlay(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return false;
        }
        // API 26 and up require TYPE_APPLICATION_OVERLAY for overlay windows, and older levels use
        // TYPE_SYSTEM_ALERT. The type must be set before the dialog is shown, and showing it still
        // needs the overlay permission.
        window.setType(Utils.minSdkVersion(Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        return true;
    }

    /**
     * 設定Dialog的Positive按鈕自動獲得焦點
     * @param dialog AlertDialog
     */
    public static void setAutoFocus(AlertDialog dialog) {
        setAutoFocus(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * 設定Dialog指定按鈕自動獲得焦點
     * @param dialog AlertDialog
     * @param which  焦點的按鈕Id
     */
    public static void setAutoFocus(AlertDialog dialog, int which) {
        // The button is looked up only when the dialog shows, since AlertDialog creates its
        // buttons during show. This replaces any OnShowListener set earlier.
        dialog.setOnShowListener(d -> {
            Button b = dialog.getButton(which);
            if (b != null) {
                // Made focusable first, because requestFocus has no effect on a view that cannot
                // take focus.
                b.setFocusable(true);
                b.requestFocus();
            }
        });
    }

    /**
     * Dialog按鈕事件
     */
    public interface OnDialogButtonListener {

        /**
         * Negative click
         */
        void onNegativeClick();

        /**
         * Positive click
         */
        void onPositiveClick();

    }

}
