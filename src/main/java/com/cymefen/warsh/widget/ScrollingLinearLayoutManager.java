/*
 * Linear layout manager whose smooth scrolls move at a speed set by screen density. Each scroll
 * request builds an inner LinearSmoothScroller aimed at a position and passes it to
 * startSmoothScroll. Scroll time grows linearly with distance, with no extra easing.
 */
package com.cymefen.warsh.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollingLinearLayoutManager extends LinearLayoutManager {

    public ScrollingLinearLayoutManager(Context context) {
        super(context);
    }

    public ScrollingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ScrollingLinearLayoutManager(Context context, AttributeSet attrs,
                                        int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Needs the RecyclerView to have an adapter; the target is the last item, at index count minus
     * one.
     */
    public void smoothScrollToBottom(RecyclerView recyclerView, int timePerPixel) {
        int lastIndex = recyclerView.getAdapter().getItemCount() - 1;
        SmoothScroller scroller = new SmoothScroller(recyclerView.getContext(), timePerPixel);
        scroller.setTargetPosition(lastIndex);
        startSmoothScroll(scroller);
    }

    public void smoothScrollToPosition(RecyclerView recyclerView, int position, int timePerPixel) {
        SmoothScroller scroller = new SmoothScroller(recyclerView.getContext(), timePerPixel);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    private class SmoothScroller extends LinearSmoothScroller {

        /**
         * Time to scroll one inch. Dividing by densityDpi gives the time per pixel, for example
         * 7500 / 480 = 15.625 ms per pixel.
         */
        private static final float MILLISECONDS_PER_INCH = 7500f;

        private final float mMillisecondsPerPx;

        public SmoothScroller(Context context, int timePerPixel) {
            super(context);
            // Computed once from the display metrics when the scroller is built.
            mMillisecondsPerPx = calculateSpeedPerPixel(context.getResources().getDisplayMetrics());
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Defers to the layout manager to get the direction toward the target position.
            return ScrollingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected float calculateSpeedPerPixel
                (DisplayMetrics displayMetrics) {
            return MILLISECONDS_PER_INCH/displayMetrics.densityDpi;
        }

        @Override
        protected int calculateTimeForDeceleration(int dx) {
            // Deceleration takes the same linear time as plain scrolling over the same distance,
            // instead of the parent's own deceleration timing.
            return calculateTimeForScrolling(dx);
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            // Rounds up so that any movement takes at least one millisecond; 100 px at 15.625 ms
            // per px gives 1562.5, which becomes 1563 ms.
            return (int) Math.ceil(Math.abs(dx) * mMillisecondsPerPx);
        }
    }
}
