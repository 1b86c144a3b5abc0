/*
 * ItemDecoration that gives every item the same offsets from mRect, unless an optional
 * OnOffsetListener handles the item itself. Each margin setter updates mRect and then calls
 * onMarginChange, which caches whether all four sides are zero. getItemOffsets uses that flag to
 * choose between the stored margins and RecyclerView's default. The unit overloads convert a unit
 * and value to rounded pixels first.
 */
package tw.com.fenvavik.utilslib.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import tw.com.fenvavik.utilslib.tools.UtilsScreen;

/**
 * 基本 ItemDecoration 寫法，可於 RecyclerView 中設置 margin 距離
 */
public class BaseItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Item 上下左右的間隔
     */
    protected final Rect mRect = new Rect();

    /**
     * Starts true to match the empty mRect and is kept in step only by onMarginChange, so
     * subclasses that change mRect directly must call it.
     */
    private boolean mEmpty = true;

    private OnOffsetListener offsetListener = null;

    /**
     * 設定自訂 OnOffsetListener
     * @param offsetListener {@link OnOffsetListener}
     */
    public void setOnOffsetListener(OnOffsetListener offsetListener) {
        this.offsetListener = offsetListener;
    }

    // margin
    public Rect getMarginRect() {
        // A copy, so changing it does not affect the decoration.
        return new Rect(mRect);
    }

    public void setMarginRect(Rect rect) {
        // null clears all four margins to zero.
        if (rect == null) {
            mRect.setEmpty();
        } else {
            mRect.set(rect);
        }
        onMarginChange();
    }

    public void setMargin(int margin) {
        mRect.set(margin, margin, margin, margin);
        onMarginChange();
    }

    public final void setMargin(int unit, float margin) {
        setMargin(applyDimension(unit, margin));
    }

    public void setMargin(int left, int top, int right, int bottom) {
        mRect.set(left, top, right, bottom);
        onMarginChange();
    }

    public int getHorizontalMargin() {
        // Returns the shared value only when left equals right; e.g. 8 and 8 give 8, while 8 and
        // 12 give Integer.MIN_VALUE as a marker for no single value.
        return mRect.width() == 0 ? mRect.left : Integer.MIN_VALUE;
    }

    public void setHorizontalMargin(int margin) {
        mRect.left = margin;
        mRect.right = margin;
        onMarginChange();
    }

    public final void setHorizontalMargin(int unit, float margin) {
        setHorizontalMargin(applyDimension(unit, margin));
    }

    public int getVerticalMargin() {
        // Same rule for top and bottom.
        return mRect.height() == 0 ? mRect.top : Integer.MIN_VALUE;
    }

    public void setVerticalMargin(int margin) {
        mRect.top = margin;
        mRect.bottom = margin;
        onMarginChange();
    }

    public final void setVerticalMargin(int unit, float margin) {
        setVerticalMargin(applyDimension(unit, margin));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A true result keeps whatever the listener wrote into outRect.
        if (offsetListener != null) {
            // OnOffsetListener.onOffset()==false 使用預設offset
            if (offsetListener.onOffset(outRect, view, parent, state)) return;
        }
        // 未設定Rect時使用預設offset
        if (isEmpty()) {
            // RecyclerView's default sets outRect to zero on all sides.
            super.getItemOffsets(outRect, view, parent, state);
        } else {
            outRect.set(mRect);
        }
    }

    protected void onMarginChange() {
        // Only an all-zero rect counts as empty; negative margins count as set.
        mEmpty = mRect.left == 0 && mRect.top == 0 && mRect.right == 0 && mRect.bottom == 0;
    }

    protected boolean isEmpty() {
        return mEmpty;
    }

    // 依單位轉換為px
    protected final int applyDimension(int unit, float value) {
        // Rounds the converted float to the nearest pixel, e.g. 10.5 becomes 11.
        return Math.round(UtilsScreen.applyDimension(unit, value));
    }

    /**
     * OnOffsetListener
     */
    public interface OnOffsetListener {

        /**
         * 同 getItemOffsets()
         *
         * @param outRect offset
         * @param view    view
         * @param parent  recycler view
         * @param state   recycler view state
         * @return offset 成功
         */
        boolean onOffset(Rect outRect, View view, RecyclerView parent, RecyclerView.State state);

    }

    /**
     * 簡化 OnOffsetListener
     */
    public interface OnOffsetListenerLite extends OnOffsetListener {

        boolean onOffset(Rect outRect, View view, int position, int itemCount);

        @Override
        default boolean onOffset(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // getChildAdapterPosition can be NO_POSITION for a view being removed, and itemCount
            // is the state's count, which can differ from the adapter's while changes are pending.
            return onOffset(outRect, view, parent.getChildAdapterPosition(view), state.getItemCount());
        }

    }
}
