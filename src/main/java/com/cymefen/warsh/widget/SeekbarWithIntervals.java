/*
 * Lays out a seek bar with one text label per discrete step, inflated from seekbar_with_intervals
 * into this LinearLayout. setIntervals builds the labels in a RelativeLayout row, chains each one
 * to the right of the previous one, and sets the seek bar maximum to the label count minus one.
 * Whenever layout changes, onLayout moves the labels: the first is pinned left, the last is pinned
 * right, and the rest are spread evenly across the bar's usable width. The row is then measured
 * and laid out again with the specs saved in onMeasure. setIntervals must run before the first
 * changed layout, because the alignment reads the labels and mSeekBar.
 */
package com.cymefen.warsh.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cymefen.warsh.R;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SeekbarWithIntervals extends LinearLayout {
    private RelativeLayout mRelativeLayout = null;
    private List<String> mIntervals = null;
    private boolean mArabicMode = false;
    private AppCompatSeekbar mSeekBar = null;
    /**
     * These hold the last specs passed to onMeasure, which onLayout reuses to measure the label
     * row again after the labels move.
     */
    private int mWidthMeasureSpec = 0, mHeightMeasureSpec = 0;

    public SeekbarWithIntervals(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inflate our UI from its XML layout description.
        inflate(getContext(), R.layout.seekbar_with_intervals, this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // So that the new LayoutParams and x offsets take effect in this same pass, the row is
        // measured with the saved specs and laid out again at its current bounds.
        if (changed) {
            // Align the intervals after the layout is changed
            alignIntervals();

            // Re-draw the interval layout using the new position
            getRelativeLayout().measure(mWidthMeasureSpec, mHeightMeasureSpec);
            getRelativeLayout().layout(getRelativeLayout().getLeft(), getRelativeLayout().getTop(),
                    getRelativeLayout().getRight(), getRelativeLayout().getBottom());
        }
    }

    private void alignIntervals() {
        // Half the configured thumb width is the starting x for the in-between labels.
        int seekBarThumbWidth = getSeekbarThumbWidth() / 2;

        alignFirstInterval(seekBarThumbWidth);
        alignIntervalsInBetween(seekBarThumbWidth);
        alignLastInterval(seekBarThumbWidth);
    }

    private void alignFirstInterval(int seekbarThumbWidth) {
        // Index 0 is the first label that displayIntervals created; fresh params pin it to the
        // left edge of the row.
        TextView interval = (TextView) getRelativeLayout().getChildAt(0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        interval.setLayoutParams(params);
    }

    private void alignIntervalsInBetween(int seekbarThumbWidth) {
        int maxSeekBar = mSeekBar.getMax();
        // Both operands are ints, so the step is truncated before it becomes a float. A width of
        // 1000 with max 3 gives 333. A max of 0, from a single interval, has no step.
        float intervalDistance = maxSeekBar == 0 ? 0 : getSeekbarWidth() / maxSeekBar;
        float currentDistance = seekbarThumbWidth;

        // This visits children 1 to max-1, which is every label except the first and the last,
        // since max is the label count minus one. Example: four labels give max 3, and a 1000 px
        // bar gives a step of 333. With a half thumb of 16 px, label 1 sits at 349 and label 2 at
        // 682. Each label is shifted left by a quarter of its own width in integer division, so a
        // 50 px label moves 12.
        for (int index = 1; index < maxSeekBar; index++) {
            TextView interval = (TextView) mRelativeLayout.getChildAt(index);
            int intervalWidth = interval.getWidth();

            currentDistance += intervalDistance;
            interval.setX(currentDistance - (intervalWidth / 4));
        }
    }

    private void alignLastInterval(int seekbarThumbWidth) {
        // The last child is the last label added; the fresh params replace the RIGHT_OF rule it
        // got from the chain with ALIGN_PARENT_RIGHT.
        int intervalIndex = getRelativeLayout().getChildCount() - 1;
        TextView interval = (TextView) getRelativeLayout().getChildAt(intervalIndex);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        interval.setLayoutParams(params);
    }

    @Override
    synchronized protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getProgress() {
        return getSeekbar().getProgress();
    }

    public void setProgress(int progress) {
        getSeekbar().setProgress(progress);
    }

    /**
     * Order matters here. setArabicMode may reverse the list before displayIntervals reads it.
     * getSeekbar creates the cached mSeekBar, which alignIntervalsInBetween reads directly.
     */
    public void setIntervals(List<String> intervals, boolean isArabic) {
        this.mIntervals = intervals;
        setArabicMode(isArabic);
        displayIntervals(intervals);
        getSeekbar().setMax(intervals.size() - 1);
    }

    /**
     * Collections.reverse works in place on mIntervals, which is the caller's own list, so the
     * caller sees the new order too. Switching the mode again reverses it back. A call on its own
     * only reorders the list; labels already shown are not rebuilt.
     */
    public void setArabicMode(boolean isArabic) {
        if (mArabicMode != isArabic) {
            // Reverse the mIntervals only if the mode has changed
            this.mArabicMode = isArabic;
            Collections.reverse(mIntervals);
        }
    }

    private int getSeekbarWidth() {
        // This is the usable track width between the seek bar's paddings, which
        // alignIntervalsInBetween divides into max equal steps.
        return mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight();
    }

    private int getSeekbarThumbWidth() {
        return getResources().getDimensionPixelOffset(R.dimen.seekbar_interval_thumb_width);
    }

    private void displayIntervals(List<String> intervals) {
        int previousId = 0;

        // Labels are built only once; later calls leave the existing TextViews and their text
        // unchanged.
        if (getRelativeLayout().getChildCount() == 0) {
            for (String intervalValue : intervals) {
                // Create and align each TextView to the right of the last created one
                TextView interval = createInterval(intervalValue);
                // previousId is 0 for the first label, so it gets no RIGHT_OF rule; generated ids
                // start at 1, which keeps every later id positive.
                alignTextViewToRightOfPreviousInterval(interval, previousId);

                previousId = interval.getId();
                getRelativeLayout().addView(interval);
            }
        }
    }

    private TextView createInterval(String intervalValue) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is inflated with no parent, and the TextView found by id is what
        // displayIntervals adds to the row.
        TextView interval = inflater.inflate(R.layout.seekbar_with_intervals_labels, null)
                .findViewById(R.id.textViewInterval);

        // Each label needs an id so that the next label can reference it in its RIGHT_OF rule.
        interval.setId(supportGenerateViewId());
        interval.setText(intervalValue);

        return interval;
    }

    /**
     * Align the current TextView to the right of the previous one using the previous TextID.
     *
     * @param currentIntervalTextView The TextView to add to the layout.
     * @param previousTextViewId      The previously added TextView that we want to align after.
     */
    private void alignTextViewToRightOfPreviousInterval(TextView currentIntervalTextView, int previousTextViewId) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        if (previousTextViewId > 0) {
            params.addRule(RelativeLayout.RIGHT_OF, previousTextViewId);
        }

        currentIntervalTextView.setLayoutParams(params);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekBarChangeListener) {
        getSeekbar().setOnSeekBarChangeListener(seekBarChangeListener);
    }

    private RelativeLayout getRelativeLayout() {
        if (mRelativeLayout == null) {
            mRelativeLayout = findViewById(R.id.intervals);
        }

        return mRelativeLayout;
    }

    private AppCompatSeekbar getSeekbar() {
        if (mSeekBar == null) {
            // The lookup and tinting run only on the first call; later calls return the cached
            // bar. The theme's colorAccent is resolved with references followed, and SRC_ATOP
            // tints the thumb and progress drawables with it while keeping their own alpha.
            mSeekBar = findViewById(R.id.seekbar);

            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
            int accentColor = typedValue.data;

            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(
                    accentColor, PorterDuff.Mode.SRC_ATOP);

            mSeekBar.getSeekbarThumb().setColorFilter(porterDuffColorFilter);
            mSeekBar.getProgressDrawable().setColorFilter(porterDuffColorFilter);
        }

        return mSeekBar;
    }

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * The compare-and-set retries whenever another thread has advanced the counter between get and
     * set. It returns values from 1 up to 0x00FFFFFF and then wraps back to 1, so ids stay
     * positive, as alignTextViewToRightOfPreviousInterval requires.
     */
    public static int supportGenerateViewId() {
        while (true) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1;
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
