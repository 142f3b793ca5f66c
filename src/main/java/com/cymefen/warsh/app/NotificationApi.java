/*
 * Holds static helpers for notification calls that need Android 8 or 10, so callers can keep them
 * behind a version check; the class cannot be instantiated.
 */
package com.cymefen.warsh.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

final class NotificationApi {
    private NotificationApi() {
        // Hide public constructor
    }

    @RequiresApi(Build.VERSION_CODES.O)
    static void prepare() {
        // No-op
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    static NotificationChannel newChannel(final String id, final CharSequence name, final int importance) {
        return new NotificationChannel(id, name, importance);
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    static void startForeground(final AudioService context, final int id, final Notification notification, final int foregroundServiceType) {
        context.startForeground(id, notification, foregroundServiceType);
    }
}
