/*
 * Binds the activity to AudioService. Once connected, it replaces the activity's own player with
 * the service's player, wires up listeners, timestamps and the current ayah, then loads the audio
 * file on a background thread. bind and unbind check a bound flag, so repeated calls do nothing.
 * Disconnection and unbind both turn repeat off and drop the binder. updateNotification forwards
 * to the binder only while bound.
 */
package com.cymefen.warsh.content;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import com.cymefen.warsh.R;
import com.cymefen.warsh.activity.SurahActivity;
import com.cymefen.warsh.app.AudioService;
import com.cymefen.warsh.app.Preferences;
import com.cymefen.warsh.app.Var;
import com.cymefen.warsh.display.DisplayHelper;
import com.cymefen.warsh.media.AdvancedMediaPlayer;
import com.cymefen.warsh.resource.Resource;
import com.cymefen.warsh.resource.Surah;

import java.io.IOException;

public class ServiceConnectionHandler implements ServiceConnection {

    private SurahActivity mActivity;
    private Surah mSurah;
    private AudioService.AudioBinder mBinder;
    private AdvancedMediaPlayer mPlayer;
    /**
     * Set when binding is requested rather than when the connection arrives, so it is already true
     * while the connection is still pending.
     */
    private boolean mIsBound;
    
    public ServiceConnectionHandler(SurahActivity ctx) {
        mActivity = ctx;
        mPlayer = mActivity.getQuranPlayer();
        mSurah = mActivity.getSurah();
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        
        // The activity's previous player is destroyed first, so only the service-owned player
        // remains in use.
        mActivity.destroyMediaPlayer();
        
        mBinder = (AudioService.AudioBinder) service;
        mBinder.setSurah(mSurah);
        
        mPlayer = mBinder.getMediaPlayer();
        mPlayer.setOnStateChangeListener(mActivity);
        mPlayer.setOnTrackingUpdateListener(mActivity);
        mPlayer.setAfterCompletedListener(mActivity);
        mPlayer.setPositions(Resource.loadTimestamps(mActivity, mSurah));
        mPlayer.setPosition(mActivity.getAyahNumber());
        
        // Handing the player back lets the activity and its handlers reach the service's player.
        mActivity.setQuranPlayer(mPlayer);

        if (Resource.mediaFilesExist(mActivity, mSurah.getFilename())) {
            // The data source is set off the UI thread, and prepareAsync returns without waiting
            // for preparation to finish.
            new Thread(new Runnable() {
                @Override
                public void run() { 
                    int reciter = Preferences.getReciter(mActivity);
                    String surah = mSurah.getFilename();
                    // The format takes the reciter index first and the surah filename second.
                    String dataSource = String.format(Var.AUDIO_PATH, reciter, surah);

                    try {
                        mPlayer.setDataSource(dataSource);
                        mPlayer.prepareAsync();
                    } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                        // Toasts must be shown from the UI thread, so the error is posted there
                        // from the worker thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String error = mActivity.getResources().getString(R.string.msg_player_error);
                                DisplayHelper.showToast(mActivity, error);
                            }
                        });
                    }
                }
            }).start();
        } else {
            // With no media file, the loading indicator is hidden and the controls are shown, so
            // the screen does not stay stuck in a loading state.
            mActivity.getPlayerLoadingView().setVisibility(View.INVISIBLE);
            mActivity.getPlayerControlsView().setVisibility(View.VISIBLE);
            
            String error = mActivity.getResources().getString(R.string.msg_player_error);
            DisplayHelper.showToast(mActivity, error);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Repeat is cleared and the player destroyed because the service-owned player is no longer
        // reachable.
        mActivity.getPlayerHandler().repeat(false);
        mActivity.destroyMediaPlayer();
        mBinder = null;
        mIsBound = false;
    }
    
    public void bind() {
        if (!mIsBound) {
            mActivity.bindService(new Intent(mActivity, AudioService.class), this, Context.BIND_AUTO_CREATE);
            // Marked bound immediately; onServiceConnected arrives later.
            mIsBound = true;
        }
    }

    public void unbind() {
        if (mIsBound) {
            mActivity.getPlayerHandler().repeat(false);
            mBinder = null;
            mIsBound = false;
            // State is reset before unbindService because unbinding does not trigger
            // onServiceDisconnected.
            mActivity.unbindService(this);
        }
    }
    
    public void updateNotification() {
        // Both checks are needed because the flag turns true before the binder arrives.
        if(mBinder != null && mIsBound) mBinder.updateNotification();
    }
    
    public boolean isBound() {
        return mIsBound;
    }
}
