package com.cymefen.warsh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of an ayah row (item_ayah). The current ayah gets a tinted overlay; a bookmarked ayah a bar
 * on its right edge, gold by day and light yellow at night.
 */
public class AyahLayout extends LinearLayout {
    private static final int CHECKED_COLOR = 0x5526A69A;
    private static final int BOOKMARK_COLOR = 0xFFB8860B;
    private static final int BOOKMARK_COLOR_NIGHT = 0xFFFFD54F;
    private static final int BOOKMARK_WIDTH = 12;

    private final Paint mBookmarkPaint = new Paint();
    private boolean mBookmarked;

    public AyahLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        setForeground(checked ? new ColorDrawable(CHECKED_COLOR) : null);
    }

    public void setBookmarked(boolean bookmarked, boolean nightMode) {
        mBookmarked = bookmarked;
        mBookmarkPaint.setColor(nightMode ? BOOKMARK_COLOR_NIGHT : BOOKMARK_COLOR);
        invalidate();
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        if (mBookmarked) {
            canvas.drawRect(getWidth() - BOOKMARK_WIDTH, 0, getWidth(), getHeight(), mBookmarkPaint);
        }
    }
}
