/*
 * Shows a short toast from either a literal message or a string resource resolved through the
 * given context.
 */
package com.cymefen.warsh.display;

import android.content.Context;
import android.widget.Toast;

public class DisplayHelper {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }
}
