/*
 * A CheckedTextView subclass used for ayah text. Each of its three constructors calls the shared
 * initialize method after the parent constructor has run.
 */
package com.cymefen.warsh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class AyahTextView extends CheckedTextView {

    public AyahTextView(Context context) {
        super(context);
        initialize(context);
    }

    public AyahTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AyahTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
    }
}
