/*
 * Runs the surah audio player as a bound service and keeps a foreground media notification in step
 * with it. onCreate makes one AdvancedMediaPlayer and one AudioBinder; clients bind, take the
 * player from the binder, call setSurah to build the notification template, and call
 * updateNotification when playback changes. The player's after-prepared callback refreshes the
 * notification too. showNotification reads both mSurah and mBuilder, so setSurah has to run before
 * the player is prepared or updateNotification is called.
 */
package com.cymefen.warsh.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.cymefen.warsh.R;
import com.cymefen.warsh.activity.SurahActivity;
import com.cymefen.warsh.media.AdvancedMediaPlayer;
import com.cymefen.warsh.resource.Reciter;
import com.cymefen.warsh.resource.Resource;
import com.cymefen.warsh.resource.Surah;

import java.util.Locale;

public class AudioService extends Service implements AdvancedMediaPlayer.AfterPreparedListener {

    public static final String CHANNEL_ID = "warsh_quran_media";
    public static final String CHANNEL_NAME = "Warsh Quran Media Notifications";

    /**
     * Made once in onCreate and handed back by onBind to every client, so all clients share the
     * same player.
     */
    private IBinder mBinder;
    private AdvancedMediaPlayer mPlayer;
    private NotificationCompat.Builder mBuilder;
    private Surah mSurah;
    private Reciter mReciter;
    public static final int NOTIFICATION = 4944;

    public class AudioBinder extends Binder {
        public AdvancedMediaPlayer getMediaPlayer() {
            return mPlayer;
        }

        /**
         * Rebuilds the whole builder, so the tap intent picks up the reciter preference and player
         * position as they are at this call.
         */
        public void setSurah(Surah surah) {
            mSurah = surah;
            initNotificationBuilder();
        }

        public void updateNotification() {
            showNotification();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new AudioBinder();
        mPlayer = new AdvancedMediaPlayer();
        // Registering the listener here makes every preparation promote the service to the
        // foreground through showNotification.
        mPlayer.setAfterPreparedListener(this);
    }

    @Override
    public void afterPrepared(AdvancedMediaPlayer amp) {
        showNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mPlayer != null) {
            // The player is reset only when prepared and is always released, then cleared so the
            // service holds no released player.
            if (mPlayer.isPrepared()) {
                mPlayer.reset();
            }

            mPlayer.release();
            mPlayer = null;
        }
    }

    private void initNotificationBuilder() {
        // The stored reciter index is clamped to zero or more by Preferences, then used directly
        // as a list index.
        mReciter = Resource.loadReciters(this).get(Preferences.getReciter(this));
        // Intent to open the current surah when tapping the notification
        final Intent notification = new Intent(this, SurahActivity.class);
        // The extra carries the surah number, as every other sender of SurahActivity does.
        notification.putExtra(Key.SURAH, mSurah.getSurahNumber());
        // The ayah extra is captured once here; showNotification only changes the content text, so
        // the tap target keeps this position until setSurah runs again.
        notification.putExtra(Key.AYAH, mPlayer.getPosition());
        // Android 12 and later require an explicit mutability flag.
        final PendingIntent open = PendingIntent.getActivity(this, 0, notification,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // This locale is used for both the surah title and the reciter name.
        final Locale locale = getApplicationContext().getResources().getConfiguration().locale;
        final Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        final String surahTitle = String.format(getString(R.string.desc_surah_preset), mSurah.getTitle(locale));
        final long when = System.currentTimeMillis();
        final String msg = String.format(getString(R.string.msg_player_notification_ticker), mSurah.getTitle(locale));
        final String reciterName = mReciter.getName(locale);

        // Android 8 and later drop notifications whose channel does not exist, so the channel is
        // created before the builder is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        // Notification Builder
        mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_logo)
                .setLargeIcon(largeIcon)
                .setTicker(msg)
                .setContentTitle(surahTitle)
                .setSubText(reciterName)
                .setWhen(when)
                .setContentIntent(open);
    }

    /**
     * Each call rebuilds the status text and calls startForeground again with the same ID, which
     * replaces the notification that is showing.
     */
    private void showNotification() {
        String status;
        int position;
        // For At-Tawba the position is shifted by one, so position 0 shows as ayah 1 instead of the
        // opening label.
        if (mSurah.getSurahNumber() == Surah.AT_TAWBA) {
            position = mPlayer.getPosition() + 1;
        } else {
            position = mPlayer.getPosition();
        }
        // A position of 0 shows the opening label; a position of 3 fills the ayah preset with 3
        // and lowercases it for the current locale.
        String ayah = getString(R.string.desc_ayah_opening_short);
        if (position > 0) {
            ayah = String.format(getString(R.string.desc_ayah_preset), position);
            ayah = ayah.toLowerCase(getResources().getConfiguration().locale);
        }

        // isPrepared is checked first so isPlaying is only asked of a prepared player.
        if (mPlayer.isPrepared() && mPlayer.isPlaying()) {
            status = String.format(getString(R.string.msg_player_notification_content_playing), ayah);
        } else {
            status = String.format(getString(R.string.msg_player_notification_content_paused), ayah);
        }

        mBuilder.setContentText(status);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            NotificationApi.startForeground(this, NOTIFICATION, mBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION, mBuilder.build());
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private synchronized void createNotificationChannel() {
        final NotificationManager service = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationApi.prepare();
        final NotificationChannel channel = NotificationApi.newChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);

        if (service != null) {
            service.createNotificationChannel(channel);
        } else {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
