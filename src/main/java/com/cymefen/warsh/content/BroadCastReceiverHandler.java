/*
 * Receives broadcasts carrying a CallReceiver.PAUSE flag. When the flag is true and the activity's
 * player is prepared and playing, it pauses playback by toggling it through the activity's player
 * handler.
 */
package com.cymefen.warsh.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cymefen.warsh.activity.SurahActivity;
import com.cymefen.warsh.app.CallReceiver;
import com.cymefen.warsh.media.AdvancedMediaPlayer;

public class BroadCastReceiverHandler extends BroadcastReceiver {

    private SurahActivity mActivity;
    
    public BroadCastReceiverHandler(SurahActivity context) {
        mActivity = context;
    }
    
	@Override
    public void onReceive(Context context, Intent intent) {
	    boolean shouldHalt = intent.getExtras().getBoolean(CallReceiver.PAUSE);
	    AdvancedMediaPlayer player = mActivity.getQuranPlayer();
	    // togglePlay flips the play state, so the playing check keeps a pause request from
	    // starting playback.
	    if(shouldHalt && (player != null && player.isPrepared() && player.isPlaying())) {
	        mActivity.getPlayerHandler().togglePlay();
	    }
    }
}
