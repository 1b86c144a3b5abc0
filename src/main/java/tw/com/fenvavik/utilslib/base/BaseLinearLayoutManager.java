/*
 * Extends a linear RecyclerView layout so that, when the normal focus search finds no next view, a
 * caller-supplied listener can pick one. A view the listener returns gets focus on its next
 * message-loop turn, and a null answer falls back to the stock search.
 */
package tw.com.fenvavik.utilslib.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Customize behavior for {@link LinearLayoutManager} including next focus listener.
 */
public class BaseLinearLayoutManager extends LinearLayoutManager {
    /**
     * Null until setNextFocusListener is called; with no listener, focus search behaves as in
     * LinearLayoutManager.
     */
    private OnNextFocusListener nextFocusListener = null;

    public interface OnNextFocusListener {
        View onNextFocus(View focused, int focusDirection);
    }

    public BaseLinearLayoutManager(Context context) {
        super(context);
    }

    public BaseLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public BaseLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setNextFocusListener(OnNextFocusListener listener) {
        this.nextFocusListener = listener;
    }

    @Nullable
    @Override
    public View onFocusSearchFailed(@NonNull View focused, int focusDirection,
                                    @NonNull RecyclerView.Recycler recycler,
                                    @NonNull RecyclerView.State state) {
        if (nextFocusListener != null) {
            View next = nextFocusListener.onNextFocus(focused, focusDirection);
            if (next != null) {
                // Posting defers requestFocus until the current focus search has ended; returning
                // null reports that this manager itself found no view.
                next.post(() -> next.requestFocus());
                return null;
            }
        }
        return super.onFocusSearchFailed(focused, focusDirection, recycler, state);
    }
}
