/*
 * Extends the platform seek bar so it remembers the thumb drawable it was last given, and other
 * code can read that drawable back through getSeekbarThumb.
 */
package com.cymefen.warsh.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class AppCompatSeekbar extends SeekBar {

    private Drawable thumb;

    public AppCompatSeekbar(Context context) {
        super(context);
    }

    public AppCompatSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setThumb(Drawable drawable) {
        super.setThumb(drawable);
        // Stored after the parent has applied the drawable, so the getter returns the thumb that
        // was actually set.
        thumb = drawable;
    }

    public Drawable getSeekbarThumb() {
        return thumb;
    }
}
