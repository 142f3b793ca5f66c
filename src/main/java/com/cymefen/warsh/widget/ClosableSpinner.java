package com.cymefen.warsh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import com.cymefen.warsh.R;

import java.lang.reflect.Field;

/**
 * Spinner whose drop-down popup height is capped by the spinner_drop_down_height dimension.
 */
public class ClosableSpinner extends Spinner {

    public ClosableSpinner(Context context) {
        super(context);
        initialize();
    }

    public ClosableSpinner(Context context, int mode) {
        super(context, mode);
        initialize();
    }

    public ClosableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ClosableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public ClosableSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        initialize();
    }

    private void initialize() {
        try {
            // mPopup is a private field of Spinner, reached by reflection. Only a ListPopupWindow,
            // the drop-down mode, gets a height. If any lookup fails, the exception is swallowed
            // and the default height stays.
            final Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // Get private mPopup member variable and try cast to ListPopupWindow
            Object popupWindow = popup.get(this);
            if (popupWindow instanceof ListPopupWindow) {
                // The dimension is rounded to whole pixels because setHeight takes an int.
                int height = Math.round(getContext().getResources()
                        .getDimension(R.dimen.spinner_drop_down_height));
                ((ListPopupWindow) popupWindow).setHeight(height);
            }
        } catch (NoClassDefFoundError e) {
            // ListPopupWindow doesn't exist; give up
        } catch (ClassCastException e) {
            // mPopup is not a ListPopupWindow anymore; give up
        } catch (NoSuchFieldException e) {
            // Internal state has changed; give up
        } catch (IllegalAccessException e) {
            // Internal state has changed; give up
        }
    }
}
