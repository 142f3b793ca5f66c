/*
 * Measures a MATCH_PARENT scrolling child of a CoordinatorLayout against the first AppBarLayout it
 * depends on. The child gets the parent's height minus only the part of the app bar that cannot
 * scroll away. In every other case it returns false so that default measurement applies.
 */
package com.cymefen.warsh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

public class PatchedScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public PatchedScrollingViewBehavior() {
    }

    /**
     * This constructor is the one CoordinatorLayout uses when the behavior is named in a layout
     * attribute.
     */
    public PatchedScrollingViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onMeasureChild(CoordinatorLayout parent,
                                  View child,
                                  int parentWidthMeasureSpec,
                                  int widthUsed,
                                  int parentHeightMeasureSpec,
                                  int heightUsed) {
        final int childLpHeight = child.getLayoutParams().height;
        // Only MATCH_PARENT children are handled; wrap-content and fixed heights fall through to
        // the default.
        if (childLpHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            List<View> dependencies = parent.getDependencies(child);
            if (dependencies.isEmpty()) {
                return false;
            }
            AppBarLayout appBarLayout = findFirstAppBarLayout(dependencies);
            // The app bar's measured height and scroll range are only meaningful once it has been
            // laid out. Until then, default measurement is used.
            if (appBarLayout != null && ViewCompat.isLaidOut(appBarLayout)) {
                if (ViewCompat.getFitsSystemWindows(appBarLayout)) {
                    // Copies the app bar's fitsSystemWindows setting to the child so both respond
                    // to window insets in the same way.
                    ViewCompat.setFitsSystemWindows(child, true);
                }

                // Leave room only for the part of the AppBarLayout that cannot scroll away
                final int availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec)
                        - appBarLayout.getMeasuredHeight()
                        + appBarLayout.getTotalScrollRange();
                // With a parent of 1000 px, an app bar 300 px tall and a scroll range of 200 px,
                // the child is 900 px. EXACTLY keeps it from wrapping shorter content.
                final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(availableHeight,
                        View.MeasureSpec.EXACTLY);

                // Lets the parent apply widthUsed and heightUsed together with the custom height
                // spec. Returning true tells CoordinatorLayout that the child is measured.
                parent.onMeasureChild(child,
                        parentWidthMeasureSpec,
                        widthUsed,
                        heightMeasureSpec,
                        heightUsed);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first AppBarLayout in dependency order, or null if there is none.
     */
    private static AppBarLayout findFirstAppBarLayout(List<View> views) {
        final int count = views.size();
        for (int i = 0; i < count; i++) {
            final View view = views.get(i);
            if (view instanceof AppBarLayout) {
                return (AppBarLayout) view;
            }
        }
        return null;
    }
}
