package com.sellevel.Shift.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView whose flings go to an OnFlingListener instead of scrolling freely, so the owner
 * can snap to a whole step. Without a listener it flings as a RecyclerView.
 */
public class SnappyRecyclerView extends RecyclerView {

    // Fully qualified: inside this class the simple name is RecyclerView's own OnFlingListener.
    private com.sellevel.Shift.interfaces.OnFlingListener onFlingListener;

    public SnappyRecyclerView(Context context) {
        super(context);
    }

    public SnappyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SnappyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passing null restores plain RecyclerView flinging, because fling() checks for null on every
     * call.
     */
    public void setOnFlingListener(com.sellevel.Shift.interfaces.OnFlingListener onFlingListener) {
        this.onFlingListener = onFlingListener;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Only the horizontal velocity reaches the listener; the vertical one is dropped.
        if (onFlingListener != null) {
            // The listener scrolls to its own target; returning true tells RecyclerView the
            // fling was handled.
            onFlingListener.onFling(velocityX);
            return true;
        }
        // With no listener, both velocities go to RecyclerView and it scrolls freely.
        return super.fling(velocityX, velocityY);
    }
}
