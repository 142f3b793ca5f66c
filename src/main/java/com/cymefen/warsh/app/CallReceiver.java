/*
 * Turns phone-state broadcasts into an app broadcast with the MEDIA_PAUSE_PLAYER action and a
 * boolean PAUSE extra. The extra is true while the phone rings or a call is active, and false for
 * any other state, such as idle.
 */
package com.cymefen.warsh.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class CallReceiver extends BroadcastReceiver {

    public static final String PAUSE = "CallReceiver.PAUSE";
    public static final String MEDIA_PAUSE_PLAYER = "CallReceiver.action.MEDIA_PAUSE_PLAYER";
    Context mContext;
    Intent mIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // onCallStateChanged uses the context and intent stored here, so it must only run after
        // onReceive has set them.
        mIntent = new Intent(MEDIA_PAUSE_PLAYER);

        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            onCallStateChanged(intent.getExtras().getString(TelephonyManager.EXTRA_STATE));
        }
    }

    public void onCallStateChanged(String state) {
        boolean pause = false;
        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            pause = true;
        } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            pause = true;
        }

        mIntent.putExtra(PAUSE, pause);
        mContext.sendBroadcast(mIntent);
    }
}
