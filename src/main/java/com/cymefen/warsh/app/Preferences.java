/*
 * Reads and writes user settings in the app's default SharedPreferences through static getters and
 * setters, with a default for every key that is unset. Setters use apply, so the new value is
 * visible to getters at once while the disk write happens in the background.
 * disableSystemFontScale separately changes the context's resources so text ignores the system
 * font size.
 */
package com.cymefen.warsh.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class Preferences {
    /**
     * Setting scaledDensity equal to density makes sp units match dp; with density 2.0 and font
     * scale 1.3, scaledDensity becomes 2.0 instead of 2.6.
     */
    public static void disableSystemFontScale(final Context ctx) {
        // Forces a font scale of 1 regardless of the system setting
        final Configuration configuration = ctx.getResources().getConfiguration();

        // When the scale is already 1, nothing is changed and the resources are not updated.
        if (configuration.fontScale != 1) {
            configuration.fontScale = 1;
            final DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            ctx.getResources().updateConfiguration(configuration, metrics);
        }
    }

    public static int getReciter(final Context ctx) {
        // Negative stored values become 0, so -1 gives 0; no upper bound is applied.
        return Math.max(getPreferences(ctx).getInt(Key.RECITER, 0), 0);
    }

    public static void setReciter(final Context ctx, final int reciter) {
        getPreferences(ctx).edit().putInt(Key.RECITER, reciter).apply();
    }

    /**
     * getBoolean returns a primitive with a default, so the boxed result here is never null.
     */
    public static Boolean getNightMode(final Context ctx) {
        return getPreferences(ctx).getBoolean(Key.NIGHT_MODE, false);
    }

    public static void setNightMode(final Context ctx, final boolean value) {
        getPreferences(ctx).edit().putBoolean(Key.NIGHT_MODE, value).apply();
    }

    public static int getTextSizeKey(final Context ctx) {
        // Returns 1 when no text size has been stored.
        return getPreferences(ctx).getInt(Key.TEXT_SIZE, 1);
    }

    public static void setTextSizeKey(final Context ctx, final int value) {
        getPreferences(ctx).edit().putInt(Key.TEXT_SIZE, value).apply();
    }

    public static int getActivityType(final Context ctx) {
        return getPreferences(ctx).getInt(Key.ACTIVITY_TYPE, 1);
    }

    public static void setActivityType(final Context ctx, final int value) {
        getPreferences(ctx).edit().putInt(Key.ACTIVITY_TYPE, value).apply();
    }

    public static Boolean getShowArabicTitle(final Context ctx) {
        return getPreferences(ctx).getBoolean(Key.SHOW_ARABIC_TITLE, false);
    }

    public static void setShowArabicTitle(final Context ctx, final boolean value) {
        getPreferences(ctx).edit().putBoolean(Key.SHOW_ARABIC_TITLE, value).apply();
    }

    private static SharedPreferences getPreferences(final Context ctx) {
        // Every key in this class lives in this one shared preferences file.
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }
}
