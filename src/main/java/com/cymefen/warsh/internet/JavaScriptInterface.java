/*
 * Bridges a WebView's JavaScript, under INTERFACE_NAME, to SurahActivity. Page script can read the
 * current ayah, request a playback seek, toggle action mode, show toasts and write log lines.
 * JavascriptInterface methods are called on a WebView background thread, so each call that acts on
 * the activity, player or UI is posted to the UI thread.
 */
package com.cymefen.warsh.internet;

import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.cymefen.warsh.activity.SurahActivity;

public class JavaScriptInterface {
    public static final String INTERFACE_NAME = "CymeFen";
    private SurahActivity activity;

    public JavaScriptInterface(SurahActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public int getCurrentAyah() {
        // Called directly on the bridge thread rather than posted, because the value must be
        // returned synchronously.
        return activity.getAyahNumber();
    }

    @JavascriptInterface
    public void setCurrentAyah(final int index) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The index from the page is passed to the player handler unchanged.
                activity.getPlayerHandler().seekToPosition(index);
            }
        });
    }

    @JavascriptInterface
    public void toggleActionModeCallback() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.toggleActionModeCallback();
            }
        });
    }

    @JavascriptInterface
    public void setAutoScroll(boolean scroll) {
    }

    @JavascriptInterface
    public void showToast(final String toast) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @JavascriptInterface
    public void log(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Logged under the tag "JavaScriptInterface" at info level.
                Log.i("JavaScriptInterface", msg);
            }
        });
    }
}
